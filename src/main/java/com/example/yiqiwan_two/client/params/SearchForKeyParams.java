package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * 搜索API Params扩展类，type "1"为景点 "2"为用户
 */
public class SearchForKeyParams extends BaseParams {
	private String type;
	private String keyWord;

	public SearchForKeyParams(TheApplication application) {
		super(application);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getKeyWord() {
		return keyWord;
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
}
