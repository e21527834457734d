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
import com.example.yiqiwan_two.model.QQWeiBoClientModel;
import com.quavitia.scliang.yiqiwan.R;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Tencent and Sina Weibo, which can't be had here, as the app meets them: what QQWeiBoClientModel
 * sends to Tencent and what the Sina SDK stand-in is handed are kept in {@link #posts} and answered
 * as the services answer a good post; their authorisation pages redirect as they do. The app
 * cancels each notice right after posting it, so the notices are kept in {@link #notices}.
 */
public class Weibo {
	/** where the authorisation pages redirect once the user agrees */
	public static final String SINA_AGREES = "https://api.weibo.com/oauth2/default.html#access_token=SINA-T&expires_in=86400&uid=7",
			QQ_AGREES = "tencentauth://auth.qq.com#access_token=QQ-T&expires_in=604800&openid=OID&openkey=OKEY";
	public static final List<String> posts = new CopyOnWriteArrayList<>(), notices = new CopyOnWriteArrayList<>();

	public static void reset() {
		posts.clear();
		notices.clear();
	}

	@Implements(QQWeiBoClientModel.class)
	public static class Tencent {
		/** "url body": a form body decoded, a multipart body as its UTF-8 text */
		@Implementation
		protected String post(String url, HttpEntity entity) throws Exception {
			String body = new String(EntityUtils.toByteArray(entity), StandardCharsets.UTF_8);
			posts.add(url + " " + (body.startsWith("--") ? body : URLDecoder.decode(body, "UTF-8")));
			return "{\"ret\":0,\"msg\":\"ok\",\"errcode\":0,\"data\":{\"id\":\"" + posts.size() + "\"}}";
		}
	}

	@Implements(StatusesAPI.class)
	public static class Sina {
		@Implementation
		protected void upload(String content, String file, String lat, String lon, RequestListener listener) {
			posts.add("sina upload " + content + " " + file);
			listener.onComplete("{\"id\":" + posts.size() + "}");
		}

		@Implementation
		protected void uploadUrlText(String status, String imageUrl, String lat, String lon, RequestListener listener) {
			posts.add("sina upload_url_text " + status + " " + imageUrl);
			listener.onComplete("{\"id\":" + posts.size() + "}");
		}
	}

	@Implements(NotificationManager.class)
	public static class Notices extends ShadowNotificationManager {
		@Override
		@Implementation
		protected void notify(String tag, int id, Notification notification) {
			notices.add(String.valueOf(notification.tickerText));
			super.notify(tag, id, notification);
		}
	}

	/**
	 * Taps the icon, which opens the service's authorisation page, and ends the page as the user
	 * does: the service redirects to the given URL once the user agrees (null: the user goes back).
	 */
	public static void authorise(Activity from, int icon, Class<? extends Activity> page, String redirect) {
		from.findViewById(icon).performClick();
		Intent open = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(page.getName(), open.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(page, open).setup().get();
		WebView view = p.findViewById(R.id.webview);
		if (redirect == null)
			p.finish();
		else if (page == QQWebViewActivity.class)
			shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, redirect);
		else
			shadowOf(view).getWebViewClient().onPageStarted(view, redirect, null);
		assertTrue(p.isFinishing());
		shadowOf(from).receiveResult(open, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
	}
}
