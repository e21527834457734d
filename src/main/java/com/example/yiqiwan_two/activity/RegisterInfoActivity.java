/*
 * Loads the registration text from the app asset register_info.txt on a background thread and
 * shows it as HTML in a TextView. onCreate starts the thread, which calls getInfo and then posts
 * the result through a Handler so the view is updated on the main thread. The back view simply
 * finishes the activity.
 */
package com.example.yiqiwan_two.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.example.yiqiwan_two.UmengHasActivity;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.util.EncodingUtils;

public class RegisterInfoActivity extends UmengHasActivity {

	public static final String DEBUG_TAG = "RegisterInfoActivity";

	private Handler mHandler;
	private TextView mTvRegisterInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register_info_activity);

		mTvRegisterInfo = (TextView) this.findViewById(R.id.TextViewRegisterInfo);

		// Created here in onCreate on the main thread, so runnables posted to it run where the
		// TextView may be touched.
		mHandler = new Handler();

		new Thread(new Runnable() {
			@Override
			public void run() {
				final String info = getInfo();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mTvRegisterInfo.setText(Html.fromHtml(info));
					}
				});
			}
		}).start();

		this.findViewById(R.id.TextView_fanhui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/** 获得注册宣言和定义 */
	private String getInfo() {
		// Stays empty if the asset cannot be opened, so the screen then shows no text rather than
		// failing.
		StringBuffer sb = new StringBuffer();

		//获得输入流
		AssetManager assetManager = getAssets();
		try {
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(assetManager.open("register_info.txt")));
			if (Tools.DEBUG) Log.i(DEBUG_TAG, null == bufferedReader ? "Reader is null" : bufferedReader.toString());

			if (null != bufferedReader) {
				try {
					String string = bufferedReader.readLine();
					if (Tools.DEBUG) Log.i(DEBUG_TAG, string);

					// 读到空行或文件末尾即停止
					while (!SclTools.isEmpty(string)) {
						string = EncodingUtils.getString(EncodingUtils.getBytes(string, "UTF-8"), "UTF-8");
						if (Tools.DEBUG) Log.i(DEBUG_TAG, string);

						if (!SclTools.isEmpty(string)) {
							// Lines are joined with no separator, so any line breaks on screen
							// must come from HTML tags in the asset, which Html.fromHtml renders.
							sb.append(string);
						}

						string = bufferedReader.readLine();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						bufferedReader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e) {
			// A failure to open the asset is only printed; the method still returns whatever was
			// gathered.
			e.printStackTrace();
		}

		return sb.toString();
	}
}
