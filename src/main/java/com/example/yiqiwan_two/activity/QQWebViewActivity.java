package com.example.yiqiwan_two.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.yiqiwan_two.client.result.QQResult;
import com.example.yiqiwan_two.model.ClientModel;
import com.example.yiqiwan_two.util.Sp;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;

/**
 * 腾讯微博授权页面（OAuth2.0 implicit grant）。跳转到回调地址时，地址中#后的
 * "access_token=...&expires_in=...&openid=...&openkey=..."由QQResult解析后存入Sp，
 * 并以RESULT_OK结束。
 */
public class QQWebViewActivity extends Activity {
	private static final String CLIENT_ID = "YOUR_QQ_CLIENT_ID";
	private static final String REDIRECT_URI = "tencentauth://auth.qq.com";
	private static final String URL = ClientModel.URL_QQWEIBO_ACCESS_TOLEN
			+ "?client_id=" + CLIENT_ID
			+ "&response_type=token&redirect_uri=" + REDIRECT_URI;

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_webview);
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return handleRedirectUrl(url) || super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!handleRedirectUrl(url)) {
					super.onPageStarted(view, url, favicon);
				}
			}
		});
		mWebView.loadUrl(URL);
	}

	/**
	 * @return 是否为回调地址（已处理并结束页面）
	 */
	private boolean handleRedirectUrl(String url) {
		if (url == null || !url.startsWith(REDIRECT_URI)) {
			return false;
		}
		int index = url.indexOf('#');
		if (index < 0) {
			index = url.indexOf('?');
		}
		QQResult result = new QQResult(index < 0 ? "" : url.substring(index + 1));
		if (!SclTools.isEmpty(result.getAccess_token())) {
			Sp.putQQWeiBoResult(result.getJSONObject().toString());
			setResult(RESULT_OK, new Intent());
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
		return true;
	}
}
