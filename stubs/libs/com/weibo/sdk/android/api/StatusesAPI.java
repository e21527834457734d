// Stand-in for the Sina Weibo Android SDK (com.weibo.sdk.android.api.StatusesAPI), written for this
// project: posts over HTTPS to https://api.weibo.com/2/statuses/... with the token it is given, on a
// background thread, and reports the answer to the listener (onComplete with the body, onError for an
// error answer, onIOException when the connection fails); not the real SDK.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

public class StatusesAPI {
	private static final String API = "https://api.weibo.com/2/statuses/";
	private static final int TIMEOUT = 20 * 1000;
	private final Oauth2AccessToken mToken;

	public StatusesAPI(Oauth2AccessToken token) {
		mToken = token;
	}

	/**
	 * 发一条带本地图片的微博
	 */
	public void upload(final String content, final String file, final String lat, final String lon, RequestListener listener) {
		post(listener, "upload.json", new Body() {
			@Override
			public String write(OutputStream out) throws IOException {
				String boundary = "----weibo" + System.currentTimeMillis();
				String[] fields = {"access_token", mToken.getToken(), "status", content, "lat", lat, "long", lon};
				for (int i = 0; i < fields.length; i += 2) {
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n"
							+ (fields[i + 1] == null ? "" : fields[i + 1]) + "\r\n").getBytes("UTF-8"));
				}
				File pic = new File(file);
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"" + pic.getName()
						+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				out.write(Files.readAllBytes(pic.toPath()));
				out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
				return "multipart/form-data; boundary=" + boundary;
			}
		});
	}

	/**
	 * 发一条带网络图片的微博
	 */
	public void uploadUrlText(final String status, final String imageUrl, final String lat, final String lon, RequestListener listener) {
		post(listener, "upload_url_text.json", new Body() {
			@Override
			public String write(OutputStream out) throws IOException {
				out.write(("access_token=" + enc(mToken.getToken()) + "&status=" + enc(status) + "&url=" + enc(imageUrl)
						+ "&lat=" + enc(lat) + "&long=" + enc(lon)).getBytes("UTF-8"));
				return "application/x-www-form-urlencoded; charset=UTF-8";
			}
		});
	}

	/** 写出请求体，返回它的 Content-Type */
	private interface Body {
		String write(OutputStream out) throws IOException;
	}

	private static String enc(String s) throws IOException {
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}

	private void post(final RequestListener listener, final String call, final Body body) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ByteArrayOutputStream data = new ByteArrayOutputStream();
					String type = body.write(data);
					HttpURLConnection conn = (HttpURLConnection) new URL(API + call).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", type);
					try (OutputStream out = conn.getOutputStream()) {
						data.writeTo(out);
					}
					boolean ok = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
					InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
					String answer = in == null ? "" : new String(in.readAllBytes(), "UTF-8");
					conn.disconnect();
					if (ok) listener.onComplete(answer);
					else listener.onError(new WeiboException(answer));
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}).start();
	}
}
