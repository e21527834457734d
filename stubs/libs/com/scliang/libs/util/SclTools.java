// Replacement for SclTools of com.scliang.libs (a library not published anywhere): rebuilt from how
// this app calls it, not the original code.
package com.scliang.libs.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.security.MessageDigest;
import java.util.Calendar;

public class SclTools {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static int dp2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 32 位小写十六进制 MD5，null 按空串计算
	 */
	public static String MD5(String str) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest((str == null ? "" : str).getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 以 { 开头 } 结尾，或以 [ 开头 ] 结尾（结尾空白不计）
	 */
	public static boolean isJsonString(String str) {
		if (isEmpty(str)) return false;
		String t = str.trim();
		if (t.length() < 2) return false;
		char f = str.charAt(0);
		char l = t.charAt(t.length() - 1);
		return (f == '{' && l == '}') || (f == '[' && l == ']');
	}

	/**
	 * 去掉第一个 { 或 [ 之前的字符（如 BOM）
	 */
	public static String checkJsonForFirstChar(String str) {
		if (str == null) return null;
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '{' || c == '[') return str.substring(i);
		}
		return str;
	}

	/**
	 * 图片 Uri 对应的文件路径，找不到时返回 null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) return null;
		if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) return cursor.getString(index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * 该时间是否在今天 0 点之前
	 */
	public static boolean isBeforToday(long milliseconds) {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return milliseconds < today.getTimeInMillis();
	}
}
