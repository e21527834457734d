/*
 * Base for screens that list guides for the user id passed in the "uid" extra. onCreate builds the
 * list, the adapter and the back button, then calls the abstract query() last, so a subclass's
 * request runs with mUid, the adapter and the list already set. Subclasses decide what a row
 * click, an image click and back do, and can pass onQueryListener to their request. That listener
 * shows a progress dialog, fills the adapter and attaches it. A receiver redraws rows when an
 * image-download broadcast carries SHOUGUANFENGIMAGEFLAG.
 */
package com.example.yiqiwan_two.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.adapter.ShouGuanFenAdapter;
import com.example.yiqiwan_two.bean.GongLuoBean;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.GongLuoResult;
import com.example.yiqiwan_two.model.DataBufferModel;
import com.example.yiqiwan_two.model.QueryModel;
import com.quavitia.scliang.yiqiwan.R;

/** 
 * 攻略列表页面的抽象基类
 */
public abstract class ShouGuanFenActivity extends Activity {
	/**
	 * Value of the "image_flag" extra that makes the receiver refresh this list.
	 */
	public static final String SHOUGUANFENGIMAGEFLAG = "shouguanfeniamgflag";

	protected TheApplication mTheApplication;
	protected QueryModel mQueryModel;
	protected Handler mHandler;
	protected ProgressDialog mProgressDialog;
	protected DataBufferModel mDataBufferModel;

	/**
	 * Read from the "uid" extra in onCreate before query() is called.
	 */
	protected String mUid;
	protected ListView mListViewResult;
	protected ShouGuanFenAdapter mShouGuanFenAdapter;
	private ImageDownloadReceiver mImageDownloadReceiver;

	/** title */
	protected TextView mTvTitle;
	/** 返回 */
	protected TextView mTvFanHui;

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The adapter is expected to tag each clickable row view with its GongLuoBean.
			GongLuoBean gongluo = (GongLuoBean) v.getTag();
			onClicks(gongluo);
		}
	};

	private View.OnClickListener onImageOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The image view's tag must be an Integer row position; the cast unboxes it to an int.
			int position = (Integer) v.getTag();
			onImageClick(position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTheApplication = (TheApplication) getApplication();
		mQueryModel = mTheApplication.getQueryModel();
		mDataBufferModel = mTheApplication.getDataBufferModel();
		mHandler = new Handler();
		setContentView(R.layout.shouguanfen_activity);
		mUid = getIntent().getStringExtra("uid");

		mImageDownloadReceiver = new ImageDownloadReceiver();
		registerReceiver(mImageDownloadReceiver, new IntentFilter("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH"));
		mTvTitle = (TextView) findViewById(R.id.TextView_title);
		mTvFanHui = (TextView) findViewById(R.id.TextView_cancel);
		mListViewResult = (ListView)findViewById(R.id.ListViewResult);
		mShouGuanFenAdapter = new ShouGuanFenAdapter(mTheApplication);
		mShouGuanFenAdapter.setClickListener(onClickListener);
		// Row and image clicks reach the subclass through onClicks and onImageClick.
		mShouGuanFenAdapter.setImageListener(onImageOnClickListener);

		mTvFanHui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fanHui();
			}
		});
		
		// Runs last, after every field the subclass may need has been set.
		query();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mImageDownloadReceiver);
	}
	
	/**
	 * Builds and sends the list request; onCreate calls it once.
	 */
	public abstract void query();
	
	public abstract void onImageClick(int position);
	
	public abstract void onClicks(GongLuoBean gongLuoBean);
	
	public abstract void fanHui();
	
	
	
	/** 攻略进度框的Listener */
	protected QueryListener onQueryListener = new QueryListener() {
		@Override
		public void onQueryStart() {// 开始请求网络
			showProgressDialog();
		}

		@Override
		public void onQueryError(String info) {// 请求出错
			cancelProgressDialog();
			Toast.makeText(mTheApplication, "加载失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onQueryEnd(BaseResult result) {// 请求完成
			cancelProgressDialog();
			// The cast assumes the request returns a GongLuoResult; a null result closes the
			// dialog and leaves the list unchanged with no message.
			if (result != null) {
				GongLuoResult res = (GongLuoResult) result;
				mShouGuanFenAdapter.setItems(res.getItems());
				mListViewResult.setAdapter(mShouGuanFenAdapter);
			}
		}

		@Override
		public void onQueryCanceled() {// 请求取消
			// A cancelled request only closes the dialog and shows no toast.
			cancelProgressDialog();
		}
	};

	/** 显示一个提示框 */
	private void showProgressDialog() {
		// A new non-cancellable dialog is created for each request; the field holds the latest
		// one.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("正在加载请稍后...");
		mProgressDialog.show();
	}

	/** 关闭提示框 */
	private void cancelProgressDialog() {
		// Resetting to null makes a repeated cancel harmless.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	private class ImageDownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only image-download broadcasts whose flag matches this screen trigger a redraw.
			if ("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH".equals(intent.getAction())) {
				String intentImageFlag = intent.getStringExtra("image_flag");
				if (SHOUGUANFENGIMAGEFLAG.equals(intentImageFlag)) {
					mShouGuanFenAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
