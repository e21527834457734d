/*
 * Shows the system notifications held in the application's shared DataBufferModel as a list, with
 * a back button and a clear button. onCreate fetches the model from TheApplication and fills
 * SysNotifyAdapter from getSysNotify. It wires the buttons only after that, because qingkong
 * decides the clear button's visibility from the adapter's item count.
 */
package com.example.yiqiwan_two.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.adapter.SysNotifyAdapter;
import com.example.yiqiwan_two.model.DataBufferModel;
import com.quavitia.scliang.yiqiwan.R;

import java.util.ArrayList;

public class SysActivity extends Activity {
	private TheApplication mTheApplication;
	private DataBufferModel mDataBufferModel;
	private ListView mListViewResult;
	private SysNotifyAdapter mSysNotifyAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mTheApplication = (TheApplication) getApplication();
		mDataBufferModel = mTheApplication.getDataBufferModel();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_notify_activity);
		mListViewResult = (ListView) findViewById(R.id.ListViewResult);
		mSysNotifyAdapter = new SysNotifyAdapter(mTheApplication);
		mSysNotifyAdapter.setItems(mDataBufferModel.getSysNotify());
		mListViewResult.setAdapter(mSysNotifyAdapter);
		fanhui();
		qingkong();
	}

	private void fanhui() {
		findViewById(R.id.TextView_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	private void qingkong() {
		// The count is read only once, in onCreate. With no notifications the clear button is set
		// to GONE, so it takes no space in the layout.
		if(mSysNotifyAdapter.getCount() <= 0) {
			findViewById(R.id.TextView_qingkong).setVisibility(View.GONE);
		} else {
			findViewById(R.id.TextView_qingkong).setVisibility(View.VISIBLE);
			findViewById(R.id.TextView_qingkong).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing writes an empty list back to the shared model, so the notifications
					// are emptied there as well. It then reloads the adapter from the model, so
					// the list shows the model's new empty state.
					mDataBufferModel.putSysNotify(new ArrayList<>());
					mSysNotifyAdapter.setItems(mDataBufferModel.getSysNotify());
				}

			});
		}
	}
}
