/*
 * Shows a list of notification messages, with each row filling a title, content and formatted time
 * from one MessageResult.Item. setItems replaces the shared list and refreshes, and getView reuses
 * the holder kept in the row view's tag.
 */
package com.example.yiqiwan_two.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.client.result.MessageResult;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;

import java.util.ArrayList;
import java.util.List;

public class SysNotifyAdapter extends BaseAdapter {
	/**
	 * Three views looked up once per inflated row and stored as its tag.
	 */
	private static class Views{
		private TextView mTvTitle;
		private TextView mTvContent;
		private TextView mTvTime;
		
	}
	private TheApplication mTheApplication;
	private List<MessageResult.Item> items;
	
	
	public SysNotifyAdapter(TheApplication app)
	{
		mTheApplication = app;
		items = new ArrayList<MessageResult.Item>();
	}
	/**
	 * Keeps the caller's list without copying it; a null list makes getCount throw.
	 */
	public void setItems(List<MessageResult.Item> lists)
	{
		items = lists;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MessageResult.Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions themselves, so an item's id changes when the list changes.
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Views vs;
		if (convertView == null) {
			vs = new Views();
			convertView = View.inflate(mTheApplication, R.layout.sys_notify_list_item, null);
			vs.mTvTitle = (TextView)convertView.findViewById(R.id.TextView_sys_title);
			vs.mTvContent = (TextView)convertView.findViewById(R.id.TextView_sys_content);
			vs.mTvTime = (TextView)convertView.findViewById(R.id.TextView_sys_time);
			convertView.setTag(vs);
		}
		else {
			vs = (Views)convertView.getTag();
		}
		MessageResult.Item item = getItem(position);
		vs.mTvTitle.setText(item.getTitle());
		vs.mTvContent.setText(item.getContent());
		// The date is scaled by 1000 before formatting. getDate() is a long, so the product is
		// computed in long; in int, 1,400,000,000 × 1000 would overflow.
		vs.mTvTime.setText(Tools.getMyDateFormat(item.getDate()*1000));
		return convertView;
	}

}
