/*
 * Shows the comment notifications buffered in DataBufferModel, and opens the commented gongluo's
 * comment list when a row is tapped. The list is read from the buffer once, in onCreate. The clear
 * button empties the buffer and reloads the adapter from it. A receiver for the
 * image-download-finished broadcast redraws the rows when a download tagged with this screen's
 * flag completes; it is registered in onCreate and unregistered in onDestroy.
 */
package com.example.yiqiwan_two.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.adapter.MessageCommentListAdapter;
import com.example.yiqiwan_two.bean.MessageCommentListBean;
import com.example.yiqiwan_two.model.DataBufferModel;
import com.quavitia.scliang.yiqiwan.R;

import java.util.ArrayList;

public class MessageCommentListActivity extends Activity {
	/**
	 * Only download broadcasts whose image_flag extra equals this value cause the list to be
	 * redrawn.
	 */
	public static final String MESSAGECOMMENTLISTAUTHORICONFLAG = "mclauthorflag";

	private TheApplication mTheApplication;
	private DataBufferModel mDataBufferModel;

	private MessageCommentListAdapter mMessageCommentListAdapter;
	private ListView mListViewResult;
	private ImageDownloadReceiver mImageDownloadReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mTheApplication = (TheApplication) getApplication();
		mDataBufferModel = mTheApplication.getDataBufferModel();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_notify_activity);

		mListViewResult = (ListView) findViewById(R.id.ListViewResult);
		TextView tvtitle = (TextView) findViewById(R.id.TextView_title);
		tvtitle.setText("评论");

		mMessageCommentListAdapter = new MessageCommentListAdapter(mTheApplication);
		mMessageCommentListAdapter.setItems(mDataBufferModel.getMessageCommentList());
		mListViewResult.setAdapter(mMessageCommentListAdapter);
		mListViewResult.setOnItemClickListener(onItemClickListener);

		mImageDownloadReceiver = new ImageDownloadReceiver();
		// Registered here and unregistered in onDestroy, so redraws only happen while this
		// activity exists.
		registerReceiver(mImageDownloadReceiver, new IntentFilter("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH"));

		fanhui();

		qingkong();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mImageDownloadReceiver);
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// arg2 is the tapped row's position; every extra below comes from that row's gongluo
			// and its author.
			MessageCommentListBean item = mMessageCommentListAdapter.getItem(arg2);
			Intent intent = new Intent(MessageCommentListActivity.this, GongLuoCommentListActivity.class);
			intent.putExtra("id", item.getGongLuo().getGongluo_id());
			// The gongluo type is held as a string and parsed here; a non-numeric value throws
			// NumberFormatException. The same string also goes out as typeText.
			intent.putExtra("gongluotype", Integer.parseInt(item.getGongLuo().getGongluo_type()));
			intent.putExtra("mUid", item.getGongLuo().getAuthor().getId());
			intent.putExtra("gongLuoName", item.getGongLuo().getGongluo_name());

			intent.putExtra("authorName", item.getGongLuo().getAuthor().getName());
			// Multiplying by 1000L turns seconds into milliseconds in long arithmetic, so 1500
			// becomes 1500000 with no int overflow.
			intent.putExtra("time", item.getDate() * 1000L);
			intent.putExtra("authorUrl", item.getGongLuo().getAuthor().getIconUrl());
			intent.putExtra("typeText", item.getGongLuo().getGongluo_type());
			startActivity(intent);
		}
	};

	private void fanhui() {
		TextView tvcancel = (TextView) findViewById(R.id.TextView_cancel);
		tvcancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
	}

	private void qingkong() {
		// Whether the clear button shows is decided once, when the screen opens: it is hidden when
		// the buffer was empty.
		if (mMessageCommentListAdapter.getCount() <= 0) {
			findViewById(R.id.TextView_qingkong).setVisibility(View.GONE);
		} else {
			findViewById(R.id.TextView_qingkong).setVisibility(View.VISIBLE);

			findViewById(R.id.TextView_qingkong).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The buffer is replaced with an empty list and the adapter reloads from the
					// buffer, so both hold the same empty state.
					mDataBufferModel.putMessageCommentList(new ArrayList<MessageCommentListBean>());
					mMessageCommentListAdapter.setItems(mDataBufferModel.getMessageCommentList());
				}
			});
		}
	}

	private class ImageDownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action check repeats the filter's match, and the flag check ignores downloads
			// meant for other screens.
			if ("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH".equals(intent.getAction())) {
				String intentImageFlag = intent.getStringExtra("image_flag");
				if (MESSAGECOMMENTLISTAUTHORICONFLAG.equals(intentImageFlag)) {
					mMessageCommentListAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
