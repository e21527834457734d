/*
 * Tests the publish button from tap to server: the checks that block sending, the entries
 * SendService posts for each photo, sharing to both weibo services once they are authorised, and
 * toasts for expired authorisations. Each test registers a user, builds a publish screen, and adds
 * and labels photos from the album. It then runs the started service and waits for it before
 * reading the guide back from the stub server. Sharing is observed through the Weibo helper's
 * notices and the stub server's list of posts, and both are cleared at the start of the test that
 * uses them.
 */
package com.example.yiqiwan_two;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.example.yiqiwan_two.activity.QQWebViewActivity;
import com.example.yiqiwan_two.activity.SinaWeiBoWebViewActivity;
import com.example.yiqiwan_two.reading.ShareTest;
import com.example.yiqiwan_two.service.SendService;
import com.quavitia.scliang.yiqiwan.R;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.WeiboServer;

/** Publish: the checks before sending, then SendService posting each photo to /postguide and sharing the last. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishTest extends PublishBase {

	@Test
	public void publishPostsEachPhotoWithItsEntry() throws Exception {
		register("publish@example.com");
		SendActivity send = openSend();
		createGuide(send, "西湖一日");
		assertEquals("西湖一日", text(send, R.id.TextView_title));
		addFromAlbum(send, photo("lake.jpg", 640, 480, Color.CYAN));
		send.findViewById(R.id.TextView_label_icon_3).performClick();
		type(send, R.id.EditText_send_content, "湖光山色");
		type(send, R.id.EditText_send_jingdian_name, "断桥");
		addFromAlbum(send, photo("food.jpg", 200, 300, Color.MAGENTA));
		send.findViewById(R.id.TextView_label_icon_4).performClick();
		type(send, R.id.EditText_send_jingdian_price, "58");
		// The user looks at the first photo again before sending; it keeps its own label.
		tile(send, 0, R.id.ImageView_send_image).performClick();
		send.findViewById(R.id.TextView_fabu).performClick();
		// The screen finishes as soon as publishing starts, and the upload carries on in
		// SendService.
		assertTrue(send.isFinishing());
		awaitSent(runSendService());

		// mGongLuoId is read from the screen, so the check follows whichever id the server
		// assigned.
		JSONObject guide = api("getguide?id=" + ReflectionHelpers.getField(send, "mGongLuoId")).getJSONObject("data");
		assertEquals("西湖一日", guide.getString("guide_name"));
		JSONArray entries = guide.getJSONObject("data").getJSONArray("1");
		// Two photos give two entries, in the order they were added.
		assertEquals(2, entries.length());
		JSONObject lake = entries.getJSONObject(0), food = entries.getJSONObject(1);
		assertEquals("3", lake.getString("type"));
		assertEquals("断桥", lake.getString("title"));
		assertEquals("湖光山色", lake.getString("text"));
		assertEquals("4", food.getString("type"));
		// The second entry, which has no name typed, carries a title that goes with its label.
		assertEquals("餐饮", food.getString("title"));
		assertEquals("58", food.getString("cost"));
		// The served image keeps the 200 x 300 size of the source photo.
		try (InputStream in = new URL(food.getString("image")).openStream()) {
			Bitmap served = BitmapFactory.decodeStream(in);
			assertEquals(200, served.getWidth());
			assertEquals(300, served.getHeight());
		}
	}

	@Test
	@Config(shadows = Weibo.Notices.class)
	public void publishSharesTheLastPhotoToTheWeibosAuthorisedOnTheSendScreen() throws Exception {
		Weibo.notices.clear();
		server.weiboPosts().clear();
		register("share@example.com");
		SendActivity send = openSend();
		// the user backs out of each page once, then authorises: sharing is on, as the icons show
		Weibo.authorise(send, R.id.TextView_xinlang, SinaWeiBoWebViewActivity.class, null);
		Weibo.authorise(send, R.id.TextView_xinlang, SinaWeiBoWebViewActivity.class, Weibo.AGREE);
		Weibo.authorise(send, R.id.TextView_qq, QQWebViewActivity.class, null);
		Weibo.authorise(send, R.id.TextView_qq, QQWebViewActivity.class, Weibo.AGREE);
		createGuide(send, "鼓浪屿");
		addFromAlbum(send, photo("rock.jpg", 300, 200, Color.YELLOW));
		send.findViewById(R.id.TextView_label_icon_3).performClick();
		addFromAlbum(send, photo("sea.jpg", 320, 240, Color.BLUE));
		send.findViewById(R.id.TextView_label_icon_3).performClick();
		type(send, R.id.EditText_send_content, "看海");
		send.findViewById(R.id.TextView_fabu).performClick();
		SendService service = runSendService();
		// The first photo's notice comes while the service is still working, so it must not have
		// stopped itself yet.
		waitFor(() -> Weibo.notices.contains("第1张上传成功"));
		// the IntentService keeps running while the chain uploads and shares, and stops after them
		assertFalse(shadowOf(service).isStoppedBySelf());
		awaitSent(service);
		waitFor(() -> Weibo.notices.contains("分享新浪微博成功"));
		// The service stops itself only after the shares, which come after sendFinish, hence the
		// separate waits.
		waitFor(() -> shadowOf(service).isStoppedBySelf());

		assertTrue(Weibo.notices.toString(), Weibo.notices.containsAll(List.of("第1张上传成功", "第2张上传成功", "分享腾讯微博成功")));
		// One post per service, QQ first; both carry the same bytes, those of the last photo, 320
		// pixels wide.
		assertEquals(2, server.weiboPosts().size());
		WeiboServer.Post qq = server.weiboPosts().get(0), sina = server.weiboPosts().get(1);
		assertEquals("qq 看海", qq.service + " " + qq.text);
		assertEquals("sina 看海", sina.service + " " + sina.text);
		assertArrayEquals(qq.pic, sina.pic);
		assertEquals(320, BitmapFactory.decodeByteArray(sina.pic, 0, sina.pic.length).getWidth());
	}

	@Test
	public void expiredAuthorisationsAreToastedAndTheUploadStillEnds() throws Exception {
		register("expired@example.com");
		// Stores authorisations that the upload treats as expired, so the shares toast instead of
		// posting, yet sendFinish must still become true.
		ShareTest.authorised(-1, 1, 2000);
		SendActivity send = openSend();
		createGuide(send, "旧授权");
		addFromAlbum(send, photo("old.jpg", 100, 100, Color.GRAY));
		send.findViewById(R.id.TextView_label_icon_7).performClick();
		send.findViewById(R.id.TextView_fabu).performClick();
		awaitSent(runSendService());
		assertTrue(ShadowToast.showedToast("腾讯微博授权已过期,请重新授权."));
		assertTrue(ShadowToast.showedToast("新浪微博授权已过期,请重新授权."));
	}

	@Test
	public void nothingIsSentWithoutPhotoLabelOrGuide() throws Exception {
		register("checks@example.com");
		SendActivity send = openSend();
		send.findViewById(R.id.TextView_fabu).performClick();
		assertEquals("请添加要发布的图片", ShadowToast.getTextOfLatestToast());
		addFromAlbum(send, photo("p.jpg", 100, 100, Color.GRAY));
		send.findViewById(R.id.TextView_fabu).performClick();
		assertEquals("请选择图片的标签", ShadowToast.getTextOfLatestToast());
		send.findViewById(R.id.TextView_label_icon_7).performClick();
		send.findViewById(R.id.TextView_fabu).performClick();
		// Each tap fails at the first missing requirement, in order: photo, then label, then
		// guide.
		assertEquals("请选择你的攻略", ShadowToast.getTextOfLatestToast());
		// No service has been started and the screen is still open.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertTrue(!send.isFinishing());
	}
}
