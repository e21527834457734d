/*
 * Tests the messages tab: the badges for new comments, system notices and new followers, the lists
 * they open, and clearing those lists. messages() logs a user in, opens the main activity,
 * switches to the messages tab and waits until a badge shows. The tab's activity is read through
 * the static MessageActivity.ME, and the tabs are driven through MainActivity.ME. again() switches
 * tabs to make the counts load anew. Each test creates its own users, so no seeding is shared
 * between tests.
 */
package com.example.yiqiwan_two.reading;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yiqiwan_two.MessageActivity;
import com.example.yiqiwan_two.activity.FenSiActivity;
import com.example.yiqiwan_two.activity.GongLuoCommentListActivity;
import com.example.yiqiwan_two.activity.MessageCommentListActivity;
import com.example.yiqiwan_two.activity.SysActivity;
import com.example.yiqiwan_two.adapter.GongLuoCommentListAdapter;
import com.example.yiqiwan_two.adapter.MessageCommentListAdapter;
import com.example.yiqiwan_two.adapter.SysNotifyAdapter;
import com.example.yiqiwan_two.util.Sp;
import com.quavitia.scliang.yiqiwan.MainActivity;
import com.quavitia.scliang.yiqiwan.R;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The messages tab: comments received on my guides and the system notices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageTest extends ReadingTestBase {

	/** the messages tab of a new author, once its rows show the new counts */
	static MessageActivity messages(JSONObject me, String email) throws Exception {
		login(me, email);
		main().findViewById(R.id.Button_right_1).performClick();
		// The tab's activity is read from MessageActivity.ME once the tab button has been clicked.
		MessageActivity m = MessageActivity.ME;
		// Either badge is enough, since a test may create only comments or only notices before
		// opening the tab.
		waitFor(() -> m.findViewById(R.id.TextView_tipnum_dis).getVisibility() == View.VISIBLE
				|| m.findViewById(R.id.TextView_tipnum_sys).getVisibility() == View.VISIBLE);
		return m;
	}

	static <T extends Activity> T open(Activity a, int row, Class<T> opened) {
		a.findViewById(row).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		// Checks that the click started exactly the expected activity, then builds that activity
		// from the same intent so it gets the extras.
		assertEquals(opened.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(opened, i).setup().get();
	}

	static ListAdapter rows(Activity a) {
		return ((ListView) a.findViewById(R.id.ListViewResult)).getAdapter();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void messagesOpenReceivedCommentsAndNotices() throws Exception {
		JSONObject me = user("owner@yq.test"), fan = user("fan@yq.test");
		String id = guide(me, "鼓浪屿", "3", 1);
		get("setComment", "token", fan.getString("token"), "guideid", id, "content", "想去");
		server.addNotice("欢迎", "欢迎使用一起玩");
		MessageActivity m = messages(me, "owner@yq.test");
		// The fan's single comment gives a comments badge of 1.
		assertEquals("1", text(m.getWindow().getDecorView(), R.id.TextView_tipnum_dis));

		MessageCommentListActivity c = open(m, R.id.RelativeLayout_dis, MessageCommentListActivity.class);
		// Opening the comment list hides the badge on the messages tab.
		assertEquals(View.GONE, m.findViewById(R.id.TextView_tipnum_dis).getVisibility());
		ListView l = c.findViewById(R.id.ListViewResult);
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("鼓浪屿", text(l.getChildAt(0), R.id.TextView_gongluo_name));
		// The row shows the commenter's name followed by the comment in quotes.
		assertEquals("fan:“想去”", text(l.getChildAt(0), R.id.TextView_comment_text));
		screenshot(c, new File("target/messagecomments.png"));
		// Tapping a received comment opens that guide's full comment list.
		l.performItemClick(l.getChildAt(0), 0, 0);
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(GongLuoCommentListActivity.class.getName(), i.getComponent().getClassName());
		GongLuoCommentListActivity g = Robolectric.buildActivity(GongLuoCommentListActivity.class, i).setup().get();
		waitFor(() -> rows(g) != null && rows(g).getCount() == 1);
		assertEquals("想去", ((GongLuoCommentListAdapter) rows(g)).getItem(0).getContent());
		assertEquals("鼓浪屿", text(g.getWindow().getDecorView(), R.id.TextView_gongluo_name));

		SysActivity s = open(m, R.id.RelativeLayout_sys, SysActivity.class);
		ListView sl = s.findViewById(R.id.ListViewResult);
		assertEquals(1, sl.getAdapter().getCount());
		assertEquals("欢迎", text(sl.getChildAt(0), R.id.TextView_sys_title));
		assertEquals("欢迎使用一起玩", text(sl.getChildAt(0), R.id.TextView_sys_content));
		screenshot(s, new File("target/sysnotices.png"));

		get("setFavoriteGuide", "token", fan.getString("token"), "id", id, "operation", "1");
		again(R.id.TextView_tipnum_sys);
		// The badge counts only the new notice, since the welcome notice was read when the list
		// was opened.
		assertEquals("1", text(MessageActivity.ME.getWindow().getDecorView(), R.id.TextView_tipnum_sys));
		s = open(MessageActivity.ME, R.id.RelativeLayout_sys, SysActivity.class);
		SysNotifyAdapter a = (SysNotifyAdapter) rows(s);
		assertEquals("fan 收藏了你的攻略《鼓浪屿》 欢迎使用一起玩", a.getItem(0).getContent() + " " + a.getItem(1).getContent());
		// Clearing empties the open adapter at once; reopening shows no rows and hides the clear
		// button.
		s.findViewById(R.id.TextView_qingkong).performClick();
		assertEquals(0, a.getCount());
		s = open(MessageActivity.ME, R.id.RelativeLayout_sys, SysActivity.class);
		assertEquals(0, rows(s).getCount());
		assertEquals(View.GONE, s.findViewById(R.id.TextView_qingkong).getVisibility());
	}

	/** switches to the home tab and back, which asks the server for news again */
	static void again(int badge) throws Exception {
		// Home and then messages again. The wait is on visibility, because the badge shows only
		// once the news query answers.
		MainActivity.ME.findViewById(R.id.Button_left_1).performClick();
		MainActivity.ME.findViewById(R.id.Button_right_1).performClick();
		waitFor(() -> MessageActivity.ME.findViewById(badge).getVisibility() == View.VISIBLE);
	}

	@Test
	public void readCommentsStayBelowNewOnesUntilClearedAndFansRowResetsItsCount() throws Exception {
		JSONObject me = user("owner2@yq.test"), fan = user("fan2@yq.test");
		String id = guide(me, "厦门", "1", 1), token = fan.getString("token");
		get("setComment", "token", token, "guideid", id, "content", "第一");
		MessageActivity m = messages(me, "owner2@yq.test");
		// Opening the list once marks the first comment as read.
		assertEquals(1, rows(open(m, R.id.RelativeLayout_dis, MessageCommentListActivity.class)).getCount());

		get("setComment", "token", token, "guideid", id, "content", "第二");
		again(R.id.TextView_tipnum_dis);
		m = MessageActivity.ME;
		MessageCommentListActivity c = open(m, R.id.RelativeLayout_dis, MessageCommentListActivity.class);
		MessageCommentListAdapter a = (MessageCommentListAdapter) rows(c);
		// The newer comment sits above the one already read.
		assertEquals("第二 第一", a.getItem(0).getComment_text() + " " + a.getItem(1).getComment_text());
		// After clearing, a reopened list stays empty and hides its clear button.
		c.findViewById(R.id.TextView_qingkong).performClick();
		assertEquals(0, a.getCount());
		c = open(m, R.id.RelativeLayout_dis, MessageCommentListActivity.class);
		assertEquals(0, rows(c).getCount());
		assertEquals(View.GONE, c.findViewById(R.id.TextView_qingkong).getVisibility());

		get("setfollow", "token", token, "uid", me.getString("id"), "operation", "1");
		// Following the owner sets the fans badge to 1.
		again(R.id.TextView_tipnum_beiguanzhu);
		m = MessageActivity.ME;
		assertEquals("1", text(m.getWindow().getDecorView(), R.id.TextView_tipnum_beiguanzhu));
		m.findViewById(R.id.RelativeLayout_beiguanzhu).performClick();
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(FenSiActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(me.getString("id"), i.getStringExtra("uid"));
		assertEquals(View.GONE, m.findViewById(R.id.TextView_tipnum_beiguanzhu).getVisibility());
		// Opening the fans row passes the owner's own uid, hides the badge and resets the stored
		// fans count to 0.
		assertEquals(0, Sp.getNotifyFenSi());
	}
}
