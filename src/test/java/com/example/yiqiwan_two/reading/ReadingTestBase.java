package com.example.yiqiwan_two.reading;

import android.os.Environment;

import com.example.yiqiwan_two.AppTestBase;
import com.example.yiqiwan_two.client.params.FaBuGongLuoParams;
import com.example.yiqiwan_two.model.LoginModle;
import com.example.yiqiwan_two.util.Sp;
import com.example.yiqiwan_two.util.Tools;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test data made through the stub server's HTTP API the way the app sends it (GET calls with the
 * token, entries and avatars as multipart uploads through Tools.uploadBitmapToHttpServer), and
 * the reader's login stored the way LoginActivity stores it.
 */
abstract class ReadingTestBase extends AppTestBase {
	static final String API = "http://localhost/interfacev2/";

	/** the device has its SD card in (MainActivity makes the image folders there) */
	@Before
	public void mountSdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** GET /interfacev2/call?k=v&... and the answer's JSON */
	static JSONObject get(String call, String... kv) throws Exception {
		StringBuilder q = new StringBuilder("version=1&device=android");
		for (int i = 0; i < kv.length; i += 2)
			q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		try (InputStream in = new URL(API + call + "?" + q).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** registers email/pw; data has token, id, username */
	static JSONObject user(String email) throws Exception {
		return get("register", "email", email, "password", "pw").getJSONObject("data");
	}

	/** a guide with one photo entry a day, the first n days before today */
	static String guide(JSONObject u, String name, String tags, int days) throws Exception {
		String id = get("createguide", "token", u.getString("token"), "name", name, "preface", "序言" + name,
				"type", tags, "uuid", name).getJSONArray("data").getJSONObject(0).getString("guide_id");
		for (int d = 0; d < days; d++) {
			FaBuGongLuoParams p = new FaBuGongLuoParams((JSONObject) null);
			p.setId(id);
			p.setDate(System.currentTimeMillis() / 1000 - (days - d) * 86400L);
			p.setType("1");
			p.setRemark(name + "第" + (d + 1) + "站");
			p.setContent("内容" + d);
			upload("postguide", u, p.getPostJSONObject().toString(), new Color(40 * d % 256, 120, 200));
		}
		return id;
	}

	/** edituser with a new avatar and, when name is not null, a new user name */
	static void editUser(JSONObject u, String name) throws Exception {
		upload("edituser", u, new JSONObject().put("username", name == null ? "" : name).toString(), Color.ORANGE);
	}

	private static void upload(String call, JSONObject u, String json, Color c) throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 48; y++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		String res = Tools.uploadBitmapToHttpServer(API + call + "?version=1&device=android&token=" + u.getString("token"),
				json, new ByteArrayInputStream(png.toByteArray()), 5000);
		if (!new JSONObject(res).getString("apicode").equals("10000")) throw new AssertionError(res);
	}

	/** stores the login as LoginActivity does after a 10000 answer */
	static void login(JSONObject u, String email) throws Exception {
		Sp.putLong("login_date", System.currentTimeMillis() / 1000);
		LoginModle.saveUserToken(u.getString("token"));
		Sp.putUserName(u.getString("username"));
		Sp.putUserIconUrl(u.optString("avatar"));
		Sp.putString("login_user_name", email);
		Sp.putString("login_user_pass", "pw");
		Sp.putUserId(u.getString("id"));
	}
}
