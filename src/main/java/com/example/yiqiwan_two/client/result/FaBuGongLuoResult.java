package com.example.yiqiwan_two.client.result;

/**
 * 发布攻略API Result扩展类，只看apicode
 */
public class FaBuGongLuoResult extends BaseResult {
	public FaBuGongLuoResult(String jString) {
		super(jString);
	}
}
