package com.example.yiqiwan_two.client.params;

import android.os.Handler;

import com.example.yiqiwan_two.TheApplication;

/**
 * 查询参数基类：回调用的Handler和QueryListener，以及列表请求的offset和length
 */
public abstract class BaseParams {
	private Handler handler;
	private QueryListener queryListener;
	private String offset;
	private int length;

	public BaseParams(TheApplication application) {
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public QueryListener getQueryListener() {
		return queryListener;
	}

	public void setQueryListener(QueryListener queryListener) {
		this.queryListener = queryListener;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}
}
