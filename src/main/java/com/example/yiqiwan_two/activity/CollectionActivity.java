/*
 * Reuses the ShouGuanFenActivity list screen to show the user's favorites. It sets the title,
 * switches the shared adapter into collection mode and loads up to 100 favorites for mUid through
 * the query model. Tapping a row opens a mobile or web detail screen depending on the item's type.
 * A long press, when the activity was started with the "delete" extra, asks for confirmation and
 * then sends a request that removes the favorite from the adapter on success.
 */
package com.example.yiqiwan_two.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.yiqiwan_two.bean.GongLuoBean;
import com.example.yiqiwan_two.client.params.CollectionAndCancelParams;
import com.example.yiqiwan_two.client.params.CollectionListParams;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.CollectinAndCancelResult;

public class CollectionActivity extends ShouGuanFenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mTvTitle, mShouGuanFenAdapter and mListViewResult are inherited and used right after
		// super.onCreate, so that call must come first.
		super.onCreate(savedInstanceState);
		mTvTitle.setText("我的收藏");
		// Only the collection flag is set; the two other modes are turned off explicitly.
		mShouGuanFenAdapter.collection = true;
		mShouGuanFenAdapter.guanzhu = false;
		mShouGuanFenAdapter.fensi = false;
		mListViewResult.setOnItemClickListener(onItemClickListener);
		mListViewResult.setOnItemLongClickListener(onItemLongClickListener);
	}

	@Override
	public void fanHui() {
		this.finish();
	}

	@Override
	public void query() {
		// Requests the first 100 favorites starting at offset "0"; the results go to the inherited
		// onQueryListener.
		CollectionListParams params = new CollectionListParams(mTheApplication);
		params.setUid(mUid);
		params.setOffset("0");
		params.setLength(100);
		params.setHandler(mHandler);
		params.setQueryListener(onQueryListener);
		mQueryModel.queryCollectionList(params);
	}

	@Override
	public void onImageClick(int pos) {
	}
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Positions outside the adapter's range, such as header rows, are ignored.
			if (position >= 0 && position < mShouGuanFenAdapter.getCount()) {
				GongLuoBean gongluo = mShouGuanFenAdapter.getItem(position);
				String image_url = gongluo.getGongluo_share_image_url();
				String gongluo_url = gongluo.getGongluo_share_gongluo_url();
				// Type "1" opens the mobile detail screen and "2" opens the web one, with
				// identical extras apart from gongluotype; any other type does nothing.
				if ("1".equals(gongluo.getGongluo_type())){
					Intent intent = new Intent(CollectionActivity.this, GongLuoMobileDetailsActivity.class);
					intent.putExtra("gongluoid", gongluo.getGongluo_id());
					intent.putExtra("author_iamge_url", gongluo.getAuthor().getIconUrl());
		    		intent.putExtra("gongluonName", gongluo.getGongluo_name());
		    		intent.putExtra("authorName", gongluo.getAuthor().getName());
		    		// Seconds are turned into milliseconds, e.g. 1,500,000,000 becomes
		    		// 1,500,000,000,000; the long literal keeps the product from overflowing int.
		    		intent.putExtra("time", gongluo.getGongluo_create_date() * 1000L);
		    		intent.putExtra("id",gongluo.getAuthor().getId());
		    		intent.putExtra("share_img", image_url);
					intent.putExtra("share_url", gongluo_url);
					intent.putExtra("gongluotype", 1);
		    		CollectionActivity.this.startActivity(intent);
				}else if ("2".equals(gongluo.getGongluo_type())) {
					Intent intent = new Intent(CollectionActivity.this, GongLuoWebDetailsActivity.class);
		    		intent.putExtra("gongluoid", gongluo.getGongluo_id());
		    		intent.putExtra("author_iamge_url", gongluo.getAuthor().getIconUrl());
		    		intent.putExtra("gongluonName", gongluo.getGongluo_name());
		    		intent.putExtra("authorName", gongluo.getAuthor().getName());
		    		intent.putExtra("time", gongluo.getGongluo_create_date() * 1000L);
		    		intent.putExtra("id",gongluo.getAuthor().getId());
		    		intent.putExtra("share_img", image_url);
					intent.putExtra("share_url", gongluo_url);
					intent.putExtra("gongluotype", 2);
		    		CollectionActivity.this.startActivity(intent);
				}
			}

		}
	};
	
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				final int pos, long arg3) {
			// Deleting is only offered when the activity was started with the "delete" extra
			if (getIntent().getBooleanExtra("delete", false)) {
				AlertDialog alert = new AlertDialog.Builder(CollectionActivity.this).create(); 
				alert.setTitle("提示"); 
				alert.setMessage("确定删除?"); 
				// The empty listener still closes the dialog, because AlertDialog buttons dismiss
				// it after their click runs.
				alert.setButton("取消", new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) { 
					} 
				}); 
				alert.setButton2("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// The item is looked up by the captured position only when the user
						// confirms.
						delete(mShouGuanFenAdapter.getItem(pos));
					}
				}); 

				alert.show();
			}
			// Returning true consumes the long press even when no dialog is shown, so no item
			// click follows it.
			return true;
		}
	};
	
	@Override
	public void onClicks(GongLuoBean gongluo) {
		
	}
	
	private void delete(final GongLuoBean gongluo) {
		CollectionAndCancelParams params = new CollectionAndCancelParams(mTheApplication);
		params.setId(gongluo.getGongluo_id());
		// parseInt throws NumberFormatException if the stored type is not numeric.
		params.setType(Integer.parseInt(gongluo.getGongluo_type()));
		params.setOperation(2);
		params.setHandler(mHandler);
		params.setQueryListener(new QueryListener() {
			
			@Override
			public void onQueryStart() {
				
			}
			
			@Override
			public void onQueryError(String code) {
				Toast.makeText(mTheApplication, "取消收藏失败", Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onQueryEnd(BaseResult result) {
				// A null result is ignored without a message; a non-10000 reply shows the server's
				// own message.
				if (result != null) {
					CollectinAndCancelResult res = (CollectinAndCancelResult)result;
					if (res.requestIs10000()) {
						// Removes the bean captured at the long press, so the row disappears only
						// after the server confirms.
						mShouGuanFenAdapter.remove(gongluo);
					} else {
						Toast.makeText(mTheApplication, res.getMessage(), Toast.LENGTH_LONG).show();
					}
				}
			}
			
			@Override
			public void onQueryCanceled() {
				Toast.makeText(mTheApplication, "取消收藏失败", Toast.LENGTH_LONG).show();
			}
		});
		mQueryModel.queryCollectionAndCancel(params);
	}
	
}
