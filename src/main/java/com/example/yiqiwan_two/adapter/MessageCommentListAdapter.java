/*
 * Binds MessageCommentListBean entries to comment rows, each showing the author's avatar, a styled
 * line with the author name and comment text, the commented item's name and the comment time. The
 * avatar is loaded from storage under the key mclauthorflag before it is read, and the default
 * drawable is used when none is available. The reply view is hidden on every row.
 */
package com.example.yiqiwan_two.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.bean.MessageCommentListBean;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;

import java.util.ArrayList;
import java.util.List;

public class MessageCommentListAdapter extends BaseAdapter {
	private TheApplication mTheApplication;
	private List<MessageCommentListBean> items;
	
	public MessageCommentListAdapter(TheApplication theApplication) {
		mTheApplication = theApplication;
		items = new ArrayList<MessageCommentListBean>();
	}
    public void setItems(List<MessageCommentListBean> lists) {
        items = lists;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public MessageCommentListBean getItem(int position) {
		return items.get(position);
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
			convertView = View.inflate(mTheApplication, R.layout.message_comment_list_item, null);
			vs.mTvIcon = (TextView) convertView.findViewById(R.id.TextView_image);
			vs.mTvCommentText = (TextView) convertView.findViewById(R.id.TextView_comment_text);
			vs.mTvGongLuoName = (TextView) convertView.findViewById(R.id.TextView_gongluo_name);
			vs.mTvTime = (TextView) convertView.findViewById(R.id.TextView_comment_time);
			vs.mTvHuiFu = (TextView) convertView.findViewById(R.id.TextView_huifu);
			
			convertView.setTag(vs);
        } else {
            vs = (Views) convertView.getTag();
        }
		MessageCommentListBean item = getItem(position);
		item.getAuthor().loadIconFromStorage(mTheApplication, "mclauthorflag");
		if(item.getAuthor().getIcon()!=null){
			vs.mTvIcon.setBackgroundDrawable(new BitmapDrawable(item.getAuthor().getIcon()));
		}else{
			vs.mTvIcon.setBackgroundResource(R.drawable.defaultgongluo);
		}
		// Html.fromHtml renders the author name and a colon in one font color and the quoted
		// comment text in another. The name and text are inserted as they are, so any markup
		// inside them is rendered too.
		vs.mTvCommentText.setText(Html.fromHtml("<font color='"+"#222222"+"'>"+ item.getAuthor().getName()+":“</font>"+"<font color='"+"#7777777"+"'>"+item.getComment_text()+"</font>”")); 
		vs.mTvGongLuoName.setText(item.getGongLuo().getGongluo_name());
		// getDate is in seconds; multiplying by 1000L turns it into milliseconds in long
		// arithmetic, so large values do not overflow an int.
		vs.mTvTime.setText(Tools.getMyDateFormat(item.getDate()*1000L));
		// The reply view is hidden on every bind, so recycled rows stay hidden as well.
		vs.mTvHuiFu.setVisibility(View.GONE);
		
		return convertView;
	}
	private class Views{
		private TextView mTvIcon;
		private TextView mTvCommentText;
		private TextView mTvGongLuoName;
		private TextView mTvTime;
		private TextView mTvHuiFu;
	}
}
