package com.example.yiqiwan_two.client.params;

import com.example.yiqiwan_two.TheApplication;

/**
 * 登录/注册API Params扩展类，isLogin为false时走注册
 */
public class LoginParams extends BaseParams {
	public boolean isLogin = true;
	private String userName;
	private String password;
	private String userToken;

	public LoginParams(TheApplication application) {
		super(application);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
}
