/*
 * Shows a list fetched for mUid through the shared ShouGuanFenActivity screen, and lets each row
 * toggle the follow state of its author. onCreate sets the title and the adapter's mode flags.
 * query asks the query model for the first page. The inherited callbacks send avatar taps to a
 * profile screen. Button taps send a follow or cancel request, and its result patches the tapped
 * row in place.
 */
package com.example.yiqiwan_two.activity;

import android.content.Intent;
import android.os.Bundle;

import com.example.yiqiwan_two.bean.Author;
import com.example.yiqiwan_two.bean.GongLuoBean;
import com.example.yiqiwan_two.client.params.GuanZhuAndCancelParams;
import com.example.yiqiwan_two.client.params.GuanZhuAndFenSiListParams;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.GuanZhuAndCancelResult;

import java.util.List;

public class GuanZhuActivity extends ShouGuanFenActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTvTitle.setText("关注");
		// Exactly one of the three mode flags is left true, so the adapter renders its rows in
		// guanzhu mode.
		mShouGuanFenAdapter.collection = false;
		mShouGuanFenAdapter.guanzhu = true;
		mShouGuanFenAdapter.fensi = false;
	}
	
	@Override
	public void fanHui() {
		finish();
	}

	@Override
	public void query() {
		GuanZhuAndFenSiListParams params = new GuanZhuAndFenSiListParams(mTheApplication);
		params.setUid(mUid);
		// Only the first 20 entries from offset "0" are fetched; results come back through the
		// inherited onQueryListener, posted on mHandler.
		params.setType(1);
		params.setOffset("0");
		params.setLength(20);
		params.setHandler(mHandler);
		params.setQueryListener(onQueryListener);
		mQueryModel.queryGuanZhuAndFenSiList(params);
	}

	@Override
	public void onImageClick(int pos) {
		// The bounds check guards against a position that no longer matches the adapter's items; a
		// null item or author also opens nothing.
		if (pos >= 0 && pos < mShouGuanFenAdapter.getItems().size()) {
			GongLuoBean item = mShouGuanFenAdapter.getItem(pos);
			if (item != null) {
				Author author = item.getAuthor();
				if (author != null) {
					Intent intent = new Intent(GuanZhuActivity.this, UserInfoActivity.class);
					intent.putExtra("uid", author.getId());
					intent.putExtra("author_url", author.getIconUrl());
					intent.putExtra("uname", author.getName());
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void onClicks(final GongLuoBean gongluo) {
		GuanZhuAndCancelParams params = new GuanZhuAndCancelParams(mTheApplication);
		params.setId(gongluo.getAuthor().getId());
		// Flips the author's stored state: 1 sends operation 2 and 2 sends operation 1, while any
		// other value leaves the operation unset.
		if(gongluo.getAuthor().getGuanZhu() == 1){
			params.setOperation(2);
		}else if(gongluo.getAuthor().getGuanZhu() == 2){
			params.setOperation(1);
		}
		params.setHandler(mHandler);
		params.setQueryListener(new QueryListener() {
			@Override
			public void onQueryCanceled() {}
			@Override
			public void onQueryStart() {}
			@Override
			public void onQueryError(String error) {}
			@Override
			public void onQueryEnd(BaseResult result) {
				if(result != null){
					GuanZhuAndCancelResult res = (GuanZhuAndCancelResult) result;
					List<GongLuoBean> items = mShouGuanFenAdapter.getItems();
					// indexOf finds the row by equals in the adapter's current list; the state
					// returned by the server is written onto that author, and setItems redraws the
					// list.
					int index = items.indexOf(gongluo);
					items.get(index).getAuthor().setGuanZhu(res.getFellow());
					mShouGuanFenAdapter.setItems(items);
				}
			}
		});
		mQueryModel.queryGuanZhuAndCancel(params);
	}

}
