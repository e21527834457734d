/*
 * Tests writing comments and replies to a guide through the comment list opened from its detail.
 * The statics guard the seeding, so it runs only while they are unset: an author, one guide, a
 * reader and an opening comment by the author. The reader is logged in again before every test.
 * comments() goes from home to the detail and on to the list, waiting for each asynchronous load.
 * send fills an edit box and taps its button, and the tests then check toasts, adapter counts and
 * the server's own list.
 */
package com.example.yiqiwan_two.reading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yiqiwan_two.activity.GongLuoCommentListActivity;
import com.example.yiqiwan_two.activity.GongLuoMobileDetailsActivity;
import com.example.yiqiwan_two.activity.HuifuActivity;
import com.example.yiqiwan_two.adapter.GongLuoCommentListAdapter;
import com.quavitia.scliang.yiqiwan.R;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Comments on a guide and replies to them, from the guide's detail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentTest extends ReadingTestBase {
	/**
	 * Static, so the tests in this class share the seeded users and guide instead of creating them
	 * again.
	 */
	static JSONObject author, reader;
	static String guideId;

	@Before
	public void data() throws Exception {
		// Seeding only while author is null keeps the server free of duplicate users, guides and
		// comments; the login below still runs every time.
		if (author == null) {
			author = user("author@yq.test");
			guideId = guide(author, "黄山", "2", 1);
			reader = user("reader@yq.test");
			get("setComment", "token", author.getString("token"), "guideid", guideId, "content", "欢迎评论");
		}
		login(reader, "reader@yq.test");
	}

	/** 评论 on the detail of 黄山, and the comment list it opens once it has loaded */
	static GongLuoCommentListActivity comments() throws Exception {
		GongLuoMobileDetailsActivity d = openFromHome("黄山", GongLuoMobileDetailsActivity.class);
		// A list adapter on the detail shows the details query has answered; only then is the
		// comment entry tapped.
		waitFor(() -> ((ListView) d.findViewById(R.id.ListView_result)).getAdapter() != null);
		d.findViewById(R.id.TextView_22).performClick();
		Intent intent = shadowOf(d).getNextStartedActivity();
		assertEquals(GongLuoCommentListActivity.class.getName(), intent.getComponent().getClassName());
		// Built from the started intent, so the list activity gets the extras the detail put on
		// it.
		GongLuoCommentListActivity c = Robolectric.buildActivity(GongLuoCommentListActivity.class, intent).setup().get();
		// The comment list loads asynchronously; a null adapter means its query has not answered
		// yet.
		waitFor(() -> commentList(c).getAdapter() != null);
		return c;
	}

	static ListView commentList(Activity c) {
		return (ListView) c.findViewById(R.id.ListViewResult);
	}

	static GongLuoCommentListAdapter commentAdapter(Activity c) {
		// The cast needs the list's adapter to be the app's own adapter, not wrapped for header or
		// footer views.
		return (GongLuoCommentListAdapter) commentList(c).getAdapter();
	}

	static void send(Activity a, int edit, int button, String text) {
		((EditText) a.findViewById(edit)).setText(text);
		a.findViewById(button).performClick();
	}

	@Test
	public void commentIsSentAndListed() throws Exception {
		GongLuoCommentListActivity c = comments();
		assertEquals("黄山", ((TextView) c.findViewById(R.id.TextView_gongluo_name)).getText().toString());
		assertEquals("美食", ((TextView) c.findViewById(R.id.TextView_type)).getText().toString());
		int n = commentAdapter(c).getCount();
		// The seeded comment sits last, at n - 1, because the list shows the newest first, as the
		// check on item 0 below expects.
		assertEquals("欢迎评论", commentAdapter(c).getItem(n - 1).getContent());
		send(c, R.id.EditText_comment, R.id.TextView_comment_send, "真不错");
		// The toast alone could show before the reload; a count of n + 1 proves the new comment
		// has reached the list.
		waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()) && commentAdapter(c).getCount() == n + 1);
		assertEquals("真不错", commentAdapter(c).getItem(0).getContent());
		assertEquals("reader", commentAdapter(c).getItem(0).getAuthor().getName());
		// A successful send also empties the edit box.
		assertEquals("", ((EditText) c.findViewById(R.id.EditText_comment)).getText().toString());
		screenshot(c, new File("target/reading/comments.png"));
	}

	@Test
	public void replyIsSentAndTheListReloads() throws Exception {
		GongLuoCommentListActivity c = comments();
		int before = commentAdapter(c).getCount();
		int last = before - 1;
		// getChildAt counts only visible rows, so adapter position last is shifted by the first
		// visible position. For example, with three comments and the list at its top, last is 2
		// and child 2 is tapped.
		commentList(c).getChildAt(last - commentList(c).getFirstVisiblePosition()).findViewById(R.id.TextView_huifu).performClick();
		Intent intent = shadowOf(c).getNextStartedActivity();
		HuifuActivity h = Robolectric.buildActivity(HuifuActivity.class, intent).setup().get();
		assertEquals("回复@author:", ((TextView) h.findViewById(R.id.TextView_title)).getText().toString());
		send(h, R.id.EditText_huifu, R.id.TextView_ok, "谢谢");
		// The reply page finishes itself once the server has accepted the reply.
		waitFor(h::isFinishing);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(h).getResultCode());
		// Hands RESULT_OK back as the system would; that result makes the comment list reload. The
		// new reply then comes first, carrying the prefix shown in the reply page's title.
		shadowOf(c).receiveResult(intent, Activity.RESULT_OK, null);
		waitFor(() -> commentAdapter(c).getCount() == before + 1);
		assertEquals("回复@author:谢谢", commentAdapter(c).getItem(0).getContent());
	}

	@Test
	public void emptyCommentOrReplyIsNotSent() throws Exception {
		GongLuoCommentListActivity c = comments();
		int n = commentAdapter(c).getCount();
		send(c, R.id.EditText_comment, R.id.TextView_comment_send, "");
		assertEquals("请输入评论的内容", ShadowToast.getTextOfLatestToast());
		// Child 0 is the first visible row; any comment will do here.
		commentList(c).getChildAt(0).findViewById(R.id.TextView_huifu).performClick();
		HuifuActivity h = Robolectric.buildActivity(HuifuActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
		send(h, R.id.EditText_huifu, R.id.TextView_ok, "");
		assertEquals("请输入回复的内容", ShadowToast.getTextOfLatestToast());
		long end = System.currentTimeMillis() + 500;
		// The half-second wait lets any late asynchronous send finish the page or reach the server
		// before the checks.
		waitFor(() -> System.currentTimeMillis() > end);
		assertFalse(h.isFinishing());
		// The server's own count, unchanged at n, proves that neither empty text was posted.
		assertEquals(n, get("getcommentlist", "id", guideId).getInt("length"));
	}
}
