/*
 * Shared steps for the publishing tests, each performed through the real screens as a user would.
 * Robolectric is adjusted to behave like the device this app targets: service intents started by
 * action are allowed, and a provider registered under the media authority plays the host's media
 * store, so camera files can be scanned and read back by content Uri. A @Before step recreates the
 * app's storage folders and empties that store. The static helpers chain screens by taking each
 * started intent from the shadow and building the next activity from it. The static main field
 * keeps the last shell, so a later step can open another publish screen from it.
 */
package com.example.yiqiwan_two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yiqiwan_two.activity.CreateGongLuoActivity;
import com.example.yiqiwan_two.activity.RegisterActivity;
import com.example.yiqiwan_two.model.LoginModle;
import com.example.yiqiwan_two.service.SendService;
import com.quavitia.scliang.yiqiwan.MainActivity;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

/** Steps of publishing, done as a user does them, on a phone as the host gives it. */
@Config(shadows = PublishBase.PlatformServiceRule.class)
public abstract class PublishBase extends AppTestBase {
	/**
	 * Set by openSend(); GuideTest reuses it to open a second publish screen from the same shell,
	 * and EndToEndTest assigns it directly.
	 */
	static MainActivity main;

	/**
	 * Robolectric refuses every implicit service Intent; the platform refuses them only for apps
	 * targeting API 21 and up, and this app targets 17 (its SendService is started by action).
	 */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class PlatformServiceRule extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent intent) {
			// The target is read from the application info, so the rule follows the app's manifest
			// rather than a fixed number.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
				super.validateServiceIntent(intent);
		}
	}

	/** The host's media store (the app targets API 17, so the platform scans its camera file). */
	public static class MediaStoreHost extends ContentProvider {
		/**
		 * Shared across calls and tests: a file's index plus one is the id in its Uri, so the list
		 * is cleared before each test to start the ids at 1.
		 */
		static final List<File> files = new ArrayList<>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Registers the file named by arg and answers with a new Uri under EXTRA_STREAM; the
			// second file scanned gets id 2, for example.
			files.add(new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + files.size()));
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Maps the Uri's last segment back to the list: a Uri ending in 1 opens files.get(0);
			// an id never handed out throws IndexOutOfBoundsException, and a non-numeric segment
			// throws NumberFormatException.
			File file = files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}

		/**
		 * Only call and openFile matter here: queries return a null cursor, writes do nothing, and
		 * every type is reported as JPEG.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** The app's folders on the SD card, and the host's media store. */
	@Before
	public void mountStorage() {
		((TheApplication) RuntimeEnvironment.getApplication()).createStoragePath();
		MediaStoreHost.files.clear();
		// Registering again for each test binds the media authority to a freshly created provider.
		Robolectric.setupContentProvider(MediaStoreHost.class, "media");
	}

	static String text(View v, int id) {
		// Casts to TextView, so the id must name a TextView or a subclass of it, otherwise a
		// ClassCastException is thrown.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		// Searches the whole decor view, so any view in the activity's window is found.
		return text(a.getWindow().getDecorView(), id);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Registers a new user on RegisterActivity and waits for the token. */
	static void register(String email) throws Exception {
		// Builds RegisterActivity with no intent, unlike the end-to-end flow, which reaches it
		// from login.
		signUp(Robolectric.buildActivity(RegisterActivity.class).setup().get(), email);
	}

	static void signUp(Activity reg, String email) throws Exception {
		type(reg, R.id.EditText_email_register, email);
		type(reg, R.id.EditText_password_register, "secret");
		type(reg, R.id.EditText_again_password_register, "secret");
		reg.findViewById(R.id.TextView_queding).performClick();
		// The token is set once registration succeeds; polling until it is non-empty makes the
		// later steps run as the new user.
		waitFor(() -> !SclTools.isEmpty(LoginModle.getUserToken()));
	}

	/** Starts the shell and taps its middle button; returns the publish screen it starts. */
	static SendActivity openSend() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return openSend(main);
	}

	static SendActivity openSend(MainActivity shell) {
		shell.findViewById(R.id.Button_mid).performClick();
		Intent intent = shadowOf(shell).getNextStartedActivity();
		// Fails unless the middle button started SendActivity.
		assertEquals(SendActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(SendActivity.class, intent).setup().get();
	}

	/** Opens the guide list from the title, taps its first row and creates a guide there. */
	static void createGuide(SendActivity send, String name) throws Exception {
		send.findViewById(R.id.TextView_title).performClick();
		((LinearLayout) send.findViewById(R.id.LinearLayout_create_gongluo)).getChildAt(0).performClick();
		Intent open = shadowOf(send).getNextStartedActivityForResult().intent;
		Activity create = Robolectric.buildActivity(CreateGongLuoActivity.class, open).setup().get();
		type(create, R.id.EditText_gongluo_name, name);
		// The preface is built from the name, so it is never blank, and label 3 is chosen, so the
		// creation screen accepts the guide.
		type(create, R.id.EditText_gongluo_content, "序言：" + name);
		create.findViewById(R.id.TextView_label_icon_3).performClick();
		create.findViewById(R.id.TextView_finish).performClick();
		// The creation screen finishes only after saving the guide, hence the poll; the result is
		// then passed back by hand.
		waitFor(create::isFinishing);
		shadowOf(send).receiveResult(open, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
	}

	/** A w x h JPEG in the app's images folder, as the gallery has it. */
	static File photo(String name, int w, int h, int color) throws Exception {
		// The file is written into the app's images folder created in mountStorage, so it exists
		// before its Uri is handed to the screen.
		File file = new File(((TheApplication) RuntimeEnvironment.getApplication()).getImagePath(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			jpeg(w, h, color, out);
		}
		return file;
	}

	public static void jpeg(int w, int h, int color, OutputStream out) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// The bitmap is filled with one flat colour and compressed at quality 90, which keeps the
		// width and height that the tests check after upload.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
	}

	static LinearLayout tiles(SendActivity send) {
		return (LinearLayout) send.findViewById(R.id.LinearLayout_send_image);
	}

	static View tile(SendActivity send, int i, int id) {
		return tiles(send).getChildAt(i).findViewById(id);
	}

	static void tapPlus(SendActivity send) {
		// The last tile is the plus tile, and tapping it opens the popup for choosing a photo
		// source.
		tile(send, tiles(send).getChildCount() - 1, R.id.ImageView_send_image).performClick();
	}

	/** Taps "+" and the album button; the gallery answers with the photo's file Uri. */
	static void addFromAlbum(SendActivity send, File file) {
		tapPlus(send);
		assertTrue(send.mPop.isShowing());
		send.mPop.getContentView().findViewById(R.id.Button_xiangce).performClick();
		Intent pick = shadowOf(send).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Answers RESULT_OK with the photo's file Uri as data, as a gallery would.
		shadowOf(send).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/** Taps "+" and the camera button; the camera writes a w x h shot to the Uri it was given. */
	static void addFromCamera(SendActivity send, int w, int h, int color) throws Exception {
		tapPlus(send);
		send.mPop.getContentView().findViewById(R.id.Button_xiangji).performClick();
		Intent shot = shadowOf(send).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The EXTRA_OUTPUT Uri is opened through the content resolver, and the shot is written to
		// it; a Uri under the media authority reaches MediaStoreHost.openFile.
		try (OutputStream out = send.getContentResolver().openOutputStream(
				(Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			jpeg(w, h, color, out);
		}
		// The data is null, because a camera given EXTRA_OUTPUT returns only the result code.
		shadowOf(send).receiveResult(shot, Activity.RESULT_OK, null);
	}

	/** Runs the SendService the publish button started, as the system does for its action. */
	static SendService runSendService() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The app starts SendService by action, which PlatformServiceRule lets through.
		assertEquals("com.example.yiqiwan_two.service.SendService", intent.getAction());
		// startCommand(0, 1) delivers the intent with no flags and start id 1.
		return Robolectric.buildService(SendService.class, intent).create().startCommand(0, 1).get();
	}

	/** Waits (each item pauses 3 s or more) until the service has gone through all its items. */
	static void awaitSent(SendService service) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		// Polls the private sendFinish flag for up to 40 s; each round moves the main looper's
		// clock forward 20 ms and also sleeps 20 ms, so background threads make real progress, and
		// the assertion fails the test on timeout.
		while (!(Boolean) ReflectionHelpers.getField(service, "sendFinish")) {
			assertTrue("SendService still sending", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		// A final idle runs anything the service posted as it finished.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Asks the stub server directly, as a check from outside the app. */
	static JSONObject api(String call) throws Exception {
		// Reads the whole response as UTF-8 and parses it as one JSON object; a body that is not
		// JSON throws JSONException.
		try (InputStream in = new URL("http://localhost/interfacev2/" + call).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}
}
