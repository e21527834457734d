// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api.StatusesAPI): there is no Weibo
// service here, so every post is reported to the listener as an error on a background thread, as
// the real SDK reports its results; not the real SDK.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

public class StatusesAPI {
	public StatusesAPI(Oauth2AccessToken token) {
	}

	/**
	 * 发一条带本地图片的微博
	 */
	public void upload(String content, String file, String lat, String lon, RequestListener listener) {
		fail(listener);
	}

	/**
	 * 发一条带网络图片的微博
	 */
	public void uploadUrlText(String status, String imageUrl, String lat, String lon, RequestListener listener) {
		fail(listener);
	}

	private void fail(final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.onError(new WeiboException("no Weibo service in this build"));
			}
		}).start();
	}
}
