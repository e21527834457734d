/*
 * Base for the app's Robolectric tests. Each test class gets one stub server on port 80, started
 * before the class, stopped after it and shared through the static server field. Before each test,
 * the SDK sandbox activity check is turned off and the SD card is mounted. Two helpers follow:
 * waitFor pumps the main looper while background threads do real network work, and screenshot
 * renders a window off-screen.
 */
package com.example.yiqiwan_two;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub server on this machine (port 80, the port the
 * manifest's URL_SITE_ROOT and the update URL imply).
 */
public abstract class AppTestBase {
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start(80);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * The shell hosts its tabs with LocalActivityManager, whose launch path on SDK 35 asks the SDK
	 * sandbox about each intent, which Robolectric's device can't answer; that flag is off here.
	 */
	@Before
	public void turnOffSdkSandboxActivityCheck() {
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// The flags object is a static field read by framework code, so the fake is put in place
		// by reflection.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
	}

	/** The device has its SD card in, where the app keeps its folders. */
	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Lets the main looper run, its clock keeping pace with real time, until the condition holds
	 * while the app's threads talk to the server.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The budget is 15 s. Each pass advances the looper clock 20 ms and then sleeps 20 ms of
		// real time, so posted delayed work falls due about when real time says it should.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Boolean.TRUE.equals treats a null result as not yet met instead of throwing.
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(20);
		}
		// Reached only after the deadline passes; fail throws AssertionError.
		fail("condition not met in time");
	}

	/** Draws the activity's window into a PNG file. */
	public static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at a fixed 480 by 800 px before drawing, so it
		// has a size. The bitmap matches that size, so nothing is clipped.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Makes the target folder. The result is ignored, so a folder that already exists is fine.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
