/*
 * Shows an itinerary list in which each row fills a title, subtitle, cost, content and day header
 * from one XingChengBean. Only rows whose bean has isFisrt set show the day header. The bean's
 * type chooses the background of the tag area. setItems shares the caller's list and refreshes,
 * and getView reuses the holder stored in the row view's tag.
 */
package com.example.yiqiwan_two.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.bean.XingChengBean;
import com.quavitia.scliang.yiqiwan.R;

import java.util.ArrayList;
import java.util.List;

public class XingChengWebAdapter extends BaseAdapter {
	/**
	 * Holds the row's views, looked up once at inflation and reused through the view's tag.
	 */
	private static class Views{
		private TextView mTvTitle;
		private TextView mTvSubTitle;
		private TextView mTvCost;
		private TextView mTvContent;
		LinearLayout mLinearLayoutType;
		private TextView mTvDays;
		private RelativeLayout mRLDays;
	}
	private TheApplication mTheApplication;
	private List<XingChengBean> items;
	public XingChengWebAdapter(TheApplication app){
		mTheApplication = app;
		items=new ArrayList<XingChengBean>();
	}
	/**
	 * Stores the list without copying it; it must not be null, because getCount calls size on it.
	 */
	public void setItems(List<XingChengBean> lists)
	{
		items = lists;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public XingChengBean getItem(int position) {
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
			convertView = View.inflate(mTheApplication, R.layout.web_xingcheng_list_item, null);
			vs.mTvTitle = (TextView)convertView.findViewById(R.id.TextView_title);
			vs.mTvSubTitle = (TextView)convertView.findViewById(R.id.TextView_title_sub);
			
			vs.mTvCost = (TextView)convertView.findViewById(R.id.TextView_cost);
			vs.mTvContent = (TextView)convertView.findViewById(R.id.TextView_content);
			vs.mLinearLayoutType=(LinearLayout)convertView.findViewById(R.id.LinearLayout_gongluo_type_image);
			vs.mTvDays = (TextView)convertView.findViewById(R.id.TextView_day);
			vs.mRLDays = (RelativeLayout)convertView.findViewById(R.id.RelativeLayout_day);
			convertView.setTag(vs);
		}
		else {
			vs = (Views)convertView.getTag();
		}
		
		XingChengBean item = getItem(position);
		vs.mTvTitle.setText(item.getTitle());
		vs.mTvSubTitle.setText(item.getSubTitle());
		// The ￥ sign is prefixed by string concatenation, so a cost of 120 shows as ￥120.
		vs.mTvCost.setText("￥"+item.getCost());
		
		vs.mTvContent.setText(item.getContent());
		// The day label is built even when its header is hidden; a day of 3 gives 第3天.
		vs.mTvDays.setText("第"+item.day+"天");
		// Visibility is set in both branches because a reused row may still have the other state.
		if(item.isFisrt){
			vs.mRLDays.setVisibility(View.VISIBLE);
		}else{
			vs.mRLDays.setVisibility(View.GONE);
		}
		// Types 1 to 7 each map to their own tag drawable; any other value, such as 0, falls back
		// to the default drawable.
		switch (item.getType()) {
		case 1:
			vs.mLinearLayoutType.setBackgroundResource(R.drawable.tag12);
			break;
		case 2:
			vs.mLinearLayoutType.setBackgroundResource(R.drawable.tag22);
			break;
		case 3:
			vs.mLinearLayoutType.setBackgroundResource(R.drawable.tag32);
			break;
		case 4:
			vs.mLinearLayoutType.setBackgroundResource(R.drawable.tag42);
			break;
		case 5:
			vs.mLinearLayoutType.setBackgroundResource(R.drawable.tag52);
			break;
		case 6:
			vs.mLinearLayoutType.setBackgroundResource(R.drawable.tag62);
			break;
		case 7:
			vs.mLinearLayoutType.setBackgroundResource(R.drawable.tag72);
			break;
		default:
			vs.mLinearLayoutType.setBackgroundResource(R.drawable.defaultgongluo);
			break;
		}
		return convertView;
	}
	

}
