/*
 * Binds GongLuoMobileDetailsBean entries to list rows, inflating gongluo_mobile_details_list_item
 * once per row and caching its child views in a holder kept in the row's tag. setItems swaps in
 * the caller's list and refreshes the list. getView then reads the bean for the row, loads its
 * picture from storage, and fills the day header, title, cost, text, location, time and a type
 * badge. An optional image click listener finds out which row was tapped from the image view's
 * tag, and recycle asks every bean to release its icon.
 */
package com.example.yiqiwan_two.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.bean.GongLuoMobileDetailsBean;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.image.SclBitmapUtil;

import java.util.ArrayList;
import java.util.List;

public class GongLuoMobileDetailsAdapter extends BaseAdapter {
	private TheApplication mTheApplication;
	/**
	 * After setItems this field holds the caller's list itself, not a copy, so later edits to that
	 * list show up on the next notifyDataSetChanged.
	 */
	private List<GongLuoMobileDetailsBean> items;
	
	/**
	 * When non-null, this listener is attached to each row's image view, and the view's tag
	 * carries the row position.
	 */
	private View.OnClickListener onImageClickListener;
	
	public GongLuoMobileDetailsAdapter(TheApplication theApplication) {
		mTheApplication = theApplication;
		items = new ArrayList<GongLuoMobileDetailsBean>();
	}
	public void setItems(List<GongLuoMobileDetailsBean> lists) {
        items = lists;
        notifyDataSetChanged();
    }
	public void setOnImageClickListener(View.OnClickListener onclicklistener) {
		this.onImageClickListener = onclicklistener;
	}

	public List<GongLuoMobileDetailsBean> getItems() {
        return items;
    }
	/**
	 * Walks every current bean and calls its recycleIcon; an empty list does nothing.
	 */
	public void recycle() {
		for (int i = 0; i < items.size(); i++) {
			items.get(i).recycleIcon();
		}
	}

	@Override
	public int getCount() {
		if(Tools.DEBUG){
			Log.i("test", "getCount = "+items.size());
		}
		return items.size();
	}
	@Override
	public GongLuoMobileDetailsBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Views vs;
		// Only a new row is inflated and searched for its child views; a recycled row reuses the
		// holder saved in its tag, so that tag must remain the Views object.
		if (convertView == null) {
			vs = new Views();
			convertView = View.inflate(mTheApplication, R.layout.gongluo_mobile_details_list_item, null);
			vs.mRelativeLayoutDays = (RelativeLayout) convertView.findViewById(R.id.RelativeLayoutDays_mobile);
			vs.mTvDays = (TextView) convertView.findViewById(R.id.TextView_day);
			vs.mTvType = (TextView) convertView.findViewById(R.id.TextView_type);
			vs.mTvTitle = (TextView) convertView.findViewById(R.id.TextView_title);
			vs.mTvCost = (TextView) convertView.findViewById(R.id.TextView_cost);
			vs.mTvContent = (TextView) convertView.findViewById(R.id.TextView_content);
			vs.mTvLocation = (TextView) convertView.findViewById(R.id.TextView_location);
			vs.mTvImage = (TextView) convertView.findViewById(R.id.TextView_image);
			vs.mTvTime = (TextView) convertView.findViewById(R.id.TextView_time);
			convertView.setTag(vs);
        } else {
            vs = (Views) convertView.getTag();
        }
		
		GongLuoMobileDetailsBean item = getItem(position);
		if(Tools.DEBUG){
			Log.i("test", "GongLuoMobileDetailsBean.getjsonobject= "+item.getJSONObject().toString());
		}
		vs.mTvDays.setText("第" + item.getDay() + "天");
		// The day header shows only on rows whose bean reports isFirst. Visibility is set in both
		// branches because a recycled row may still carry the other state.
		if(item.isFirst()){
			vs.mRelativeLayoutDays.setVisibility(View.VISIBLE);
		}else{
			vs.mRelativeLayoutDays.setVisibility(View.GONE);
		}
		vs.mTvTitle.setText(item.getTitle());
		vs.mTvCost.setText("￥" + item.getCost());
		vs.mTvContent.setText(item.getText());
		vs.mTvLocation.setText(item.getLocation());
		// The picture is loaded under the key gongluomobiledetails before it is read; while
		// getBitmap is null, the default drawable fills the image view.
		item.loadImageFromStorage(mTheApplication, "gongluomobiledetails",true);
		if(item.getBitmap() == null){
			vs.mTvImage.setBackgroundResource(R.drawable.defaultgongluo);
		}else{
			vs.mTvImage.setBackgroundDrawable(new BitmapDrawable(SclBitmapUtil.getMaxSquareBitmap(item.getBitmap())));
		}
		// The position goes into the tag so that one shared listener can tell which row's image
		// was tapped.
		if(onImageClickListener!=null){
			vs.mTvImage.setTag(position);
			vs.mTvImage.setOnClickListener(onImageClickListener);
		}
		// getDate() is in seconds and is converted to milliseconds, so 1,000 becomes 1,000,000 ms.
		vs.mTvTime.setText(Tools.getMyDateFormat(item.getDate() * 1000L));
		// Type strings 1 through 7 map to their tag drawables, and any other value, for example 8,
		// gets the default drawable; equals is called on getType, so it must not return null.
		if(item.getType().equals("1")){
			vs.mTvType.setBackgroundResource(R.drawable.tag1x);
		}else if(item.getType().equals("2")){
			vs.mTvType.setBackgroundResource(R.drawable.tag2x);
		}else if(item.getType().equals("3")){
			vs.mTvType.setBackgroundResource(R.drawable.tag3x);
		}else if(item.getType().equals("4")){
			vs.mTvType.setBackgroundResource(R.drawable.tag4x);
		}else if(item.getType().equals("5")){
			vs.mTvType.setBackgroundResource(R.drawable.tag5x);
		}else if(item.getType().equals("6")){
			vs.mTvType.setBackgroundResource(R.drawable.tag6x);
		}else if(item.getType().equals("7")){
			vs.mTvType.setBackgroundResource(R.drawable.tag7x);
		}
		else{
			vs.mTvType.setBackgroundResource(R.drawable.defaultgongluo);
		}
		
		return convertView;
	}
	private class Views{
		private RelativeLayout mRelativeLayoutDays;
		private TextView mTvType;
		private TextView mTvDays;
		private TextView mTvTitle;
		private TextView mTvCost;
		private TextView mTvContent;
		private TextView mTvLocation;
		private TextView mTvImage;
		private TextView mTvTime;
	}
}
