/*
 * Tests the home tab: its three lists with their tabs, paging through the footer, refresh, the
 * cover banner and collecting from a row. Seeding runs once: twelve guides by one author, the
 * twelfth served as a web guide, and a reader who follows the author and collects and comments on
 * 攻略3. row reads a header or footer view from the list's adapter, and tab taps one of the tab
 * labels in the second header row. Tests wait for the asynchronous lists before reading names and
 * the adapter's tab flags.
 */
package com.example.yiqiwan_two.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.yiqiwan_two.HomePageActivity;
import com.example.yiqiwan_two.activity.GongLuoMobileDetailsActivity;
import com.example.yiqiwan_two.activity.GongLuoWebDetailsActivity;
import com.example.yiqiwan_two.activity.LoginActivity;
import com.example.yiqiwan_two.adapter.HomePageGalleryAdapter;
import com.example.yiqiwan_two.view.AutoSlideGallery;
import com.quavitia.scliang.yiqiwan.MainActivity;
import com.quavitia.scliang.yiqiwan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Home tab: the three lists, the cover banner and collecting from the 最热 rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePageTest extends ReadingTestBase {
	static JSONObject author, reader;
	/**
	 * Ids are kept in creation order, so ids.get(i) belongs to 攻略(i+1); index 11 is 攻略12 and index
	 * 10 is 攻略11.
	 */
	static final List<String> ids = new ArrayList<>();

	/** 攻略1..12 by one author (攻略12 written on the website); the reader follows him and 攻略3 is the hottest */
	@Before
	public void data() throws Exception {
		// Statics survive between tests here, so the server is seeded only once.
		if (author != null) return;
		author = user("author@yq.test");
		editUser(author, null);
		for (int i = 1; i <= 12; i++) ids.add(guide(author, "攻略" + i, "1", 1));
		server.setWebGuide(ids.get(11));
		reader = user("reader@yq.test");
		String token = reader.getString("token");
		get("setfollow", "token", token, "uid", author.getString("id"), "operation", "1");
		get("setFavoriteGuide", "token", token, "id", ids.get(2), "type", "1", "operation", "1");
		get("setComment", "token", token, "guideid", ids.get(2), "content", "好");
	}

	/** header row i of the list (1 the cover banner, 2 the tabs) or, for -1, the footer */
	static View row(Activity home, int i) {
		ListView l = list(home);
		// Going through the adapter rather than getChildAt means the position counts the headers
		// and does not depend on what is scrolled into view. For -1 it takes the last position,
		// which is the footer while one is attached.
		return l.getAdapter().getView(i < 0 ? l.getAdapter().getCount() - 1 : i, null, l);
	}

	static void tab(Activity home, int id) {
		row(home, 2).findViewById(id).performClick();
	}

	@Test
	public void homeListsPageRefreshAndKeepEachTabsList() throws Exception {
		login(reader, "reader@yq.test");
		Activity main = main();
		HomePageActivity home = home(main);
		// The first page holds ten of the twelve guides.
		waitFor(() -> names(home).size() == 10);
		assertEquals("攻略3", names(home).get(0));
		// A footer is attached while more guides remain on the server.
		assertEquals(1, list(home).getFooterViewsCount());
		waitFor(() -> adapter(home).getItem(0).getImage() != null);

		tab(home, R.id.TextView_zuixin);
		waitFor(() -> adapter(home).zuixin && names(home).size() == 10);
		// The newest-first tab puts the last guide created, 攻略12, at the top.
		assertEquals("攻略12", names(home).get(0));

		tab(home, R.id.TextView_guanzhu);
		waitFor(() -> adapter(home).guanzhu && names(home).size() == 10);
		waitFor(() -> adapter(home).getItem(0).getAuthor().getIcon() != null
				&& !adapter(home).getItem(0).getImages().isEmpty());

		// Renames the author on the server in mid-test. Switching back keeps the tab's loaded list
		// with the old name, and only a refresh loads the new one.
		editUser(author, "改名的作者");
		tab(home, R.id.TextView_zuire);
		waitFor(() -> adapter(home).zuire);
		assertEquals(10, names(home).size());
		assertEquals("author", adapter(home).getItem(0).getAuthor().getName());
		// Tapping the footer loads the next page, bringing the list to all twelve; with nothing
		// left, the footer is removed.
		row(home, -1).performClick();
		waitFor(() -> names(home).size() == 12);
		assertEquals(0, list(home).getFooterViewsCount());
		home.findViewById(R.id.Progress_refresh).performClick();
		// A refresh goes back to a single first page of ten.
		waitFor(() -> names(home).size() == 10);
		assertEquals("改名的作者", adapter(home).getItem(0).getAuthor().getName());
		screenshot(main, new File("target/reading/home.png"));
	}

	@Test
	public void guanZhuAsksForLoginFirst() throws Exception {
		HomePageActivity home = home(main());
		waitFor(() -> names(home).size() == 10);
		tab(home, R.id.TextView_guanzhu);
		// With no login, the followed tab starts login instead of switching.
		Intent login = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Lets pending work run once before checking that the list stayed on the hot tab.
		waitFor(() -> true);
		assertTrue(adapter(home).zuire);

		LoginActivity la = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) la.findViewById(R.id.EditText_email)).setText("reader@yq.test");
		((EditText) la.findViewById(R.id.EditText_password)).setText("pw");
		la.findViewById(R.id.Button_login).performClick();
		waitFor(la::isFinishing);
		// After login the login page starts the main activity again, and the new home is built
		// from that intent.
		Intent restart = shadowOf(la).getNextStartedActivity();
		HomePageActivity home2 = home(Robolectric.buildActivity(MainActivity.class, restart).setup().get());
		waitFor(() -> names(home2).size() == 10);
		tab(home2, R.id.TextView_guanzhu);
		waitFor(() -> adapter(home2).guanzhu && names(home2).size() == 10);
		// The followed list is newest first, so the author's latest guide, 攻略12, leads.
		assertEquals("攻略12", names(home2).get(0));
	}

	@Test
	public void coverBannerOpensTheDetailByGuideType() throws Exception {
		Activity main = main();
		HomePageActivity home = home(main);
		AutoSlideGallery gallery = (AutoSlideGallery) row(home, 1).findViewById(R.id.HorizontalScrollView_head_image);
		HomePageGalleryAdapter covers = (HomePageGalleryAdapter) gallery.getAdapter();
		waitFor(() -> covers.getCount() > 0 && covers.getItem(gallery.getSelectedItemPosition()).getBitmap() != null);
		int pos = gallery.getSelectedItemPosition();
		// The selected cover is 攻略12, the guide served as written on the website.
		assertEquals("攻略12", covers.getItem(pos).getTitle());
		// The web cover opens the web detail with the guide id, the author id and type 2 as
		// extras.
		gallery.performItemClick(gallery.getSelectedView(), pos, pos);
		Intent web = shadowOf(home).getNextStartedActivity();
		assertEquals(GongLuoWebDetailsActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(ids.get(11), web.getStringExtra("gongluoid"));
		assertEquals(author.getString("id"), web.getStringExtra("id"));
		assertEquals(2, web.getIntExtra("gongluotype", 0));
		// The next cover, 攻略11, is a mobile guide and opens the mobile detail with its name, type
		// 1 and the author's image URL.
		gallery.performItemClick(gallery.getSelectedView(), pos + 1, pos + 1);
		Intent mobile = shadowOf(home).getNextStartedActivity();
		assertEquals(GongLuoMobileDetailsActivity.class.getName(), mobile.getComponent().getClassName());
		assertEquals(ids.get(10), mobile.getStringExtra("gongluoid"));
		assertEquals("攻略11", mobile.getStringExtra("gongluonName"));
		assertEquals(1, mobile.getIntExtra("gongluotype", 0));
		assertTrue(mobile.getStringExtra("author_iamge_url").endsWith(".jpg"));
	}

	@Test
	public void collectFromHotRowToastsTheServersMessage() throws Exception {
		login(reader, "reader@yq.test");
		HomePageActivity home = home(main());
		waitFor(() -> names(home).size() == 10);
		// Row 1's guide id is kept, so the server's favourites can be compared with it after the
		// tap.
		String id = adapter(home).getItem(1).getGongluo_id();
		item(list(home), 1).findViewById(R.id.TextView_gongluo_item_time_image).performClick();
		tab(home, R.id.TextView_zuire); // the shown tab: stops the list query, not this answer
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray favs = get("getFavoriteGuide", "token", reader.getString("token")).getJSONArray("data");
		assertEquals(id, favs.getJSONObject(0).getString("guide_id"));

		// Row 0 is 攻略3, which the reader collected during seeding, so the server answers that it
		// is already collected.
		item(list(home), 0).findViewById(R.id.TextView_gongluo_item_time_image).performClick();
		waitFor(() -> "你已经收藏过这篇攻略".equals(ShadowToast.getTextOfLatestToast()));
	}
}
