// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.util.Utility): parseUrl only;
// not the real SDK.
package com.weibo.sdk.android.util;

import android.os.Bundle;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class Utility {

	/**
	 * 把 URL 的查询串和 # 后的片段拆成键值对；不是合法 URL 时返回空 Bundle
	 */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		try {
			URL u = new URL(url);
			decode(values, u.getQuery());
			decode(values, u.getRef());
		} catch (MalformedURLException e) {
			// about:blank 等
		}
		return values;
	}

	private static void decode(Bundle values, String s) {
		if (s == null) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (i <= 0) continue;
			try {
				values.putString(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
						URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
