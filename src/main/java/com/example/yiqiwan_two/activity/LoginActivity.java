/*
 * Signs a user in with an email or phone number and a password, prefilling both fields from values
 * Sp saved after the last successful login. Tapping login checks the fields, builds LoginParams
 * with the stored user token and hands them to LoginModle. Its callbacks, posted on mHandler, open
 * and close a progress dialog that cannot be cancelled. On API code 10000 the token, profile and
 * credentials are saved. If the returned id differs from the stored one, personal data is wiped
 * and MainActivity is restarted with a user-changed flag before this screen closes.
 */
package com.example.yiqiwan_two.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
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

public class LoginActivity extends Activity {

	/**
	 * Points at the most recently created instance so other screens can reach it; it is assigned
	 * in onCreate.
	 */
	public static LoginActivity		ME				= null;

	public static final String		DEBUG_TAG		= "LoginActivity";

	private TheApplication			mTheApplication	= null;
	private LoginModle				mLoginModel		= null;
	private ProgressDialog			mProgressDialog	= null;

	private Button					mBtnLogin;
	private Button					mBtnRegister;
	private EditText				mEtEmail;
	private EditText				mEtPassword;

	private Handler					mHandler		= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ME = this;
		mHandler = new Handler();
		mTheApplication = (TheApplication) getApplication();
		mLoginModel = new LoginModle(mTheApplication);

		// The keyboard stays hidden when the screen opens, even though both fields may already
		// hold text.
		getWindow().setSoftInputMode(

		WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.login_activity);

		mBtnRegister = (Button) findViewById(R.id.Button_register);
		mBtnLogin = (Button) findViewById(R.id.Button_login);

		mBtnRegister.setOnClickListener(onRegisterClickListener);
		mBtnLogin.setOnClickListener(onLoginClickListener);

		mEtEmail = (EditText) findViewById(R.id.EditText_email);
		mEtPassword = (EditText) findViewById(R.id.EditText_password);
		// These Sp keys are the same ones the success branch writes after every successful login.
		mEtEmail.setText(Sp.getString("login_user_name"));
		mEtPassword.setText(Sp.getString("login_user_pass"));

		findViewById(R.id.TextView_fanhui).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	View.OnClickListener	onLoginClickListener		= new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																if (checkInput()) {
																	LoginParams params = new LoginParams(mTheApplication);
																	params.setUserToken(LoginModle.getUserToken());
																	// Both values are trimmed before sending, matching
																	// the trimmed check in checkInput, so
																	// whitespace-only input never reaches this point.
																	params.setUserName(mEtEmail.getText().toString()
																			.trim());
																	params.setPassword(mEtPassword.getText().toString()
																			.trim());
																	params.setHandler(mHandler);
																	params.setQueryListener(querylistener);
																	params.isLogin = true;
																	mLoginModel.login(params);
																}
															}
														};

	View.OnClickListener	onRegisterClickListener	= new View.OnClickListener() {
															@Override
															public void onClick(View v) {
																Intent intent = new Intent(LoginActivity.this,
																		RegisterActivity.class);
																startActivity(intent);

															}
														};
	private QueryListener	querylistener			= new QueryListener() {
															@Override
															public void onQueryStart() {
																// A new dialog is created on every start and cannot
																// be cancelled by the user, so each end, error and
																// cancel path must call cancelProgressDialog to
																// close it.
																mProgressDialog = new ProgressDialog(LoginActivity.this);
																mProgressDialog.setCancelable(false);
																mProgressDialog.setMessage("正在登录请稍后...");
																mProgressDialog.show();
															}

															@Override
															public void onQueryError(String error) {
																cancelProgressDialog();
																Toast.makeText(LoginActivity.this, "登录失败",
																		Toast.LENGTH_SHORT).show();
															}

															@Override
															public void onQueryEnd(BaseResult result) {
																cancelProgressDialog();
																if (result != null) {
																	// Success is the literal API code "10000"; any other
																	// code, including a null one, goes to the else
																	// branch.
																	if ("10000".equals(result.getApiCode())) {
																		LoginResult res = (LoginResult) result;
																		// The login time is stored in whole seconds, for
																		// example 5999 ms becomes 5.
																		Sp.putLong("login_date",
																				System.currentTimeMillis() / 1000);
																		LoginModle.saveUserToken(res.getUserToken());
																		Sp.putUserName(res.getName());
																		Sp.putUserIconUrl(res.getIconUrl());

																		Sp.putString("login_user_name", mEtEmail
																				.getText().toString().trim());
																		Sp.putString("login_user_pass", mEtPassword
																				.getText().toString().trim());

																		// 换了用户时清除个人信息并重启主界面
																		if (Sp.getUserId().equals(res.getId())) {
																			if (Tools.DEBUG) {
																				Log.i("test", "================");
																			}
																		} else {
																			if (Tools.DEBUG) {
																				Log.i("test",
																						"!=!=!=!=!=!=!=!=!=!=!=!=");
																			}
																			// This clears the previous user's data. MainActivity
																			// is finished and relaunched with userischange=true
																			// only when MainActivity.ME is set.
																			Tools.deletePersonInfotion(mTheApplication);

																			if (MainActivity.ME != null) {
																				MainActivity.ME.finish();
																				Intent intent = new Intent(
																						LoginActivity.this,
																						MainActivity.class);
																				intent.putExtra("userischange", true);
																				startActivity(intent);
																			}
																		}

																		Sp.putUserId(res.getId());
																		finish();
																	} else {
																		LoginResult lr = (LoginResult) result;
																		// A failed code shows a toast only when the result
																		// carries error text; with empty error text the user
																		// gets no feedback, and only the debug log records
																		// it.
																		if (!SclTools.isEmpty(lr.getError())) {
																			Toast.makeText(LoginActivity.this, "登录失败",
																					Toast.LENGTH_SHORT).show();
																		}

																		if (Tools.DEBUG) {
																			Log.i(DEBUG_TAG,
																					"Login Error : " + lr.getError());
																		}
																	}
																} else {
																	Toast.makeText(LoginActivity.this, "登录失败",
																			Toast.LENGTH_SHORT).show();
																}
															}

															@Override
															public void onQueryCanceled() {
																cancelProgressDialog();
																Toast.makeText(LoginActivity.this, "登录失败",
																		Toast.LENGTH_SHORT).show();
															}

														};

	/**
	 * Returns false and shows a toast when either trimmed field is empty, so a login request is
	 * built only when both hold text.
	 */
	private boolean checkInput() {
		boolean res = true;
		if (SclTools.isEmpty(mEtEmail.getText().toString().trim())
				|| SclTools.isEmpty(mEtPassword.getText().toString().trim())) {
			res = false;
			Toast.makeText(LoginActivity.this, "邮箱/手机号码和密码不能为空", Toast.LENGTH_SHORT).show();
		}
		return res;
	}

	private void cancelProgressDialog() {
		// The null check and reset let every callback call this, even when no dialog is open or it
		// was already closed.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
}
