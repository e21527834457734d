/*
 * Robolectric tests that drive MainActivity as a user would: the welcome splash, the bottom tab
 * bar and its login gate, the unread badge on the message tab, the exit dialog on back, and the
 * update panel with its download. Each test builds fresh activities through start, so state that
 * carries across instances lives in Sp, the data buffer model and the server field from
 * AppTestBase. Tabs are checked two ways: current reads the child activity that MainActivity's
 * LocalActivityManager embeds, and bg reads which drawable a button was given. Tests that stage an
 * update clear it in finally, because any later start would otherwise open the update panel, and
 * that panel blocks the splash.
 */
package com.example.yiqiwan_two.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.yiqiwan_two.AppTestBase;
import com.example.yiqiwan_two.HomePageActivity;
import com.example.yiqiwan_two.MessageActivity;
import com.example.yiqiwan_two.PersonActivity;
import com.example.yiqiwan_two.SearchActivity;
import com.example.yiqiwan_two.SendActivity;
import com.example.yiqiwan_two.activity.LoginActivity;
import com.example.yiqiwan_two.client.params.FaBuGongLuoParams;
import com.example.yiqiwan_two.client.params.GuanZhuAndCancelParams;
import com.example.yiqiwan_two.client.params.SendCommentParams;
import com.example.yiqiwan_two.model.ClientModel;
import com.example.yiqiwan_two.model.LoginModle;
import com.example.yiqiwan_two.util.Sp;
import com.quavitia.scliang.yiqiwan.MainActivity;
import com.quavitia.scliang.yiqiwan.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShellTest extends AppTestBase {
	/**
	 * Each call builds a new MainActivity and runs it through setup (create, start and resume), so
	 * tests compare separate instances; a null intent starts it with no extras.
	 */
	private static MainActivity start(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Starts the app and taps 进入 on the splash. */
	private static MainActivity enter() {
		MainActivity main = start(null);
		// This works only while no update is staged, because with the update panel up the 进入 tap
		// leaves the splash visible, as updatePanelBlocksSplashAndReportsFailedDownloads checks.
		main.findViewById(R.id.TextView_go).performClick();
		return main;
	}

	/**
	 * Gives the drawable resource id that the view's background was created from, read through the
	 * Robolectric shadow, so a tab can be checked against its selected and plain icons such as
	 * home2 and home.
	 */
	private static int bg(MainActivity main, int id) {
		return shadowOf(main.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/**
	 * The class of the child activity that MainActivity's LocalActivityManager currently shows,
	 * that is, the screen under the selected tab.
	 */
	private static Class<?> current(MainActivity main) {
		return main.getLocalActivityManager().getCurrentActivity().getClass();
	}

	@Test
	public void splashShowsWelcomeImagesInTurnAndGoesToHome() throws Exception {
		// The welcome image steps through four pictures with an index kept in Sp: the first start
		// shows pic1_1 and leaves 1, and with 3 stored the next start shows pic1_4 and leaves 0,
		// so the index wraps to 0 after the fourth picture.
		MainActivity main = start(null);
		assertEquals(R.drawable.pic1_1, bg(main, R.id.ImageViewCenterWelcome));
		assertEquals(1, Sp.getWelcomeImageInt());
		Sp.putWelcomeImageInt(3);
		assertEquals(R.drawable.pic1_4, bg(start(null), R.id.ImageViewCenterWelcome));
		assertEquals(0, Sp.getWelcomeImageInt());

		View splash = main.findViewById(R.id.RelativeLayout_yiqiwan);
		// After a waitFor pass the splash is still up, so it does not hide by itself here and
		// waits for the 进入 tap.
		waitFor(() -> true);
		assertEquals(View.VISIBLE, splash.getVisibility());
		main.findViewById(R.id.TextView_go).performClick();
		// The tap hides both the splash and its welcome image, embeds HomePageActivity and gives
		// the home tab its selected icon home2.
		assertEquals(View.INVISIBLE, splash.getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.ImageViewCenterWelcome).getVisibility());
		assertEquals(HomePageActivity.class, current(main));
		assertEquals(R.drawable.home2, bg(main, R.id.Button_left_1));

		// With the userischange extra the splash hides without any tap, so the test waits for that
		// instead of clicking.
		MainActivity changed = start(new Intent().putExtra("userischange", true));
		waitFor(() -> changed.findViewById(R.id.RelativeLayout_yiqiwan).getVisibility() == View.INVISIBLE);
		assertEquals(View.INVISIBLE, changed.findViewById(R.id.ImageViewCenterWelcome2).getVisibility());
	}

	@Test
	public void tabsSwitchScreensAndAskForLogin() throws Exception {
		MainActivity main = enter();
		// Search opens while logged out, and it takes the selected icon away from home.
		main.findViewById(R.id.Button_left_2).performClick();
		assertEquals(SearchActivity.class, current(main));
		assertEquals(R.drawable.search2, bg(main, R.id.Button_left_2));
		assertEquals(R.drawable.home, bg(main, R.id.Button_left_1));
		// While logged out, the middle, message and person buttons each start LoginActivity and
		// keep SearchActivity embedded; getNextStartedActivity removes the intent it returns, so
		// each pass checks only the intent from its own click.
		for (int id : new int[] {R.id.Button_mid, R.id.Button_right_1, R.id.Button_right_2}) {
			main.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			assertEquals(SearchActivity.class, current(main));
		}

		// After logIn, the message and person tabs embed their screens and pass the selected icon
		// between them, while the middle button starts SendActivity as a separate activity instead
		// of embedding it.
		Accounts.logIn("tabs@example.com");
		main.findViewById(R.id.Button_right_1).performClick();
		assertEquals(MessageActivity.class, current(main));
		assertEquals(R.drawable.inf2, bg(main, R.id.Button_right_1));
		main.findViewById(R.id.Button_right_2).performClick();
		assertEquals(PersonActivity.class, current(main));
		assertEquals(R.drawable.person2, bg(main, R.id.Button_right_2));
		assertEquals(R.drawable.inf, bg(main, R.id.Button_right_1));
		main.findViewById(R.id.Button_mid).performClick();
		assertEquals(SendActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.Button_left_1).performClick();
		assertEquals(HomePageActivity.class, current(main));
		assertEquals(R.drawable.home2, bg(main, R.id.Button_left_1));
	}

	@Test
	public void messageBadgeCountsNoticesCommentsFansAndDrafts() throws Exception {
		// Stages one of each item the badge counts: a follow and a comment made against the second
		// account and its guide, a notice, and one FaBuGongLuoParams list stored with
		// putFaBuFaildGongLuo.
		ClientModel client = Accounts.app().getClientModel();
		String[] fan = Accounts.logIn("fan@example.com");
		String[] me = Accounts.logIn("owner@example.com");
		String guideId = Accounts.createGuide("西湖", "三日游");
		// The first account's token is saved before the follow and comment so those calls are made
		// as that account, then me[0] is restored so the badge is counted for the guide's owner.
		LoginModle.saveUserToken(fan[0]);
		GuanZhuAndCancelParams follow = new GuanZhuAndCancelParams(Accounts.app());
		follow.setId(me[1]);
		follow.setOperation(1);
		client.getGuanZhuAndCancel(follow);
		SendCommentParams comment = new SendCommentParams(Accounts.app());
		comment.setGongLuoId(guideId);
		comment.setContent("好玩");
		client.getSendComment(comment);
		LoginModle.saveUserToken(me[0]);
		server.addNotice("欢迎", "欢迎使用");
		Accounts.app().getDataBufferModel().putFaBuFaildGongLuo(Arrays.asList(new FaBuGongLuoParams(Accounts.app())));

		MainActivity main = enter();
		TextView tip = main.findViewById(R.id.TextView_message_tip);
		waitFor(() -> tip.getVisibility() == View.VISIBLE);
		// Each of the four staged items adds one, so the badge reads 4.
		assertEquals("4", tip.getText().toString());

		// After putNotifyFenSi(0) and the message_informtion broadcast, the badge is recounted
		// without one of the items and reads 3.
		Sp.putNotifyFenSi(0);
		main.sendBroadcast(new Intent("message_informtion"));
		waitFor(() -> "3".equals(tip.getText().toString()));

		// A second notice brings the total back to 4 once the message tab is opened, and
		// MessageActivity shows both notices as 2 in its sys count.
		server.addNotice("活动", "新活动");
		main.findViewById(R.id.Button_right_1).performClick();
		waitFor(() -> "4".equals(tip.getText().toString()));
		MessageActivity messages = (MessageActivity) main.getLocalActivityManager().getCurrentActivity();
		assertEquals("2", ((TextView) messages.findViewById(R.id.TextView_tipnum_sys)).getText().toString());

		// Clearing the putFaBuFaildGongLuo list and opening the sys and dis entries makes the
		// badge end GONE rather than show a number.
		Accounts.app().getDataBufferModel().putFaBuFaildGongLuo(null);
		messages.findViewById(R.id.RelativeLayout_sys).performClick();
		messages.findViewById(R.id.RelativeLayout_dis).performClick();
		waitFor(() -> tip.getVisibility() == View.GONE);
	}

	@Test
	public void backAsksBeforeExit() throws Exception {
		MainActivity main = start(null);
		// The back key is sent straight to onKeyDown, and it opens a confirm dialog instead of
		// finishing.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dlg = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确认退出？", shadowOf(dlg).getMessage().toString());
		// The negative button only dismisses the dialog and leaves the activity running; the next
		// back press builds a new dialog, which is fetched again as the latest.
		dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> true);
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dlg2 = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("退出", dlg2.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The positive 退出 button finishes the activity.
		dlg2.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertTrue(main.isFinishing());
	}

	/**
	 * Writes data to a temporary .apk and stages it on the server as the update with the given
	 * version name, title and log; the file is returned so a caller can delete it and make the
	 * download fail.
	 */
	private static File apk(byte[] data, String name, String title, String log) throws Exception {
		File apk = File.createTempFile("new", ".apk");
		Files.write(apk.toPath(), data);
		server.setUpdate(name, title, log, apk);
		return apk;
	}

	/**
	 * The update check shows the panel only after start returns, so the test waits for it to
	 * become visible.
	 */
	private static MainActivity startWithUpdatePanel() throws Exception {
		MainActivity main = start(null);
		waitFor(() -> main.findViewById(R.id.RelativeLayoutUpdateDownload).getVisibility() == View.VISIBLE);
		return main;
	}

	@Test
	public void forcedUpdateDownloadsThenInstallsOrDeletes() throws Exception {
		// These 50000 bytes of value 7 are compared byte for byte with the downloaded file.
		byte[] data = new byte[50000];
		Arrays.fill(data, (byte) 7);
		apk(data, "2.0", "新版本 2.0", "修复了一些问题");
		try {
			MainActivity main = startWithUpdatePanel();
			assertEquals("新版本 2.0", ((TextView) main.findViewById(R.id.TextViewTitle)).getText().toString());
			assertEquals("修复了一些问题", ((TextView) main.findViewById(R.id.TextViewContent)).getText().toString());
			Button left = main.findViewById(R.id.ButtonLeft);
			left.performClick();
			// The first tap on the left button downloads the package and relabels the button 安装
			// when done, with the progress bar at 100.
			waitFor(() -> "安装".equals(left.getText().toString()));
			assertEquals(100, ((ProgressBar) main.findViewById(R.id.ProgressBar)).getProgress());
			// The package is saved in the cache path as yiqiwan_ plus the version name, here
			// yiqiwan_2.0.apk.
			File file = new File(Accounts.app().getCachePath(), "yiqiwan_2.0.apk");
			assertArrayEquals(data, Files.readAllBytes(file.toPath()));
			left.performClick();
			Intent install = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("file://" + file.getPath(), install.getData().toString());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertTrue(main.isFinishing());

			// The update is still staged, so a new start shows the panel again; the right button
			// deletes the downloaded file and also finishes.
			MainActivity again = startWithUpdatePanel();
			again.findViewById(R.id.ButtonRight).performClick();
			assertFalse(file.exists());
			assertTrue(again.isFinishing());
		} finally {
			// Cleared even when an assertion fails, so later tests start without the panel.
			server.setUpdate(null, null, null, null);
		}
	}

	@Test
	public void updatePanelBlocksSplashAndReportsFailedDownloads() throws Exception {
		try {
			// The staged file is deleted at once, so the download fails.
			apk(new byte[10], "3.0", "新版本", "").delete();
			MainActivity main = startWithUpdatePanel();
			// While the panel is up, the 进入 tap leaves the splash visible.
			main.findViewById(R.id.TextView_go).performClick();
			assertEquals(View.VISIBLE, main.findViewById(R.id.RelativeLayout_yiqiwan).getVisibility());
			main.findViewById(R.id.ButtonLeft).performClick();
			TextView content = main.findViewById(R.id.TextViewContent);
			// A failed download shows 升级失败，请重试 and leaves the left button enabled so it can be
			// tapped again.
			waitFor(() -> "升级失败，请重试".equals(content.getText().toString()));
			assertTrue(main.findViewById(R.id.ButtonLeft).isEnabled());

			// With this version name the target becomes yiqiwan_/../../outside.apk under the cache
			// path, which would resolve to ../outside.apk next to it; the download must fail and
			// write nothing there.
			apk(new byte[10], "/../../outside", "新版本", "");
			MainActivity escape = startWithUpdatePanel();
			escape.findViewById(R.id.ButtonLeft).performClick();
			TextView content2 = escape.findViewById(R.id.TextViewContent);
			waitFor(() -> "升级失败，请重试".equals(content2.getText().toString()));
			assertFalse(new File(Accounts.app().getCachePath(), "../outside.apk").exists());
		} finally {
			server.setUpdate(null, null, null, null);
		}
		MainActivity current = start(null);
		// With no update staged, 1.5 s of wall time passes and the panel stays invisible, and the
		// 进入 tap then hides the splash as usual.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(View.INVISIBLE, current.findViewById(R.id.RelativeLayoutUpdateDownload).getVisibility());
		current.findViewById(R.id.TextView_go).performClick();
		assertEquals(View.INVISIBLE, current.findViewById(R.id.RelativeLayout_yiqiwan).getVisibility());
	}
}
