package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * 攻略评论列表API Params扩展类
 */
public class GongLuoCommentParams extends BaseParams {
	private String id;
	private int type;

	public GongLuoCommentParams(TheApplication application) {
		super(application);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
