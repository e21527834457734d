package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * 关注列表&粉丝列表API Params扩展类，type 1为关注 2为粉丝
 */
public class GuanZhuAndFenSiListParams extends BaseParams {
	private String uid;
	private int type;

	public GuanZhuAndFenSiListParams(TheApplication application) {
		super(application);
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
