/*
 * Tests the mobile and web guide details as opened from the home list, collecting from them, and
 * the login check before those actions. Seeding runs only while the statics are unset: an author,
 * a mobile guide whose entries span three days, a guide the server serves as written on the
 * website, and a reader who is logged in before each test. Mobile checks read the header views and
 * the app adapter unwrapped from the list's HeaderViewListAdapter. Web checks compare the URLs
 * each WebView was given, and fetch those pages over HTTP because Robolectric's WebView renders
 * nothing. Collect tests first set the reader's favourites on the server with favourite(), then
 * watch the toast.
 */
package com.example.yiqiwan_two.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.activity.GongLuoLargeImageActivity;
import com.example.yiqiwan_two.activity.GongLuoMobileDetailsActivity;
import com.example.yiqiwan_two.activity.GongLuoWebDetailsActivity;
import com.example.yiqiwan_two.activity.LoginActivity;
import com.example.yiqiwan_two.activity.UserInfoActivity;
import com.example.yiqiwan_two.adapter.GongLuoMobileDetailsAdapter;
import com.example.yiqiwan_two.bean.GongLuoMobileDetailsBean;
import com.example.yiqiwan_two.client.params.FaBuGongLuoParams;
import com.example.yiqiwan_two.client.params.GongLuoMobileDetailsParams;
import com.example.yiqiwan_two.client.result.GongLuoMobileDetailsResult;
import com.example.yiqiwan_two.model.LoginModle;
import com.quavitia.scliang.yiqiwan.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The mobile and the web guide detail, reached from the home list, and collecting from them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuideDetailTest extends ReadingTestBase {
	/**
	 * Static, so every test in the class reuses the same users and guides.
	 */
	static JSONObject author, reader;
	static String mobileId, webId;

	@Before
	public void data() throws Exception {
		if (author == null) {
			author = user("author@yq.test");
			editUser(author, null);
			mobileId = guide(author, "长城", "1,3", 1, 2, 1);
			webId = guide(author, "西湖", "", 2);
			// The server is told to treat this guide as written on the website, which is why home
			// opens it in the web detail.
			server.setWebGuide(webId);
			reader = user("reader@yq.test");
		}
		login(reader, "reader@yq.test");
	}

	static ListView entries(GongLuoMobileDetailsActivity d) {
		return (ListView) d.findViewById(R.id.ListView_result);
	}

	static GongLuoMobileDetailsAdapter adapter(GongLuoMobileDetailsActivity d) {
		// The list carries header views, so getAdapter returns a HeaderViewListAdapter and the
		// app's adapter must be unwrapped from it.
		return (GongLuoMobileDetailsAdapter) ((HeaderViewListAdapter) entries(d).getAdapter()).getWrappedAdapter();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void mobileDetailShowsHeaderDaysPhotosAndAuthor() throws Exception {
		GongLuoMobileDetailsActivity d = openFromHome("长城", GongLuoMobileDetailsActivity.class);
		assertEquals("长城", text(d, R.id.TextView_gongluo_name));
		assertEquals("author", text(d, R.id.TextView_author_name));
		// The guide was created moments ago, so its time is shown in the just-now form.
		assertEquals("刚刚", text(d, R.id.TextView_time));
		// The type names and preface come from the details query, so they are checked only after
		// the list adapter is set.
		waitFor(() -> entries(d).getAdapter() != null);
		// The type ids "1,3" given at seeding are shown as their names, joined by a comma.
		assertEquals("户外,摄影", text(d, R.id.TextView_type));
		assertEquals("序言长城", text(d, R.id.TextView_xuyan));
		List<String> rows = new ArrayList<>();
		// Each row becomes day:title, with * marking the first entry of its day. The expected list
		// has one entry on days 1 and 3 and two on day 2, so only 长城2-2 lacks the mark.
		for (GongLuoMobileDetailsBean b : adapter(d).getItems()) rows.add(b.getDay() + ":" + b.getTitle() + (b.isFirst() ? "*" : ""));
		assertEquals("[1:长城1-1*, 2:长城2-1*, 2:长城2-2, 3:长城3-1*]", rows.toString());
		// setSelection counts header rows too, so adding getHeaderViewsCount scrolls to adapter
		// row 2.
		entries(d).setSelection(entries(d).getHeaderViewsCount() + 2);
		// The photo arrives asynchronously, and item returns null until row 2 has a view, so the
		// test waits for both.
		waitFor(() -> adapter(d).getItem(2).getBitmap() != null && item(entries(d), 2) != null);
		screenshot(d, new File("target/reading/mobile_detail.png"));

		item(entries(d), 2).findViewById(R.id.TextView_image).performClick();
		Intent large = shadowOf(d).getNextStartedActivity();
		GongLuoLargeImageActivity li = Robolectric.buildActivity(GongLuoLargeImageActivity.class, large).setup().get();
		// Row 2 is the second of day 2's two entries, and the large viewer titles it 2/2.
		assertEquals("2/2", text(li, R.id.TextView_title));

		d.findViewById(R.id.TextView_author_icon).performClick();
		Intent user = shadowOf(d).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		// The avatar tap passes the author's id and name as the uid and uname extras.
		assertEquals(author.getString("id"), user.getStringExtra("uid"));
		assertEquals("author", user.getStringExtra("uname"));
	}

	/** 泰山's five entries, written two and a half hours ago, all fit on a tall screen */
	@Test
	@Config(qualifiers = "h2400dp")
	public void mobileDetailRowsOnScreenKeepTheirImagesAndShowTheirTime() throws Exception {
		String id = guide(author, "泰山", "1");
		for (int j = 0; j < 5; j++) {
			FaBuGongLuoParams p = new FaBuGongLuoParams((JSONObject) null);
			p.setId(id);
			// Dates start 9000 seconds back, which is two and a half hours, and step one minute
			// per entry. Even the newest, at 9000 - 240 = 8760 seconds, is over two hours old, so
			// every row reads 2小时前.
			p.setDate(System.currentTimeMillis() / 1000 - 9000 + j * 60);
			p.setType("1");
			p.setRemark("泰山" + j);
			p.setContent("内容");
			// Every entry is posted with a red image, so each row has a bitmap to wait for.
			upload("postguide", author, p.getPostJSONObject().toString(), java.awt.Color.RED);
		}
		GongLuoMobileDetailsActivity d = openFromHome("泰山", GongLuoMobileDetailsActivity.class);
		waitFor(() -> entries(d).getAdapter() != null && adapter(d).getItems().stream().allMatch(b -> b.getBitmap() != null));
		for (int i = 0; i < 5; i++)
			assertEquals("2小时前", ((TextView) item(entries(d), i).findViewById(R.id.TextView_time)).getText().toString());
		entries(d).fling(2000);
		// The fling makes the list reuse row views; the beans must still hold their bitmaps
		// afterwards.
		for (GongLuoMobileDetailsBean b : adapter(d).getItems()) assertNotNull(b.getTitle(), b.getBitmap());
	}

	@Test
	public void mobileDetailClosedWhileLoadingTakesItsDialogAlong() throws Exception {
		// An executor that drops every task keeps the details query from ever answering, so the
		// loading dialog stays up.
		ShadowPausedAsyncTask.overrideExecutor(query -> {}); // the details query is still running
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GongLuoMobileDetailsActivity.class)
				.putExtra(GongLuoMobileDetailsActivity.GONGLUOID, mobileId);
		ActivityController<GongLuoMobileDetailsActivity> c = Robolectric.buildActivity(GongLuoMobileDetailsActivity.class, intent).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Destroying the activity before the query answers must also dismiss the dialog it opened.
		c.destroy();
		assertFalse(loading.isShowing());
	}

	@Test
	public void missingGuideGivesTheServersErrorReply() throws Exception {
		TheApplication app = (TheApplication) RuntimeEnvironment.getApplication();
		GongLuoMobileDetailsParams p = new GongLuoMobileDetailsParams(app);
		p.setGongLuoId("404");
		// The client call runs directly on the test thread, with no activity involved.
		GongLuoMobileDetailsResult r = app.getClientModel().getGongLuoMobileDetails(p);
		assertEquals("10001", r.getApiCode());
		// The error reply still counts as a result: it carries api code 10001, isEffective is
		// true, and the items list is empty.
		assertTrue(r.isEffective() && r.getItems().isEmpty());
	}

	@Test
	public void webDetailLoadsPageAndItineraryAndShowsPictures() throws Exception {
		GongLuoWebDetailsActivity d = openFromHome("西湖", GongLuoWebDetailsActivity.class);
		WebView page = (WebView) d.findViewById(R.id.WebView), trip = (WebView) d.findViewById(R.id.WebView2);
		String uid = author.getString("id");
		// The page URL is built from the author's id and the guide id; the itinerary URL passes
		// the same two values as jid and uid.
		assertEquals("http://m.app.example/gonglue/" + uid + "_" + webId + "_detail.html", shadowOf(page).getLastLoadedUrl());
		assertEquals("http://m.app.example/journey/note_app?jid=" + webId + "&uid=" + uid, shadowOf(trip).getLastLoadedUrl());
		// The itinerary view must have JavaScript enabled.
		assertTrue(trip.getSettings().getJavaScriptEnabled());
		// the author's orange avatar arrives after onCreate, so only the download receiver can show it
		waitFor(() -> ((BitmapDrawable) d.findViewById(R.id.TextView_author_icon).getBackground()).getBitmap()
				.getPixel(32, 24) == java.awt.Color.ORANGE.getRGB());

		TextView toggle = (TextView) d.findViewById(R.id.TextView_finish_web);
		// The toggle swaps the two WebViews, and its label names the view that is now hidden.
		toggle.performClick();
		assertEquals(View.VISIBLE, trip.getVisibility());
		assertEquals(View.GONE, page.getVisibility());
		assertEquals("详情", toggle.getText().toString());
		toggle.performClick();
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals("行程", toggle.getText().toString());

		// Robolectric's WebView loads nothing: the pages are fetched as the WebView would, and a tap on a picture handed on
		String html = fetch(shadowOf(page).getLastLoadedUrl());
		// The page must show the title, the preface, an entry title and its content.
		assertTrue(html, html.contains("<h1>西湖</h1>") && html.contains("序言西湖") && html.contains("西湖1-2") && html.contains("内容"));
		JSONArray day = get("getguide", "id", webId).getJSONObject("data").getJSONObject("data").getJSONArray("1");
		// The pictures link uses the showpics scheme, followed after # by day 1's two image URLs
		// joined by a comma.
		String pics = "showpics://#" + day.getJSONObject(0).getString("image") + "," + day.getJSONObject(1).getString("image");
		assertTrue(html, html.contains("<a href=\"" + pics + "\">"));
		String itinerary = fetch(shadowOf(trip).getLastLoadedUrl());
		// Three parts after the split mean the content marker occurs twice, once for each entry of
		// day 1.
		assertTrue(itinerary, itinerary.contains("<h2>第1天</h2>") && itinerary.split("：内容").length == 3);
		// Passing the link to onPageStarted plays a tap on it; the viewer opens on the first of
		// the two pictures, 1/2.
		shadowOf(page).getWebViewClient().onPageStarted(page, pics, null);
		Intent large = shadowOf(d).getNextStartedActivity();
		GongLuoLargeImageActivity li = Robolectric.buildActivity(GongLuoLargeImageActivity.class, large).setup().get();
		assertEquals("1/2", text(li, R.id.TextView_title));
	}

	static String fetch(String url) throws Exception {
		// try-with-resources closes the stream even when the read fails; the body is decoded as
		// UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Sets the reader's favourite state for a guide directly on the server, passing operation
	 * through unchanged.
	 */
	void favourite(String id, String operation) throws Exception {
		get("setFavoriteGuide", "token", reader.getString("token"), "id", id, "type", "1", "operation", operation);
	}

	@Test
	public void collectFromDetailToastsTheServersMessage() throws Exception {
		// After operation 2 the collect from the detail is expected to succeed, and the server's
		// favourites then confirm it.
		favourite(mobileId, "2");
		GongLuoMobileDetailsActivity d = openFromHome("长城", GongLuoMobileDetailsActivity.class);
		d.findViewById(R.id.TextView_33).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONArray favs = get("getFavoriteGuide", "token", reader.getString("token")).getJSONArray("data");
		assertEquals(mobileId, favs.getJSONObject(0).getString("guide_id"));
	}

	@Test
	public void collectErrorAnswerToastsFailure() throws Exception {
		// After operation 1 on both guides, collecting from either detail is expected to fail.
		favourite(mobileId, "1");
		favourite(webId, "1");
		GongLuoMobileDetailsActivity m = openFromHome("长城", GongLuoMobileDetailsActivity.class);
		m.findViewById(R.id.TextView_33).performClick();
		waitFor(() -> "收藏不成功".equals(ShadowToast.getTextOfLatestToast()));
		GongLuoWebDetailsActivity w = openFromHome("西湖", GongLuoWebDetailsActivity.class);
		w.findViewById(R.id.TextView_33).performClick();
		// The web detail's failure toast ends with a full stop, unlike the mobile one, so each is
		// matched exactly.
		waitFor(() -> "收藏不成功.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void detailActionsAskForLoginFirst() throws Exception {
		// An empty saved token makes the app treat the reader as logged out.
		LoginModle.saveUserToken("");
		GongLuoMobileDetailsActivity m = openFromHome("长城", GongLuoMobileDetailsActivity.class);
		m.findViewById(R.id.TextView_33).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		GongLuoWebDetailsActivity w = openFromHome("西湖", GongLuoWebDetailsActivity.class);
		w.findViewById(R.id.TextView_finish_web).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
		// The web toggle also asks for login first, so the page view stays shown and the views are
		// not swapped.
		assertEquals(View.VISIBLE, w.findViewById(R.id.WebView).getVisibility());
		long end = System.currentTimeMillis() + 500;
		waitFor(() -> System.currentTimeMillis() > end);
		// After half a second there is still no toast, so neither tap sent a request that
		// answered.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
