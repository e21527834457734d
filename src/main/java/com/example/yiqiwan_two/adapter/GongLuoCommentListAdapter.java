/*
 * Shows comment rows (GongLuoCommentListBean), each with the author's rounded icon, "name:
 * content" text styled through Html.fromHtml, the formatted comment time and a reply button. A
 * screen supplies the list with setItems and one reply listener with setOnClickListener. getView
 * loads each author's icon from storage while binding. It also tags the reply button with the
 * row's bean, so the shared listener can reach the comment through the clicked view.
 */
package com.example.yiqiwan_two.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.bean.GongLuoCommentListBean;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;

import java.util.ArrayList;
import java.util.List;

public class GongLuoCommentListAdapter extends BaseAdapter
{
	private TheApplication mTheApplication;
	private List<GongLuoCommentListBean> items;
	private View.OnClickListener onHuiFuClickListener;
	
	public GongLuoCommentListAdapter(TheApplication theApplication)
	{
		super();
		mTheApplication = theApplication;
		items = new ArrayList<GongLuoCommentListBean>();
	}
	/**
	 * Stores the caller's list reference. The list must not be null, because getCount calls size
	 * on it.
	 */
	public void setItems(List<GongLuoCommentListBean> lists)
	{
		this.items = lists;
		notifyDataSetChanged();
	}
	public void setOnClickListener(View.OnClickListener listener)
	{
		onHuiFuClickListener = listener;
	}
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public GongLuoCommentListBean getItem(int position)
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
			convertView = View.inflate(mTheApplication, R.layout.message_comment_list_item, null);

			vs.mTvIcon = (TextView) convertView.findViewById(R.id.TextView_image);
			vs.mTvCommentText = (TextView) convertView.findViewById(R.id.TextView_comment_text);
			vs.mTvGongLuoName = (TextView) convertView.findViewById(R.id.TextView_gongluo_name);
			vs.mTvTime = (TextView) convertView.findViewById(R.id.TextView_comment_time);
			vs.mTvHuiFu = (TextView) convertView.findViewById(R.id.TextView_huifu);
			convertView.setTag(vs);
		}
		else {
			vs = (Views) convertView.getTag();
		}
		GongLuoCommentListBean item = getItem(position);
		
		// The icon load runs on every bind; when it leaves no icon, the default picture is shown.
		item.getAuthor().loadIconFromStorage(mTheApplication, "glcauthorflag");
		if(item.getAuthor().getIcon()!=null)
		{
			vs.mTvIcon.setBackgroundDrawable(new BitmapDrawable(Tools.getRoundedCornerBitmap(item.getAuthor().getIcon())));
		}
		else {
			vs.mTvIcon.setBackgroundResource(R.drawable.defaultgongluo);
		}
		// Author name and content are pasted into HTML, so markup characters inside them are
		// interpreted by Html.fromHtml instead of being shown as typed.
		vs.mTvCommentText.setText(Html.fromHtml("<font color='#222222'>"+item.getAuthor().getName()+":</font><font color='#7777777'>“"+item.getContent()+"</font>”"));
		// The row layout also has a post name and a title, and this list hides both.
		vs.mTvGongLuoName.setVisibility(View.GONE);
		convertView.findViewById(R.id.TextView_gongluo_title).setVisibility(View.GONE);
		// The date is in seconds. getDate() returns a long, so the product is computed as a
		// long.
		vs.mTvTime.setText(Tools.getMyDateFormat(item.getDate()*1000));
		
		vs.mTvHuiFu.setVisibility(View.VISIBLE);
		// The tag is set on every bind, even when no listener is set, so a recycled button always
		// points at its current comment.
		vs.mTvHuiFu.setTag(item);
		if(onHuiFuClickListener!=null)
		{
			vs.mTvHuiFu.setOnClickListener(onHuiFuClickListener);
		}
		
		return convertView;
	}
	
	private class Views
	{
		private TextView mTvIcon,mTvCommentText,mTvGongLuoName,mTvTime,mTvHuiFu;
	}
}
