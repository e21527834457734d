/*
 * Collects reply text and posts it for the gongluo, comment and reply ids passed in through the
 * intent extras keyed below. onCreate reads the extras, wires the OK and cancel buttons and
 * schedules the keyboard to open. OK with non-empty input calls query, which sends the request
 * through the shared QueryModel. On API code 10000 the screen returns RESULT_OK to its caller and
 * closes; other outcomes show a failure toast and keep the screen open.
 */
package com.example.yiqiwan_two.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.client.params.GongLuoHuiFuParams;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.HuiFuCommentResult;
import com.example.yiqiwan_two.model.QueryModel;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;

public class HuifuActivity extends Activity {

	/**
	 * These are the intent extra keys a caller fills. String extras missing from the intent read
	 * as null, and the type falls back to 0.
	 */
	public static final String GONGLUOID = "gongluoid";
	public static final String GONGLUOIDTYPE = "gongluotype";
	public static final String COMMENTID = "commentid";
	public static final String HUIFUID = "huifuid";
	public static final String TITLE = "title";

	private int mGongluoType;
	private String mGongLuoId;
	private String mCommentId;
	private String mHuiFuId;
	private String mTitle;

	private TheApplication mTheApplication;
	private QueryModel mQueryModel;
	private Handler mHandler;

	private InputMethodManager imm;

	private TextView mTvTitle;
	private TextView mTvOK;
	private TextView mTvBack;
	private EditText mEtInput;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		// The Handler is created on the main thread, so the delayed keyboard runnable and the
		// query callbacks posted through it run where views may be touched.
		mHandler = new Handler();
		mTheApplication = (TheApplication) getApplication();
		mQueryModel = mTheApplication.getQueryModel();

		setContentView(R.layout.huifu_activity);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		mTvTitle = (TextView) findViewById(R.id.TextView_title);
		mTvOK = (TextView) findViewById(R.id.TextView_ok);
		mTvBack = (TextView) findViewById(R.id.TextView_cancel);
		mEtInput = (EditText) findViewById(R.id.EditText_huifu);
		mTvOK.setOnClickListener(onClickListener);
		mTvBack.setOnClickListener(onClickListener);
		Intent intent = getIntent();
		mGongLuoId = intent.getStringExtra(GONGLUOID);
		mGongluoType = intent.getIntExtra(GONGLUOIDTYPE, 0);
		mCommentId = intent.getStringExtra(COMMENTID);
		mHuiFuId = intent.getStringExtra(HUIFUID);
		mTitle = intent.getStringExtra(TITLE);
		mTvTitle.setText(mTitle);
		// openSoftKeyWord only schedules work, so focus and keyboard arrive about 500 ms later,
		// once the layout is in place.
		openSoftKeyWord();

		// This sets a new listener on the same cancel view, replacing the one set above, so the
		// shared onClickListener only ever sees the OK id.
		fanHui();

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.TextView_ok:
				// Empty input only shows a toast, and no request is built.
				if (SclTools.isEmpty(mEtInput.getText().toString())) {
					Toast.makeText(mTheApplication, "请输入回复的内容", Toast.LENGTH_LONG).show();
				} else {
					query();
				}
				break;
			}
		}
	};

	private void openSoftKeyWord() {
		// Runs on the UI thread, which alone may touch the views.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mEtInput.requestFocus();
				// SHOW_FORCED keeps the keyboard open until it is explicitly hidden.
				imm.showSoftInput(mEtInput, InputMethodManager.SHOW_FORCED);
			}
		}, 500);
	}

	// 返回----------------------------------
	private void fanHui() {
		findViewById(R.id.TextView_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 查询
	 */
	private void query() {
		GongLuoHuiFuParams params = new GongLuoHuiFuParams(mTheApplication);

		params.setGongLuoId(mGongLuoId);
		params.setCommentId(mCommentId);
		params.setHuifuId(mHuiFuId);
		params.setGongLuoType(mGongluoType);
		// The title from the intent is prefixed to the trimmed input, so a title "Re:" and input "
		// hi " send "Re:hi".
		params.setContent(mTitle + mEtInput.getText().toString().trim());

		params.setHandler(mHandler);
		params.setQueryListener(new QueryListener() {

			@Override
			public void onQueryStart() {
			}

			@Override
			public void onQueryError(String error) {
				Toast.makeText(mTheApplication, "回复失败", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onQueryEnd(BaseResult result) {
				if (result != null) {
					HuiFuCommentResult res = (HuiFuCommentResult) result;
					// Only the 10000 code closes the screen with RESULT_OK; any other code keeps
					// the typed text so it can be sent again, and a null result shows nothing.
					if (res.requestIs10000()) {
						Toast.makeText(mTheApplication, "回复成功", Toast.LENGTH_LONG).show();
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						Toast.makeText(mTheApplication, "回复失败", Toast.LENGTH_LONG).show();
					}
				}

			}

			@Override
			public void onQueryCanceled() {
				// A cancelled request is reported to the user in the same way as an error.
				Toast.makeText(mTheApplication, "回复失败", Toast.LENGTH_LONG).show();
			}

		});

		mQueryModel.queryGongLuoHuiFu(params);
	}
}
