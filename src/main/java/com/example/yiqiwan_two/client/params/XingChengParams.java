package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * 获取行程API Params扩展类
 */
public class XingChengParams extends BaseParams {
	private String id;

	public XingChengParams(TheApplication application) {
		super(application);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
