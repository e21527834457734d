package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * 收藏&取消收藏API Params扩展类，operation 1为收藏 2为取消
 */
public class CollectionAndCancelParams extends BaseParams {
	private String id;
	private int type;
	private int operation;

	public CollectionAndCancelParams(TheApplication application) {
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

	public int getOperation() {
		return operation;
	}

	public void setOperation(int operation) {
		this.operation = operation;
	}
}
