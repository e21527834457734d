package com.example.yiqiwan_two.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.Log;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.model.DataBufferModel;
import com.scliang.libs.util.SclTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * 工具类
 */
public class Tools {
	public static final String DEBUG_TAG = "Tools";
	/** 是否输出调试日志 */
	public static final boolean DEBUG = false;
	/** 是否启用友盟统计 */
	public static final boolean UMENG = false;

	/** 图片缓存目录的上限，超过后删除最旧的文件直到一半 */
	private static final long IMAGE_BUFFER_MAX = 50L * 1024 * 1024;

	private static int sScreenWidth;
	private static int sScreenHeight;

	/**
	 * 记下屏幕尺寸，loadImage按它缩小解码大图
	 */
	public static void set(Activity act) {
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		sScreenWidth = dm.widthPixels;
		sScreenHeight = dm.heightPixels;
	}

	/**
	 * 检查图片缓存，总大小超过上限时从最旧的文件开始删除
	 */
	public static void checkImageBuffer(String path) {
		if (SclTools.isEmpty(path)) return;
		List<File> files = new ArrayList<File>();
		long total = listFiles(new File(path), files);
		if (total <= IMAGE_BUFFER_MAX) return;
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File f1, File f2) {
				long d = f1.lastModified() - f2.lastModified();
				return d < 0 ? -1 : (d > 0 ? 1 : 0);
			}
		});
		for (int i = 0; i < files.size() && total > IMAGE_BUFFER_MAX / 2; i++) {
			long len = files.get(i).length();
			if (files.get(i).delete()) total -= len;
		}
		if (DEBUG) Log.i(DEBUG_TAG, "checkImageBuffer size = " + total);
	}

	private static long listFiles(File dir, List<File> out) {
		long total = 0;
		File[] list = dir.listFiles();
		if (list != null) {
			for (File f : list) {
				if (f.isDirectory()) {
					total += listFiles(f, out);
				} else {
					out.add(f);
					total += f.length();
				}
			}
		}
		return total;
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * @return -100 无网络, TheApplication.NETCONN_MOBILE(0) 移动网络, TheApplication.NETCONN_WIFI(1) WIFI
	 */
	public static int getNetConnectionType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -100;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? TheApplication.NETCONN_WIFI : TheApplication.NETCONN_MOBILE;
	}

	/**
	 * 圆角图片，bitmap为空或已回收时返回null
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) return null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		float round = Math.min(w, h) / 8f;
		canvas.drawRoundRect(new RectF(0, 0, w, h), round, round, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/**
	 * 显示用的时间：一天内为"刚刚"/"N分钟前"/"N小时前"，否则为日期
	 * @param time 毫秒
	 */
	public static String getMyDateFormat(long time) {
		long diff = System.currentTimeMillis() - time;
		if (diff >= 0 && diff < 60 * 1000L) return "刚刚";
		if (diff >= 0 && diff < 3600 * 1000L) return diff / (60 * 1000L) + "分钟前";
		if (diff >= 0 && diff < 24 * 3600 * 1000L) return diff / (3600 * 1000L) + "小时前";
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/**
	 * @param time 毫秒
	 * @return yyyy-MM-dd
	 */
	public static String dateLongToString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/**
	 * 读取图片文件，已知屏幕尺寸时按2的幂缩小到不小于屏幕的最小尺寸；失败返回null
	 */
	public static Bitmap loadImage(String path) {
		if (SclTools.isEmpty(path)) return null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			int screen = Math.max(sScreenWidth, sScreenHeight);
			if (screen > 0) {
				while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= screen) {
					sample *= 2;
				}
			}
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 以multipart/form-data方式POST：文本段"json"为JSON内容，image不为空时再加图片段"image"。
	 * image在发送后关闭。
	 * @return 服务器返回的内容，出错时为null
	 */
	public static String uploadBitmapToHttpServer(String url, String json, InputStream image, int timeout) {
		String boundary = "----yiqiwan" + System.currentTimeMillis();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setChunkedStreamingMode(8192);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"json\"\r\n"
					+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
			out.write((json == null ? "" : json).getBytes("UTF-8"));
			out.write("\r\n".getBytes("UTF-8"));
			if (image != null) {
				out.write(("--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"image\"; filename=\"image.jpg\"\r\n"
						+ "Content-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
				byte[] buf = new byte[8192];
				int n;
				while ((n = image.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) return null;
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (image != null) {
				try {
					image.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * @return 要上传的图片文件的输入流，路径为空或文件不存在时为null
	 */
	public static InputStream getSendImageInputStream(String path) {
		if (SclTools.isEmpty(path)) return null;
		File file = new File(path);
		if (!file.isFile()) return null;
		try {
			return new FileInputStream(file);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * @return 本机第一个非回环的IPv4地址，没有时为null
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en != null && en.hasMoreElements()) {
				Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 换了用户时清除上一个用户的缓存：关注攻略、创建的攻略、草稿箱、个人信息、消息通知和微博授权。
	 * 登录信息（token、用户名密码）由调用者保存，不在这里清除。
	 */
	public static void deletePersonInfotion(TheApplication application) {
		DataBufferModel dbm = application.getDataBufferModel();
		dbm.putGongLuoGuanZhu(null);
		dbm.putCreateGongLuo(null);
		dbm.putFaBuFaildGongLuo(null);
		dbm.putSysNotify(null);
		dbm.putSysNotifyNew(null);
		dbm.putMessageCommentList(null);
		dbm.putMessageCommentListNew(null);
		Sp.putString(DataBufferModel.USERINFO, "");
		Sp.putNotifyFenSi(0);
		Sp.putQQWeiBoResult("");
		Sp.putString("token", "");
		Sp.putLong("expiresTime", 0L);
	}
}
