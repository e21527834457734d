/*
 * Robolectric tests of sharing a guide from its detail screen to Tencent and Sina Weibo. Each
 * share goes through SNSActivity's two toggles, the authorisation pages driven by Weibo.authorise,
 * and SNSService posting to the stub WeiboServer. data() seeds one guide once, logs the reader in,
 * and clears Weibo.notices and the server's posts before each test. authorised() writes tokens
 * into Sp before a screen opens. shareFromDetail() opens the share screen from the guide. finish()
 * taps 完成 and runs the started SNSService by hand, because Robolectric does not run started
 * services itself.
 */
package com.example.yiqiwan_two.reading;

import static com.example.yiqiwan_two.reading.ProfileTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import com.example.yiqiwan_two.PublishBase;
import com.example.yiqiwan_two.Weibo;
import com.example.yiqiwan_two.activity.GongLuoMobileDetailsActivity;
import com.example.yiqiwan_two.activity.QQWebViewActivity;
import com.example.yiqiwan_two.activity.SNSActivity;
import com.example.yiqiwan_two.activity.SinaWeiBoWebViewActivity;
import com.example.yiqiwan_two.service.SNSService;
import com.example.yiqiwan_two.util.Sp;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;
import com.weibo.sdk.android.Oauth2AccessToken;

