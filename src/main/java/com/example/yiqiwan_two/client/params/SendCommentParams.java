package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * 发送评论API Params扩展类
 */
public class SendCommentParams extends BaseParams {
	private String gongLuoId;
	private String content;
	private int type;

	public SendCommentParams(TheApplication application) {
		super(application);
	}

	public String getGongLuoId() {
		return gongLuoId;
	}

	public void setGongLuoId(String gongLuoId) {
		this.gongLuoId = gongLuoId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
