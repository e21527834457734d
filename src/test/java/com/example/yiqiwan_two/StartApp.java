/*
 * Runs the app once as a manual start rather than as a check: it creates MainActivity and lets it
 * run for a configurable time. It then saves a screenshot of the splash, taps through to the home
 * tab, waits two seconds and saves a second screenshot.
 */
package com.example.yiqiwan_two;

import android.app.Activity;

import com.quavitia.scliang.yiqiwan.MainActivity;
import com.quavitia.scliang.yiqiwan.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the manifest's LAUNCHER activity with Robolectric as the
 * device, against the stub server, saves the splash to target/splash.png, taps 进入 and saves the
 * home tab to target/start.png. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// run.seconds is read as a system property, so -Drun.seconds=10 waits 10 s; when it is
		// unset, the wait is 4 s.
		long end = System.currentTimeMillis() + Long.getLong("run.seconds", 4) * 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		screenshot(main, new File("target/splash.png"));
		main.findViewById(R.id.TextView_go).performClick();
		long end2 = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > end2);
		screenshot(main, new File("target/start.png"));
	}
}
