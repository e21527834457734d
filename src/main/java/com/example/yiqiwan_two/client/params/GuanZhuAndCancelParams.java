package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * 关注&取消关注API Params扩展类，operation 1为关注 2为取消
 */
public class GuanZhuAndCancelParams extends BaseParams {
	private String id;
	private int operation;

	public GuanZhuAndCancelParams(TheApplication application) {
		super(application);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}
}
