/*
 * Tests how the publish screen names its location and how MapModifyLocationActivity moves it. GPS
 * fixes are injected through Robolectric's LocationManager shadow. HostGeocoder replaces the
 * geocoder for every instance and returns one address whose feature name depends on the latitude.
 * The map tests send raw touch events to the MapView: a press held down must recentre the map, add
 * a flag overlay and name the new point, while a short tap or a drag must leave the starting point
 * as it is. Other tests cover turning GPS on from the prompt shown when no provider is available,
 * and a foreign fix whose web lookup fails but must still show as located, with no thread
 * crashing.
 */
package com.example.yiqiwan_two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;

import com.example.yiqiwan_two.location.MapFlagOverlay;
import com.example.yiqiwan_two.location.MapModifyLocationActivity;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapView;
import com.quavitia.scliang.yiqiwan.R;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** Location: the GPS fix named by the geocoder, then moved on the map by a long press. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = LocationTest.HostGeocoder.class, qualifiers = "w480dp-h800dp-mdpi")
public class LocationTest extends PublishBase {

	/**
	 * The host's geocoder (Robolectric's ShadowGeocoder answers per instance, and the app makes a
	 * new one for each lookup): West Lake, its north shore 北山街.
	 */
	@Implements(Geocoder.class)
	public static class HostGeocoder {
		/**
		 * Every lookup gets the same single-address list whatever max is; the feature name
		 * switches at latitude 30.2595, so the fix at 30.259 is named 西湖, while the point pressed
		 * above the map's centre gets 北山街.
		 */
		@Implementation
		protected List<Address> getFromLocation(double la, double lo, int max) {
			Address a = new Address(Locale.CHINA);
			a.setCountryName("中国");
			a.setAdminArea("浙江省");
			a.setLocality("杭州市");
			a.setSubLocality("西湖区");
			a.setFeatureName(la > 30.2595 ? "北山街" : "西湖");
			return Collections.singletonList(a);
		}
	}

