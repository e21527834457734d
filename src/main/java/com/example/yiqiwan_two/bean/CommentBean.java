package com.example.yiqiwan_two.bean;

import org.json.JSONObject;

/**
 * getJSONObject returns null here, so callers must handle a null result.
 */
public class CommentBean implements JSONBean {
	public CommentBean(JSONObject obj) {
		setJSONObject(obj);
	}

	@Override
	public void setJSONObject(JSONObject obj) {
		
	}
	
	@Override
	public JSONObject getJSONObject() {
		return null;
	}
	
}
