/*
 * A Robolectric test that opens every activity listed in the manifest. Each one gets the extras
 * its callers pass and is pointed at a guide that has an entry with a photo and a comment. The
 * test first requires the list to match the manifest exactly. It then starts each screen, lets it
 * load, lays it out and draws it at 480 by 800 under native graphics, and requires visible
 * content.
 */
package com.example.yiqiwan_two.shell;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.example.yiqiwan_two.AppTestBase;
import com.example.yiqiwan_two.HomePageActivity;
import com.example.yiqiwan_two.MessageActivity;
import com.example.yiqiwan_two.PersonActivity;
import com.example.yiqiwan_two.SearchActivity;
import com.example.yiqiwan_two.SendActivity;
import com.example.yiqiwan_two.activity.*;
import com.example.yiqiwan_two.bean.GongLuoLarageImageBean;
import com.example.yiqiwan_two.client.params.FaBuGongLuoParams;
import com.example.yiqiwan_two.client.params.SendCommentParams;
import com.example.yiqiwan_two.location.GongLuoPosition;
import com.example.yiqiwan_two.location.MapModifyLocationActivity;
import com.example.yiqiwan_two.model.ClientModel;
import com.example.yiqiwan_two.model.LoginModle;
import com.quavitia.scliang.yiqiwan.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Opens every screen of the manifest with the extras its callers give, against a guide on the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends AppTestBase {
	@Test
	public void everyScreenOpensAndDraws() throws Exception {
		ClientModel client = Accounts.app().getClientModel();
		// Logging in twice leaves the author as the stored user, so the guide and its entry are
		// created as the author.
		String[] reader = Accounts.logIn("reader@example.com");
		String[] author = Accounts.logIn("author@example.com");
		String gid = Accounts.createGuide("西湖三日", "春天的杭州");
		// A 64 by 48 JPEG written to the cache gives the entry a real image file to upload.
		File photo = new File(Accounts.app().getCacheDir(), "photo.jpg");
		Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.rgb(60, 140, 90));
		try (FileOutputStream out = new FileOutputStream(photo)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		FaBuGongLuoParams entry = new FaBuGongLuoParams(Accounts.app());
		entry.setId(gid);
		entry.setContent("断桥残雪");
		entry.setRemark("第一天");
		entry.setImagePath(photo.getPath());
		// The entry must be accepted before any screen opens.
		assertTrue(client.getPostGongLuo(entry).requestIs10000());
		String image = "http://localhost/images/1.jpg";
		// Switches to the reader so that the comment comes from someone other than the author.
		LoginModle.saveUserToken(reader[0]);
		SendCommentParams comment = new SendCommentParams(Accounts.app());
		comment.setGongLuoId(gid);
		comment.setContent("很美");
		client.getSendComment(comment);
		// Fills the list that GongLuoLargeImageActivity reads, so its pos 0 has an image.
		Accounts.app().getDataBufferModel().putGongLuoLargeImageList(Arrays.asList(new GongLuoLarageImageBean(image)));

		// The shared detail extras; each detail screen copies them and adds its own gongluotype.
		Intent guide = new Intent().putExtra("gongluoid", gid).putExtra("author_iamge_url", "")
				.putExtra("gongluonName", "西湖三日").putExtra("authorName", "author").putExtra("time", System.currentTimeMillis())
				.putExtra("id", author[1]).putExtra("share_img", image).putExtra("share_url", "");
		Object[][] screens = {
				{MainActivity.class, new Intent()},
				{HomePageActivity.class, new Intent()},
				{SearchActivity.class, new Intent()},
				{MessageActivity.class, new Intent()},
				{PersonActivity.class, new Intent()},
				{SendActivity.class, new Intent()},
				{CaoGaoActivity.class, new Intent()},
				{CollectionActivity.class, new Intent().putExtra("uid", reader[1]).putExtra("delete", true)},
				{CreateGongLuoActivity.class, new Intent()},
				{FenSiActivity.class, new Intent().putExtra("uid", reader[1])},
				{GuanZhuActivity.class, new Intent().putExtra("uid", reader[1])},
				{GongLuoMobileDetailsActivity.class, new Intent(guide).putExtra("gongluotype", 1)},
				{GongLuoWebDetailsActivity.class, new Intent(guide).putExtra("gongluotype", 2)},
				{GongLuoCommentListActivity.class, new Intent().putExtra("id", gid).putExtra("gongluotype", 1)
						.putExtra("mUid", author[1]).putExtra("gongLuoName", "西湖三日").putExtra("authorName", "author")
						.putExtra("time", System.currentTimeMillis()).putExtra("authorUrl", "").putExtra("typeText", "1")},
				{HuifuActivity.class, new Intent().putExtra("gongluoid", gid).putExtra("commentid", "1")
						.putExtra("huifuid", "1").putExtra("gongluotype", 1).putExtra("title", "回复@reader:")},
				{GongLuoLargeImageActivity.class, new Intent().putExtra("pos", 0)},
				{LoginActivity.class, new Intent()},
				{RegisterActivity.class, new Intent()},
				{RegisterInfoActivity.class, new Intent()},
				{MessageCommentListActivity.class, new Intent()},
				{SysActivity.class, new Intent()},
				{MoreAppActivity.class, new Intent()},
				{PersonSetActivity.class, new Intent().putExtra("uid", reader[1])},
				{SNSActivity.class, new Intent().putExtra("share_img", image).putExtra("share_url", "").putExtra("guide_name", "西湖三日")},
				{QQWebViewActivity.class, new Intent()},
				{SinaWeiBoWebViewActivity.class, new Intent()},
				{SearchForKeyActivity.class, new Intent().putExtra("keyword", "西湖").putExtra("jingdianoryonghu", 1)},
				{SelectCalDayActivity.class, new Intent()},
				{UserInfoActivity.class, new Intent().putExtra("uid", author[1]).putExtra("uname", "author").putExtra("author_url", "")},
				{MapModifyLocationActivity.class, new Intent().putParcelableArrayListExtra("list", new ArrayList<GongLuoPosition>(
						Arrays.asList(new GongLuoPosition())))},
		};
		Set<String> listed = new HashSet<>();
		for (Object[] s : screens) listed.add(((Class<?>) s[0]).getName());
		Set<String> manifest = new HashSet<>();
		for (ActivityInfo info : Accounts.app().getPackageManager().getPackageInfo(Accounts.app().getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) manifest.add(info.name);
		// Set equality fails if the manifest gains an activity missing from this list, or if this
		// list names one the manifest lacks.
		assertEquals(manifest, listed);
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) s[0];
			// Copies the extras and sets the class, so each intent targets that activity in this
			// app.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls,
					new Intent((Intent) s[1]).setClass(Accounts.app(), cls)).setup();
			// Waits 800 ms so that loads the screen started have a chance to finish before it is
			// drawn.
			long end = System.currentTimeMillis() + 800;
			waitFor(() -> System.currentTimeMillis() > end);
			View root = screen.get().getWindow().getDecorView();
			// Measures, lays out and draws the whole window at exactly 480 by 800, so drawing code
			// runs on real sizes.
			root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 480, 800);
			root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
			ViewGroup content = root.findViewById(android.R.id.content);
			// The content's first child must have a positive height; the message names the screen
			// that failed.
			assertTrue(cls.getSimpleName(), content.getChildCount() > 0 && content.getChildAt(0).getHeight() > 0);
			// Takes each screen down before the next one opens.
			screen.pause().stop().destroy();
		}
	}
}
