/*
 * Feeds a looping gallery of PageCoverBean covers. While any covers exist the count is
 * Integer.MAX_VALUE, and each position maps back onto the list by modulo. Each row loads its cover
 * from storage and shows either the image with its title or a progress bar while the bitmap is
 * still missing.
 */
package com.example.yiqiwan_two.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.bean.PageCoverBean;
import com.quavitia.scliang.yiqiwan.R;

import java.util.ArrayList;
import java.util.List;

public class HomePageGalleryAdapter extends BaseAdapter {
	private TheApplication mTheApplication;
	private List<PageCoverBean> items;
	
	public HomePageGalleryAdapter(TheApplication theApplication) {
		mTheApplication = theApplication;
		items = new ArrayList<PageCoverBean>();
	}
	public void setItems(List<PageCoverBean> lists) {
        items = lists;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		// 有数据时返回极大值以实现循环滚动
		if(items.size() == 0){
			return items.size();
		}else{
			return Integer.MAX_VALUE;
		}
	}
	@Override
	public PageCoverBean getItem(int position) {
		// With 3 covers, position 7 gives 7 % 3 = 1, the second cover. On an empty list the modulo
		// throws ArithmeticException, and getCount returning 0 keeps the gallery from asking for
		// items then.
		return items.get(position%items.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Views vs;
		if (convertView == null) {
			vs = new Views();
			convertView = View.inflate(mTheApplication, R.layout.homepage_gallery_list_item, null);
			vs.mTvImage = (ImageView) convertView.findViewById(R.id.ImageView_image);
			vs.mTvImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			vs.mTvContent = (TextView) convertView.findViewById(R.id.TextView_content);
			vs.mProgressBar = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			convertView.setTag(vs);
        } else {
            vs = (Views) convertView.getTag();
        }
		
		// getItem already reduces the position modulo the size, so reducing it again here gives
		// the same index.
		PageCoverBean item = getItem(position%items.size());
		item.loadImageFromStorage(mTheApplication, "pagecover_image_flag",true);
		if(item.getBitmap()!=null){
			vs.mTvImage.setImageBitmap(item.getBitmap());
			vs.mProgressBar.setVisibility(View.GONE);
			vs.mTvContent.setVisibility(View.VISIBLE);
		}else{
			vs.mTvImage.setImageBitmap(null);
			vs.mTvImage.setBackgroundColor(Color.TRANSPARENT);//默认背景设置成透明
			vs.mProgressBar.setVisibility(View.VISIBLE);
			vs.mTvContent.setVisibility(View.GONE);
		}
		vs.mTvContent.setText(item.getTitle());
		return convertView;
	}
	private class Views{
		private ImageView mTvImage;
		private TextView mTvContent;
		private ProgressBar mProgressBar;
	}
}
