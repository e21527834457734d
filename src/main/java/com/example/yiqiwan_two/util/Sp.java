/*
 * Keeps the app's saved settings in one private SharedPreferences file, reached only through
 * static methods. The saved values are the user name, id and icon URL, a notify count, a stored
 * login result string, an OAuth2 access token, a welcome image int and a data-saving flag. init
 * must run once with a Context before any other call, because every method reads the static sp and
 * spe fields it sets. The typed accessors all go through the generic getX/putX helpers, which lock
 * on sync and commit each write at once.
 */
package com.example.yiqiwan_two.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.weibo.sdk.android.Oauth2AccessToken;

public class Sp {
	public static final String TAG = "SP";
	
	public static final String APP_STORES = "yiqiwan_two";
	
	private static final String KEY_LIULIANG = "key_liuliang";
	public static final String KEY_WELCOME_IMAGE_INT = "key_welcome_int";

	public static final String KEY_QQ_RESULT = "key_qq_result";
 	
	public static final String KEY_USER_NAME = "key_user_name";
	public static final String KEY_USER_ID = "key_user_id";
	public static final String KEY_USER_ICON_URL = "key_user_icon_url";
	public static final String KEY_NOTIFY_FENSI = "nofify_fensi";
	
	/**
	 * Both fields are shared by every method. The one editor is reused for all writes, and each
	 * put commits right after its change, so no edit stays pending between calls.
	 */
	private static SharedPreferences sp;
	private static SharedPreferences.Editor spe;
	/**
	 * A one-element array used only as a lock. Nested locking, where a typed accessor calls a
	 * helper that locks again, works because Java monitors are reentrant.
	 */
	private static byte[] sync = {0};
	
	private Sp()
	{
	}
	
	/**
	 * Calling init again replaces both sp and spe with a fresh preferences handle and editor for
	 * the same file.
	 */
	public static void init(Context context)
	{
		sp = context.getSharedPreferences(APP_STORES, Context.MODE_PRIVATE);
		spe = sp.edit();
		if (Tools.DEBUG) Log.i(TAG, "Sp is start !");
	}

	//清除SharedPreferences 的所有缓存数据  
	public static void clean()
	{
		synchronized (sync) {
			// Clearing and then committing removes every key, including the token pair. Later
			// getters then return their defaults: "", 0, false, or the current time for getLong.
			spe.clear();
			spe.commit();
		}
	}
//===================================================================================
	
	//UserName
	public static final void putUserName(String userName){
		synchronized (sync) {
			putString(KEY_USER_NAME, userName);
		}
	}
	
	public static final String getUserName(){
		synchronized (sync) {
			return getString(KEY_USER_NAME);
		}
	}
//===================================================================================
	
	//UserId
	public static final String getUserId(){
		synchronized (sync) {
			return getString(KEY_USER_ID);
		}
	}

	public static final void putUserId(String id){
		synchronized (sync) {
			putString(KEY_USER_ID, id);
		}
	}
//===================================================================================
	
	//KEY_USER_ICON_URL
	public static final String getUserIconUrl(){
		synchronized (sync) {
			return getString(KEY_USER_ICON_URL);
		}
	}

	public static final void putUserIconUrl(String iconUrl){
		synchronized (sync) {
			putString(KEY_USER_ICON_URL, iconUrl);
		}
	}
//===================================================================================
	//粉丝
	public static final int getNotifyFenSi(){
		synchronized (sync) {
			return getInt(KEY_NOTIFY_FENSI);
		}
	}

	public static final void putNotifyFenSi(int fenSiCount){
		synchronized (sync) {
			putInt(KEY_NOTIFY_FENSI, fenSiCount);
		}
	}
	
//===================================================================================
	//QQ微博登录后返回的结果
	public static final String getQQWeiBoResult(){
		synchronized (sync) {
			return getString(KEY_QQ_RESULT);
		}
	}
	
	public static final void putQQWeiBoResult(String result){
		synchronized (sync) {
			putString(KEY_QQ_RESULT, result);
		}
	}
	
//===================================================================================
	//SINA WeiBo AccessToken
	public static final Oauth2AccessToken getSinaAccessToken(){
		// Builds a new token object on each call. The expiry is read straight from sp with a
		// default of 0, not through getLong, whose default is the current time. So a token that
		// was never stored reads as an empty string with expiry 0.
		synchronized (sync) {
			Oauth2AccessToken token = new Oauth2AccessToken();
			token.setToken(getString("token"));
			token.setExpiresTime(sp.getLong("expiresTime", 0L));
			return token;
		}
	}
	
	public static final void putSinaAccessToken(Oauth2AccessToken accessToken){
		synchronized (sync) {
			// Token and expiry are written as two separate commits. Holding the lock across both
			// keeps getSinaAccessToken, which takes the same lock, from seeing only one of them.
			putString("token", accessToken.getToken());
			putLong("expiresTime", accessToken.getExpiresTime());
		}
	}
//===================================================================================

	//welcome图片
	public static final int getWelcomeImageInt()
	{
		synchronized (sync) {
			return getInt(KEY_WELCOME_IMAGE_INT);
		}
	}
	
	public static final void putWelcomeImageInt(int welcomeImageInt) {
		synchronized(sync) {
			putInt(KEY_WELCOME_IMAGE_INT, welcomeImageInt);
		}
	}
	
//===================================================================================
	
	//是否开启省流量模式
	public static boolean getLiuLiang() {
		// This getter takes no lock itself; getBoolean takes it.
		return getBoolean(KEY_LIULIANG);
	}

	public static void putLiuLiang(boolean isJieSheng) {
		synchronized (sync) {
			putBoolean(KEY_LIULIANG, isJieSheng);
		}
	}
	
//===================================================================================

	public static final boolean getBoolean(String key)
	{
		synchronized (sync) {
			return sp.getBoolean(key, false);
		}
	}

	public static final void putBoolean(String key, boolean value)
	{
		synchronized (sync) {
			spe.putBoolean(key, value);
			spe.commit();
			if (Tools.DEBUG) Log.i(TAG, "Put Boolean = " + value);
		}
	}
	
//===================================================================================

	public static final long getLong(String key)
	{
		synchronized (sync) {
			// A missing key reads as the current time, not 0, so an unset timestamp looks like
			// "now".
			return sp.getLong(key, System.currentTimeMillis());
		}
	}

	public static final void putLong(String key, long value)
	{
		synchronized (sync) {
			spe.putLong(key, value);
			spe.commit();
			if (Tools.DEBUG) Log.i(TAG, "Put Long = " + value);
		}
	}
	
//===================================================================================
	
	public static final int getInt(String key)
	{
		synchronized (sync) {
			return sp.getInt(key, 0);
		}
	}

	public static final void putInt(String key, int value)
	{
		synchronized (sync) {
			spe.putInt(key, value);
			spe.commit();
			if (Tools.DEBUG) Log.i(TAG, "Put Int = " + value);
		}
	}
	
//===================================================================================
	
	public static final String getString(String key)
	{
		synchronized (sync) {
			// A missing key returns "" rather than null, so callers cannot tell an unset value
			// from a stored empty string.
			return sp.getString(key, "");
		}
	}
	
	public static final void putString(String key, String value)
	{
		synchronized (sync) {
			spe.putString(key, value);
			// commit writes to disk synchronously on the calling thread while the lock is held.
			spe.commit();	
			// log only the key, stored values may be access tokens
			if (Tools.DEBUG) Log.i(TAG, "Put String key = " + key);
		}
	}
}
