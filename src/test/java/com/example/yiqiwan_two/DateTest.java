package com.example.yiqiwan_two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.example.yiqiwan_two.activity.SelectCalDayActivity;
import com.example.yiqiwan_two.calendar.SclDate;
import com.example.yiqiwan_two.calendar.SclDay;
import com.example.yiqiwan_two.calendar.SclDaysSurfaceView;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The date job. The month grid is a SurfaceView drawn by its own thread through
 * SurfaceHolder.lockCanvas; Robolectric's SurfaceView never creates a surface (no surfaceCreated,
 * lockCanvas gives null), so no day cell is ever drawn and a swipe's slide never ends. SurfaceHost
 * gives the view a surface as a phone does, and the phone's 24dp status bar is shown, since the
 * grid's touch origin (DAY_CONTENT_TOP_Y) counts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DateTest.SurfaceHost.class, qualifiers = "w480dp-h800dp-mdpi")
public class DateTest extends PublishBase {

	/** A surface made when the view is laid out, paced like a 60 Hz display, gone with its window. */
	@Implements(SurfaceView.class)
	public static class SurfaceHost extends ShadowSurfaceView {
		@RealObject
		SurfaceView view;
		final Surface surface = new Surface();

		@Override
		protected SurfaceHolder getHolder() {
			return surface;
		}

		@Override
		protected void onAttachedToWindow() {
			view.post(surface::create);
		}

		class Surface extends FakeSurfaceHolder {
			volatile Bitmap frame;

			void create() {
				frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				for (SurfaceHolder.Callback c : getCallbacks()) {
					c.surfaceCreated(this);
					c.surfaceChanged(this, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
				}
			}

			@Override
			public Canvas lockCanvas() {
				try {
					Thread.sleep(16);
				} catch (InterruptedException e) {
					return null;
				}
				if (!view.isAttachedToWindow() || ((Activity) view.getContext()).isFinishing()) {
					for (SurfaceHolder.Callback c : getCallbacks())
						c.surfaceDestroyed(this);
					return null;
				}
				return new Canvas(frame);
			}
		}
	}

	@Before
	public void showStatusBar() throws Exception {
		statusBar("STANDARD_STATUS_BAR");
	}

	/** Robolectric keeps this setting for the tests after, so it is put back. */
	@After
	public void hideStatusBar() throws Exception {
		statusBar("NO_STATUS_BAR");
	}

	static void statusBar(String behaviour) throws Exception {
		Class<?> ui = Class.forName("org.robolectric.shadows.SystemUi");
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callStaticMethod(ui, "systemUiForDefaultDisplay"),
				"setStatusBarBehavior", ClassParameter.from(Class.forName(ui.getName() + "$StatusBarBehavior"),
						ReflectionHelpers.getStaticField(ui, behaviour)));
	}

	static void touch(Activity a, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void swipeToNextMonthAndTapADay() throws Exception {
		register("date@example.com");
		SendActivity send = openSend();
		addFromAlbum(send, photo("d.jpg", 300, 300, Color.GRAY));
		send.findViewById(R.id.TextView_label_icon_2).performClick();
		send.findViewById(R.id.TextView_in_time).performClick();
		Intent open = shadowOf(send).getNextStartedActivityForResult().intent;
		ActivityController<SelectCalDayActivity> c = Robolectric.buildActivity(SelectCalDayActivity.class, open).setup();
		SelectCalDayActivity cal = c.get();
		SclDaysSurfaceView days = (SclDaysSurfaceView) cal.findViewById(R.id.SelectDaysView);
		SurfaceView grid = (SurfaceView) ((ViewGroup) days.getChildAt(1)).getChildAt(0);
		waitFor(() -> ((SurfaceHost) Shadow.extract(grid)).surface.frame != null);

		int[] at = new int[2];
		grid.getLocationInWindow(at);
		int cell = (grid.getWidth() - 1) / 7;
		touch(cal, MotionEvent.ACTION_DOWN, at[0] + 6 * cell, at[1] + 3 * cell);
		touch(cal, MotionEvent.ACTION_UP, at[0] + cell, at[1] + 3 * cell);
		waitFor(() -> !days.isRunning());
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		String title = next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月";
		assertEquals(title, text(cal, R.id.TextView_title));
		Bitmap frame = ((SurfaceHost) Shadow.extract(grid)).surface.frame;
		assertEquals(SclDaysSurfaceView.DAY_ITEM_COLOR_BACKGROUND, frame.getPixel(5, cell + 8));

		// The last cell always holds a day of the month after: it is blank and takes no tap.
		touch(cal, MotionEvent.ACTION_DOWN, at[0] + 6.5f * cell, at[1] + 5.5f * cell);
		touch(cal, MotionEvent.ACTION_UP, at[0] + 6.5f * cell, at[1] + 5.5f * cell);
		assertFalse(cal.isFinishing());

		int[] pos = SclDate.getDayPositionInShowMonth(15);
		float x = at[0] + pos[1] * cell + cell / 2f, y = at[1] + pos[0] * cell + cell / 2f;
		touch(cal, MotionEvent.ACTION_DOWN, x, y);
		touch(cal, MotionEvent.ACTION_UP, x, y);
		SclDay day = shadowOf(cal).getResultIntent().getParcelableExtra("date_selected_result");
		assertEquals(next.get(Calendar.MONTH), day.getMonth());
		assertEquals(15, day.getDay());

		shadowOf(send).receiveResult(open, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
		String picked = Tools.dateLongToString(day.getMilliseconds());
		assertEquals(picked, text(send, R.id.TextView_time_name));
		// The photo keeps its day when another photo is added after it.
		addFromAlbum(send, photo("e.jpg", 300, 300, Color.GRAY));
		tile(send, 0, R.id.ImageView_send_image).performClick();
		assertEquals(picked, text(send, R.id.TextView_time_name));
		c.pause().stop().destroy();
	}
}