	/**
	 * Builds a one-pointer event with meta state 0; all events of one gesture must share the same
	 * downAt to be read as one gesture, while the event time is the current uptime.
	 */
	static void press(View v, int action, long downAt, int x, int y) {
		v.dispatchTouchEvent(MotionEvent.obtain(downAt, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/**
	 * Both timestamps are set to the current time, so the fix carries present-day times when
	 * simulateLocation hands it to the LocationManager's listeners.
	 */
	static void fix(double la, double lo) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(la);
		fix.setLongitude(lo);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
	}

	@Test
	public void fixIsNamedAndALongPressOnTheMapMovesThePhotosPlace() throws Exception {
		register("where@example.com");
		SendActivity send = openSend();
		createGuide(send, "湖边");
		assertEquals("正在努力确定你的位置...", text(send, R.id.TextView_location_name));
		fix(30.259, 120.13);
		// The name arrives after the geocoder lookup, so the label is polled; the expected text is
		// the sub-locality and the feature name joined by a space.
		waitFor(() -> "西湖区 西湖".equals(text(send, R.id.TextView_location_name)));

		addFromAlbum(send, photo("shore.jpg", 300, 300, Color.GRAY));
		send.findViewById(R.id.TextView_label_icon_3).performClick();
		send.findViewById(R.id.TextView_location_name).performClick();
		Intent open = shadowOf(send).getNextStartedActivityForResult().intent;
		// The map screen receives the list of photos whose place it moves, and one photo has been
		// added.
		assertEquals(1, open.getParcelableArrayListExtra("list").size());
		MapModifyLocationActivity map = Robolectric.buildActivity(MapModifyLocationActivity.class, open).setup().get();
		// With a fix, the map opens on its coordinates, shown as latitude then longitude before
		// any name is looked up.
		assertEquals("30.259 120.13", text(map, R.id.TextView_location_text));

		MapView mv = (MapView) map.findViewById(R.id.MapViewMap);
		// The pressed pixel is turned into a point before the gesture, while the map still sits on
		// the fix, so that it can be compared with the centre afterwards.
		GeoPoint pressed = mv.getProjection().fromPixels(240, 100);
		long down = SystemClock.uptimeMillis();
		press(mv, MotionEvent.ACTION_DOWN, down, 240, 100);
		// DOWN is held without an UP until the address appears, which is what makes this a long
		// press; the UP that follows must leave the text unchanged.
		waitFor(() -> text(map, R.id.TextView_location_text).startsWith("中国"));
		press(mv, MotionEvent.ACTION_UP, down, 240, 100);
		assertEquals("中国 浙江省 杭州市 西湖区 北山街", text(map, R.id.TextView_location_text));
		GeoPoint centre = mv.getProjection().fromPixels(mv.getWidth() / 2, mv.getHeight() / 2);
		// The map must now be centred on the pressed point, within 20 millionths of a degree on
		// each axis.
		assertEquals(pressed.getLatitudeE6(), centre.getLatitudeE6(), 20);
		assertEquals(pressed.getLongitudeE6(), centre.getLongitudeE6(), 20);
		// Exactly one overlay, and it is the flag.
		assertEquals(1, mv.getOverlays().size());
		assertEquals(MapFlagOverlay.class, mv.getOverlays().get(0).getClass());

		map.findViewById(R.id.TextView_finish).performClick();
		// The map's result is passed back by hand, and the publish screen shows the short form of
		// the new name.
		shadowOf(send).receiveResult(open, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("西湖区 北山街", text(send, R.id.TextView_location_name));
		send.findViewById(R.id.TextView_fabu).performClick();
		awaitSent(runSendService());
		// The single entry under key 1 of the guide's data carries the location text and the
		// coordinates chosen on the map.
		JSONObject entry = api("getguide?id=1").getJSONObject("data").getJSONObject("data").getJSONArray("1").getJSONObject(0);
		assertEquals("中国 浙江省 杭州市 西湖区 北山街", entry.getString("location"));
		// lat is stored in degrees, so the E6 value is divided by 1E6 before comparing, within
		// 1e-6.
		assertEquals(pressed.getLatitudeE6() / 1E6, entry.getDouble("lat"), 1e-6);
	}

	@Test
	public void turningGpsOnFromThePromptStartsLocating() throws Exception {
		register("gps@example.com");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// With GPS off and no active network, opening the publish screen must raise the prompt to
		// turn location on.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		SendActivity send = openSend();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's click handling is posted to the main looper, and idling runs it so that the
		// settings intent is started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(send).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// the settings screen answers as the platform's does: cancelled, with no data
		shadowOf(send).receiveResult(settings, Activity.RESULT_CANCELED, null);
		// Even with a cancelled result and no data, the screen goes back to locating and shows the
		// waiting text again.
		assertEquals("正在努力确定你的位置...", text(send, R.id.TextView_location_name));
	}

	@Test
	public void withoutAFixTheMapStartsAtTiananmenAndOnlyALongPressCounts() throws Exception {
		register("nofix@example.com");
		SendActivity send = openSend();
		send.findViewById(R.id.TextView_location_name).performClick();
		Intent open = shadowOf(send).getNextStartedActivityForResult().intent;
		MapModifyLocationActivity map = Robolectric.buildActivity(MapModifyLocationActivity.class, open).setup().get();
		// With no fix, the map starts at the default point named in the test's title.
		assertEquals("39.908672 116.397544", text(map, R.id.TextView_location_text));
		MapView mv = (MapView) map.findViewById(R.id.MapViewMap);
		long down = SystemClock.uptimeMillis();
		press(mv, MotionEvent.ACTION_DOWN, down, 100, 300);
		// DOWN and UP at once make a tap, which is too short to count.
		press(mv, MotionEvent.ACTION_UP, down, 100, 300);
		down = SystemClock.uptimeMillis();
		press(mv, MotionEvent.ACTION_DOWN, down, 100, 300);
		// A drag: the pointer moves 20 pixels after DOWN and then stays down for 1.5 s, and this
		// still must not place the point.
		press(mv, MotionEvent.ACTION_MOVE, down, 120, 300);
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals("39.908672 116.397544", text(map, R.id.TextView_location_text));
		map.findViewById(R.id.TextView_finish).performClick();
		// Finishing without a long press returns no location extra.
		assertNull(shadowOf(map).getResultIntent().getParcelableExtra("location"));
	}

	/** Abroad the geocoder is skipped and the web lookup's host answers a not-found page, not JSON. */
	@Test
	public void aFixTheWebLookupCannotNameStaysPlacedWithoutACrash() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		// Uncaught exceptions on any thread, including the lookup's worker, are collected as well
		// as printed, so a crash fails the final assertion.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { crashes.add(e); e.printStackTrace(); });
		register("abroad@example.com");
		SendActivity send = openSend();
		// AsyncTask's shared pool is watched to tell when the lookup has run: the completed count
		// must pass its starting value, and no AsyncTask thread may still be running.
		ThreadPoolExecutor lookups = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long done = lookups.getCompletedTaskCount();
		fix(48.858, 2.294);
		waitFor(() -> lookups.getCompletedTaskCount() > done && Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().startsWith("AsyncTask") && t.getState() == Thread.State.RUNNABLE));
		// When no name can be found, the label shows a generic located text instead.
		assertEquals("已定位", text(send, R.id.TextView_location_name));
		assertEquals(List.of(), crashes);
	}
}
