/*
 * Fills a list of recommendation rows, each showing a title over up to four square image tiles.
 * The constructor works out one square LayoutParams from the display width and all tiles share it.
 * setItems swaps in the row list and refreshes. getView reuses the row's holder, resets all four
 * tiles, then fills one tile per entry of the row's bean. A listener set through
 * setSearchTuiJianListener is attached to each filled tile with its entry as the tag, so the
 * listener can read the clicked entry from the view it receives.
 */
package com.example.yiqiwan_two.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.bean.SearchTuiJianBean;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;

import java.util.ArrayList;
import java.util.List;

public class SearchTuiJianAdapter extends BaseAdapter {
	/**
	 * Holds the row's five views, found once when the row is inflated and stored as the row view's
	 * tag, so reused rows skip the lookups.
	 */
	private static class Views{
		
		private TextView mTvTitle;
		private TextView mTvImage1;
		private TextView mTvImage2;
		private TextView mTvImage3;
		private TextView mTvImage4;
		
	}
	private TheApplication mTheApplication;
	private int mDisplayWidth;
	private List<SearchTuiJianBean> items;
	/**
	 * A single square size shared by every tile of every row; each tile is given this same
	 * instance.
	 */
	private LinearLayout.LayoutParams params = null;
	private View.OnClickListener onSearchTuiJianclickListener;
	
	
	public SearchTuiJianAdapter(TheApplication app,int displaywidth)
	{
		mTheApplication = app;
		mDisplayWidth = displaywidth;
		items = new ArrayList<SearchTuiJianBean>();
		// Tile side is the display width minus SclTools.dp2px of 20 + 15, split four ways with
		// integer division. If that call returns 105 on a 1080-pixel display, each tile is (1080 -
		// 105) / 4 = 243 pixels square.
		int wh = (mDisplayWidth - SclTools.dp2px(mTheApplication, 20 + 15)) / 4;
        params = new LinearLayout.LayoutParams(wh, wh);
	}
	/**
	 * Only tiles bound after this call get the listener; rows already on screen keep their state
	 * until getView binds them again.
	 */
	public void setSearchTuiJianListener(View.OnClickListener onClickListener){
		onSearchTuiJianclickListener = onClickListener;
	}
	/**
	 * Keeps the caller's list itself, not a copy; the list must not be null, since getCount calls
	 * size on it.
	 */
	public void setItems(List<SearchTuiJianBean> lists)
	{
		items = lists;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SearchTuiJianBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Views vs;
		if (convertView == null) {
			vs = new Views();
			convertView = View.inflate(mTheApplication, R.layout.search_tuijian_list_item, null);
			vs.mTvTitle = (TextView)convertView.findViewById(R.id.TextView_title);
			vs.mTvImage1 = (TextView)convertView.findViewById(R.id.TextView_tuijian1);
			vs.mTvImage2 = (TextView)convertView.findViewById(R.id.TextView_tuijian2);
			vs.mTvImage3 = (TextView)convertView.findViewById(R.id.TextView_tuijian3);
			vs.mTvImage4 = (TextView)convertView.findViewById(R.id.TextView_tuijian4);
			convertView.setTag(vs);
		}
		else {
			vs = (Views)convertView.getTag();
		}
		
		// The title and the four tile sizes are set on every bind, because a reused row view still
		// holds the previous row's values.
		SearchTuiJianBean item = getItem(position);
		vs.mTvTitle.setText(item.getTitle());
		vs.mTvImage1.setLayoutParams(params);
		vs.mTvImage2.setLayoutParams(params);
		vs.mTvImage3.setLayoutParams(params);
		vs.mTvImage4.setLayoutParams(params);
		// A recycled row may have more tiles filled than this bean has entries; all four start as a
		// fresh row's, so unused tiles keep no earlier image, entry or listener.
		for (TextView tile : new TextView[] {vs.mTvImage1, vs.mTvImage2, vs.mTvImage3, vs.mTvImage4}) {
			tile.setTag(null);
			tile.setOnClickListener(null);
			tile.setBackgroundResource(R.drawable.defaultgongluo);
		}
		// This local hides the adapter's row list. Every entry has its image loaded, but only
		// indexes 0 to 3 match a branch, so a fifth or later entry is loaded and never shown.
		List<SearchTuiJianBean.Item> items = item.getItems();
		for(int i=0;i<items.size();i++){
			SearchTuiJianBean.Item it = items.get(i);
			// The load runs before the branch so that getBit below sees its result; a null bitmap
			// falls back to the default drawable.
			it.loadImageFromStorage(mTheApplication, "searchtuijianflag", true);
			if(i==0){
				// With no listener set, the tile keeps the null tag and null listener from the
				// reset above.
				if(onSearchTuiJianclickListener!=null){
					vs.mTvImage1.setTag(it);
					vs.mTvImage1.setOnClickListener(onSearchTuiJianclickListener);
				}
				if(it.getBit()==null){
					vs.mTvImage1.setBackgroundResource(R.drawable.defaultgongluo);
					if (Tools.DEBUG) Log.i("searchTuijIANadapter", "null"+i);
				}else{
					vs.mTvImage1.setBackgroundDrawable(new BitmapDrawable(it.getBit()));
					if (Tools.DEBUG) Log.i("searchTuijIANadapter", "!null"+i);
				}
			}else if(i==1){
				if(onSearchTuiJianclickListener!=null){
					vs.mTvImage2.setTag(it);
					vs.mTvImage2.setOnClickListener(onSearchTuiJianclickListener);
				}
				if(it.getBit()==null){
					vs.mTvImage2.setBackgroundResource(R.drawable.defaultgongluo);
					if (Tools.DEBUG) Log.i("searchTuijIANadapter", "null"+i);
				}else{
					vs.mTvImage2.setBackgroundDrawable(new BitmapDrawable(it.getBit()));
					if (Tools.DEBUG) Log.i("searchTuijIANadapter", "!null"+i);
				}
			}else if(i==2){
				
				if(onSearchTuiJianclickListener!=null){
					vs.mTvImage3.setTag(it);
					vs.mTvImage3.setOnClickListener(onSearchTuiJianclickListener);
				}
				if(it.getBit()==null){
					vs.mTvImage3.setBackgroundResource(R.drawable.defaultgongluo);
					if (Tools.DEBUG) Log.i("searchTuijIANadapter", "null"+i);
				}else{
					vs.mTvImage3.setBackgroundDrawable(new BitmapDrawable(it.getBit()));
					if (Tools.DEBUG) Log.i("searchTuijIANadapter", "!null"+i);
				}
			}else if(i==3){
				if(onSearchTuiJianclickListener!=null){
					vs.mTvImage4.setTag(it);
					vs.mTvImage4.setOnClickListener(onSearchTuiJianclickListener);
				}
				if(it.getBit()==null){
					vs.mTvImage4.setBackgroundResource(R.drawable.defaultgongluo);
					if (Tools.DEBUG) Log.i("searchTuijIANadapter", "null"+i);
				}else{
					vs.mTvImage4.setBackgroundDrawable(new BitmapDrawable(it.getBit()));
					if (Tools.DEBUG) Log.i("searchTuijIANadapter", "!null"+i);
				}
			}
		}
		return convertView;
	}

}
