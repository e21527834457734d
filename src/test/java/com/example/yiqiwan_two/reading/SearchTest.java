/*
 * Robolectric tests of the search tab's recommendation list and of SearchForKeyActivity, run
 * against the stub server through ReadingTestBase. data() seeds the users, guides and
 * recommendations once into static fields, then logs the reader in before every test.
 * recommended() must run first, because it opens the tab and sets up the SearchActivity.ME that
 * the other steps read. tap() and open() click a view or a result row and check which activity the
 * next started intent targets. search() types a key and presses the search button.
 */
package com.example.yiqiwan_two.reading;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.yiqiwan_two.SearchActivity;
import com.example.yiqiwan_two.activity.GongLuoMobileDetailsActivity;
import com.example.yiqiwan_two.activity.GongLuoWebDetailsActivity;
import com.example.yiqiwan_two.activity.LoginActivity;
import com.example.yiqiwan_two.activity.SearchForKeyActivity;
import com.example.yiqiwan_two.activity.UserInfoActivity;
import com.example.yiqiwan_two.adapter.SearchForKeyAdapter;
import com.example.yiqiwan_two.adapter.SearchTuiJianAdapter;
import com.example.yiqiwan_two.client.params.FaBuGongLuoParams;
import com.example.yiqiwan_two.model.LoginModle;
import com.example.yiqiwan_two.util.Sp;
import com.quavitia.scliang.yiqiwan.R;

