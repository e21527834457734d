package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

import java.util.UUID;

/**
 * 创建攻略API Params扩展类，每次创建带一个新的uuid
 */
public class CreateGongLuoParams extends BaseParams {
	private String type;
	private String name;
	private String preface;
	private String uuid;

	public CreateGongLuoParams(TheApplication application) {
		super(application);
		uuid = UUID.randomUUID().toString();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPreface() {
		return preface;
	}

	public void setPreface(String preface) {
		this.preface = preface;
	}

	public String getUuid() {
		return uuid;
	}
}
