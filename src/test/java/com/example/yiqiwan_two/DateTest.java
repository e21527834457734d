/*
 * Tests the calendar pickers, which draw on SurfaceViews from their own threads. SurfaceHost
 * replaces Robolectric's SurfaceView shadow. Once the view is attached, a posted create() makes a
 * bitmap of the view's size and calls each holder callback's surfaceCreated and surfaceChanged.
 * lockCanvas then hands drawing threads a canvas over that bitmap, and detaching calls
 * surfaceDestroyed. Tests read pixels from the bitmap and poll isRunning to know when a slide has
 * ended, and each test turns the status bar on first and off after.
 */
package com.example.yiqiwan_two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.example.yiqiwan_two.activity.SelectCalDayActivity;
import com.example.yiqiwan_two.calendar.SclDate;
import com.example.yiqiwan_two.calendar.SclDay;
import com.example.yiqiwan_two.calendar.SclDayItemClickEvent;
import com.example.yiqiwan_two.calendar.SclDaysSurfaceView;
import com.example.yiqiwan_two.calendar.SclSelectDaysView;
import com.example.yiqiwan_two.calendar.SelectDayView;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;

import java.util.Calendar;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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
 * The date pickers. The month grid is a SurfaceView drawn by its own thread through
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
		/**
		 * The real SurfaceView behind this shadow, injected by Robolectric. Its size and window
		 * state drive the fake surface.
		 */
		@RealObject
		SurfaceView view;
		/**
		 * One surface per view. getHolder returns it, so the view's own callbacks register on it.
		 */
		final Surface surface = new Surface();

		@Override
		protected SurfaceHolder getHolder() {
			return surface;
		}

		@Override
		protected void onAttachedToWindow() {
			// Posted instead of run at once because the view has no width or height until it is
			// laid out, and Bitmap.createBitmap rejects a zero size.
			view.post(surface::create);
			// Registered so that leaving the window tears the surface down.
			view.addOnAttachStateChangeListener(surface);
		}

		class Surface extends FakeSurfaceHolder implements View.OnAttachStateChangeListener {
			/**
			 * Volatile because the UI thread writes it while drawing threads and the test read it.
			 * It stays null until create runs, which surface() waits for.
			 */
			volatile Bitmap frame;
			/**
			 * A concurrent set of every thread that has locked a canvas, so a test can count the
			 * live drawing loops.
			 */
			final Set<Thread> drawers = ConcurrentHashMap.newKeySet();

			void create() {
				// A new bitmap on every create, so a recreated surface starts blank.
				frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				for (SurfaceHolder.Callback c : getCallbacks()) {
					// Created first, then changed, so callbacks see the surface exist before they
					// get its size.
					c.surfaceCreated(this);
					c.surfaceChanged(this, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
				}
			}

			/** As on a phone, on the UI thread. */
			void destroy() {
				for (SurfaceHolder.Callback c : getCallbacks())
					c.surfaceDestroyed(this);
			}

			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				destroy();
			}

			@Override
			public Canvas lockCanvas() {
				// Recorded before the wait, so a thread that ends up getting null is still
				// counted.
				drawers.add(Thread.currentThread());
				try {
					// The 16 ms pause paces every drawing loop at about 60 frames a second, so the
					// loops don't spin and starve the test.
					Thread.sleep(16);
				} catch (InterruptedException e) {
					// An interrupted drawer gets null and draws nothing this frame.
					return null;
				}
				// Null once the view leaves its window or its activity is finishing, so a loop
				// that outlives its screen draws nothing more.
				if (!view.isAttachedToWindow() || ((Activity) view.getContext()).isFinishing())
					return null;
				// Each lock gives a new canvas over the same bitmap, so whatever a thread drew
				// stays in frame for the test to read.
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
		// SystemUi is looked up by name and called by reflection. behaviour names a static
		// constant of its nested StatusBarBehavior type, which is passed to setStatusBarBehavior
		// on the default display's system UI.
		Class<?> ui = Class.forName("org.robolectric.shadows.SystemUi");
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callStaticMethod(ui, "systemUiForDefaultDisplay"),
				"setStatusBarBehavior", ClassParameter.from(Class.forName(ui.getName() + "$StatusBarBehavior"),
						ReflectionHelpers.getStaticField(ui, behaviour)));
	}

	static void touch(Activity a, int action, float x, float y) {
		// Down time and event time are the same instant, and meta state is 0. The event goes
		// through the activity, so it reaches the grid by normal window dispatch, in window
		// coordinates.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/**
	 * The same kind of event, for feeding a view's onTouch directly in view coordinates, skipping
	 * dispatch.
	 */
	static MotionEvent at(int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, x, y, 0);
	}

	static SurfaceHost.Surface surface(ViewGroup calendar) throws Exception {
		// The grid is found by position: the first child of the calendar's second child.
		SurfaceView grid = (SurfaceView) ((ViewGroup) calendar.getChildAt(1)).getChildAt(0);
		SurfaceHost host = Shadow.extract(grid);
		// Waits for the posted create(), so the caller gets a surface with a bitmap to read.
		waitFor(() -> host.surface.frame != null);
		return host.surface;
	}

	@Test
	public void swipeToNextMonthAndTapADay() throws Exception {
		register("date@example.com");
		SendActivity send = openSend();
		addFromAlbum(send, photo("d.jpg", 300, 300, Color.GRAY));
		send.findViewById(R.id.TextView_label_icon_2).performClick();
		send.findViewById(R.id.TextView_in_time).performClick();
		// The time field of the label-2 photo starts the day picker for a result. The started
		// intent is replayed into a real SelectCalDayActivity.
		Intent open = shadowOf(send).getNextStartedActivityForResult().intent;
		ActivityController<SelectCalDayActivity> c = Robolectric.buildActivity(SelectCalDayActivity.class, open).setup();
		SelectCalDayActivity cal = c.get();
		SclDaysSurfaceView days = (SclDaysSurfaceView) cal.findViewById(R.id.SelectDaysView);
		SurfaceView grid = (SurfaceView) ((ViewGroup) days.getChildAt(1)).getChildAt(0);
		waitFor(() -> ((SurfaceHost) Shadow.extract(grid)).surface.frame != null);

		int[] at = new int[2];
		grid.getLocationInWindow(at);
		// The cell side is (width - 1) / 7; for example, a 477 px grid gives 476 / 7 = 68.
		int cell = (grid.getWidth() - 1) / 7;
		// A right-to-left drag across five cells in row 3, which slides the grid to the next
		// month.
		touch(cal, MotionEvent.ACTION_DOWN, at[0] + 6 * cell, at[1] + 3 * cell);
		touch(cal, MotionEvent.ACTION_UP, at[0] + cell, at[1] + 3 * cell);
		// isRunning turns false when the slide ends, which needs the drawing thread to keep
		// getting canvases.
		waitFor(() -> !days.isRunning());
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		// The title shows the year, then the month as 1 to 12, hence the + 1 on Calendar's
		// zero-based month.
		String title = next.get(Calendar.YEAR) + "年" + (next.get(Calendar.MONTH) + 1) + "月";
		assertEquals(title, text(cal, R.id.TextView_title));
		Bitmap frame = ((SurfaceHost) Shadow.extract(grid)).surface.frame;
		// At x 5 in row 1, past the grid lines, the pixel is a plain day cell's background colour.
		assertEquals(SclDaysSurfaceView.DAY_ITEM_COLOR_BACKGROUND, frame.getPixel(5, cell + 8));
		// The surface goes and comes back, as on pause and resume: then one thread draws.
		SurfaceHost.Surface surface = ((SurfaceHost) Shadow.extract(grid)).surface;
		// destroy and then create stand for pause and resume. drawers is cleared in between, so
		// only threads that lock after the new surface are counted.
		surface.destroy();
		surface.drawers.clear();
		surface.create();
		// 300 ms covers many 16 ms frames, so every live loop locks at least once. A count of
		// exactly one means the old loop stopped and only one new loop started.
		Thread.sleep(300);
		assertEquals(1, surface.drawers.size());

		// The last cell always holds a day of the month after: it is blank and takes no tap.
		touch(cal, MotionEvent.ACTION_DOWN, at[0] + 6.5f * cell, at[1] + 5.5f * cell);
		touch(cal, MotionEvent.ACTION_UP, at[0] + 6.5f * cell, at[1] + 5.5f * cell);
		// Nor does a tap on the grid's closing lines, released just past them.
		float right = SclDaysSurfaceView.DAY_CONTENT_LEFT_X + 7 * cell;
		float bottom = SclDaysSurfaceView.DAY_CONTENT_TOP_Y + 6 * cell;
		touch(cal, MotionEvent.ACTION_DOWN, right, bottom);
		touch(cal, MotionEvent.ACTION_UP, right + 4, bottom + 4);
		// None of these taps picked a day: the picker is still open.
		assertFalse(cal.isFinishing());

		// Row and column of the 15th in the shown month; the tap goes to the centre of that cell.
		int[] pos = SclDate.getDayPositionInShowMonth(15);
		float x = at[0] + pos[1] * cell + cell / 2f, y = at[1] + pos[0] * cell + cell / 2f;
		touch(cal, MotionEvent.ACTION_DOWN, x, y);
		touch(cal, MotionEvent.ACTION_UP, x, y);
		// The pick comes back as a parcelable SclDay under date_selected_result.
		SclDay day = shadowOf(cal).getResultIntent().getParcelableExtra("date_selected_result");
		assertEquals(next.get(Calendar.MONTH), day.getMonth());
		assertEquals(15, day.getDay());

		// Delivers the picker's result to the compose screen through onActivityResult, with the
		// original intent.
		shadowOf(send).receiveResult(open, shadowOf(cal).getResultCode(), shadowOf(cal).getResultIntent());
		String picked = Tools.dateLongToString(day.getMilliseconds());
		assertEquals(picked, text(send, R.id.TextView_time_name));
		// The photo keeps its day when another photo is added after it.
		addFromAlbum(send, photo("e.jpg", 300, 300, Color.GRAY));
		tile(send, 0, R.id.ImageView_send_image).performClick();
		assertEquals(picked, text(send, R.id.TextView_time_name));
		// Taking the picker through pause, stop and destroy detaches its grid, so lockCanvas
		// returns null to its drawing thread.
		c.pause().stop().destroy();
	}

	/** The check-in label sits in the upper part of its cell at any density; a saved day keeps its date. */
	@Test
	@Config(qualifiers = "w480dp-h800dp-xxhdpi")
	public void checkInDay() throws Exception {
		// Opened with no intent extras.
		ActivityController<SelectCalDayActivity> c = Robolectric.buildActivity(SelectCalDayActivity.class).setup();
		SclDaysSurfaceView days = (SclDaysSurfaceView) c.get().findViewById(R.id.SelectDaysView);
		SurfaceHost.Surface surface = surface(days);
		// Avoids today: 16 if today is the 15th, otherwise 15.
		int[] pos = SclDate.getDayPositionInShowMonth(SclDate.getTodayYearMonthDay()[2] == 15 ? 16 : 15);
		days.setTextOnDay(SclDate.getShowDays()[pos[0]][pos[1]]);
		Bitmap frame = surface.frame;
		// The cell side is taken from the bitmap's width, so the same pixel checks work at xxhdpi,
		// where sizes are three times mdpi's.
		int cell = (frame.getWidth() - 1) / 7, x0 = pos[1] * cell, y0 = pos[0] * cell;
		waitFor(() -> { // the white label shows in the upper part of the cell, none below (on a whole frame)
			int upper = 0, lower = 0;
			// Scans inside the cell with a 3 px margin (2 px at the bottom) to keep grid lines
			// out. "Upper" means the top three fifths of the cell.
			for (int y = y0 + 3; y < y0 + cell - 2; y++)
				for (int x = x0 + 3; x < x0 + cell - 3; x++)
					if (frame.getPixel(x, y) == Color.WHITE) {
						if (y < y0 + cell * 3 / 5) upper++;
						else lower++;
					}
			// Recounted on every pass, since a frame read mid-draw may be incomplete.
			return upper > 0 && lower == 0;
		});
		c.pause().stop().destroy();

		Calendar end = Calendar.getInstance();
		// The last day of a month and the first day of the next, 24 hours apart, so the check
		// spans a month end.
		end.set(2026, Calendar.MARCH, 31);
		SclDay march31 = new SclDay(), april1 = new SclDay();
		march31.setMilliseconds(end.getTimeInMillis());
		april1.setMilliseconds(end.getTimeInMillis() + 24 * 3600 * 1000);
		assertTrue(days.isSelectDay(april1, march31));
		Parcel p = Parcel.obtain();
		// Round trip through JSON, then a Parcel, then CREATOR, which must give back an equal day.
		// setDataPosition(0) rewinds the parcel before the read.
		new SclDay(march31.getJsonObject()).writeToParcel(p, 0);
		p.setDataPosition(0);
		assertEquals(march31, SclDay.CREATOR.createFromParcel(p));
	}

	/** The range picker, as a screen would host it: a drag above the grid, a past day, a grey day. */
	@Test
	public void rangePicker() throws Exception {
		ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
		// Built by hand in a plain Activity with 50 px cells, so touch points are simple multiples
		// of 50.
		SclSelectDaysView v = new SclSelectDaysView(c.get());
		v.setItemSize(50, 50);
		c.get().setContentView(v);
		v.showToday(false);
		surface(v);
		// The centre of the first cell. onTouch is fed directly, so these are view coordinates
		// built from the picker's content-origin constants.
		int left = SclSelectDaysView.DAY_CONTENT_LEFT_X + 25, top = SclSelectDaysView.DAY_CONTENT_TOP_Y + 25;
		// A drag from row 2, column 3 up above the grid, which must not disturb the picker.
		v.onTouch(at(MotionEvent.ACTION_DOWN, left + 150, top + 100));
		v.onTouch(at(MotionEvent.ACTION_MOVE, left + 150, top - 90));
		v.onTouch(at(MotionEvent.ACTION_UP, left + 150, top - 90));

		// Last month: a drag from one past day onto the next keeps both when the month changes.
		v.moveToRight();
		waitFor(() -> !v.isRunning());
		int month = v.getShowDate()[1];
		// A drag from column 3 to column 4 in row 2 selects two days; the assertion below reads
		// the second.
		v.onTouch(at(MotionEvent.ACTION_DOWN, left + 150, top + 100));
		v.onTouch(at(MotionEvent.ACTION_MOVE, left + 200, top + 100));
		v.onTouch(at(MotionEvent.ACTION_UP, left + 200, top + 100));
		// A tap on the grid's closing lines then takes nothing.
		v.onTouch(at(MotionEvent.ACTION_DOWN, left + 325, top + 275));
		v.onTouch(at(MotionEvent.ACTION_UP, left + 325, top + 275));
		v.moveToLeft();
		waitFor(() -> !v.isRunning());
		// After moving forward again, the second selected day still carries the past month.
		assertEquals(month, v.getSelectedDays().get(1).getMonth());

		// In December, the grey last cell (a January day) shows the next month.
		while (v.getShowDate()[1] != Calendar.DECEMBER) {
			v.moveToLeft();
			waitFor(() -> !v.isRunning());
		}
		int year = v.getShowDate()[0];
		// Column 6, row 5, the last cell, which in December holds a January day.
		v.onTouch(at(MotionEvent.ACTION_DOWN, left + 300, top + 250));
		v.onTouch(at(MotionEvent.ACTION_UP, left + 300, top + 250));
		assertEquals(year + 1, v.getShowDate()[0]);
		assertEquals(Calendar.JANUARY, v.getShowDate()[1]);
		c.pause().stop().destroy();
	}

	/** The one-day picker reports the pressed day, and a drag to the next day selects it. */
	@Test
	public void dayPicker() throws Exception {
		ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
		SelectDayView v = new SelectDayView(c.get());
		v.setItemSize(50, 50);
		c.get().setContentView(v);
		v.showToday(false);
		SurfaceHost.Surface surface = surface(v);
		// A one-slot array, so the anonymous listener can store the clicked day.
		SclDay[] clicked = new SclDay[1];
		v.setDayItemClickEvent(new SclDayItemClickEvent() {
			@Override
			public void onClick(SclDay day) {
				clicked[0] = day;
			}

			@Override
			public void onLongClick(SclDay day) {
			}
		});
		v.moveToLeft(); // next month: the 15th and 16th are both ahead, whatever today is
		waitFor(() -> !v.isRunning());
		int[] pos = SclDate.getDayPositionInShowMonth(15);
		// Cell index of the 16th, split back with % 7 and / 7 so a row wrap is handled. For
		// example, the 15th at row 2, column 6 gives 21, which is row 3, column 0.
		int next = pos[0] * 7 + pos[1] + 1;
		int left = SelectDayView.DAY_CONTENT_LEFT_X + 25, top = SelectDayView.DAY_CONTENT_TOP_Y + 25;
		v.onTouch(at(MotionEvent.ACTION_DOWN, left + pos[1] * 50, top + pos[0] * 50));
		// The click is already reported on ACTION_DOWN, before any up.
		assertEquals(15, clicked[0].getDay());
		v.onTouch(at(MotionEvent.ACTION_MOVE, left + next % 7 * 50, top + next / 7 * 50));
		v.onTouch(at(MotionEvent.ACTION_UP, left + next % 7 * 50, top + next / 7 * 50));
		// 5 px into the 16th's cell, inside its lines, the colour must turn to the selected colour
		// once the drawing thread repaints.
		waitFor(() -> surface.frame.getPixel(next % 7 * 50 + 5, next / 7 * 50 + 5) == SelectDayView.DAY_ITEM_COLOR_SELECTED);
		c.pause().stop().destroy();
	}
}
