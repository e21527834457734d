package com.example.yiqiwan_two.reading;

import static com.example.yiqiwan_two.reading.ProfileTest.type;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.example.yiqiwan_two.PublishBase;
import com.example.yiqiwan_two.activity.GongLuoMobileDetailsActivity;
import com.example.yiqiwan_two.activity.QQWebViewActivity;
import com.example.yiqiwan_two.activity.SNSActivity;
import com.example.yiqiwan_two.activity.SinaWeiBoWebViewActivity;
import com.example.yiqiwan_two.util.Sp;
import com.quavitia.scliang.yiqiwan.R;
import com.weibo.sdk.android.Oauth2AccessToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Share settings of a guide (SNSActivity) as far as they go without the Sina and QQ servers: the
 * toggles start from the authorisations kept in Sp and the text goes to SNSService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PublishBase.PlatformServiceRule.class)
public class ShareTest extends ReadingTestBase {
	static JSONObject author, reader;

	@Before
	public void data() throws Exception {
		if (author == null) {
			author = user("shan@yq.test");
			guide(author, "黄山", "1", 1);
			reader = user("ke@yq.test");
		}
		login(reader, "ke@yq.test");
	}

	static int bg(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	static SNSActivity shareFromDetail() throws Exception {
		GongLuoMobileDetailsActivity d = openFromHome("黄山", GongLuoMobileDetailsActivity.class);
		d.findViewById(R.id.TextView_11).performClick();
		Intent i = shadowOf(d).getNextStartedActivity();
		assertEquals("黄山", i.getStringExtra("guide_name"));
		return Robolectric.buildActivity(SNSActivity.class, i).setup().get();
	}

	@Test
	public void authorisedTogglesChooseWhereTheTextGoes() throws Exception {
		Oauth2AccessToken sina = new Oauth2AccessToken();
		sina.setToken("s");
		sina.setExpiresTime(System.currentTimeMillis() + 86400000L);
		Sp.putSinaAccessToken(sina);
		Sp.putQQWeiBoResult(new JSONObject().put("access_token", "q").put("expires_in", 7776000)
				.put("savetime", System.currentTimeMillis()).toString());
		SNSActivity s = shareFromDetail();
		assertEquals(R.drawable.qq2, bg(s, R.id.TextView_qq));
		assertEquals(R.drawable.sina2, bg(s, R.id.TextView_xinlang));
		s.findViewById(R.id.TextView_qq).performClick();
		assertEquals(R.drawable.qq1, bg(s, R.id.TextView_qq));
		s.findViewById(R.id.TextView_xinlang).performClick();
		s.findViewById(R.id.TextView_xinlang).performClick();
		assertEquals(R.drawable.sina2, bg(s, R.id.TextView_xinlang));
		assertNull(shadowOf(s).getNextStartedActivity());

		type(s, R.id.EditText_huifu, "很美");
		s.findViewById(R.id.TextView_finish).performClick();
		Intent send = shadowOf(s).getNextStartedService();
		assertEquals("com.example.yiqiwan_two.service.SNSService", send.getAction());
		assertEquals("#一起玩微攻略#很美 我很喜欢这篇攻略，给我带来很多灵感.【黄山】（分享自@示例用户）",
				send.getStringExtra("content"));
		assertFalse(send.getBooleanExtra("qq_is_share", true));
		assertTrue(send.getBooleanExtra("sina_is_share", false));
		assertTrue(send.getStringExtra("imageurl"), send.getStringExtra("imageurl").endsWith("/images/1.jpg"));
		assertTrue(s.isFinishing());
	}

	@Test
	public void withoutAuthorisationTogglesAskForItAndQqResultTurnsOn() throws Exception {
		SNSActivity s = shareFromDetail();
		assertEquals(R.drawable.qq1, bg(s, R.id.TextView_qq));
		assertEquals(R.drawable.sina1, bg(s, R.id.TextView_xinlang));
		s.findViewById(R.id.TextView_xinlang).performClick();
		assertEquals(SinaWeiBoWebViewActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		s.findViewById(R.id.TextView_qq).performClick();
		Intent qq = shadowOf(s).getNextStartedActivity();
		assertEquals(QQWebViewActivity.class.getName(), qq.getComponent().getClassName());
		shadowOf(s).receiveResult(qq, Activity.RESULT_OK, new Intent());
		assertEquals(R.drawable.qq2, bg(s, R.id.TextView_qq));
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
	}
}
