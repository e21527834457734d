// Replacement for SclDownloadImageModel of com.scliang.libs (a library not published anywhere):
// rebuilt from how this app calls it, not the original code.
package com.scliang.libs.image;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

/**
 * 后台下载队列：把 Image.mUrl 下载到 mPath/mName，成功后发出广播，extra "image_flag" 为 mFlag。
 * 没有 mUrl 的请求被忽略；同一文件已在队列或正在下载时不重复加入。
 */
public class SclDownloadImageModel {
	private static final String TAG = "SclDownloadImageModel";
	private static final String ACTION_FINISH = "com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH";
	private static final String EXTRA_FLAG = "image_flag";
	private static final int TIMEOUT = 15000;

	public static class Image {
		public String mFlag;
		public String mName;
		public String mPath;
		public String mUrl;
		public Object mObj;

		File getFile() {
			return new File(mPath, mName);
		}
	}

	private final Context mContext;
	private final LinkedList<Image> mQueue = new LinkedList<Image>();
	private Image mCurrent;
	private Thread mThread;

	public SclDownloadImageModel(Context context) {
		mContext = context;
	}

	public synchronized void start() {
		if (mThread != null) return;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					Image image;
					synchronized (SclDownloadImageModel.this) {
						mCurrent = null;
						while (mQueue.isEmpty()) {
							try {
								SclDownloadImageModel.this.wait();
							} catch (InterruptedException e) {
								return;
							}
						}
						image = mQueue.removeFirst();
						mCurrent = image;
					}
					if (!image.getFile().exists() && download(image)) {
						Intent intent = new Intent(ACTION_FINISH);
						intent.putExtra(EXTRA_FLAG, image.mFlag);
						mContext.sendBroadcast(intent);
					}
				}
			}
		}, TAG);
		mThread.setDaemon(true);
		mThread.start();
	}

	public synchronized void appendImage(Image image) {
		if (image == null || image.mUrl == null || image.mUrl.length() == 0
				|| image.mPath == null || image.mName == null) {
			return;
		}
		String file = image.getFile().getAbsolutePath();
		if (mCurrent != null && mCurrent.getFile().getAbsolutePath().equals(file)) return;
		for (Image queued : mQueue) {
			if (queued.getFile().getAbsolutePath().equals(file)) return;
		}
		mQueue.addLast(image);
		notifyAll();
	}

	private boolean download(Image image) {
		File file = image.getFile();
		File temp = new File(file.getParentFile(), file.getName() + ".tmp");
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(image.mUrl).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return temp.renameTo(file);
		} catch (Exception e) {
			Log.w(TAG, "download failed: " + image.mUrl + " " + e);
			return false;
		} finally {
			if (conn != null) conn.disconnect();
			temp.delete();
		}
	}
}
