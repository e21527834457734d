/*
 * Drives a share target's authorisation from a starting activity, and records notification ticker
 * texts. authorise taps an icon and builds the page activity from the intent started for a result.
 * It then ends the page in one of three ways: by following the service's real 302, by handing a
 * given redirect to the page's WebViewClient, or by finishing it. Last, it passes the page's
 * result code and intent back to the starting activity. When a test installs the Notices shadow,
 * it appends each ticker to the shared notices list before the default shadow runs.
 */
package com.example.yiqiwan_two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.webkit.WebView;

import com.example.yiqiwan_two.activity.QQWebViewActivity;
import com.quavitia.scliang.yiqiwan.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Sharing to Tencent and Sina Weibo as the app meets them, through the stub server's replacement for
 * both (stubserver.WeiboServer). The app cancels each notice right after posting it, so the notices
 * are kept in {@link #notices}.
 */
public class Weibo {
	/** as the redirect given to {@link #authorise}: the user agrees on the service's page */
	public static final String AGREE = "agree";
	/**
	 * Static, so entries pile up across calls until a test clears the list; copy-on-write lets
	 * notify append while a test iterates it.
	 */
	public static final List<String> notices = new CopyOnWriteArrayList<>();

	@Implements(NotificationManager.class)
	public static class Notices extends ShadowNotificationManager {
		@Override
		@Implementation
		protected void notify(String tag, int id, Notification notification) {
			// String.valueOf turns a null tickerText into the text "null" instead of failing.
			notices.add(String.valueOf(notification.tickerText));
			// Delegating keeps the default shadow's record, so ShadowNotificationManager queries
			// still see the notification.
			super.notify(tag, id, notification);
		}
	}

	/**
	 * Taps the icon, which opens the service's authorisation page, and ends the page as the user
	 * does: with {@link #AGREE} the page's URL is followed, as the WebView would, to the redirect the
	 * service answers; else the service redirects to the given URL (null: the user goes back).
	 */
	public static void authorise(Activity from, int icon, Class<? extends Activity> page, String redirect) throws Exception {
		from.findViewById(icon).performClick();
		// getNextStartedActivityForResult consumes the started intent, and the same intent is the
		// key for receiveResult at the end.
		Intent open = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(page.getName(), open.getComponent().getClassName());
		// setup runs create, start and resume, so the page has already loaded its authorisation
		// URL into the WebView.
		Activity p = Robolectric.buildActivity(page, open).setup().get();
		WebView view = p.findViewById(R.id.webview);
		if (AGREE.equals(redirect)) {
			HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(view).getLastLoadedUrl()).openConnection();
			// With redirects off, the connection returns the 302 itself, and its Location header
			// is the URL a WebView would be sent to next.
			c.setInstanceFollowRedirects(false);
			assertEquals(302, c.getResponseCode());
			redirect = c.getHeaderField("Location");
		}
		if (redirect == null)
			p.finish();
		else if (page == QQWebViewActivity.class)
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirect);
		else
			shadowOf(view).getWebViewClient().onPageStarted(view, redirect, null);
		// Every ending must finish the page; only then are its result code and intent final.
		assertTrue(p.isFinishing());
		// Acts as the system does once a page finishes: the caller's onActivityResult gets the
		// page's result.
		shadowOf(from).receiveResult(open, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}
}
