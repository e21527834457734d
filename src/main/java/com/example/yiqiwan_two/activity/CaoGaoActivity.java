/*
 * Shows the locally buffered posts that failed to upload and lets the user resend or discard each
 * one. The list lives in the application-wide DataBufferModel; the adapter renders it and routes
 * each row's two buttons to the reload and cancel listeners, with the row position stored in the
 * button's tag. A resend goes through the shared QueryModel while a non-cancelable progress dialog
 * is shown. Success removes the draft; every failure path keeps it and calls sendFaild. A removal
 * also refreshes the MessageActivity tip count and sends a broadcast.
 */
package com.example.yiqiwan_two.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yiqiwan_two.MessageActivity;
import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.adapter.CaoGaoAdapter;
import com.example.yiqiwan_two.client.params.FaBuGongLuoParams;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.FaBuGongLuoResult;
import com.example.yiqiwan_two.model.DataBufferModel;
import com.example.yiqiwan_two.model.QueryModel;
import com.example.yiqiwan_two.util.Sp;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;

import java.util.List;

public class CaoGaoActivity extends Activity{
	
	public static final String IMAGEFLAG = "iomageflag";
	
	private ProgressDialog mProgressDialog;
	
	private Handler mHandler;
	
	private DataBufferModel mDataBufferModel;
	
	private QueryModel mQueryModel;

	private ListView mListViewResult;
	
	private CaoGaoAdapter mCaoGaoAdapter;
	
	private TheApplication mTheApplication;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The models come from the application object, so the list edited here is the same
		// instance other screens read through DataBufferModel.
		mTheApplication = (TheApplication)getApplication();
		mDataBufferModel = mTheApplication.getDataBufferModel();
		mQueryModel = mTheApplication.getQueryModel();
		mHandler = new Handler();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caogao_activity);
		mListViewResult = (ListView)findViewById(R.id.ListViewResult);
		mCaoGaoAdapter = new CaoGaoAdapter(mTheApplication);
		mCaoGaoAdapter.setItems(mDataBufferModel.getFaBuFaildGongLuo());
		// Both listeners cast v.getTag() to Integer, so the adapter must tag each button with its
		// row position.
		mCaoGaoAdapter.setOnClickListenerReload(onClickListenerReload);
		mCaoGaoAdapter.setOnClickListenerCancel(onClickListenerCancel);
		mListViewResult.setAdapter(mCaoGaoAdapter);
		fanhui();
	}
	
	private void fanhui(){
		TextView fanhuianniu = (TextView)findViewById(R.id.TextView_cancel);
		fanhuianniu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				finish();
			}
			
		});
	}
	
	private android.view.View.OnClickListener onClickListenerReload = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// With the traffic-saving setting on, nothing is sent and the draft stays in the list.
			if(Sp.getLiuLiang()){
				Toast.makeText(mTheApplication, "节省流量已打开", Toast.LENGTH_LONG).show();
			}else{
				// pos is final because the query callbacks below use it after this method returns.
				final int pos = (Integer)v.getTag();
				List<FaBuGongLuoParams> items = mDataBufferModel.getFaBuFaildGongLuo();
				FaBuGongLuoParams params = items.get(pos);
				// The query model is given the activity's handler together with the listener that
				// reacts to the result.
				params.setHandler(mHandler);
				params.setQueryListener(new QueryListener() {
					
					@Override
					public void onQueryStart() {
						showProgressDialog();
					}

					@Override
					public void onQueryError(String code) {
						cancelProgressDialog();
						sendFaild(pos);
						Toast.makeText(mTheApplication, "上传失败", Toast.LENGTH_LONG).show();
					}

					@Override
					public void onQueryEnd(BaseResult result) {
						cancelProgressDialog();
						// Only a non-null result whose requestIs10000() is true counts as success;
						// a null result, another code, an error or a cancel all end in sendFaild
						// plus a failure toast.
						if (result != null) {
							FaBuGongLuoResult res = (FaBuGongLuoResult) result;
							if (res.requestIs10000()) {
								Toast.makeText(mTheApplication, "上传成功", Toast.LENGTH_LONG).show();
								deleteItem(pos);
							} else {
								sendFaild(pos);
								Toast.makeText(mTheApplication, "上传失败", Toast.LENGTH_LONG).show();
							}
						} else {
							sendFaild(pos);
							Toast.makeText(mTheApplication, "上传失败", Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onQueryCanceled() {
						cancelProgressDialog();
						sendFaild(pos);
						Toast.makeText(mTheApplication, "上传失败", Toast.LENGTH_LONG).show();
					}
				});
				
				mQueryModel.queryFaBuGongLuo(params);
			
			}
		}
	};

	private View.OnClickListener onClickListenerCancel = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int pos = (Integer)v.getTag();
			deleteItem(pos);
		}
	};
	
	private void deleteItem(int pos) {
		List<FaBuGongLuoParams> items = mDataBufferModel.getFaBuFaildGongLuo();
		// An out-of-range position changes nothing and sends no broadcast.
		if (pos >= 0 && pos < items.size()) {
			items.remove(pos);
			// The shortened list is written back to the buffer, then handed to the adapter so the
			// rows redraw.
			mDataBufferModel.putFaBuFaildGongLuo(items);
			mCaoGaoAdapter.setItems(items);
			if(Tools.DEBUG){
				Log.i("test", "pos = " + pos);
				Log.i("test", "items.size() = " + items.size());
				Log.i("test", "mDataBufferModel.getFaBuFaildGongLuo().size() = " + mDataBufferModel.getFaBuFaildGongLuo().size());
			}
			// ME is a static MessageActivity reference that is null when no such instance is set,
			// so the tip count is only refreshed when it exists.
			if(MessageActivity.ME != null){
				MessageActivity.ME.setTipNum();
			}
			// Receivers registered for the "message_informtion" action are told that the
			// failed-post list changed.
			sendBroadcast(new Intent("message_informtion"));
		}
	}
	
	// Clears the isFromeJieSheng flag of the draft at pos and stores the list again
	private void sendFaild(int pos) {
		List<FaBuGongLuoParams> items = mDataBufferModel.getFaBuFaildGongLuo();
		for (int i = 0; i < items.size(); i++) {
			if (pos == i) {
				items.get(i).isFromeJieSheng = false;
			}
			mDataBufferModel.putFaBuFaildGongLuo(items);
			mCaoGaoAdapter.setItems(items);
		}
	}
	
	private void showProgressDialog() {
		// Each call creates a new dialog; setCancelable(false) keeps the user from dismissing it
		// while the upload runs.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("正在发送请稍后...");
		mProgressDialog.show();
	}
	
	private void cancelProgressDialog() {
		// Clearing the field after cancelling turns a second call into a no-op.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

}
