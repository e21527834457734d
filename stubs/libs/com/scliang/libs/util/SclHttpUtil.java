// Replacement for SclHttpUtil of com.scliang.libs (a library not published anywhere): rebuilt from
// how this app calls it, not the original code.
package com.scliang.libs.util;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public class SclHttpUtil {

	/**
	 * 读出响应体文本，Content-Encoding 为 gzip 时先解压；未指明字符集时按 UTF-8
	 */
	public static String httpEntityToString(HttpEntity entity) throws IOException {
		if (entity == null) return "";
		InputStream in = entity.getContent();
		if (in == null) return "";
		Header encoding = entity.getContentEncoding();
		if (encoding != null && encoding.getValue() != null
				&& encoding.getValue().toLowerCase().contains("gzip")) {
			in = new GZIPInputStream(in);
		}
		String charset = EntityUtils.getContentCharSet(entity);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString(charset == null ? "UTF-8" : charset);
		} finally {
			in.close();
		}
	}
}
