package com.example.yiqiwan_two.client.result;

/**
 * 收藏&取消收藏API Result扩展类，data为服务器返回的提示信息
 */
public class CollectinAndCancelResult extends BaseResult {
	private String message;

	public CollectinAndCancelResult(String jString) {
		super(jString);
		if (mJsonRootObject != null) {
			message = mJsonRootObject.optString("data");
		}
	}

	public String getMessage() {
		return message;
	}
}
