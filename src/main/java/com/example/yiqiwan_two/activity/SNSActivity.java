/*
 * Lets the user write a message and share a guide to QQ Weibo and/or Sina Weibo. The two flags
 * mQqIsShare and mSinaIsShare are the shared state: onCreate sets them from stored authorizations,
 * icon taps toggle them or send the user to a login WebView for a result, and onActivityResult
 * turns one on after a successful login. Each icon's drawable mirrors its flag (qq2/sina2 on,
 * qq1/sina1 off). Tapping finish builds the share text from the input and the intent extras
 * guide_name, share_url and share_img, and hands it with both flags to SNSService.
 */
package com.example.yiqiwan_two.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.UmengHasActivity;
import com.example.yiqiwan_two.client.result.QQResult;
import com.example.yiqiwan_two.service.SNSService;
import com.example.yiqiwan_two.util.Sp;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;
import com.weibo.sdk.android.Oauth2AccessToken;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 分享攻略到微博页面
 */
public class SNSActivity extends UmengHasActivity {

	/** QQ微博回调code */
	public static final int QQ_WEIBO_CODE = 1000077;
	/** 新浪微博回调code */
	public static final int SINA_WEIBO_CODE = 1000088;

	private TextView mTvCancel, mTvFinish;
	private TextView mSnsQQ, mSnsSina;
	private EditText mEtInput;

	private TheApplication mTheApplication;
	private InputMethodManager imm;

	/**
	 * Read only when finish is tapped, where they are sent as qq_is_share and sina_is_share.
	 */
	private boolean mQqIsShare = false;
	private boolean mSinaIsShare = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTheApplication = (TheApplication) getApplication();
		setContentView(R.layout.sns_activity);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mTvCancel = (TextView) findViewById(R.id.TextView_cancel);
		mTvFinish = (TextView) findViewById(R.id.TextView_finish);
		mEtInput = (EditText) findViewById(R.id.EditText_huifu);
		mSnsQQ = (TextView) findViewById(R.id.TextView_qq);
		mSnsSina = (TextView) findViewById(R.id.TextView_xinlang);
		mTvCancel.setOnClickListener(onClickListener);
		mTvFinish.setOnClickListener(onClickListener);
		mSnsQQ.setOnClickListener(onClickListener);
		mSnsSina.setOnClickListener(onClickListener);

