/*
 * Feeds a scrolling view of large post images (GongLuoLarageImageBean). Each image fills the
 * display width, with its height taken from the bitmap's aspect ratio. The screen sets the items
 * and calls setDidplayWidth before rows are bound. It calls recyle to have each bean recycle its
 * bitmap. While a bitmap is not yet loaded, the row shows the default picture with a visible
 * progress bar.
 */
package com.example.yiqiwan_two.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.bean.GongLuoLarageImageBean;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;

import java.util.ArrayList;
import java.util.List;

public class GongLuoLarageImageGalleryAdapter extends BaseAdapter
{
	private TheApplication mTheApplication;
	private List<GongLuoLarageImageBean> items;
	
	public GongLuoLarageImageGalleryAdapter(TheApplication theApplication)
	{
		super();
		mTheApplication = theApplication;
		items = new ArrayList<GongLuoLarageImageBean>();
	}
	public void setItems(List<GongLuoLarageImageBean> lists)
	{
		this.items = lists;
		notifyDataSetChanged();
	}
	/**
	 * Calls recycleIcon on every item in the current list, logging once per item when Tools.DEBUG
	 * is on.
	 */
	public void recyle()
	{
		for (int i = 0; i < items.size(); i++)
		{
			items.get(i).recycleIcon();
			if(Tools.DEBUG)Log.i("test", "recyle shuang");
		}
	}
	/**
	 * Width in pixels used to compute the image height. It stays 0 until setDidplayWidth is
	 * called, and every computed height is 0 until then.
	 */
	private int disPlayWidth;
	public void setDidplayWidth(int dw)
	{
		disPlayWidth = dw;
	}
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public GongLuoLarageImageBean getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Views vs = null;
		if (convertView == null)
		{
			vs = new Views();
			convertView = View.inflate(mTheApplication, R.layout.gongluo_larage_image_list_item, null);
			vs.mTvImage = (ImageView) convertView.findViewById(R.id.TextView_larage_image);
			vs.mTvImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			vs.mProgressLoading = (ProgressBar) convertView.findViewById(R.id.progressBar1);
			convertView.setTag(vs);
		}
		else {
			vs = (Views) convertView.getTag();
		}
		GongLuoLarageImageBean item = getItem(position);
		// The load call runs on every bind, and getBit() may still be null afterwards, which
		// selects the loading branch below.
		item.loadImageFromStorage(mTheApplication, "gongluolargeimageflag",true);
		if(item.getBit()!=null)
		{
			int w = item.getBit().getWidth();
			int h = item.getBit().getHeight();
			// keep the bitmap's aspect ratio at the display width
			int sh = disPlayWidth * h /w;
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,sh);
			vs.mTvImage.setLayoutParams(params);
			vs.mTvImage.setBackgroundDrawable(new BitmapDrawable(item.getBit()));
			// The progress bar is hidden only once a bitmap is present.
			vs.mProgressLoading.setVisibility(View.GONE);
		}
		else {
			vs.mTvImage.setBackgroundResource(R.drawable.defaultgongluo);
			vs.mProgressLoading.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	/**
	 * Holds only the most recently built layout parameters; each bound row gets its own new
	 * instance.
	 */
	private LinearLayout.LayoutParams params;
	private class Views
	{
		private ImageView mTvImage;
		private ProgressBar mProgressLoading;
	}
}
