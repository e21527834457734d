// Replacement for the Umeng feedback SDK (com.umeng.fb.UMFeedbackService), written for this project:
// opening it shows a dialog with a text field and a send button; a sent text is posted to the
// feedback endpoint of the stub server (feedback.umeng.example, see stubs/hosts). Not the real SDK.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UMFeedbackService {
	private static final String URL = "http://feedback.umeng.example/feedback";

	/**
	 * Shows a dialog here, whereas the Umeng SDK starts its own feedback activity.
	 */
	public static void openUmengFeedbackSDK(Context context) {
		final EditText input = new EditText(context);
		input.setHint("请输入您的意见和建议");
		new AlertDialog.Builder(context).setTitle("意见反馈").setView(input)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						send(input.getText().toString());
					}
				}).setNegativeButton("取消", null).show();
	}

	private static void send(final String text) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(URL).openConnection();
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(("content=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
					}
					conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e) {
					Log.w("UMFeedbackService", "feedback not sent", e);
				}
			}
		}).start();
	}
}
