// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.WeiboDialogError): a plain error
// type; not the real SDK.
package com.weibo.sdk.android;

public class WeiboDialogError extends Throwable {
	/**
	 * Keeps only the message, whereas the SDK's class also carries an error code and the failing
	 * URL.
	 */
	public WeiboDialogError(String message) {
		super(message);
	}
}
