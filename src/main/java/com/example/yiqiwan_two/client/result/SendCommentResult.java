package com.example.yiqiwan_two.client.result;

/**
 * 发送评论API Result扩展类，只看apicode
 */
public class SendCommentResult extends BaseResult {
	public SendCommentResult(String jString) {
		super(jString);
	}
}