import stubserver.StubServer;
import stubserver.WeiboServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Sharing a guide to Tencent and Sina Weibo: SNSActivity's toggles, the services' authorisation
 * pages, and SNSService posting the text to the services chosen (the stub server's replacement).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PublishBase.PlatformServiceRule.class, Weibo.Notices.class})
public class ShareTest extends ReadingTestBase {
	static JSONObject author, reader;
	// The expected post text for typed text "很美" on the guide 黄山; both services must receive
	// exactly this string.
	static final String TEXT = "#一起玩微攻略#很美 我很喜欢这篇攻略，给我带来很多灵感.【黄山】（分享自@示例用户）";

	@Before
	public void data() throws Exception {
		if (author == null) {
			author = user("shan@yq.test");
			guide(author, "黄山", "1", 1);
			reader = user("ke@yq.test");
		}
		login(reader, "ke@yq.test");
		// The notices and posts would otherwise pile up across tests, and the tests compare them
		// as whole lists.
		Weibo.notices.clear();
		server.weiboPosts().clear();
	}

	// Gives the drawable resource id a background was created from; toggles are read as qq1/qq2
	// and sina1/sina2.
	static int bg(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Sina and QQ authorisations kept in Sp as the pages keep them: Sina's ends sinaLeft ms from now, QQ's was saved ago ms back */
	public static void authorised(long sinaLeft, int qqSeconds, long ago) throws Exception {
		Oauth2AccessToken sina = new Oauth2AccessToken();
		sina.setToken("s");
		sina.setExpiresTime(System.currentTimeMillis() + sinaLeft);
		Sp.putSinaAccessToken(sina);
		Sp.putQQWeiBoResult(new JSONObject().put("access_token", "q").put("expires_in", qqSeconds)
				.put("savetime", System.currentTimeMillis() - ago).toString());
	}

	// Tapping TextView_11 on the detail screen starts the share intent, and the test builds
	// SNSActivity from that intent.
	static SNSActivity shareFromDetail() throws Exception {
		GongLuoMobileDetailsActivity d = openFromHome("黄山", GongLuoMobileDetailsActivity.class);
		d.findViewById(R.id.TextView_11).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals("黄山", i.getStringExtra("guide_name"));
		return Robolectric.buildActivity(SNSActivity.class, i).setup().get();
	}

	/** taps 完成 with the text typed and runs the SNSService it starts, as the system does for its action */
	static Intent finish(SNSActivity s, String text) {
		type(s, R.id.EditText_huifu, text);
		s.findViewById(R.id.TextView_finish).performClick();
		assertTrue(s.isFinishing());
		Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.example.yiqiwan_two.service.SNSService", send.getAction());
		Robolectric.buildService(SNSService.class, send).create().startCommand(0, 1);
		return send;
	}

	@Test
	public void authorisingBothServicesPostsTheTextToEach() throws Exception {
		SNSActivity s = shareFromDetail();
		// Without stored tokens, both toggles start unselected.
		assertEquals(R.drawable.qq1, bg(s, R.id.TextView_qq));
		assertEquals(R.drawable.sina1, bg(s, R.id.TextView_xinlang));
		Weibo.authorise(s, R.id.TextView_xinlang, SinaWeiBoWebViewActivity.class, null);
		Weibo.authorise(s, R.id.TextView_xinlang, SinaWeiBoWebViewActivity.class, Weibo.AGREE);
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.sina2, bg(s, R.id.TextView_xinlang));
		assertTrue(Sp.getSinaAccessToken().isSessionValid());
		// Cleared so that the QQ assertion cannot pass on the toast Sina left behind.
		ShadowToast.reset();
		Weibo.authorise(s, R.id.TextView_qq, QQWebViewActivity.class, Weibo.AGREE);
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.qq2, bg(s, R.id.TextView_qq));

		Intent send = finish(s, "很美");
		waitFor(() -> Weibo.notices.contains("分享新浪微博成功"));
		// Notices come in order: the start notice, then QQ, then Sina.
		assertEquals(List.of("正在分享微博", "分享腾讯微博成功", "分享新浪微博成功"), Weibo.notices);
		// The posts reach the server in the same order as the notices; QQ's carries the openid
		// saved with the QQ result, and Sina's carries the image URL from the service extras.
		WeiboServer.Post qq = server.weiboPosts().get(0), sina = server.weiboPosts().get(1);
		String img = send.getStringExtra("imageurl");
		assertEquals("qq", qq.service);
		assertEquals(new JSONObject(Sp.getQQWeiBoResult()).getString("openid"), qq.user);
		assertEquals(TEXT, qq.text);
		assertTrue(img, img.endsWith("/images/1.jpg"));
		assertEquals("sina", sina.service);
		assertEquals(TEXT, sina.text);
		assertEquals(img, sina.url);
	}

	@Test
	public void authorisedTogglesChooseWhereTheTextGoes() throws Exception {
		// With both tokens valid, both toggles start selected and the reply box takes focus with
		// the keyboard shown.
		authorised(86400000L, 7776000, 0);
		SNSActivity s = shareFromDetail();
		InputMethodManager imm = (InputMethodManager) s.getSystemService(Context.INPUT_METHOD_SERVICE);
		waitFor(() -> shadowOf(imm).isSoftInputVisible());
		assertTrue(s.findViewById(R.id.EditText_huifu).isFocused());
		assertEquals(R.drawable.qq2, bg(s, R.id.TextView_qq));
		assertEquals(R.drawable.sina2, bg(s, R.id.TextView_xinlang));
		// Switching a toggle off and on with a valid token opens no authorisation page, as the
		// final assertNull checks.
		s.findViewById(R.id.TextView_qq).performClick();
		assertEquals(R.drawable.qq1, bg(s, R.id.TextView_qq));
		s.findViewById(R.id.TextView_xinlang).performClick();
		s.findViewById(R.id.TextView_xinlang).performClick();
		assertEquals(R.drawable.sina2, bg(s, R.id.TextView_xinlang));
		assertNull(shadowOf(s).getNextStartedActivity());

		Intent send = finish(s, "很美");
		// The service extras carry the toggles as they were when 完成 was tapped.
		assertFalse(send.getBooleanExtra("qq_is_share", true));
		assertTrue(send.getBooleanExtra("sina_is_share", false));
		// the tokens kept here are none that the service issued, so it refuses the post; the app
		// stays responsive meanwhile (held: when the main looper last ran, its longest pass)
		long[] held = {System.currentTimeMillis(), 0};
		waitFor(() -> {
			held[1] = Math.max(held[1], System.currentTimeMillis() - held[0]);
			held[0] = System.currentTimeMillis();
			return Weibo.notices.contains("分享新浪微博失败");
		});
		// Fails if any gap between polls of the main looper reached 2000 ms while the post was
		// refused.
		assertTrue("main thread held " + held[1] + " ms", held[1] < 2000);
		assertEquals(List.of("正在分享微博", "分享新浪微博失败"), Weibo.notices);
		assertEquals(List.of(), server.weiboPosts());

		// with the service out of reach the post fails as well, and says so
		SNSActivity again = shareFromDetail();
		again.findViewById(R.id.TextView_qq).performClick();
		// Stops the server so that the Sina post cannot connect. The finally block starts a new
		// server on port 80 and clears author, so the next test reseeds its data there.
		server.stop();
		try {
			finish(again, "很美");
			// Four notices: the two from the first share plus two from this one.
			waitFor(() -> Weibo.notices.size() == 4);
		} finally {
			server = StubServer.start(80);
			author = null;
		}
		assertEquals("分享新浪微博失败", Weibo.notices.get(3));
	}

	@Test
	public void expiredOrRefusedAuthorisationSkipsThatService() throws Exception {
		// Both tokens are expired. QQ's page then reports access_denied and Sina's reports an
		// error, so both toggles stay off and no toast is shown.
		authorised(-1000, 60, 61000);
		SNSActivity s = shareFromDetail();
		assertEquals(R.drawable.qq1, bg(s, R.id.TextView_qq));
		assertEquals(R.drawable.sina1, bg(s, R.id.TextView_xinlang));
		Weibo.authorise(s, R.id.TextView_qq, QQWebViewActivity.class, "tencentauth://auth.qq.com#error=access_denied");
		Weibo.authorise(s, R.id.TextView_xinlang, SinaWeiBoWebViewActivity.class, null);
		Weibo.authorise(s, R.id.TextView_xinlang, SinaWeiBoWebViewActivity.class,
				"https://api.weibo.com/oauth2/default.html#error=access_denied&error_code=21330");
		assertEquals(R.drawable.qq1, bg(s, R.id.TextView_qq));
		assertEquals(R.drawable.sina1, bg(s, R.id.TextView_xinlang));
		assertTrue(SclTools.isEmpty(ShadowToast.getTextOfLatestToast()));
		Intent send = finish(s, "");
		// Neither service is chosen when both toggles are off.
		assertFalse(send.getBooleanExtra("qq_is_share", true) || send.getBooleanExtra("sina_is_share", true));

		// authorisations that run out while the screen is open: the service skips both and says so
		authorised(86400000L, 7776000, 0);
		s = shareFromDetail();
		// The tokens expire after the screen opened, so the extras still say share, but the
		// service checks again and only toasts.
		authorised(-1000, 60, 61000);
		send = finish(s, "");
		assertTrue(send.getBooleanExtra("qq_is_share", false) && send.getBooleanExtra("sina_is_share", false));
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertTrue(ShadowToast.showedToast("腾讯微博授权已过期,请重新授权."));
		assertEquals("新浪微博授权已过期,请重新授权.", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(), server.weiboPosts());
	}
}
