/*
 * Tests that posts become drafts when there is no network, when 节省流量 is on over mobile data, and
 * when the upload fails, and that drafts can be resent or deleted from 草稿箱. The screens are
 * reached through PublishBase's shared main activity and MessageActivity.ME. The message tip on
 * the main screen shows the draft count. The network is switched through the shadow
 * ConnectivityManager's active network, and a failure is caused by stopping the stub server.
 */
package com.example.yiqiwan_two;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yiqiwan_two.activity.CaoGaoActivity;
import com.example.yiqiwan_two.activity.PersonSetActivity;
import com.quavitia.scliang.yiqiwan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Drafts: posts kept back (no network, 节省流量 on mobile data, failed upload), then resent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DraftsTest extends PublishBase {

	static ConnectivityManager net() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Composes one labelled photo for the guide chosen last and taps 发布. */
	static void post(int color) throws Exception {
		// Opens the compose screen from the shared main activity.
		SendActivity send = openSend(main);
		addFromAlbum(send, photo("p" + color + ".jpg", 200, 200, color));
		send.findViewById(R.id.TextView_label_icon_6).performClick();
		send.findViewById(R.id.TextView_fabu).performClick();
	}

	static String badge() {
		TextView tip = (TextView) main.findViewById(R.id.TextView_message_tip);
		// Returns an empty string when the tip is hidden, so no tip and no count read the same.
		return tip.getVisibility() == View.VISIBLE ? tip.getText().toString() : "";
	}

	/** The messages tab, then its 草稿箱 row. */
	static ListView openDrafts() {
		main.findViewById(R.id.Button_right_1).performClick();
		MessageActivity.ME.findViewById(R.id.RelativeLayout_caogao).performClick();
		// The 草稿箱 row starts CaoGaoActivity. Its intent is taken from the application's
		// started-activity queue and built with Robolectric.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity drafts = Robolectric.buildActivity(CaoGaoActivity.class, open).setup().get();
		return (ListView) drafts.findViewById(R.id.ListViewResult);
	}

	static View row(ListView list, int i) {
		// Lays the list out again at its current bounds, so its rows exist for the adapter's
		// current items.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		return list.getChildAt(i);
	}

	static String state(ListView list, int i) {
		// A row's TextView_content holds the draft's state text.
		return text(row(list, i), R.id.TextView_content);
	}

	@Test
	public void withoutNetworkPostsBecomeDraftsToResendOrDelete() throws Exception {
		register("drafts@example.com");
		SendActivity send = openSend();
		createGuide(send, "草稿");
		// Kept so the network can be given back later.
		NetworkInfo mobile = net().getActiveNetworkInfo();
		shadowOf(net()).setActiveNetworkInfo(null);
		addFromAlbum(send, photo("a.jpg", 200, 200, Color.RED));
		send.findViewById(R.id.TextView_label_icon_1).performClick();
		addFromAlbum(send, photo("b.jpg", 200, 200, Color.BLUE));
		send.findViewById(R.id.TextView_label_icon_2).performClick();
		send.findViewById(R.id.TextView_fabu).performClick();
		runSendService();
		// Both photos become drafts, so the tip reads 2.
		waitFor(() -> "2".equals(badge()));

		ListView list = openDrafts();
		assertEquals("2", text(MessageActivity.ME, R.id.TextView_tipnum_caogao));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("未发送", state(list, 0));
		assertEquals("未发送", state(list, 1));

		shadowOf(net()).setActiveNetworkInfo(mobile);
		// Resends the first draft with the network back. On success a toast shows, the row goes
		// and the tip drops to 1.
		row(list, 0).findViewById(R.id.TextView_reload).performClick();
		waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1", badge());
		// The server's guide now holds the resent entry, read back through the stub API.
		assertEquals("1", api("getguide?id=1").getJSONObject("data").getJSONObject("data").getJSONArray("1")
				.getJSONObject(0).getString("type"));

		// Cancelling deletes the last draft; the tip hides and the messages screen's draft count
		// is hidden too.
		row(list, 0).findViewById(R.id.TextView_cancel).performClick();
		assertEquals(0, list.getAdapter().getCount());
		waitFor(() -> "".equals(badge()));
		assertEquals(View.GONE, MessageActivity.ME.findViewById(R.id.TextView_tipnum_caogao).getVisibility());
	}

	@Test
	public void savingDataOnMobileAndAFailedUploadAlsoKeepDrafts() throws Exception {
		register("saver@example.com");
		createGuide(openSend(), "省流量");
		Activity settings = Robolectric.buildActivity(PersonSetActivity.class).setup().get();
		// Turns data saving on; the second tap further down turns it off again.
		settings.findViewById(R.id.TextView_liuling_icon).performClick();
		post(Color.GREEN);
		runSendService();
		waitFor(() -> "1".equals(badge()));
		ListView list = openDrafts();
		row(list, 0).findViewById(R.id.TextView_reload).performClick();
		// With data saving on, a resend is refused with a toast and the draft stays.
		assertEquals("节省流量已打开", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());

		settings.findViewById(R.id.TextView_liuling_icon).performClick();
		// With the server stopped, the next upload fails.
		server.stop();
		try {
			post(Color.YELLOW);
			awaitSent(runSendService());
			assertEquals("2", badge());
			assertEquals("2", text(MessageActivity.ME, R.id.TextView_tipnum_caogao));
			list = openDrafts();
			assertEquals("未发送", state(list, 0));
			// The old draft is still 未发送, and the new one is 发送失败.
			assertEquals("发送失败", state(list, 1));
			row(list, 0).findViewById(R.id.TextView_reload).performClick();
			// Resending while the server is down fails again; the draft stays, marked 发送失败.
			waitFor(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("发送失败", state(list, 0));
			assertEquals(2, list.getAdapter().getCount());
		} finally {
			// Restarted in finally, so the shared static server is running again for later tests
			// and for stopServer.
			server = StubServer.start(80);
		}
	}
}
