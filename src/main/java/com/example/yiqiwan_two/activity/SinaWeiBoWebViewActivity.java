/*
 * Runs a Weibo OAuth2 login inside a WebView and returns the outcome to the calling activity.
 * InitWebView loads the mobile authorize page. Each page start then goes through
 * WeiboWebViewClient.onPageStarted, which asks handleRedirectUrl whether the URL carries a result.
 * handleRedirectUrl parses the URL's parameters, sets mToken and hands it to Sp when a full token
 * arrives. onPageStarted then reads mToken to pick RESULT_OK or RESULT_CANCELED before finishing.
 */
package com.example.yiqiwan_two.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.example.yiqiwan_two.util.Sp;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.util.Utility;

public class SinaWeiBoWebViewActivity extends Activity implements
		WeiboAuthListener {
	private WebView mWebView;
	/**
	 * With response_type=token the token comes back as parameters of the redirect URL itself,
	 * which handleRedirectUrl parses directly. display=mobile asks for the phone layout of the
	 * page.
	 */
	private static final String URL = "https://api.weibo.com/oauth2/authorize?"
			+ "client_id="
			+ "YOUR_WEIBO_APP_KEY"
			+ "&response_type=token&redirect_uri="
			+ "https://api.weibo.com/oauth2/default.html" + "&display=mobile";

	public static final String INTENT_PARAMS_BIND_TYPE = "type";

	public static final String RESULT_PARAMS_BIND = "bind";
	public static final String RESULT_PARAMS_BIND_TYPE = "type";

	/**
	 * 授权成功后得到的Token
	 */
	private Oauth2AccessToken mToken = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_webview);
		InitWebView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void InitWebView() {
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WeiboWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.loadUrl(URL);
	}

	private class WeiboWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Checked when each page starts, so the redirect is caught before default.html
			// renders. A true result ends the activity: with RESULT_OK once a token is stored, else
			// (an error code in the redirect) cancelled and without the toast.
			boolean finished = handleRedirectUrl(view, url);
			if (finished) {
				if (mToken != null)
					Toast.makeText(getApplicationContext(), "授权成功", Toast.LENGTH_LONG)
							.show();
				setResult(mToken != null ? RESULT_OK : RESULT_CANCELED, new Intent());
				finish();
			} else
				super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}

	/**
	 * 处理授权回调url，拿到Token时保存
	 */
	private boolean handleRedirectUrl(WebView view, String url) {
		// Every page URL passes through here, including the login pages themselves, so a URL
		// without any result must return false to let loading go on.
		Bundle values = Utility.parseUrl(url);
		String access_token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String error_code = values.getString("error_code");
		String uid = values.getString("uid");

		// An error_code ends the flow at once with true and leaves mToken null. For example, a
		// redirect carrying error_code=x returns true, and onPageStarted then reports
		// RESULT_CANCELED.
		if (SclTools.isEmpty(error_code)) {
			// All three of access_token, expires_in and uid must be present. The authorize page's
			// own URL has none of them, so it returns false and loads normally.
			if (SclTools.isEmpty(access_token) || SclTools.isEmpty(expires_in)
					|| SclTools.isEmpty(uid)) {
				return false;
			} else {
				// expires_in is passed on as the string taken from the URL. Setting mToken here is
				// what onPageStarted later checks to choose RESULT_OK.
				mToken = new Oauth2AccessToken(access_token, expires_in);
				if (mToken != null) {
					Sp.putSinaAccessToken(mToken);
				}
				return true;
			}
		}
		return true;
	}

	/**
	 * Results are handled in onPageStarted rather than in these WeiboAuthListener callbacks.
	 */
	@Override
	public void onComplete(Bundle values) {

	}

	@Override
	public void onWeiboException(WeiboException e) {

	}

	@Override
	public void onError(WeiboDialogError e) {

	}

	@Override
	public void onCancel() {

	}
}
