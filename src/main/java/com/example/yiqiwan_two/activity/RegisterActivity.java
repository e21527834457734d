/*
 * Registration screen: the user enters an email, a password and the password again, and must keep
 * the agree box checked. The OK button runs checkInput and, if it passes, sends the credentials
 * through LoginModle.login with isLogin set to false. On API code 10000 the new session is stored
 * in Sp. If the returned user id differs from the stored one, cached personal data is wiped and
 * MainActivity is restarted. Both this screen and any open LoginActivity then close. Any other
 * code shows the server's error text, if there is one.
 */
package com.example.yiqiwan_two.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.client.params.LoginParams;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.LoginResult;
import com.example.yiqiwan_two.model.LoginModle;
import com.example.yiqiwan_two.util.Sp;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.MainActivity;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;

/**
 * 注册界面
 */
public class RegisterActivity extends Activity {

	public static final String DEBUG_TAG = "RegisterActivity";
	private CheckBox mCbAgree;
	private EditText mEtEmail;
	private EditText mEtPassword;
	private EditText mEtAgainPassword;
	private TheApplication mTheApplication;
	private Handler mHandler;
	private LoginModle mLoginModel;
	private LinearLayout mLinearLayoutAgree;
	private TextView mTvReadTiaoKuan;
	private ProgressDialog mProgressDialog;
	private TextView mTvOk;
	/**
	 * The agree checkbox starts checked, and the whole agree row toggles it as well.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		mTheApplication = (TheApplication) getApplication();
		mLoginModel = new LoginModle(mTheApplication);
		setContentView(R.layout.register_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mEtEmail = (EditText) findViewById(R.id.EditText_email_register);
		mEtPassword = (EditText) findViewById(R.id.EditText_password_register);
		mEtAgainPassword = (EditText) findViewById(R.id.EditText_again_password_register);
		mLinearLayoutAgree = (LinearLayout) findViewById(R.id.LinearLayout_register_agree);
		mTvReadTiaoKuan = (TextView) findViewById(R.id.TextView_read_content);
		mLinearLayoutAgree.setOnClickListener(onAgreeClickListener);
		mTvReadTiaoKuan.setOnClickListener(onReadTiaoKuanClickListener);
		mCbAgree = (CheckBox) findViewById(R.id.Check_register);
		mCbAgree.setChecked(true);
		mTvOk = (TextView) findViewById(R.id.TextView_queding);
		mTvOk.setOnClickListener(onOkClickListener);
		findViewById(R.id.TextView_fanhui).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	/**
	 * 取消ProgressDialog
	 */
	private void cancelProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	// 同意
	OnClickListener onAgreeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping anywhere in the row flips the checkbox, not only a tap on the box itself.
			if (mCbAgree.isChecked()) {
				mCbAgree.setChecked(false);
			} else {
				mCbAgree.setChecked(true);
			}
		}
	};

	// 条款
	OnClickListener onReadTiaoKuanClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			startActivity(new Intent(RegisterActivity.this,RegisterInfoActivity.class));
		}
	};

	// 确定
	OnClickListener onOkClickListener = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (checkInput()) {
				LoginParams params = new LoginParams(mTheApplication);
				params.setUserName(mEtEmail.getText().toString());
				params.setPassword(mEtPassword.getText().toString());
				params.setHandler(mHandler);
				// Registration reuses LoginParams and the login call; isLogin is set false for
				// this screen.
				params.isLogin = false;
				params.setQueryListener(new QueryListener() {

					@Override
					public void onQueryStart() {
						// The dialog is non-cancelable, so the user cannot leave mid-request.
						// Every other callback closes it through cancelProgressDialog.
						mProgressDialog = new ProgressDialog(
								RegisterActivity.this);
						mProgressDialog.setCancelable(false);
						mProgressDialog.setMessage("正在注册请稍后...");
						mProgressDialog.show();
					}

					@Override
					public void onQueryError(String error) {
						cancelProgressDialog();
						Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onQueryEnd(BaseResult result) {
						cancelProgressDialog();
						if (result != null) {
							if ("10000".equals(result.getApiCode())) {
								LoginResult res = (LoginResult) result;
								// The login time is stored in seconds: milliseconds divided by
								// 1000 and truncated, so 5,500 ms becomes 5.
								Sp.putLong("login_date", System.currentTimeMillis()/1000);
								LoginModle.saveUserToken(res.getUserToken());
								Sp.putUserName(res.getName());
								Sp.putUserIconUrl(res.getIconUrl());
								// The trimmed email and password are kept under fixed Sp keys next
								// to the token, name and icon URL.
								Sp.putString("login_user_name", mEtEmail.getText().toString().trim());
								Sp.putString("login_user_pass", mEtPassword.getText().toString().trim());
								//判断是否为同一个用户登录
								if (Sp.getUserId().equals(res.getId())) {
								} else {
									//如果不是同一个用户，删除所有缓存
									Tools.deletePersonInfotion(mTheApplication);
									// A running MainActivity is finished and started again with
									// userischange set. If no instance exists, only the cache is
									// wiped.
									if (MainActivity.ME != null) {
										MainActivity.ME.finish();
										Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
										intent.putExtra("userischange", true);
										RegisterActivity.this.startActivity(intent);
									}
								}
								// Written only after the comparison above, so that check always
								// sees the previous user's id.
								Sp.putUserId(res.getId());
								RegisterActivity.this.finish();
								// Also closes any LoginActivity instance still held in
								// LoginActivity.ME.
								if (LoginActivity.ME != null) {
									LoginActivity.ME.finish();
								}
							} else {
								// Failure codes still carry a LoginResult. The toast appears only
								// when its error text is non-empty, while the debug log records it
								// either way.
								LoginResult lr = (LoginResult) result;
								if (!SclTools.isEmpty(lr.getError())) {
									Toast.makeText(RegisterActivity.this,
											"注册失败," + lr.getError(), Toast.LENGTH_SHORT).show();
								}
								if (Tools.DEBUG) {
									Log.i(DEBUG_TAG,"Register Error : " + lr.getError());
								}
							}
						} else {
							Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onQueryCanceled() {
						cancelProgressDialog();
						Toast.makeText(RegisterActivity.this, "注册失败", Toast.LENGTH_SHORT).show();
					}
				});
				mLoginModel.login(params);
			}
		}
	};

	// 检查注册
	private boolean checkInput() {
		// Checks run in order: agreement ticked, then all three fields non-empty after trimming,
		// then both passwords equal after trimming. The first failure shows its toast and returns
		// false.
		boolean ret = false;
		if (mCbAgree.isChecked()) {
			if (SclTools.isEmpty(mEtEmail.getText().toString().trim())
					|| SclTools.isEmpty(mEtPassword.getText().toString().trim())
					|| SclTools.isEmpty(mEtAgainPassword.getText().toString().trim())) {
				Toast.makeText(RegisterActivity.this, "邮箱和密码不能为空",
						Toast.LENGTH_SHORT).show();

			} else if (!(mEtPassword.getText().toString().trim())
					.equals(mEtAgainPassword.getText().toString().trim())) {
				Toast.makeText(RegisterActivity.this, "两次输入的密码不一样",
						Toast.LENGTH_SHORT).show();

			} else {
				ret = true;
			}
		} else {
			Toast.makeText(RegisterActivity.this, "请点击我同意",
					Toast.LENGTH_SHORT).show();

		}
		return ret;
	}
}
