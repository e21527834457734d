/*
 * Robolectric tests that drive the follow control on another user's page and the follows, fans and
 * favourites list screens, and check each tap against the server's own record through get. The
 * author hu, his one-photo guide wall and the reader lin are made only while hu is still null, so
 * both tests share them, and data logs lin in before every test. Each step taps a view, takes the
 * Intent it started from the shadow, builds that screen with Robolectric.buildActivity and polls
 * with waitFor until the network answer reaches the views. The rows, names, open and list helpers
 * read the plain ShouGuanFenAdapter behind a list screen's ListViewResult.
 */
package com.example.yiqiwan_two.reading;

import static com.example.yiqiwan_two.reading.ProfileTest.personTab;
import static com.example.yiqiwan_two.reading.ProfileTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.yiqiwan_two.PersonActivity;
import com.example.yiqiwan_two.activity.CollectionActivity;
import com.example.yiqiwan_two.activity.FenSiActivity;
import com.example.yiqiwan_two.activity.GongLuoMobileDetailsActivity;
import com.example.yiqiwan_two.activity.GuanZhuActivity;
import com.example.yiqiwan_two.activity.PersonSetActivity;
import com.example.yiqiwan_two.activity.ShouGuanFenActivity;
import com.example.yiqiwan_two.activity.UserInfoActivity;
import com.example.yiqiwan_two.adapter.ShouGuanFenAdapter;
import com.quavitia.scliang.yiqiwan.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Another user's page (follow / unfollow) and the follows, fans and favourites lists. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeopleTest extends ReadingTestBase {
	/**
	 * Static so that the accounts survive between tests; each test ends with fans(hu) back at 0,
	 * so neither depends on which test ran first.
	 */
	static JSONObject hu, lin;
	/**
	 * Id of hu's guide 长城, made with one day holding one photo.
	 */
	static String wall;

	/**
	 * The null check limits account creation to the first test, while the login runs every time
	 * because authorPageFollowsAndUnfollows switches to hu part way through.
	 */
	@Before
	public void data() throws Exception {
		if (hu == null) {
			hu = user("hu@yq.test");
			// Gives hu an avatar and passes null, so no new name is sent.
			editUser(hu, null);
			// The trailing 1 means one day with one photo.
			wall = guide(hu, "长城", "1", 1);
			lin = user("lin@yq.test");
		}
		login(lin, "lin@yq.test");
	}

	/**
	 * Asks the server, not a screen, for the fan count, so an assert on it proves that a tap
	 * actually reached the server.
	 */
	static int fans(JSONObject u) throws Exception {
		return get("getuserinfobyid", "uid", u.getString("id")).getJSONObject("data").getInt("fan_count");
	}

	@Test
	public void authorPageFollowsAndUnfollows() throws Exception {
		// lin opens hu's guide from the home list; d stays open and is reused at the end after the
		// login switches to hu.
		GongLuoMobileDetailsActivity d = openFromHome("长城", GongLuoMobileDetailsActivity.class);
		d.findViewById(R.id.TextView_author_icon).performClick();
		// The avatar tap only records the start; the test builds UserInfoActivity itself from that
		// intent.
		UserInfoActivity u = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assertEquals("hu", text(u, R.id.TextView_title));
		// The status shows 关注 (follow) once the server has answered that lin does not follow hu
		// yet.
		waitFor(() -> "关注".equals(text(u, R.id.TextView_status)));
		assertEquals("1", text(u, R.id.TextView_gongluo_count));
		u.findViewById(R.id.TextView_status).performClick();
		waitFor(() -> "取消关注".equals(text(u, R.id.TextView_status)));
		assertEquals(1, fans(hu));

		// A fresh screen from the same intent proves the follow state is read back from the server
		// rather than kept by the first screen.
		UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class, u.getIntent()).setup().get();
		waitFor(() -> "取消关注".equals(text(again, R.id.TextView_status)));
		assertEquals("1", text(again, R.id.TextView_fensi_count));
		again.findViewById(R.id.TextView_status).performClick();
		waitFor(() -> "关注".equals(text(again, R.id.TextView_status)));
		assertEquals(0, fans(hu));

		get("setFavoriteGuide", "token", hu.getString("token"), "id", wall, "type", "1", "operation", "1");
		again.findViewById(R.id.RelativeLayout_collection).performClick();
		CollectionActivity theirs = Robolectric.buildActivity(CollectionActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
		// item returns null until the row is laid out, so the wait covers both the adapter and the
		// first row.
		waitFor(() -> rows(theirs) != null && item(list(theirs), 0) != null);
		assertEquals(List.of("长城"), names(theirs, true));
		// Long-pressing a row of another user's collection must open no delete dialog, which is
		// proven by the latest dialog staying the same object.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		list(theirs).getOnItemLongClickListener().onItemLongClick(list(theirs), item(list(theirs), 0), 0, 0);
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());

		// the author, logged in, taps his own avatar on the guide
		login(hu, "hu@yq.test");
		// Same detail screen d as before, but now logged in as hu, so the avatar leads to his own
		// page.
		d.findViewById(R.id.TextView_author_icon).performClick();
		UserInfoActivity own = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		waitFor(() -> "1".equals(text(own, R.id.TextView_gongluo_count)));
		// On the owner's own page the status button reads 编辑 (edit) instead of follow.
		assertEquals("编辑", text(own, R.id.TextView_status));
		own.findViewById(R.id.TextView_status).performClick();
		Intent edit = shadowOf(own).getNextStartedActivity();
		assertEquals(PersonSetActivity.class.getName(), edit.getComponent().getClassName());
		PersonSetActivity set = Robolectric.buildActivity(PersonSetActivity.class, edit).setup().get();
		// The edit screen opened this way hides Button_quit.
		assertEquals(View.GONE, set.findViewById(R.id.Button_quit).getVisibility());
		// Still 0: the tap on 编辑 did not follow anyone.
		assertEquals(0, fans(hu));
	}

	/**
	 * Casts the adapter directly, without unwrapping a HeaderViewListAdapter, so these list
	 * screens carry no header; null until the screen sets its adapter, which open waits for.
	 */
	static ShouGuanFenAdapter rows(ShouGuanFenActivity a) {
		ListView l = a.findViewById(R.id.ListViewResult);
		return (ShouGuanFenAdapter) l.getAdapter();
	}

	/**
	 * guides true reads guide names (collection screens); false reads author names (follows and
	 * fans screens).
	 */
	static List<String> names(ShouGuanFenActivity a, boolean guides) {
		List<String> n = new ArrayList<>();
		for (int i = 0; i < rows(a).getCount(); i++)
			n.add(guides ? rows(a).getItem(i).getGongluo_name() : rows(a).getItem(i).getAuthor().getName());
		return n;
	}

	/** taps the person header's cell and builds the list screen it starts */
	static <T extends ShouGuanFenActivity> T open(PersonActivity p, int cell, Class<T> c) throws Exception {
		// The tap only records the start; the class is checked before building so a wrong screen
		// fails here and not with a cast error.
		p.findViewById(cell).performClick();
		Intent i = shadowOf(p).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		T a = Robolectric.buildActivity(c, i).setup().get();
		waitFor(() -> rows(a) != null);
		return a;
	}

	/**
	 * Overloads ReadingTestBase.list(Activity): a ShouGuanFenActivity argument picks this version,
	 * which reads ListViewResult instead of the home screen's nested list.
	 */
	static ListView list(ShouGuanFenActivity a) {
		return a.findViewById(R.id.ListViewResult);
	}

	@Test
	public void followsFansAndFavouritesListOpenAndChange() throws Exception {
		// The usernames asserted below (wu, fan2) match the text before the @ of these emails.
		JSONObject wu = user("wu@yq.test"), fan = user("fan2@yq.test");
		String t = lin.getString("token");
		get("setfollow", "token", t, "uid", hu.getString("id"), "operation", "1");
		get("setfollow", "token", t, "uid", wu.getString("id"), "operation", "1");
		get("setfollow", "token", fan.getString("token"), "uid", lin.getString("id"), "operation", "1");
		get("setfollow", "token", wu.getString("token"), "uid", lin.getString("id"), "operation", "1");
		// No photo counts are given, so 西湖 is made with no photo entries.
		String lake = guide(wu, "西湖", "1");
		get("setFavoriteGuide", "token", t, "id", wall, "type", "1", "operation", "1");
		get("setFavoriteGuide", "token", t, "id", lake, "type", "1", "operation", "1");
		PersonActivity p = personTab();
		waitFor(() -> "2".equals(text(p, R.id.TextView_guanzhu_count)));

		GuanZhuActivity follows = open(p, R.id.RelativeLayout_guanzhu, GuanZhuActivity.class);
		assertEquals("关注", text(follows, R.id.TextView_title));
		// wu comes before hu, the reverse of the order in which lin followed them.
		assertEquals(List.of("wu", "hu"), names(follows, false));
		assertEquals("取消关注", ((android.widget.TextView) item(list(follows), 1).findViewById(R.id.TextView_click)).getText().toString());
		// Row 1 is hu; its button reads 取消关注 (unfollow), and after the tap the server shows hu
		// with no fans.
		item(list(follows), 1).findViewById(R.id.TextView_click).performClick();
		waitFor(() -> "关注".equals(((android.widget.TextView) item(list(follows), 1).findViewById(R.id.TextView_click)).getText().toString()));
		assertEquals(0, fans(hu));
		// The avatar of row 0 (wu) starts UserInfoActivity with his uid and uname as extras.
		item(list(follows), 0).findViewById(R.id.TextView_image).performClick();
		Intent user = shadowOf(follows).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(wu.getString("id"), user.getStringExtra("uid"));
		assertEquals("wu", user.getStringExtra("uname"));

		FenSiActivity fansList = open(p, R.id.RelativeLayout_fensi, FenSiActivity.class);
		// Again the reverse of follow order: fan2 followed lin after wu did.
		assertEquals(List.of("fan2", "wu"), names(fansList, false));
		android.widget.TextView back = item(list(fansList), 0).findViewById(R.id.TextView_click);
		// lin does not follow fan2, so the button offers to follow back; the tap raises fan2's
		// count to 1.
		assertEquals("关注", back.getText().toString());
		back.performClick();
		waitFor(() -> "取消关注".equals(((android.widget.TextView) item(list(fansList), 0).findViewById(R.id.TextView_click)).getText().toString()));
		assertEquals(1, fans(fan));

		CollectionActivity favs = open(p, R.id.RelativeLayout_collection, CollectionActivity.class);
		assertEquals("我的收藏", text(favs, R.id.TextView_title));
		// The newest favourite comes first: 西湖 was favourited after 长城.
		assertEquals(List.of("西湖", "长城"), names(favs, true));
		// No header here, so list position 1 is also row 1, the guide wall.
		list(favs).performItemClick(item(list(favs), 1), 1, 0);
		Intent open = shadowOf(favs).getNextStartedActivity();
		assertEquals(GongLuoMobileDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(wall, open.getStringExtra("gongluoid"));
		assertEquals("hu", open.getStringExtra("authorName"));
		list(favs).getOnItemLongClickListener().onItemLongClick(list(favs), item(list(favs), 1), 1, 1);
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定删除?", shadowOf(dlg).getMessage().toString());
		// On this dialog the negative button is the one that deletes: after it the list and the
		// server both hold one favourite.
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> rows(favs).getCount() == 1);
		assertEquals(1, get("getFavoriteGuide", "uid", lin.getString("id")).getJSONArray("data").length());
	}
}
