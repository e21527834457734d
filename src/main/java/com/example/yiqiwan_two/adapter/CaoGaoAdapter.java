/*
 * Lists saved posting drafts (FaBuGongLuoParams) as rows, each with a thumbnail, a status line and
 * reload/cancel buttons. A screen passes in the list with setItems and sets the two click
 * listeners with their setters. getView then binds each row through the Views holder kept in the
 * row's tag. The same two listener objects serve every row, and each button's tag carries the row
 * position so the clicked view identifies its draft.
 */
package com.example.yiqiwan_two.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.client.params.FaBuGongLuoParams;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;

import java.util.ArrayList;
import java.util.List;

public class CaoGaoAdapter extends BaseAdapter
{
	/**
	 * Context used to inflate the rows.
	 */
	private TheApplication mTheApplication;
	private List<FaBuGongLuoParams> items;
	private View.OnClickListener onClickListenerCancel;
	private View.OnClickListener onClickListenerReload;
	
	public CaoGaoAdapter(TheApplication theApplication)
	{
		super();
		mTheApplication = theApplication;
		items = new ArrayList<FaBuGongLuoParams>();
	}
	/**
	 * Keeps the caller's list itself, not a copy. It must not be null because getCount calls size
	 * on it, and later changes to it appear once the adapter is refreshed.
	 */
	public void setItems(List<FaBuGongLuoParams> lists)
	{
		this.items = lists;
		notifyDataSetChanged();
	}
	public void setOnClickListenerCancel(View.OnClickListener listener)
	{
		onClickListenerCancel = listener;
	}
	public void setOnClickListenerReload(View.OnClickListener listener)
	{
		onClickListenerReload = listener;
	}
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public FaBuGongLuoParams getItem(int position)
	{
		return items.get(position);
	}

	/**
	 * Ids are row positions, so they change when the list is reordered or shortened.
	 */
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
		// Inflating and looking up the child views happens only for a new row; a recycled row
		// brings its holder back from its tag.
		if (convertView == null)
		{
			vs = new Views();
			convertView = View.inflate(mTheApplication, R.layout.caogaoxiang_list_item, null);
			vs.mTvImage = (TextView) convertView.findViewById(R.id.TextView_image);
			vs.mTvReLoad = (TextView) convertView.findViewById(R.id.TextView_reload);
			vs.mTvCancel = (TextView) convertView.findViewById(R.id.TextView_cancel);
			vs.mTvContent = (TextView) convertView.findViewById(R.id.TextView_content);
			convertView.setTag(vs);
		}
		else {
			vs = (Views) convertView.getTag();
		}
		FaBuGongLuoParams item = getItem(position);
		// A draft with no image path gets a plain black background, so a recycled row never keeps
		// the previous draft's picture.
		if(!SclTools.isEmpty(item.getImagePath()))
		{
			vs.mTvImage.setBackgroundDrawable(new BitmapDrawable(Tools.loadImage(item.getImagePath())));
			if(Tools.DEBUG){
				Log.i("CaoGaoAdapter", "imagepath = "+item.getImagePath());
			}
		}
		else{
			vs.mTvImage.setBackgroundResource(R.color.black);
		}
		
		// isFromeJieSheng picks the status text: true shows the "not sent" label, false shows the
		// "send failed" label.
		if(item.isFromeJieSheng)
		{
			vs.mTvContent.setText("未发送");
		}
		else{
			vs.mTvContent.setText("发送失败");
		}
		
		// Listeners are attached only when both have been set; with just one set, neither button
		// gets one. The position tags are rewritten on every bind because recycled buttons still
		// hold the position of the row they showed before.
		if(onClickListenerCancel!=null && onClickListenerReload!=null)
		{
			vs.mTvReLoad.setTag(position);
			vs.mTvCancel.setTag(position);
			vs.mTvReLoad.setOnClickListener(onClickListenerReload);
			vs.mTvCancel.setOnClickListener(onClickListenerCancel);
		}
		
		return convertView;
	}
	
	private class Views
	{
		private TextView mTvImage,mTvReLoad,mTvCancel,mTvContent;
	}
}