		openSoftKeyWord(); // 延迟打开软键盘
		// Runs after the views are found, since it sets their backgrounds.
		isFenXiangShouQuan();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result with data turns a service on, flag and icon. Cancelling leaves
		// both icons and both share flags unchanged.
		if (resultCode == Activity.RESULT_OK && data != null) {
			// QQ微博授权成功
			if (requestCode == QQ_WEIBO_CODE) {
				mQqIsShare = true;
				mSnsQQ.setBackgroundResource(R.drawable.qq2);
				Toast.makeText(mTheApplication, "授权成功", Toast.LENGTH_LONG).show();
			}
			// OAuth新浪微博
			else if (requestCode == SINA_WEIBO_CODE) {
				mSinaIsShare = true;
				mSnsSina.setBackgroundResource(R.drawable.sina2);
			}
		}
	}

	/** 延迟打开软键盘 */
	private void openSoftKeyWord() {
		final Timer time = new Timer();
		time.schedule(new TimerTask() {
			@Override
			public void run() {
				// The 500 ms delay lets the layout settle before focus and the keyboard are
				// requested, on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mEtInput.requestFocus();
						imm.showSoftInput(mEtInput, InputMethodManager.SHOW_FORCED);
					}
				});
				// Cancelled so that the timer's thread ends after its one firing.
				time.cancel();
			}
		}, 500);
	}

	/** 检测是否已分享授权 */
	private void isFenXiangShouQuan() {
		// 新浪微博授权
		Oauth2AccessToken token = Sp.getSinaAccessToken();
		// sinaIsValid is true when the Sina session is valid, so a valid token turns Sina sharing
		// on.
		boolean sinaIsValid = token.isSessionValid();
		if (sinaIsValid) {
			mSnsSina.setBackgroundResource(R.drawable.sina2);
			mSinaIsShare = true;
		} else {
			mSnsSina.setBackgroundResource(R.drawable.sina1);
			mSinaIsShare = false;
		}
		// QQ微博授权
		QQResult result;
		try {
			JSONTokener jsonParser = new JSONTokener(Sp.getQQWeiBoResult());
			JSONObject json = (JSONObject) jsonParser.nextValue();
			result = new QQResult(json);
		} catch (JSONException e) {
			e.printStackTrace();
			result = new QQResult();
		}
		boolean qqIsOut = result.timeOut();
		if (!qqIsOut) {
			mSnsQQ.setBackgroundResource(R.drawable.qq2);
			mQqIsShare = true;
		} else {
			mSnsQQ.setBackgroundResource(R.drawable.qq1);
			mQqIsShare = false;
		}
	}

	/**
	 * 判断QQ是否登陆并授权<br/>
	 * <br/>
	 * 0，未登陆<br/>
	 * 1，已登陆，且授权未过期<br/>
	 * 2，已登陆，但授权已过期<br/>
	 */
	private int qQtokenAndTimeOut() {
		// An empty stored string returns 0 at once; a parse failure substitutes an empty
		// JSONObject so a QQResult is still built, and then only a non-empty access token leads to
		// 1 or 2. Example: a stored result with a token that has not timed out gives 1.
		String qqResultString = Sp.getQQWeiBoResult();
		if (!SclTools.isEmpty(qqResultString)) {
			JSONTokener jsonParser;
			JSONObject qqResultObject;
			try {
				jsonParser = new JSONTokener(qqResultString);
				qqResultObject = (JSONObject) jsonParser.nextValue();
			} catch (JSONException e) {
				qqResultObject = new JSONObject();
				e.printStackTrace();
			}
			QQResult qqResult = new QQResult(qqResultObject);
			if (qqResult != null && !SclTools.isEmpty(qqResult.getAccess_token())) {
				if (!qqResult.timeOut()) {
					return 1;
				} else {
					return 2;
				}
			} else {
				return 0;
			}
		}
		return 0;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.TextView_cancel:
				finish();
				break;
			case R.id.TextView_finish:
				// Any instance the static reference holds is stopped before the new share request
				// is sent.
				if (SNSService.ME != null) {
					SNSService.ME.stopSelf();
				}
				// The text is the hashtag, the user's input, a fixed sentence, the guide name in
				// brackets, a credit, then share_url appended with no space; a missing extra is
				// concatenated as the text "null".
				String finishString = "#一起玩微攻略#" + mEtInput.getText().toString() + " 我很喜欢这篇攻略，给我带来很多灵感.【" + getIntent().getStringExtra("guide_name") + "】（分享自@示例用户）"
						+ getIntent().getStringExtra("share_url");
				// Targets the service by action name; the sending happens there after this
				// activity finishes.
				Intent snsServiceIntent = new Intent("com.example.yiqiwan_two.service.SNSService");
				snsServiceIntent.putExtra("content", finishString);
				snsServiceIntent.putExtra("imageurl", getIntent().getStringExtra("share_img"));
				snsServiceIntent.putExtra("qq_is_share", mQqIsShare);
				snsServiceIntent.putExtra("sina_is_share", mSinaIsShare);
				startService(snsServiceIntent);
				finish();
				break;
			case R.id.TextView_qq:
				// The flag flips before the login check; when the user is sent off to authorize it
				// is off, as the icon shows, until the authorization succeeds.
				mQqIsShare = !mQqIsShare;
				int qq = qQtokenAndTimeOut();
				// In case 1 the toggled flag stands and the icon follows it: a flag that was true
				// becomes false and the icon becomes qq1. Cases 0 and 2 both force the flag off
				// and open the QQ login for a result.
				switch (qq) {
				case 0:
					mQqIsShare = false;
					Intent intent_qq = new Intent(SNSActivity.this, QQWebViewActivity.class);
					startActivityForResult(intent_qq, QQ_WEIBO_CODE);
					break;
				case 1:
					if (mQqIsShare) {
						mSnsQQ.setBackgroundResource(R.drawable.qq2);
					} else {
						mSnsQQ.setBackgroundResource(R.drawable.qq1);
					}
					break;
				case 2:
					mQqIsShare = false;
					Intent intent_qq2 = new Intent(SNSActivity.this, QQWebViewActivity.class);
					startActivityForResult(intent_qq2, QQ_WEIBO_CODE);
					break;
				}
				break;
			case R.id.TextView_xinlang:
				// Same pattern as QQ, but validity comes straight from the stored Sina token; an
				// invalid token forces the flag off and opens the Sina login.
				mSinaIsShare = !mSinaIsShare;
				Oauth2AccessToken token = Sp.getSinaAccessToken();
				boolean sinaIsValid = token.isSessionValid();
				if (!sinaIsValid) {
					mSinaIsShare = false;
					Intent intent = new Intent(SNSActivity.this, SinaWeiBoWebViewActivity.class);
					startActivityForResult(intent, SINA_WEIBO_CODE);
				} else {
					if (mSinaIsShare) {
						mSnsSina.setBackgroundResource(R.drawable.sina2);
					} else {
						mSnsSina.setBackgroundResource(R.drawable.sina1);
					}
				}
				break;
			}
		}
	};
}
