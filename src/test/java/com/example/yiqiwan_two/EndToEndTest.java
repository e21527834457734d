/*
 * Drives the whole first-use flow in one test: the start screen leads to login, login leads to
 * registration, and a successful sign-up finishes all three screens and restarts the shell with a
 * user-changed flag. The restarted shell opens the publish screen, where a guide is created and
 * one photo is added, labelled and captioned. Publishing then starts SendService, and once the
 * service has finished, a refresh of the home page must list the new guide. Each step reads the
 * intent the previous screen last started, so every click must have launched exactly the expected
 * activity.
 */
package com.example.yiqiwan_two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.example.yiqiwan_two.activity.LoginActivity;
import com.example.yiqiwan_two.activity.RegisterActivity;
import com.example.yiqiwan_two.bean.GongLuoBean;
import com.quavitia.scliang.yiqiwan.MainActivity;
import com.quavitia.scliang.yiqiwan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** From the app's start a new user registers, creates a guide, posts to it and sees it at home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EndToEndTest extends PublishBase {

	/**
	 * Takes the most recent intent that the given activity started and fails unless it targets the
	 * expected class; the returned intent is then used to build that activity, which is how each
	 * screen hands off to the next.
	 */
	static Intent next(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/**
	 * Reads the home list through the static HomePageActivity.ME, so it works only after that page
	 * exists; the ListView is the first child of the ListView_main container, and the scan returns
	 * true at the first GongLuoBean with a matching name, skipping items of other types.
	 */
	static boolean homeLists(String name) {
		ViewGroup list = (ViewGroup) HomePageActivity.ME.findViewById(R.id.ListView_main);
		ListAdapter items = ((ListView) list.getChildAt(0)).getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			Object item = items.getItem(i);
			if (item instanceof GongLuoBean && name.equals(((GongLuoBean) item).getGongluo_name()))
				return true;
		}
		return false;
	}

	@Test
	public void newUserRegistersCreatesAGuidePostsAndSeesItAtHome() throws Exception {
		MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
		start.findViewById(R.id.TextView_go).performClick();
		start.findViewById(R.id.Button_mid).performClick();
		Activity login = Robolectric.buildActivity(LoginActivity.class, next(start, LoginActivity.class)).setup().get();
		login.findViewById(R.id.Button_register).performClick();
		Activity reg = Robolectric.buildActivity(RegisterActivity.class, next(login, RegisterActivity.class)).setup().get();
		signUp(reg, "new@example.com");
		assertTrue(reg.isFinishing());
		assertTrue(login.isFinishing());
		assertTrue(start.isFinishing());

		// The restart intent is reused as it is, so the rebuilt shell receives the same extras,
		// including userischange.
		Intent restart = next(reg, MainActivity.class);
		assertTrue(restart.getBooleanExtra("userischange", false));
		main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		SendActivity send = openSend(main);
		createGuide(send, "周末去西湖");
		addFromAlbum(send, photo("west.jpg", 400, 300, Color.CYAN));
		send.findViewById(R.id.TextView_label_icon_3).performClick();
		type(send, R.id.EditText_send_content, "雷峰塔");
		send.findViewById(R.id.TextView_fabu).performClick();
		// awaitSent returns only after the service has gone through every item, so the guide is on
		// the stub server before the refresh.
		awaitSent(runSendService());

		HomePageActivity.ME.findViewById(R.id.Progress_refresh).performClick();
		// The refresh loads asynchronously, so the list is polled until the guide appears rather
		// than checked once.
		waitFor(() -> homeLists("周末去西湖"));
	}
}
