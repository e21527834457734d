/*
 * Static helpers that build server state and drive the app's start: get and user read the stub
 * server's JSON answers, guide and editUser post multipart uploads through upload, and login
 * writes the stored session values that the screens read. main, home, list, adapter, names, item
 * and openFromHome walk from the splash into the home tab's guide list. Every call blocks the
 * calling thread on HTTP, so the tests use them for setup and server checks, and waitFor for
 * anything the app loads by itself.
 */
package com.example.yiqiwan_two.reading;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.example.yiqiwan_two.AppTestBase;
import com.example.yiqiwan_two.HomePageActivity;
import com.example.yiqiwan_two.adapter.GongLuoAdapter;
import com.example.yiqiwan_two.client.params.FaBuGongLuoParams;
import com.example.yiqiwan_two.model.LoginModle;
import com.example.yiqiwan_two.util.Sp;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.MainActivity;
import com.quavitia.scliang.yiqiwan.R;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Test data made through the stub server's HTTP API the way the app sends it (GET calls with the
 * token, registration as a form POST, entries and avatars as multipart uploads through
 * Tools.uploadBitmapToHttpServer), and the reader's login stored the way LoginActivity stores it.
 */
abstract class ReadingTestBase extends AppTestBase {
	/**
	 * Every helper builds its URL from this base.
	 */
	static final String API = "http://localhost/interfacev2/";

	/** GET /interfacev2/call?k=v&... and the answer's JSON */
	static JSONObject get(String call, String... kv) throws Exception {
		// Every request starts with version and device, as the app's own calls do.
		StringBuilder q = new StringBuilder("version=1&device=android");
		// kv holds key, value pairs; only values are URL-encoded, and an odd count throws at kv[i
		// + 1]. Example: get("setfollow", "token", t, "uid", "5", "operation", "1") asks
		// setfollow?version=1&device=android&token=…&uid=5&operation=1.
		for (int i = 0; i < kv.length; i += 2)
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		// The whole body is read as UTF-8 before parsing, so a body that is not JSON fails with a
		// JSONException.
		try (InputStream in = new URL(API + call + "?" + q).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** registers email/pw (a form POST, as ClientModel.register sends it); data has token, id, username */
	static JSONObject user(String email) throws Exception {
		// The password is always pw, which login stores as well.
		HttpURLConnection c = (HttpURLConnection) new URL(API + "register").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("version=1&device=android&password=pw&email=" + URLEncoder.encode(email, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
		}
	}

	/** a guide with photos[d] photo entries on day d + 1, the days ending yesterday */
	static String guide(JSONObject u, String name, String tags, int... photos) throws Exception {
		// The answer's data is an array; its first element carries guide_id.
		String id = get("createguide", "token", u.getString("token"), "name", name, "preface", "序言" + name,
				"type", tags, "uuid", name).getJSONArray("data").getJSONObject(0).getString("guide_id");
		// Today's noon in the local zone, in epoch seconds.
		long noon = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
		for (int d = 0; d < photos.length; d++) {
			for (int j = 0; j < photos[d]; j++) {
				FaBuGongLuoParams p = new FaBuGongLuoParams((JSONObject) null);
				p.setId(id);
				// Day d sits photos.length - d days before today's noon, and each further photo of
				// that day one minute later. Example: photos {2, 1} gives two entries two days ago
				// at noon and 12:01, and one yesterday at noon.
				p.setDate(noon - (photos.length - d) * 86400L + j * 60);
				p.setType("1");
				// Remarks read like 长城1-1: the guide name, then day and photo numbers counted from
				// 1.
				p.setRemark(name + (d + 1) + "-" + (j + 1));
				p.setContent("内容");
				// Red varies with the photo and blue with the day, so the entries differ in
				// colour.
				upload("postguide", u, p.getPostJSONObject().toString(), new Color(60 * j % 256, 120, (200 + 70 * d) % 256));
			}
		}
		return id;
	}

	/** edituser with a new avatar and, when name is not null, a new user name */
	static void editUser(JSONObject u, String name) throws Exception {
		// A null name is sent as an empty username, together with an orange avatar.
		upload("edituser", u, new JSONObject().put("username", name == null ? "" : name).toString(), Color.ORANGE);
	}

	static void upload(String call, JSONObject u, String json, Color c) throws Exception {
		// A solid 64 by 48 image in colour c, sent as PNG bytes.
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		String res = Tools.uploadBitmapToHttpServer(API + call + "?version=1&device=android&token=" + u.getString("token"),
				json, new ByteArrayInputStream(png.toByteArray()), 5000);
		// Any apicode other than 10000 stops the test at once with the server's full answer.
		if (!new JSONObject(res).getString("apicode").equals("10000")) throw new AssertionError(res);
	}

	/** stores the login as LoginActivity does after a 10000 answer */
	static void login(JSONObject u, String email) throws Exception {
		// The login time is stored in seconds.
		Sp.putLong("login_date", System.currentTimeMillis() / 1000);
		LoginModle.saveUserToken(u.getString("token"));
		Sp.putUserName(u.getString("username"));
		// optString gives an empty string when the account has no avatar yet.
		Sp.putUserIconUrl(u.optString("avatar"));
		Sp.putString("login_user_name", email);
		Sp.putString("login_user_pass", "pw");
		Sp.putUserId(u.getString("id"));
	}

	/** starts the app and taps 进入 on the splash */
	static Activity main() {
		// Returns the shell (an ActivityGroup) after the splash tap; each call builds a new one.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.TextView_go).performClick();
		return main;
	}

	static HomePageActivity home(Activity main) {
		// The home tab is found by the id HomePageActivity in the shell's LocalActivityManager.
		return (HomePageActivity) ((ActivityGroup) main).getLocalActivityManager().getActivity("HomePageActivity");
	}

	static ListView list(Activity home) {
		// ListView_main is a container whose first child is the actual ListView.
		return (ListView) ((ViewGroup) home.findViewById(R.id.ListView_main)).getChildAt(0);
	}

	static GongLuoAdapter adapter(Activity home) {
		// The home list has a header, so the GongLuoAdapter is unwrapped.
		return (GongLuoAdapter) ((HeaderViewListAdapter) list(home).getAdapter()).getWrappedAdapter();
	}

	static List<String> names(Activity home) {
		List<String> n = new ArrayList<>();
		GongLuoAdapter a = adapter(home);
		for (int i = 0; i < a.getCount(); i++) n.add(a.getItem(i).getGongluo_name());
		return n;
	}

	/** the row on screen of item i of a list with headers */
	static View item(ListView l, int i) {
		// Turns an adapter index into a child index: headers plus i, minus the first visible
		// position. Example: one header, first visible 0, i = 2 gives child 3; a row not laid out
		// gives null.
		return l.getChildAt(l.getHeaderViewsCount() + i - l.getFirstVisiblePosition());
	}

	/** taps the home list's row of the guide and builds the detail screen it starts */
	static <T extends Activity> T openFromHome(String name, Class<T> detail) throws Exception {
		HomePageActivity home = home(main());
		// Polls until the named guide has loaded into the home list.
		waitFor(() -> names(home).contains(name));
		int i = names(home).indexOf(name);
		// The click position counts header rows, while item already skips them.
		list(home).performItemClick(item(list(home), i), list(home).getHeaderViewsCount() + i, 0);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(detail.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(detail, intent).setup().get();
	}
}