import java.awt.Color;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The search tab's recommendations and the search for a key. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends ReadingTestBase {
	/**
	 * Static, so the accounts and guide ids made by the first test stay available to the later
	 * tests of this class.
	 */
	static JSONObject author, reader;
	static String lake, hill, web;

	/** walker wrote 黄山, 西湖三日 (a photo taken at 杭州西湖) and 网页游记 on the website; reader wrote nothing; the operator recommends searching walk, an ad and two more searches */
	@Before
	public void data() throws Exception {
		// Seeds only while author is still null, so later tests reuse the guides and
		// recommendations the first test created.
		if (author == null) {
			author = user("walker@yq.test");
			editUser(author, null);
			hill = guide(author, "黄山", "1", 1);
			lake = guide(author, "西湖三日", "1");
			// Posts an entry to lake with the location 杭州西湖. This is the place the third
			// recommendation tile searches for and the text that lets search "西湖" find 西湖三日.
			FaBuGongLuoParams p = new FaBuGongLuoParams((JSONObject) null);
			p.setId(lake);
			p.setType("1");
			p.setLocation("杭州西湖");
			upload("postguide", author, p.getPostJSONObject().toString(), Color.BLUE);
			web = guide(author, "网页游记", "1");
			// Marks web as a web guide, so the search "网页" later opens GongLuoWebDetailsActivity
			// with gongluotype 2.
			server.setWebGuide(web);
			reader = user("reader@yq.test");
			// The tests expect the "4" entry "walk" to be the first tile of the fourth row, and
			// the "5" URL to be its second tile, opened as an ACTION_VIEW intent.
			server.addRecommend("推荐", "4", "", "walk");
			server.addRecommend("推荐", "5", "", "http://travel.example/ad");
			server.addRecommend("推荐", "4", "", "reader");
			server.addRecommend("推荐", "4", "", "walker");
		}
		// Logs in before every test, because searchTabAsksForLoginFirst clears the stored user id
		// and token.
		login(reader, "reader@yq.test");
	}

	/**
	 * getNextStartedActivity consumes the intent, so a later assertNull sees only starts made
	 * after this one; if the click started nothing, the next line fails on a null intent.
	 */
	static Intent tap(Activity a, View v, Class<?> opened) {
		v.performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(opened.getName(), i.getComponent().getClassName());
		return i;
	}

	/** the search tab, once its recommendations are on screen */
	static ListView recommended() throws Exception {
		// Waits for all four adapter rows and at least three laid-out children, because tile()
		// reads row views by child position.
		main().findViewById(R.id.Button_left_2).performClick();
		ListView l = SearchActivity.ME.findViewById(R.id.ListViewResult);
		waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() == 4 && l.getChildCount() >= 3);
		return l;
	}

	/**
	 * getChildAt counts visible children rather than adapter positions, so row is only valid while
	 * the first rows are on screen.
	 */
	static View tile(ListView l, int row) {
		return l.getChildAt(row).findViewById(R.id.TextView_tuijian1);
	}

	@Test
	public void searchTabRecommendsGuidesUsersAndPlaces() throws Exception {
		ListView l = recommended();
		SearchTuiJianAdapter a = (SearchTuiJianAdapter) l.getAdapter();
		// The four row titles are fixed in this order: guides, users, places, then the operator's
		// recommendations.
		assertEquals("热门攻略 活跃用户 热门目的地 推荐", a.getItem(0).getTitle() + " " + a.getItem(1).getTitle() + " " + a.getItem(2).getTitle() + " " + a.getItem(3).getTitle());
		assertEquals(2, a.getItem(0).getItems().size());

		// The first tile of the guide row is lake, with its name and author name passed as extras.
		Intent i = tap(SearchActivity.ME, tile(l, 0), GongLuoMobileDetailsActivity.class);
		assertEquals(lake, i.getStringExtra("gongluoid"));
		assertEquals("西湖三日", i.getStringExtra("gongluonName"));
		assertEquals("walker", i.getStringExtra("authorName"));
		i = tap(SearchActivity.ME, tile(l, 1), UserInfoActivity.class);
		assertEquals(author.getString("id"), i.getStringExtra("uid"));
		assertEquals("walker", i.getStringExtra("uname"));
		i = tap(SearchActivity.ME, tile(l, 2), SearchForKeyActivity.class);
		assertEquals("杭州西湖", i.getStringExtra("keyword"));
		// Builds the screen from the tile's intent and checks that searching the place finds
		// exactly the one guide posted there.
		SearchForKeyActivity k = Robolectric.buildActivity(SearchForKeyActivity.class, i).setup().get();
		waitFor(() -> results(k).getCount() == 1);
		assertEquals("西湖三日", results(k).getItem(0).getGongluo_name());

		// Scrolling by a full list height brings the fourth row into view, where item(l, 3) can be
		// read.
		l.scrollListBy(l.getHeight());
		waitFor(() -> item(l, 3) != null);
		i = tap(SearchActivity.ME, item(l, 3).findViewById(R.id.TextView_tuijian1), SearchForKeyActivity.class);
		assertEquals("walk", i.getStringExtra("keyword"));
		assertEquals(2, i.getIntExtra("jingdianoryonghu", 0));
		// The second tile of the same row holds the ad URL and opens it with ACTION_VIEW, not as
		// an app activity.
		item(l, 3).findViewById(R.id.TextView_tuijian2).performClick();
		Intent ad = shadowOf(SearchActivity.ME).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ad.getAction());
		assertEquals("http://travel.example/ad", ad.getDataString());

		// scrolled back, the one-place row is drawn in a row view the four-tile row had: its third tile opens nothing
		l.scrollListBy(-l.getHeight());
		waitFor(() -> item(l, 0) != null);
		item(l, 2).findViewById(R.id.TextView_tuijian3).performClick();
		// A null intent proves that clicking the reused third tile started nothing.
		assertNull(shadowOf(SearchActivity.ME).getNextStartedActivity());
	}

	@Test
	public void searchTabAsksForLoginFirst() throws Exception {
		// Clears the user id and token after the tab has loaded; both a tile and the search box
		// must then send the reader to LoginActivity.
		ListView l = recommended();
		Sp.putUserId("");
		LoginModle.saveUserToken("");
		tap(SearchActivity.ME, tile(l, 0), LoginActivity.class);
		tap(SearchActivity.ME, SearchActivity.ME.findViewById(R.id.RelativeLayout_search), LoginActivity.class);
		// No activity other than the two login screens was started.
		assertNull(shadowOf(SearchActivity.ME).getNextStartedActivity());
	}

	/**
	 * Returns null until the screen has set an adapter, which test
	 * searchFindsGuidesByNameOrPlaceAndUsersByName relies on before its first search.
	 */
	static SearchForKeyAdapter results(Activity k) {
		return (SearchForKeyAdapter) ((ListView) k.findViewById(R.id.ListViewResult)).getAdapter();
	}

	static void search(Activity k, String key) {
		((EditText) k.findViewById(R.id.EditText_search_text)).setText(key);
		k.findViewById(R.id.Button_search).performClick();
	}

	/** taps row i of the results and returns the intent it starts */
	static Intent open(Activity k, int i, Class<?> opened) {
		ListView l = k.findViewById(R.id.ListViewResult);
		l.performItemClick(l.getChildAt(i), i, i);
		Intent intent = shadowOf(k).getNextStartedActivity();
		assertEquals(opened.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void searchFindsGuidesByNameOrPlaceAndUsersByName() throws Exception {
		recommended();
		SearchActivity s = SearchActivity.ME;
		Intent i = tap(s, s.findViewById(R.id.RelativeLayout_search), SearchForKeyActivity.class);
		SearchForKeyActivity k = Robolectric.buildActivity(SearchForKeyActivity.class, i).setup().get();
		assertNull(results(k));
		search(k, "西湖");
		waitFor(() -> results(k) != null && results(k).getCount() == 1);
		search(k, "山");
		waitFor(() -> "黄山".equals(results(k).getItem(0).getGongluo_name()));
		assertEquals(hill, open(k, 0, GongLuoMobileDetailsActivity.class).getStringExtra("gongluoid"));
		search(k, "网页");
		waitFor(() -> "网页游记".equals(results(k).getItem(0).getGongluo_name()));
		assertEquals(2, open(k, 0, GongLuoWebDetailsActivity.class).getIntExtra("gongluotype", 0));

		k.findViewById(R.id.TextView_yonghu).performClick();
		assertEquals(0, results(k).getCount());
		search(k, "walk");
		waitFor(() -> results(k).getCount() == 1);
		assertEquals("walker", results(k).getItem(0).getAuthor().getName());
		assertEquals(author.getString("id"), open(k, 0, UserInfoActivity.class).getStringExtra("uid"));
	}

	@Test
	public void searchAsksForAKeyAndReportsFailures() throws Exception {
		// jingdianoryonghu 2 with a keyword makes the screen search users at once, so one result
		// appears before anything is typed.
		SearchForKeyActivity k = Robolectric.buildActivity(SearchForKeyActivity.class,
				new Intent().putExtra("keyword", "walker").putExtra("jingdianoryonghu", 2)).setup().get();
		waitFor(() -> results(k) != null && results(k).getCount() == 1);
		// An empty key only shows a toast; there is no wait, because no request is made.
		search(k, "");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
		search(k, "没有这个人");
		waitFor(() -> results(k).getCount() == 0);
		// With the token replaced, the request fails: the failure toast shows and the list is
		// emptied to zero rows.
		LoginModle.saveUserToken("expired");
		search(k, "walker");
		waitFor(() -> "搜索失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, results(k).getCount());
	}
}
