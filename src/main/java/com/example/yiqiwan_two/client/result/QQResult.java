/*
 * Holds a QQ OAuth login token and its lifetime. Data arrives in two ways: the String constructor
 * parses a "key=value&key=value" reply, while the JSONObject constructor and setJSONObject restore
 * the fields that getJSONObject wrote out, including the save time. timeOut compares the elapsed
 * time since saveTime with expires_in to decide whether the token has lapsed. getTokenParamsList
 * combines the token and openid with the fixed client settings into the common parameters for QQ
 * API calls.
 */
package com.example.yiqiwan_two.client.result;

import com.example.yiqiwan_two.bean.JSONBean;
import com.scliang.libs.util.SclTools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QQResult extends BaseResult implements JSONBean
{
	private String access_token;//String 用户授权给登录侧应用的access_token
	
	/**
	 * Seconds, since timeOut multiplies it by 1000 before comparing it with milliseconds.
	 */
	private long expires_in;//Int access_token的生命周期
	
	private String openid;//String 用户的QQ openid
	
	private String openkey;//String  用户授权登录浏览器侧应用的openkey
	
	private String refresh_token;//String refresh_token
	
	/**
	 * 登录时access_token的保存时间
	 */
	private long saveTime;
	
	/**
	 * 在腾讯开放平台注册的ID
	 */
	private String clientId = "YOUR_QQ_APP_ID";//在腾讯开放平台注册的ID
	
	/**
	 * Oauth2.0版本号
	 */
	private String oauthVersion = "2.a";//Oauth2.0版本号
	
	/**
	 * 默认全部接口
	 */
	private String scope = "all";//默认全部接口

	private String[] arrayData;
	
	public QQResult()
	{
		
	}
	
	public QQResult(String json)
	{
		super(json);
		// Parses the reply as a query string; getData also stamps saveTime once a token and a
		// non-zero lifetime are present.
		getData(json);
	}
	
	public QQResult(JSONObject jsonRootObject) {
		setJSONObject(jsonRootObject);
	}
	
	public boolean timeOut()
	{
		long time = System.currentTimeMillis();
		// The comparison is strictly greater: with expires_in 3600 and saveTime T, the token
		// counts as expired only from T + 3600001 ms.
		return (time - getSaveTime()) > (expires_in * 1000);
	}

	@Override
	public void setJSONObject(JSONObject jsonRootObject) 
	{
		
		 if (jsonRootObject != null) 
		 {
			 // Missing text keys become empty strings and missing numbers 0; an absent savetime of
			 // 0 makes timeOut measure from the epoch.
			 setAccess_token(jsonRootObject.optString("access_token"));
			 setExpires_in(jsonRootObject.optLong("expires_in",0));
			 setOpenid(jsonRootObject.optString("openid"));
			 setOpenkey(jsonRootObject.optString("openkey"));
			 setRefresh_token(jsonRootObject.optString("refresh_token"));
			 setSaveTime(jsonRootObject.optLong("savetime"));
		 }

	}

	@Override
	public JSONObject getJSONObject() 
	{
		JSONObject itemObj = new JSONObject();
		try 
		{
			// Keys match those setJSONObject reads, so the object round-trips; a null field drops
			// its key and comes back as an empty string.
			itemObj.put("access_token", getAccess_token());
			itemObj.put("expires_in", getExpires_in());
			itemObj.put("openid", getOpenid());
			itemObj.put("openkey", getOpenkey());
			itemObj.put("refresh_token", getRefresh_token());
			itemObj.put("savetime", getSaveTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return itemObj;

	}

	/**
	 * @return 调用QQ开放接口所需的公共参数
	 */
	public List<NameValuePair> getTokenParamsList()
	{
		List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
		paramsList.add(new BasicNameValuePair("oauth_consumer_key", clientId));
		paramsList.add(new BasicNameValuePair("access_token", access_token));
		paramsList.add(new BasicNameValuePair("openid", openid));
		paramsList.add(new BasicNameValuePair("oauth_version", oauthVersion));
		// clientId, oauthVersion and scope have no setters, so only the token and openid vary
		// between calls.
		paramsList.add(new BasicNameValuePair("scope", scope));
		
		return paramsList;
	}
	
	/**
	 * 解析 "key=value&key=value" 形式的授权返回数据
	 * @param field
	 */
	private void getData(String field)
	{
		 arrayData = field.split("&");
		 
		 if(arrayData!=null)
		 {
			 for (int i = 0; i < arrayData.length; i++) 
			 {
				 // Only exact key=value parts count: "openid=" splits to one element and "a=b=c"
				 // to three, so both are skipped; unknown keys are ignored and a repeated key
				 // keeps its last value.
				 String[] itemData = arrayData[i].split("=");
				 
				 if(itemData!=null&&itemData.length==2)
				 {
					 if("access_token".equals(itemData[0]))
					 {
						 setAccess_token(itemData[1]);
					 }
					 else if("expires_in".equals(itemData[0]))
					 {
						 try
						 {
							 setExpires_in(Integer.parseInt(itemData[1]));
						 }
						 catch(Exception e)
						 {
							  // Non-numeric or out-of-int-range values fall back to 0, which
							  // blocks the saveTime stamp below.
							  setExpires_in(0);
						 }
					 }
					 else if("openid".equals(itemData[0]))
					 {
						 setOpenid(itemData[1]);
					 }
					 else if("openkey".equals(itemData[0]))
					 {
						 setOpenkey(itemData[1]);
					 }
					 else if("refresh_token".equals(itemData[0]))
					 {
						 setRefresh_token(itemData[1]);
					 }
				 }
				 
				 // Checked after every pair, so saveTime is restamped for each pair from the one
				 // where both are first known; for "access_token=A&expires_in=60&openid=O" it is
				 // stamped at the second and third pairs.
				 if(!SclTools.isEmpty(getAccess_token())&&getExpires_in() != 0)
				 {
					 saveTime = System.currentTimeMillis();
				 }
			}
		 }
	}
	
	/**
	 * @return the access_token
	 */
	public String getAccess_token() 
	{
		return access_token;
	}

	/**
	 * @param access_token the access_token to set
	 */
	public void setAccess_token(String access_token)
	{
		this.access_token = access_token;
	}

	/**
	 * @return the expires_in
	 */
	public long getExpires_in() {
		return expires_in;
	}

	/**
	 * @param expires_in the expires_in to set
	 */
	public void setExpires_in(long expires_in) {
		this.expires_in = expires_in;
	}

	/**
	 * @return the openid
	 */
	public String getOpenid() {
		return openid;
	}

	/**
	 * @param openid the openid to set
	 */
	public void setOpenid(String openid) {
		this.openid = openid;
	}

	/**
	 * @return the openkey
	 */
	public String getOpenkey() {
		return openkey;
	}

	/**
	 * @param openkey the openkey to set
	 */
	public void setOpenkey(String openkey) {
		this.openkey = openkey;
	}

	/**
	 * @return the refresh_token
	 */
	public String getRefresh_token() {
		return refresh_token;
	}

	/**
	 * @param refresh_token the refresh_token to set
	 */
	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	/**
	 * @return the saveTime
	 */
	public long getSaveTime() {
		return saveTime;
	}

	/**
	 * @param saveTime the saveTime to set
	 */
	public void setSaveTime(long saveTime) {
		this.saveTime = saveTime;
	}

}
