// Stand-in for Tencent Weibo (open.t.qq.com) and Sina Weibo (api.weibo.com), written for this project:
// an HTTPS server on this machine, with the key the build makes (target/weibo.p12). Sign-in is a plain
// stand-in: the authorize pages agree at once and redirect with a token issued here. Posting keeps each
// post in memory and answers in the shape the app reads; a token not issued here or an empty text gets
// the service's error answer. Not the real services.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Construction fails unless target/weibo.p12 exists, and the server listens on the loopback
 * address only. Each request's query is merged with its form or multipart fields before the path
 * is dispatched. Every token maps to a user tagged with its service, so the Sina calls refuse a
 * Tencent token and the Tencent calls refuse a Sina one.
 */
public class WeiboServer {
	static final String KEYSTORE = "target/weibo.p12";
	static final char[] PASSWORD = "weibostub".toCharArray();

	/** 一条发出的微博：service 为 "qq" 或 "sina"，user 为发帖人（openid 或 uid），pic 为上传的图片，url 为图片地址 */
	public static class Post {
		public final String service, user, text, url;
		public final byte[] pic;

		Post(String service, String user, String text, byte[] pic, String url) {
			this.service = service;
			this.user = user;
			this.text = text;
			this.pic = pic;
			this.url = url;
		}
	}

	private final HttpsServer https;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	/** 发出的 token → "qq:openid" 或 "sina:uid" */
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	final List<Post> posts = new CopyOnWriteArrayList<>();

	WeiboServer(int port) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(KEYSTORE)) {
			keys.load(in, PASSWORD);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", this::handle);
		https.setExecutor(pool);
		https.start();
	}

	void stop() {
		https.stop(0);
		pool.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = StubServer.query(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			StubServer.Multipart mp = new StubServer.Multipart(type, body);
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) q.putAll(StubServer.query(mp.text));
			else q.putAll(mp.fields);
			String id = UUID.randomUUID().toString().replace("-", "");
			switch (path) {
				// On Sina Weibo a uid names the account and stays the same at each sign-in; here
				// every authorize call makes a new uid from the count of all tokens issued so far,
				// Tencent ones included, so after two Tencent sign-ins the next Sina uid is 3.
				case "/oauth2/authorize": // Sina
					String uid = String.valueOf(tokens.size() + 1);
					tokens.put(id, "sina:" + uid);
					redirect(ex, q.get("redirect_uri") + "#access_token=" + id + "&expires_in=86400&uid=" + uid);
					break;
				case "/cgi-bin/oauth2/authorize": // Tencent
					String openid = id.substring(0, 16);
					tokens.put(id, "qq:" + openid);
					redirect(ex, q.get("redirect_uri") + "#access_token=" + id + "&expires_in=604800&openid=" + openid
							+ "&openkey=" + id.substring(16));
					break;
				case "/oauth2/default.html":
					StubServer.send(ex, 200, "text/html; charset=utf-8", "<html><body></body></html>".getBytes(StandardCharsets.UTF_8));
					break;
				case "/api/t/add":
				case "/api/t/add_pic":
					json(ex, 200, tencent(q, mp.file));
					break;
				case "/2/statuses/upload.json":
				case "/2/statuses/upload_url_text.json":
					sina(ex, path, q, path.endsWith("upload.json") ? mp.file : null);
					break;
				default:
					StubServer.send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			StubServer.send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject tencent(Map<String, String> q, byte[] pic) throws Exception {
		String user = tokens.getOrDefault(q.getOrDefault("access_token", ""), "");
		String text = q.getOrDefault("content", "").trim();
		if (!user.startsWith("qq:")) return new JSONObject().put("ret", 3).put("msg", "check sign error").put("errcode", 36);
		if (text.isEmpty()) return new JSONObject().put("ret", 1).put("msg", "content is empty").put("errcode", 4);
		posts.add(new Post("qq", user.substring(3), text, pic, null));
		return new JSONObject().put("ret", 0).put("msg", "ok").put("errcode", 0)
				.put("data", new JSONObject().put("id", String.valueOf(posts.size())).put("time", System.currentTimeMillis() / 1000));
	}

	private void sina(HttpExchange ex, String path, Map<String, String> q, byte[] pic) throws Exception {
		String user = tokens.getOrDefault(q.getOrDefault("access_token", ""), "");
		String text = q.getOrDefault("status", "").trim();
		if (!user.startsWith("sina:")) {
			json(ex, 401, new JSONObject().put("error", "invalid_access_token").put("error_code", 21332).put("request", path));
		} else if (text.isEmpty()) {
			json(ex, 400, new JSONObject().put("error", "content is null!").put("error_code", 20008).put("request", path));
		} else {
			posts.add(new Post("sina", user.substring(5), text, pic, q.get("url")));
			json(ex, 200, new JSONObject().put("id", posts.size()).put("idstr", String.valueOf(posts.size())).put("text", text)
					.put("user", new JSONObject().put("id", Long.parseLong(user.substring(5)))));
		}
	}

	private static void redirect(HttpExchange ex, String location) throws IOException {
		ex.getResponseHeaders().set("Location", location);
		StubServer.send(ex, 302, "text/html", new byte[0]);
	}

	private static void json(HttpExchange ex, int code, JSONObject answer) throws IOException {
		StubServer.send(ex, code, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}
}
