// Replacement for com.scliang.libs.connection.v2 (a library not published anywhere): rebuilt from
// how this app calls it, not the original code.
package com.scliang.libs.connection.v2;

import android.os.Handler;

/**
 * 一个 HTTP 请求；回调经由构造时给出的 Handler 送达（Handler 为 null 时在请求线程上直接调用）。
 * GET 时 params 接在 url 的查询串后，POST 时作为表单请求体。
 */
public abstract class Request {
	private final RequestMethod mMethod;
	private final String mParams;
	private final String mUrl;
	private final Handler mHandler;

	public Request(RequestMethod method, String params, String url, Handler handler) {
		mMethod = method;
		mParams = params;
		mUrl = url;
		mHandler = handler;
	}

	RequestMethod getMethod() {
		return mMethod;
	}

	String getParams() {
		return mParams;
	}

	String getUrl() {
		return mUrl;
	}

	Handler getHandler() {
		return mHandler;
	}

	public abstract void onRequestStarted(SclConnection.RequestTask rt);

	public abstract void onRequestSccessful(SclConnection.RequestTask rt, String result);

	public abstract void onRequestError(SclConnection.RequestTask rt, String error);
}
