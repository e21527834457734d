/*
 * Robolectric tests of the account flows reached from MainActivity's shell: login, registration,
 * the terms screen, logout and the settings screen. Users are made directly on the stub server
 * through Accounts. follow() turns the last started intent into a running activity, so each step
 * continues on the screen the app opened. Toasts are read through toastAfter(), which resets them
 * first.
 */
package com.example.yiqiwan_two.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.yiqiwan_two.AppTestBase;
import com.example.yiqiwan_two.HomePageActivity;
import com.example.yiqiwan_two.PersonActivity;
import com.example.yiqiwan_two.activity.LoginActivity;
import com.example.yiqiwan_two.activity.PersonSetActivity;
import com.example.yiqiwan_two.activity.RegisterActivity;
import com.example.yiqiwan_two.activity.RegisterInfoActivity;
import com.example.yiqiwan_two.activity.UserInfoActivity;
import com.example.yiqiwan_two.model.LoginModle;
import com.example.yiqiwan_two.util.Sp;
import com.quavitia.scliang.yiqiwan.MainActivity;
import com.quavitia.scliang.yiqiwan.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {
	/**
	 * Builds the shell and taps TextView_go before the tests reach the tab buttons.
	 */
	private static MainActivity enter() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.TextView_go).performClick();
		return main;
	}

	/** Follows the next activity the app started, as the device would. */
	private static <T extends Activity> T follow(Class<T> cls) {
		// Reads the application's shadow, which records starts from any activity or context of the
		// app.
		Intent intent = shadowOf(Accounts.app()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * The reset stops a toast from an earlier tap being returned. The wait covers toasts that
	 * appear only after the server replies.
	 */
	private static String toastAfter(Runnable tap) throws Exception {
		ShadowToast.reset();
		tap.run();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static LoginActivity openLogin(MainActivity main) {
		// Logged out, Button_right_2 starts LoginActivity.
		main.findViewById(R.id.Button_right_2).performClick();
		return follow(LoginActivity.class);
	}

	@Test
	public void loginStoresUserAndRestartsShell() throws Exception {
		Accounts.register("li@example.com", "secret");
		MainActivity main = enter();
		LoginActivity login = openLogin(main);
		type(login, R.id.EditText_email, "li@example.com");
		type(login, R.id.EditText_password, "secret");
		login.findViewById(R.id.Button_login).performClick();
		waitFor(login::isFinishing);
		assertFalse(LoginModle.getUserToken().isEmpty());
		assertEquals("li", Sp.getUserName());
		assertFalse(Sp.getUserId().isEmpty());
		// A newly registered user has no icon, so an empty icon URL is stored.
		assertEquals("", Sp.getUserIconUrl());
		// A fresh login finishes the shell and restarts MainActivity with userischange set.
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(Accounts.app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(restart.getBooleanExtra("userischange", false));
		// No request URI seen by the stub server may contain the password.
		for (String uri : server.uris())
			assertFalse(uri, uri.contains("secret"));

		// Clears only the token. The reopened login screen shows the remembered email, and logging
		// in as the same user again finishes login without finishing or restarting the shell.
		LoginModle.saveUserToken("");
		MainActivity same = enter();
		LoginActivity again = openLogin(same);
		assertEquals("li@example.com", ((TextView) again.findViewById(R.id.EditText_email)).getText().toString());
		again.findViewById(R.id.Button_login).performClick();
		waitFor(again::isFinishing);
		assertFalse(same.isFinishing());
		assertNull(shadowOf(Accounts.app()).getNextStartedActivity());
	}

	@Test
	public void loginRejectsEmptyFieldsAndWrongPassword() throws Exception {
		Accounts.register("wang@example.com", "secret");
		LoginActivity login = openLogin(enter());
		// The checks run in order: both fields empty, password empty, then a wrong password, which
		// keeps the screen open and stores no token.
		assertEquals("邮箱/手机号码和密码不能为空", toastAfter(() -> login.findViewById(R.id.Button_login).performClick()));
		type(login, R.id.EditText_email, "wang@example.com");
		assertEquals("邮箱/手机号码和密码不能为空", toastAfter(() -> login.findViewById(R.id.Button_login).performClick()));
		type(login, R.id.EditText_password, "wrong");
		assertEquals("登录失败", toastAfter(() -> login.findViewById(R.id.Button_login).performClick()));
		assertFalse(login.isFinishing());
		assertEquals("", LoginModle.getUserToken());
	}

	@Test
	public void registerLogsInAndClosesLogin() throws Exception {
		MainActivity main = enter();
		LoginActivity login = openLogin(main);
		// A successful registration logs the user in, closes both RegisterActivity and
		// LoginActivity, and restarts the shell like a login does.
		login.findViewById(R.id.Button_register).performClick();
		RegisterActivity reg = follow(RegisterActivity.class);
		type(reg, R.id.EditText_email_register, "zhao@example.com");
		type(reg, R.id.EditText_password_register, "pw1");
		type(reg, R.id.EditText_again_password_register, "pw1");
		reg.findViewById(R.id.TextView_queding).performClick();
		waitFor(reg::isFinishing);
		assertTrue(login.isFinishing());
		assertFalse(LoginModle.getUserToken().isEmpty());
		assertEquals("zhao", Sp.getUserName());
		assertTrue(main.isFinishing());
		assertTrue(shadowOf(Accounts.app()).getNextStartedActivity().getBooleanExtra("userischange", false));
	}

	@Test
	public void registerChecksAgreementFieldsAndTakenEmail() throws Exception {
		Accounts.register("taken@example.com", "pw");
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The first tap switches the agreement off, so confirming is refused; the second tap
		// switches it back on. The checks that follow come in order: empty fields, mismatched
		// passwords, then an email already registered.
		reg.findViewById(R.id.LinearLayout_register_agree).performClick();
		assertEquals("请点击我同意", toastAfter(() -> reg.findViewById(R.id.TextView_queding).performClick()));
		reg.findViewById(R.id.LinearLayout_register_agree).performClick();
		assertEquals("邮箱和密码不能为空", toastAfter(() -> reg.findViewById(R.id.TextView_queding).performClick()));
		type(reg, R.id.EditText_email_register, "taken@example.com");
		type(reg, R.id.EditText_password_register, "a");
		type(reg, R.id.EditText_again_password_register, "b");
		assertEquals("两次输入的密码不一样", toastAfter(() -> reg.findViewById(R.id.TextView_queding).performClick()));
		type(reg, R.id.EditText_again_password_register, "a");
		assertEquals("注册失败,该邮箱已被注册", toastAfter(() -> reg.findViewById(R.id.TextView_queding).performClick()));
		assertFalse(reg.isFinishing());
	}

	@Test
	public void termsLinkShowsRegisterInfo() throws Exception {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		reg.findViewById(R.id.TextView_read_content).performClick();
		RegisterInfoActivity info = follow(RegisterInfoActivity.class);
		TextView text = info.findViewById(R.id.TextViewRegisterInfo);
		// The terms text may be set after the screen opens, so the test waits for it before
		// checking its opening and closing sections.
		waitFor(() -> text.getText().length() > 0);
		assertTrue(text.getText().toString().contains("欢迎使用“一起玩”旅游攻略服务"));
		assertTrue(text.getText().toString().contains("六、本协议的修改将在应用内公布"));
	}

	@Test
	public void logoutClearsTokenAndGoesHome() throws Exception {
		Accounts.logIn("zhou@example.com");
		MainActivity main = enter();
		main.findViewById(R.id.Button_right_2).performClick();
		// Once logged in, Button_right_2 shows PersonActivity inside the shell's
		// LocalActivityManager instead of starting login.
		PersonActivity person = (PersonActivity) main.getLocalActivityManager().getCurrentActivity();
		person.findViewById(R.id.TextView_status).performClick();
		PersonSetActivity set = follow(PersonSetActivity.class);
		set.findViewById(R.id.Button_quit).performClick();
		assertEquals("", LoginModle.getUserToken());
		assertTrue(set.isFinishing());
		// After quitting, the shell is back on the home tab with its selected background.
		assertEquals(HomePageActivity.class, main.getLocalActivityManager().getCurrentActivity().getClass());
		assertEquals(R.drawable.home2, shadowOf(main.findViewById(R.id.Button_left_1).getBackground()).getCreatedFromResId());
		// With the token gone, each of the other tab buttons starts LoginActivity.
		for (int id : new int[] {R.id.Button_mid, R.id.Button_right_1, R.id.Button_right_2}) {
			main.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(Accounts.app()).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void settingsOpenedFromOwnProfileHasNoLogout() throws Exception {
		String[] me = Accounts.logIn("wu@example.com");
		// Opens the logged-in user's own profile by passing its own id as uid.
		Intent profile = new Intent(Accounts.app(), UserInfoActivity.class).putExtra("uid", me[1]).putExtra("uname", "wu");
		Robolectric.buildActivity(UserInfoActivity.class, profile).setup().get().findViewById(R.id.TextView_status).performClick();
		PersonSetActivity set = follow(PersonSetActivity.class);
		// Settings reached this way hide the quit button.
		assertEquals(View.GONE, set.findViewById(R.id.Button_quit).getVisibility());
	}
}
