/*
 * Runs a login or registration request off the main thread and records when a login succeeded.
 * Static helpers read and write the user token, and a user counts as logged in whenever that token
 * is non-empty. login(LoginParams) starts at most one LoginTask at a time; the task calls
 * ClientModel.login or register depending on params.isLogin and reports start, error, cancel and
 * end to the params' QueryListener through its Handler. As a BroadcastReceiver it answers the
 * LOGIN_BROADCAST action by logging in again with the saved name and password, and timeout
 * compares the current time with the saved login time.
 */
package com.example.yiqiwan_two.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.client.params.LoginParams;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.result.LoginResult;
import com.example.yiqiwan_two.util.Sp;
import com.example.yiqiwan_two.util.Tools;
import com.scliang.libs.util.SclTools;

public class LoginModle extends BroadcastReceiver {
	public static final String DEBUG_TAG = "LoginModel";

	public static final String LOGIN_BROADCAST = "login_broadcast";
	public static final String LOGIN_USER_TOKEN = "login_user_token";
	public static final String LOGIN_DATE = "login_date";
	public static final String LOGIN_USER_NAME = "login_user_name";
	public static final String LOGIN_USER_PASS = "login_user_pass";
	/**
	 * Measured in seconds, like LOGIN_DATE: 86400 s is 24 hours.
	 */
	public static final long LOGIN_TIMEOUT = 86400L;

	static public boolean isLogined() {
		String token = Sp.getString(LOGIN_USER_TOKEN);
		// Checks only that a token exists; whether the login is too old is a separate question
		// answered by timeout().
		return !SclTools.isEmpty(token);
	}

	static public String getUserToken() {
		return Sp.getString(LOGIN_USER_TOKEN);
	}

	static public void saveUserToken(String token) {
		Sp.putString(LOGIN_USER_TOKEN, token);
	}

	private TheApplication mApplication;
	private ClientModel mClientModel;
	private LoginTask mLoginTask;

	public LoginModle(TheApplication application) {
		super();
		mApplication = application;
		mClientModel = mApplication.getClientModel();
	}

	public void login(LoginParams params) {
		// A call made while a task is still running is dropped silently, and its params and
		// listener are never used.
		if (mLoginTask == null || !mLoginTask.isRunning()) {
			mLoginTask = new LoginTask(params);
			mLoginTask.execute();
		}
	}

	// Logs in (or registers) again with the saved user name and password
	public void login(boolean isLogin, Handler handler,
			QueryListener queryListener) {
		String userName = Sp.getString(LOGIN_USER_NAME);
		String userPass = Sp.getString(LOGIN_USER_PASS);
		// If either saved value is empty, nothing is sent and no listener is called.
		if (!SclTools.isEmpty(userName) && !SclTools.isEmpty(userPass)) {
			LoginParams params = new LoginParams(mApplication);
			params.setUserName(userName);
			params.setPassword(userPass);
			params.setUserToken("");
			params.isLogin = isLogin;
			params.setHandler(handler);
			params.setQueryListener(queryListener);

			login(params);
		}
	}

	public void stopLogin() {
		if (mLoginTask != null) {
			// cancel(false) does not interrupt doInBackground; onCancelled then reports the
			// cancellation. Clearing mLoginTask lets the next login start at once, even while the
			// old task is still finishing.
			mLoginTask.cancel(false);
			mLoginTask = null;
		}
	}

	// Login date is stored in seconds
	public boolean timeout() {
		long saveDate = Sp.getLong(LOGIN_DATE);
		long s = System.currentTimeMillis();
		if (Tools.DEBUG)
			Log.i(DEBUG_TAG, "System.currentTimeMillis() = " + s
					+ "  saveDate = " + saveDate + "  LOGIN_TIMEOUT = "
					+ LOGIN_TIMEOUT);
		// Milliseconds are first converted to seconds; for example, a saved value of 1000 and a
		// current time of 87,401,000 ms give 87401 - 1000 = 86401 > 86400, so the result is true.
		return s / 1000 - saveDate > LOGIN_TIMEOUT;
	}

	private class LoginTask extends AsyncTask<String, String, LoginResult> {
		private LoginParams mLoginParams;
		/**
		 * Set in onPreExecute and cleared on error, cancel or completion; login() reads it to
		 * refuse a second concurrent task.
		 */
		private boolean mIsRunning;

		public LoginTask(LoginParams params) {
			mLoginParams = params;
		}

		public boolean isRunning() {
			return mIsRunning;
		}

		@Override
		protected LoginResult doInBackground(String... params) {
			if (mLoginParams != null) {
				try {
					if (mLoginParams.isLogin) {
						return mClientModel.login(mLoginParams);
					} else {
						return mClientModel.register(mLoginParams);
					}
				} catch (final Exception e) {
					e.printStackTrace();
					mIsRunning = false;
					if (mLoginParams != null
							&& mLoginParams.getQueryListener() != null
							&& mLoginParams.getHandler() != null) {
						// The error callback is posted through the handler because this code runs
						// on the background thread.
						mLoginParams.getHandler().post(new Runnable() {
							@Override
							public void run() {
								mLoginParams.getQueryListener().onQueryError(
										e.getMessage());
							}
						});
					}
				}
			}

			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mIsRunning = true;
			// Every callback needs both a listener and a handler, so the broadcast path, which
			// passes null for both, reports nothing.
			if (mLoginParams != null
					&& mLoginParams.getQueryListener() != null
					&& mLoginParams.getHandler() != null) {
				mLoginParams.getHandler().post(new Runnable() {
					@Override
					public void run() {
						mLoginParams.getQueryListener().onQueryStart();
					}
				});
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			mIsRunning = false;
			if (mLoginParams != null
					&& mLoginParams.getQueryListener() != null
					&& mLoginParams.getHandler() != null) {
				mLoginParams.getHandler().post(new Runnable() {
					@Override
					public void run() {
						mLoginParams.getQueryListener().onQueryCanceled();
					}
				});
			}
		}

		@Override
		protected void onPostExecute(final LoginResult result) {
			super.onPostExecute(result);
			mIsRunning = false;
			// The login time, in seconds, is saved only when the API code equals "10000";
			// timeout() reads this value.
			if (result != null && "10000".equals(result.getApiCode())) {
				Sp.putLong(LOGIN_DATE, System.currentTimeMillis() / 1000);
			}
			if (mLoginParams != null
					&& mLoginParams.getQueryListener() != null
					&& mLoginParams.getHandler() != null) {
				mLoginParams.getHandler().post(new Runnable() {
					@Override
					public void run() {
						mLoginParams.getQueryListener().onQueryEnd(result);
					}
				});
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Any other action is ignored; a matching one logs in again with isLogin true.
		if (LOGIN_BROADCAST.equals(action)) {
			login(true, null, null);
		}
	}
}
