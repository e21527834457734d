// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.WeiboException): a plain exception
// type; not the real SDK.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
