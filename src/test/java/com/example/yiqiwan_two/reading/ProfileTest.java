/*
 * Robolectric tests of the logged-in user's own person tab and of the PersonSetActivity screen it
 * opens: header counts, the list of own guides, saving name, motto, places and an album or camera
 * avatar, the data-saving toggle, feedback and the apps page. Each test makes fresh users through
 * ReadingTestBase, logs one in, opens the tab with personTab, and checks both the views and the
 * server's record from get. Because the tab lives inside an ActivityGroup shell, some starts are
 * read from the shell's shadow, and results for the tab are delivered by reflection.
 * MainThreadWebView records the thread of every WebView.loadUrl.
 */
package com.example.yiqiwan_two.reading;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yiqiwan_two.PersonActivity;
import com.example.yiqiwan_two.PublishBase;
import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.activity.GongLuoMobileDetailsActivity;
import com.example.yiqiwan_two.activity.GongLuoWebDetailsActivity;
import com.example.yiqiwan_two.activity.MoreAppActivity;
import com.example.yiqiwan_two.activity.PersonSetActivity;
import com.example.yiqiwan_two.adapter.SearchForKeyAdapter;
import com.example.yiqiwan_two.util.Sp;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The person tab (the shell's fifth button) of the logged-in user. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends ReadingTestBase {
	/**
	 * Also used by PeopleTest through a static import; it fails with a cast error if the id is not
	 * a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the person tab opened from the app's start */
	static Activity shell;

	/**
	 * Starts a new shell, taps its Button_right_2, and returns whatever activity the ActivityGroup
	 * then shows; it also stores the shell, because the edit screen's start is recorded on the
	 * shell and not on the tab.
	 */
	static PersonActivity personTab() {
		Activity main = shell = main();
		main.findViewById(R.id.Button_right_2).performClick();
		return (PersonActivity) ((ActivityGroup) main).getLocalActivityManager().getCurrentActivity();
	}

	/**
	 * The tab's list has a header, so the guide adapter sits inside a HeaderViewListAdapter; null
	 * before the first load, which lets waitFor poll on it.
	 */
	static SearchForKeyAdapter guides(Activity a) {
		ListView l = a.findViewById(R.id.ListViewResult);
		return l.getAdapter() == null ? null : (SearchForKeyAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void personTabShowsHeaderAndOwnGuidesAndOpensOne() throws Exception {
		// me gets two guides (西湖 with one photo, 灵隐 with none and marked as a web guide) and one
		// favourite (fan's 长城), and fan follows me, which yields the counts 2, 1, 0, 1 asserted
		// below.
		JSONObject me = user("ming@yq.test"), fan = user("fan@yq.test");
		editUser(me, "小明");
		String west = guide(me, "西湖", "1", 1);
		server.setWebGuide(guide(me, "灵隐", "1"));
		String other = guide(fan, "长城", "1");
		get("setfollow", "token", fan.getString("token"), "uid", me.getString("id"), "operation", "1");
		get("setFavoriteGuide", "token", me.getString("token"), "id", other, "type", "1", "operation", "1");
		login(me, "ming@yq.test");

		PersonActivity p = personTab();
		// Waits for the name and for the guide list, which arrive separately.
		waitFor(() -> "小明".equals(text(p, R.id.TextView_title)) && guides(p) != null);
		assertEquals("2", text(p, R.id.TextView_gongluo_count));
		assertEquals("1", text(p, R.id.TextView_collection_count));
		assertEquals("0", text(p, R.id.TextView_guanzhu_count));
		assertEquals("1", text(p, R.id.TextView_fensi_count));
		// These are the texts shown for a user who never set a level, motto or places.
		assertEquals("旅行者", text(p, R.id.TextView_lever));
		assertEquals("编辑", text(p, R.id.TextView_status));
		assertEquals("“还没有宣言”", text(p, R.id.TextView_xuanyan));
		assertEquals("还没有熟悉的地方", text(p, R.id.TextView_mudidi_content));
		// The avatar is fetched in the background; its background turns into a BitmapDrawable only
		// once the image has arrived.
		waitFor(() -> p.findViewById(R.id.TextView_usericon).getBackground() instanceof BitmapDrawable);
		SearchForKeyAdapter a = guides(p);
		assertEquals(2, a.getCount());
		// The guide made later, 灵隐, is listed first.
		assertEquals("灵隐", a.getItem(0).getGongluo_name());
		assertEquals("西湖", a.getItem(1).getGongluo_name());
		// With zero follows, tapping the follows cell starts nothing.
		p.findViewById(R.id.RelativeLayout_guanzhu).performClick();
		assertNull(shadowOf(p).getNextStartedActivity());

		ListView l = p.findViewById(R.id.ListViewResult);
		// performItemClick counts header rows while item does not, so the position adds
		// getHeaderViewsCount.
		l.performItemClick(item(l, 0), l.getHeaderViewsCount(), 0);
		Intent web = shadowOf(p).getNextStartedActivity();
		assertEquals(GongLuoWebDetailsActivity.class.getName(), web.getComponent().getClassName());
		// The web guide goes to GongLuoWebDetailsActivity with gongluotype 2 instead of to the
		// mobile detail screen.
		assertEquals(2, web.getIntExtra("gongluotype", 0));
		l.performItemClick(item(l, 1), l.getHeaderViewsCount() + 1, 0);
		Intent open = shadowOf(p).getNextStartedActivity();
		assertEquals(GongLuoMobileDetailsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(west, open.getStringExtra("gongluoid"));
		assertEquals("小明", open.getStringExtra("authorName"));
		assertEquals(me.getString("id"), open.getStringExtra("id"));
		GongLuoMobileDetailsActivity d = Robolectric.buildActivity(GongLuoMobileDetailsActivity.class, open).setup().get();
		assertEquals("西湖", text(d, R.id.TextView_gongluo_name));
	}

	/**
	 * Sets the text directly, with no key events.
	 */
	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/**
	 * Clearing the toasts first keeps an older toast from ending the wait; the wait then lasts
	 * until the save's answer has been shown.
	 */
	static String toastAfterFinish(Activity set) throws Exception {
		ShadowToast.reset();
		set.findViewById(R.id.TextView_finish).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Compares the background's source resource with defaultperson, so any other drawable counts
	 * as a loaded avatar.
	 */
	static boolean avatarShown(View icon) {
		return shadowOf(icon.getBackground()).getCreatedFromResId() != R.drawable.defaultperson;
	}

	@Test
	public void editProfileSendsNameAboutPlacesAndAlbumAvatarAndHeaderShowsThem() throws Exception {
		JSONObject me = user("jia@yq.test");
		// Gives jia an avatar that the tab then caches.
		editUser(me, null);
		// Registers the account whose name the first save tries to take, so that save fails.
		user("taken@yq.test");
		login(me, "jia@yq.test");
		PersonActivity p = personTab();
		waitFor(() -> "jia".equals(text(p, R.id.TextView_title)) && avatarShown(p.findViewById(R.id.TextView_usericon)));
		// the avatar is no longer cached when the edit screen opens: it downloads it and stays open
		TheApplication app = (TheApplication) p.getApplication();
		// The cached file is named by the MD5 of the avatar URL inside getGongLuoImagePath;
		// assertTrue also proves the tab had cached it.
		assertTrue(new File(app.getGongLuoImagePath(), SclTools.MD5(app.getDataBufferModel().getUserInfo().getImageUrl())).delete());
		p.findViewById(R.id.TextView_status).performClick();
		// The tap goes through the shell, so the start is read from shell's shadow.
		Intent edit = shadowOf(shell).getNextStartedActivity();
		PersonSetActivity set = Robolectric.buildActivity(PersonSetActivity.class, edit).setup().get();
		assertEquals("jia", text(set, R.id.EditText_nicheng));
		waitFor(() -> avatarShown(set.findViewById(R.id.TextView_user_icon)));
		// Downloading the missing avatar must not close the edit screen.
		assertFalse(set.isFinishing());

		type(set, R.id.EditText_nicheng, "taken");
		assertEquals("设置失败", toastAfterFinish(set));
		JSONObject kept = get("getuserinfobyid", "uid", me.getString("id")).getJSONObject("data");
		// After the failed save the server still holds the old name.
		assertEquals("jia", kept.getString("username"));

		// The spaces are dropped: the server gets 小贾.
		type(set, R.id.EditText_nicheng, " 小贾 ");
		type(set, R.id.EditText_xuanyan, "爱爬山");
		type(set, R.id.EditText_mudidi, "黄山");
		set.findViewById(R.id.RelativeLayout_person_icon).performClick();
		// Tapping the avatar cell shows the popup mPop; its album button starts an
		// ACTION_GET_CONTENT pick.
		assertTrue(set.mPop.isShowing());
		set.mPop.getContentView().findViewById(R.id.Button_xiangce).performClick();
		Intent album = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// An 80 by 60 green PNG in the cache dir acts as the picked photo, and its file Uri is
		// returned as the pick's data.
		File photo = new File(set.getCacheDir(), "me.png");
		Bitmap green = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		green.eraseColor(Color.rgb(20, 160, 40));
		try (FileOutputStream out = new FileOutputStream(photo)) {
			green.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(set).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Receiving the pick closes the popup.
		assertFalse(set.mPop.isShowing());

		assertEquals("设置成功", toastAfterFinish(set));
		JSONObject saved = get("getuserinfobyid", "uid", me.getString("id")).getJSONObject("data");
		assertEquals("小贾", saved.getString("username"));
		assertEquals("爱爬山", saved.getString("about_me"));
		assertEquals("黄山", saved.getString("familiar_places"));
		// The server holds the picked image at its full 80-pixel width.
		assertEquals(80, javax.imageio.ImageIO.read(new java.net.URL(saved.getString("avatar"))).getWidth());
		// The screen finishes only after a successful save, and it reports RESULT_OK.
		waitFor(set::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());

		// the shell (an ActivityGroup) hands the result to the tab that asked; Robolectric keeps no target for it
		ReflectionHelpers.callInstanceMethod(p, "onActivityResult", from(int.class, PersonActivity.ACTIVITY_RESULT_CODE),
				from(int.class, Activity.RESULT_OK), from(Intent.class, null));
		// The header shows every saved field, the motto in quotes, and the centre pixel of the
		// icon is the picked green.
		assertEquals("小贾", text(p, R.id.TextView_title));
		assertEquals("“爱爬山”", text(p, R.id.TextView_xuanyan));
		assertEquals("黄山", text(p, R.id.TextView_mudidi_content));
		Bitmap icon = ((BitmapDrawable) p.findViewById(R.id.TextView_usericon).getBackground()).getBitmap();
		assertEquals(Color.rgb(20, 160, 40), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
	}

	/** the person tab that {@link #editScreen} opened the edit screen from */
	static PersonActivity tab;

	/** logs in a new user and opens the edit screen from the person tab's 编辑 */
	static PersonSetActivity editScreen(String name) throws Exception {
		// Each call registers a new account, so the tests share no edit state; the wait below
		// expects its name to equal the text before the @.
		login(user(name + "@yq.test"), name + "@yq.test");
		PersonActivity p = tab = personTab();
		waitFor(() -> name.equals(text(p, R.id.TextView_title)));
		p.findViewById(R.id.TextView_status).performClick();
		// Built by hand from the intent recorded on the shell.
		return Robolectric.buildActivity(PersonSetActivity.class, shadowOf(shell).getNextStartedActivity()).setup().get();
	}

	/**
	 * Opens the avatar popup, taps the camera button, checks it asks for ACTION_IMAGE_CAPTURE, and
	 * returns that intent so the test can answer it.
	 */
	static Intent tapCamera(PersonSetActivity set) {
		set.findViewById(R.id.RelativeLayout_person_icon).performClick();
		set.mPop.getContentView().findViewById(R.id.Button_xiangji).performClick();
		Intent shot = shadowOf(set).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		return shot;
	}

	@Test
	public void cameraAvatarShowsTurnedAndIsSaved() throws Exception {
		// Registers PublishBase.MediaStoreHost under the authority media, so the camera intent's
		// EXTRA_OUTPUT Uri can be opened for writing.
		Robolectric.setupContentProvider(PublishBase.MediaStoreHost.class, "media");
		PersonSetActivity set = editScreen("cam");
		View icon = set.findViewById(R.id.TextView_user_icon);
		Drawable before = icon.getBackground();
		// A cancelled shot leaves the very same background object in place.
		shadowOf(set).receiveResult(tapCamera(set), Activity.RESULT_CANCELED, null);
		assertSame(before, icon.getBackground());

		// the camera writes its shot to the file the intent names and answers without data
		Intent shot = tapCamera(set);
		// The camera's part is played here: an 80 by 60 blue JPEG written to the EXTRA_OUTPUT Uri.
		try (OutputStream out = set.getContentResolver().openOutputStream((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			PublishBase.jpeg(80, 60, Color.BLUE, out);
		}
		shadowOf(set).receiveResult(shot, Activity.RESULT_OK, null);
		Bitmap shown = ((BitmapDrawable) icon.getBackground()).getBitmap();
		// Width and height are swapped on screen: 60 wide and 80 high.
		assertEquals(60, shown.getWidth());
		assertEquals(80, shown.getHeight());

		assertEquals("设置成功", toastAfterFinish(set));
		String avatar = get("getuserinfobyid", "uid", Sp.getUserId()).getJSONObject("data").getString("avatar");
		// The server stores the shot unturned, 80 pixels wide.
		assertEquals(80, javax.imageio.ImageIO.read(new java.net.URL(avatar)).getWidth());
	}

	@Test
	public void renameWithoutAvatarEndsTheScreenAndTheTabShowsTheName() throws Exception {
		PersonSetActivity set = editScreen("bare");
		type(set, R.id.EditText_nicheng, "光头强");
		assertEquals("设置成功", toastAfterFinish(set));
		// With no avatar to upload, the screen is finishing as soon as the toast appears, with no
		// wait needed.
		assertTrue(set.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		// Delivering the tab's result by hand makes it show the new name.
		ReflectionHelpers.callInstanceMethod(tab, "onActivityResult", from(int.class, PersonActivity.ACTIVITY_RESULT_CODE),
				from(int.class, Activity.RESULT_OK), from(Intent.class, null));
		assertEquals("光头强", text(tab, R.id.TextView_title));
	}

	/** the platform's WebView, which takes calls on the main thread only: records each loadUrl's thread */
	@Implements(WebView.class)
	public static class MainThreadWebView extends ShadowWebView {
		/**
		 * loadUrl may be called on any thread while the test reads the list on the main thread,
		 * hence a copy-on-write list; it is static, so it gathers calls across every WebView in
		 * the run.
		 */
		static final List<Thread> loads = new CopyOnWriteArrayList<>();

		/**
		 * Records the thread, then delegates, so getLastLoadedUrl keeps working.
		 */
		@Implementation
		protected void loadUrl(String url) {
			loads.add(Thread.currentThread());
			super.loadUrl(url);
		}
	}

	@Test
	@Config(shadows = MainThreadWebView.class)
	public void settingsToggleSavingModeSendFeedbackAndOpenAppsPage() throws Exception {
		PersonSetActivity set = editScreen("liu");
		View liu = set.findViewById(R.id.TextView_liuling_icon);
		// The toggle's icon shows off before the first tap and on after it, matching
		// Sp.getLiuLiang.
		assertEquals(R.drawable.off, shadowOf(liu.getBackground()).getCreatedFromResId());
		liu.performClick();
		assertTrue(Sp.getLiuLiang());
		assertEquals(R.drawable.on, shadowOf(liu.getBackground()).getCreatedFromResId());
		// A new screen from the same intent shows on, so the setting is read from storage and not
		// from the first screen.
		PersonSetActivity again = Robolectric.buildActivity(PersonSetActivity.class, set.getIntent()).setup().get();
		View liu2 = again.findViewById(R.id.TextView_liuling_icon);
		assertEquals(R.drawable.on, shadowOf(liu2.getBackground()).getCreatedFromResId());
		liu2.performClick();
		assertFalse(Sp.getLiuLiang());
		assertEquals(R.drawable.off, shadowOf(liu2.getBackground()).getCreatedFromResId());

		set.findViewById(R.id.RelativeLayout_yijian).performClick();
		AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(feedback).getView()).setText("希望多些路线");
		feedback.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> server.feedback().contains("希望多些路线"));

		// Cleared so the null check below proves the apps page showed no toast while online.
		ShadowToast.reset();
		set.findViewById(R.id.RelativeLayout_yingyong_tuijian).performClick();
		Intent apps = shadowOf(set).getNextStartedActivity();
		MoreAppActivity m = Robolectric.buildActivity(MoreAppActivity.class, apps).setup().get();
		WebView web = m.findViewById(R.id.webview);
		assertEquals(MoreAppActivity.URL, shadowOf(web).getLastLoadedUrl());
		// Exactly two loadUrl calls are expected, and each must run on the main looper's thread.
		waitFor(() -> MainThreadWebView.loads.size() == 2);
		for (Thread t : MainThreadWebView.loads) assertSame(Looper.getMainLooper().getThread(), t);
		assertEquals("数据载入中，请稍候！", text(m, R.id.textView_show));
		assertEquals(View.VISIBLE, m.findViewById(R.id.textView_show).getVisibility());
		// The loading text stays until progress reaches 100, then turns GONE.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		waitFor(() -> m.findViewById(R.id.textView_show).getVisibility() == View.GONE);
		assertNull(ShadowToast.getTextOfLatestToast());

		ConnectivityManager cm = (ConnectivityManager) set.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes the active network disconnected Wi-Fi, so a new apps page shows 无法连接网络 (no
		// network) and hides the loading text as INVISIBLE rather than GONE.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		MoreAppActivity off = Robolectric.buildActivity(MoreAppActivity.class, apps).setup().get();
		assertEquals("无法连接网络", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, off.findViewById(R.id.textView_show).getVisibility());
	}
}
