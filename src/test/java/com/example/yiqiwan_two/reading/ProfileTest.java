package com.example.yiqiwan_two.reading;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yiqiwan_two.PersonActivity;
import com.example.yiqiwan_two.activity.GongLuoMobileDetailsActivity;
import com.example.yiqiwan_two.adapter.SearchForKeyAdapter;
import com.quavitia.scliang.yiqiwan.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The person tab (the shell's fifth button) of the logged-in user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends ReadingTestBase {
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the person tab opened from the app's start */
	static Activity shell;

	static PersonActivity personTab() {
		Activity main = shell = main();
		main.findViewById(R.id.Button_right_2).performClick();
		return (PersonActivity) ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	static SearchForKeyAdapter guides(Activity a) {
		ListView l = a.findViewById(R.id.ListViewResult);
		return l.getAdapter() == null ? null : (SearchForKeyAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void personTabShowsHeaderAndOwnGuidesAndOpensOne() throws Exception {
		JSONObject me = user("ming@yq.test"), fan = user("fan@yq.test");
		editUser(me, "小明");
		String west = guide(me, "西湖", "1", 1);
		guide(me, "灵隐", "1");
		String other = guide(fan, "长城", "1");
		get("setfollow", "token", fan.getString("token"), "uid", me.getString("id"), "operation", "1");
		get("setFavoriteGuide", "token", me.getString("token"), "id", other, "type", "1", "operation", "1");
		login(me, "ming@yq.test");

		PersonActivity p = personTab();
		waitFor(() -> "小明".equals(text(p, R.id.TextView_title)) && guides(p) != null);
		assertEquals("2", text(p, R.id.TextView_gongluo_count));
		assertEquals("1", text(p, R.id.TextView_collection_count));
		assertEquals("0", text(p, R.id.TextView_guanzhu_count));
		assertEquals("1", text(p, R.id.TextView_fensi_count));
		assertEquals("旅行者", text(p, R.id.TextView_lever));
		assertEquals("编辑", text(p, R.id.TextView_status));
		assertEquals("“还没有宣言”", text(p, R.id.TextView_xuanyan));
		assertEquals("还没有熟悉的地方", text(p, R.id.TextView_mudidi_content));
		waitFor(() -> p.findViewById(R.id.TextView_usericon).getBackground() instanceof BitmapDrawable);
		SearchForKeyAdapter a = guides(p);
		assertEquals(2, a.getCount());
		assertEquals("灵隐", a.getItem(0).getGongluo_name());
		assertEquals("西湖", a.getItem(1).getGongluo_name());
		screenshot(shell, new java.io.File("target/profile-person.png"));

		ListView l = p.findViewById(R.id.ListViewResult);
		l.performItemClick(item(l, 1), l.getHeaderViewsCount() + 1, 0);
		Intent open = shadowOf(p).getNextStartedActivity();
		assertEquals(GongLuoMobileDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(west, open.getStringExtra("gongluoid"));
		assertEquals("小明", open.getStringExtra("authorName"));
		assertEquals(me.getString("id"), open.getStringExtra("id"));
		GongLuoMobileDetailsActivity d = Robolectric.buildActivity(GongLuoMobileDetailsActivity.class, open).setup().get();
		assertEquals("西湖", text(d, R.id.TextView_gongluo_name));
	}
}
