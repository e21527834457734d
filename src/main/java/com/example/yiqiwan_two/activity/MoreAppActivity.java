/*
 * Shows one web page in a WebView with JavaScript enabled, covered by a loading label until the
 * page reports full progress. At 100 percent the WebChromeClient sends message 1, and the handler
 * hides the label on the main thread. When no network is found, loadurl shows a toast, whitens the
 * view and hides the label instead. Resume and pause are reported to analytics when Tools.UMENG is
 * set.
 */
package com.example.yiqiwan_two.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.umeng.analytics.MobclickAgent;

@SuppressLint({ "HandlerLeak", "SetJavaScriptEnabled" })
public class MoreAppActivity extends Activity {

	public static final String URL = "http://m.vendor.example/spread.html";

	private WebView mWebView;
	private TextView mTvShow;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_app_activity_web);
		init();

		findViewById(R.id.TextView_fanhui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loadurl(mWebView, URL);
		// handler is assigned after loading starts; progress callbacks arrive on this same main
		// thread only after onCreate returns, so by then the field is set.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only what 1 acts on, hiding the loading label; other values are ignored.
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					case 1:
						mTvShow.setVisibility(View.GONE);
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	protected void onResume() {
		super.onResume();
		if (Tools.UMENG) {
			MobclickAgent.onResume(this);
		}
	}

	protected void onPause() {
		super.onPause();
		if (Tools.UMENG) {
			MobclickAgent.onPause(this);
		}
	}

	public void init() {
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					// Only full progress triggers the message, so the label stays visible during
					// partial loads.
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		mTvShow = (TextView) findViewById(R.id.textView_show);
		mTvShow.setText("数据载入中，请稍候！");
		mWebView.loadUrl(URL);

	}

	public void loadurl(final WebView view, final String url) {
		// -100 表示当前没有网络连接
		if (Tools.getNetConnectionType(this) == -100) {
			Toast.makeText(MoreAppActivity.this, "无法连接网络", Toast.LENGTH_LONG).show();
			mWebView.setBackgroundColor(Color.WHITE);
			// INVISIBLE rather than GONE keeps the label's space in the layout.
			mTvShow.setVisibility(View.INVISIBLE);
			return;
		}

		// The URL is loaded on the UI thread, where the WebView must be used.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.loadUrl(url);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
