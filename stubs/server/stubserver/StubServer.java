// Stand-in for the app's backend, written for this project: a plain JDK HTTP server serving the API
// under /interfacev2/<call>, the update check under /appconfig/..., stored images, the update APK, the
// web guide pages (/gonglue/..., /journey/note_app) and the maker's app-recommendation page (a plain
// stand-in), and keeping what the Umeng feedback replacement sends (/feedback). It also starts the
// Weibo replacement (WeiboServer) on port 443.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Every request first has its URI recorded, then handle picks a route by path; links it writes out
 * use the request's Host header, or localhost with the bound port when that header is absent. API
 * calls go to Backend with the query, the body parsed by Multipart and that base address, while
 * setUpdate fills the volatile fields that appConfig and the download route read. Any exception
 * becomes a 500 answer carrying its text. Construction also starts WeiboServer, so stop closes
 * both servers.
 */
public class StubServer {
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Backend backend = new Backend();
	private volatile String[] update; // name, title, log
	private volatile File updateFile;
	private final List<String> feedback = new CopyOnWriteArrayList<>();
	private final List<String> uris = new CopyOnWriteArrayList<>();
	private final WeiboServer weibo;

	private StubServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
		weibo = new WeiboServer(443);
	}

	/** 在本机 port 上启动（0 = 任选空闲端口），微博的替代服务在 443 */
	public static StubServer start(int port) throws Exception {
		return new StubServer(port);
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		weibo.stop();
	}

	/** 腾讯和新浪微博收到的微博，按发出的先后 */
	public List<WeiboServer.Post> weiboPosts() {
		return weibo.posts;
	}

	/** 用户发出的意见反馈 */
	public List<String> feedback() {
		return feedback;
	}

	/** 收到的每个请求的网址（路径和查询串），按先后 */
	public List<String> uris() {
		return uris;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** 升级提示：/appconfig 以 force 1 答出，file 经 /download/ 下载；name 为 null 时取消（force 0） */
	public void setUpdate(String name, String title, String log, File file) {
		update = name == null ? null : new String[] {name, title, log};
		updateFile = file;
	}

	/** 给所有用户发一条系统通知，/getmessage 报给每个用户 */
	public void addNotice(String title, String content) {
		backend.notice(null, title, content);
	}

	/** 运营在发现页加一格推荐：type 4 按 keyword 搜用户，5 为广告（keyword 是链接）；image 为图片地址 */
	public void addRecommend(String group, String type, String image, String keyword) throws Exception {
		backend.pick(group, type, image, keyword);
	}

	/** 把攻略标成网站上写的：列表和封面里 type 为 "2"，应用用网页详情打开 */
	public void setWebGuide(String guideId) {
		backend.web(guideId);
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
		if (args.length > 4) s.setUpdate(args[1], args[2], args[3], new File(args[4]));
		System.out.println("stub server on port " + s.port() + ", Weibo replacement on port 443");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			uris.add(ex.getRequestURI().toString());
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "localhost:" + port() : host);
			if (path.startsWith("/interfacev2/")) {
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				byte[] body = ex.getRequestBody().readAllBytes();
				Multipart mp = new Multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
				send(ex, 200, "application/json; charset=utf-8",
						backend.call(path.substring(13), q, mp, base).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/appconfig/")) {
				send(ex, 200, "application/json; charset=utf-8", appConfig(base).toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/images/")) {
				Backend.Image img = backend.image(path.substring(8));
				if (img == null) send(ex, 404, "text/plain", new byte[0]);
				else send(ex, 200, img.type, img.data);
			} else if (path.startsWith("/download/") && updateFile != null
					&& path.substring(10).equals(updateFile.getName()) && updateFile.isFile()) {
				send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(updateFile.toPath()));
			} else if (path.startsWith("/gonglue/") && path.endsWith("_detail.html")) {
				String[] ids = path.substring(9, path.length() - 12).split("_");
				page(ex, ids.length == 2 ? backend.webPage(ids[0], ids[1], true) : null);
			} else if (path.equals("/journey/note_app")) {
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				page(ex, backend.webPage(q.get("uid"), q.get("jid"), false));
			} else if (path.equals("/spread.html")) {
				page(ex, "<html><head><meta charset=\"utf-8\"><title>应用推荐</title></head><body><h1>应用推荐</h1>"
						+ "<p>Stand-in for the maker's app-recommendation page, served by the stub server.</p></body></html>");
			} else if (path.equals("/feedback")) {
				feedback.add(query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getOrDefault("content", ""));
				send(ex, 200, "application/json; charset=utf-8", "{\"status\":\"ok\"}".getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/html; charset=utf-8", "<html><body><h1>404 Not Found</h1></body></html>".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject appConfig(String base) throws Exception {
		String[] u = update;
		JSONObject v = new JSONObject().put("force", u == null ? 0 : 1);
		if (u != null) {
			v.put("new_version_name", u[0]).put("new_version_title", u[1]).put("new_version_log", u[2]);
			v.put("download_url", base + "/download/" + updateFile.getName());
		}
		return new JSONObject().put("apicode", "10000").put("data", new JSONObject().put("version", v));
	}

	private static void page(HttpExchange ex, String html) throws IOException {
		if (html == null) send(ex, 404, "text/plain", new byte[0]);
		else send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
			}
		}
		return q;
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	/** 上传的请求体：multipart 时取出文本部分（第一段为 text，各段按名字在 fields）与第一个文件/图片部分；否则整体当作文本 */
	static class Multipart {
		String text = "";
		final Map<String, String> fields = new HashMap<>();
		byte[] file;
		String fileType = "image/jpeg";

		Multipart(String contentType, byte[] body) {
			int b = contentType == null ? -1 : contentType.indexOf("boundary=");
			if (b < 0) {
				text = new String(body, StandardCharsets.UTF_8);
				return;
			}
			String boundary = contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			int pos = indexOf(body, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
				int next = indexOf(body, delim, start);
				if (next < 0) break;
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (headEnd > 0 && headEnd < next) {
					String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8).toLowerCase();
					int end = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4; // 去掉分隔符前的 CRLF
					ByteArrayOutputStream part = new ByteArrayOutputStream();
					part.write(body, headEnd + 4, end - headEnd - 4);
					int ct = head.indexOf("content-type:");
					String type = ct < 0 ? "" : head.substring(ct + 13).split("\r\n")[0].trim();
					if (head.contains("filename=") || (!type.isEmpty() && !type.startsWith("text") && !type.contains("json"))) {
						if (file == null && part.size() > 0) {
							file = part.toByteArray();
							if (type.startsWith("image/")) fileType = type;
						}
					} else {
						if (text.isEmpty()) text = part.toString(StandardCharsets.UTF_8);
						int n = head.indexOf("name=\"");
						if (n >= 0) fields.put(head.substring(n + 6, head.indexOf('"', n + 6)), part.toString(StandardCharsets.UTF_8));
					}
				}
				pos = next;
			}
		}

		private static int indexOf(byte[] a, byte[] p, int from) {
			outer:
			for (int i = from; i <= a.length - p.length; i++) {
				for (int j = 0; j < p.length; j++) if (a[i + j] != p[j]) continue outer;
				return i;
			}
			return -1;
		}
	}
}
