package com.example.yiqiwan_two.client.result;

/**
 * 回复评论API Result扩展类，只看apicode
 */
public class HuiFuCommentResult extends BaseResult {
	public HuiFuCommentResult(String jString) {
		super(jString);
	}
}
