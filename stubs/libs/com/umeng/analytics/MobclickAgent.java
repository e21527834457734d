// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): every call does nothing
// and nothing is sent anywhere; not the real SDK.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	/**
	 * Does nothing here, whereas in the Umeng SDK this call turns on capture and reporting of
	 * uncaught exceptions.
	 */
	public static void onError(Context context) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEventBegin(Context context, String eventId) {
	}

	public static void onEventEnd(Context context, String eventId) {
	}

	public static void onEventEnd(Context context, String eventId, String label) {
	}
}
