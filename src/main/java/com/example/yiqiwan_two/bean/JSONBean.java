/*
 * Contract for beans that read their fields from a JSONObject and write them back.
 */
package com.example.yiqiwan_two.bean;

import org.json.JSONObject;

public interface JSONBean {
	/**
	 * 解析设置JSON
	 */
	public void setJSONObject(JSONObject json);
	
	/**
	 * 获取JSON
	 */
	public JSONObject getJSONObject();
}
