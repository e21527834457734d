package com.example.yiqiwan_two.bean;

import org.json.JSONObject;

/**
 * 行程中的一项。day和isFisrt由XingChengResult按所在的天设置。
 */
public class XingChengBean {
	public static final String JSON_KEY_TITLE = "title";
	public static final String JSON_KEY_SUBTITLE = "subtitle";
	public static final String JSON_KEY_COST = "cost";
	public static final String JSON_KEY_CONTENT = "content";
	public static final String JSON_KEY_TYPE = "type";

	public int day;
	public boolean isFisrt = false;

	private String title = "";
	private String subTitle = "";
	private String cost = "";
	private String content = "";
	private int type;

	public XingChengBean(JSONObject json) {
		if (json != null) {
			title = json.optString(JSON_KEY_TITLE);
			subTitle = json.optString(JSON_KEY_SUBTITLE);
			cost = json.optString(JSON_KEY_COST);
			content = json.optString(JSON_KEY_CONTENT);
			type = json.optInt(JSON_KEY_TYPE);
		}
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getCost() {
		return cost;
	}

	public String getContent() {
		return content;
	}

	public int getType() {
		return type;
	}
}
