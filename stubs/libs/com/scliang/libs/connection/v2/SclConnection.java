// Replacement for com.scliang.libs.connection.v2 (a library not published anywhere): rebuilt from
// how this app calls it, not the original code.
package com.scliang.libs.connection.v2;

import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * 请求队列：按加入顺序在一个后台线程上逐个执行，timeout 为连接和读取的超时（毫秒）。
 */
public class SclConnection {
	private final int mTimeout;
	private final ThreadPoolExecutor mExecutor = new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	public SclConnection(int timeout) {
		mTimeout = timeout;
	}

	public RequestTask appendRequest(Request request) {
		RequestTask rt = new RequestTask(request);
		mExecutor.execute(rt);
		return rt;
	}

	public class RequestTask implements Runnable {
		private final Request mRequest;

		RequestTask(Request request) {
			mRequest = request;
		}

		public Request getRequest() {
			return mRequest;
		}

		@Override
		public void run() {
			deliver(new Runnable() {
				@Override
				public void run() {
					mRequest.onRequestStarted(RequestTask.this);
				}
			});
			String result = null;
			String error = null;
			try {
				result = execute();
			} catch (Exception e) {
				error = e.toString();
			}
			final String r = result;
			final String err = error;
			deliver(new Runnable() {
				@Override
				public void run() {
					if (err == null) {
						mRequest.onRequestSccessful(RequestTask.this, r);
					} else {
						mRequest.onRequestError(RequestTask.this, err);
					}
				}
			});
		}

		private void deliver(Runnable r) {
			Handler handler = mRequest.getHandler();
			if (handler != null) {
				handler.post(r);
			} else {
				r.run();
			}
		}

		private String execute() throws Exception {
			String params = mRequest.getParams();
			boolean post = mRequest.getMethod() == RequestMethod.POST;
			String url = mRequest.getUrl();
			if (!post && params != null && params.length() > 0) {
				url += (url.indexOf('?') < 0 ? "?" : "&") + params;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				conn.setConnectTimeout(mTimeout);
				conn.setReadTimeout(mTimeout);
				conn.setRequestProperty("Accept-Encoding", "gzip");
				if (post) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write((params == null ? "" : params).getBytes("UTF-8"));
					out.close();
				}
				int code = conn.getResponseCode();
				if (code < 200 || code >= 300) {
					throw new Exception("HTTP " + code);
				}
				InputStream in = conn.getInputStream();
				if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
					in = new GZIPInputStream(in);
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, len);
				}
				in.close();
				return bytes.toString("UTF-8");
			} finally {
				conn.disconnect();
			}
		}
	}
}
