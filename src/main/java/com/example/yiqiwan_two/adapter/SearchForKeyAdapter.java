/*
 * Serves one adapter for three kinds of GongLuoBean rows, chosen by the public flags jingdian,
 * yonghu and userGongLuoList, which callers set directly. userGongLuoList selects the
 * usergongluo_list_item layout at the moment a row is first inflated; otherwise
 * search_for_key_list_item is used. getView tests jingdian first, then yonghu, then
 * userGongLuoList. Depending on the flag, it fills the row from the bean's picture and name, from
 * its author's icon, name, location and level, or from its name and creation date. When no flag is
 * set, a row is returned without new content.
 */
package com.example.yiqiwan_two.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.bean.Author;
import com.example.yiqiwan_two.bean.GongLuoBean;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;

import java.util.ArrayList;
import java.util.List;

public class SearchForKeyAdapter extends BaseAdapter {
	private TheApplication mTheApplication;
	private List<GongLuoBean> items;
	
	
	/**
	 * These flags are read on every bind and the first true one wins, but the layout is fixed per
	 * row when it is inflated. Changing userGongLuoList after rows exist therefore leaves recycled
	 * rows in their old layout.
	 */
	public boolean jingdian;
	public boolean yonghu;
	public boolean userGongLuoList;
	
	public SearchForKeyAdapter(TheApplication theApplication) {
		mTheApplication = theApplication;
		items = new ArrayList<GongLuoBean>();
	}
	public void setItems(List<GongLuoBean> lists) {
        items = lists;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public GongLuoBean getItem(int position) {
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
			// Only the usergongluo layout fills mRelativeLayoutBg, and only the search layout
			// fills mTvUpMuDiDi; in each holder the other field stays null.
			if(userGongLuoList){
				convertView = View.inflate(mTheApplication, R.layout.usergongluo_list_item, null);
				vs.mImage = (TextView) convertView.findViewById(R.id.TextView_image);
				vs.mTvUp = (TextView) convertView.findViewById(R.id.TextView_up);
				vs.mTvDown = (TextView) convertView.findViewById(R.id.TextView_down);
				vs.mTvYongHuLever = (TextView) convertView.findViewById(R.id.TextView_YongHu_Lever);
				vs.mTvLoctionIcon = (TextView) convertView.findViewById(R.id.TextView_location_icon);
				vs.mRelativeLayoutBg = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_top);
			}else{
				convertView = View.inflate(mTheApplication, R.layout.search_for_key_list_item, null);
				vs.mImage = (TextView) convertView.findViewById(R.id.TextView_image);
				vs.mTvUp = (TextView) convertView.findViewById(R.id.TextView_up);
				vs.mTvUpMuDiDi = (TextView) convertView.findViewById(R.id.TextView_up_mudidi);
				vs.mTvDown = (TextView) convertView.findViewById(R.id.TextView_down);
				vs.mTvYongHuLever = (TextView) convertView.findViewById(R.id.TextView_YongHu_Lever);
				vs.mTvLoctionIcon = (TextView) convertView.findViewById(R.id.TextView_location_icon);
			}
			convertView.setTag(vs);
        } else {
            vs = (Views) convertView.getTag();
        }
		
		GongLuoBean item = getItem(position);
		// In this branch the bean's picture and name are shown, with the name in mTvUpMuDiDi and
		// the upper text and location icon hidden. The level view is INVISIBLE rather than GONE,
		// so it still takes up its space.
		if(jingdian){
			item.loadImageFromStorage(mTheApplication, "searchforkey",true);
			if(item.getImage() == null){
				vs.mImage.setBackgroundResource(R.drawable.defaultgongluo);
			}else{
				vs.mImage.setBackgroundDrawable(new BitmapDrawable(item.getImage()));
			}
			vs.mTvUpMuDiDi.setText(item.getGongluo_name());
			vs.mTvUpMuDiDi.setVisibility(View.VISIBLE);
			vs.mTvUp.setVisibility(View.GONE);
			vs.mTvDown.setText(item.getAuthor().getName());
			vs.mTvYongHuLever.setVisibility(View.INVISIBLE);
			vs.mTvLoctionIcon.setVisibility(View.GONE);
		}else if(yonghu){
			// In this branch the author's icon is loaded under the key searchforkey and shown with
			// rounded corners, or defaultperson is used when none is loaded.
			Author author = item.getAuthor();
			author.loadIconFromStorage(mTheApplication, "searchforkey");
			if(author.getIcon()==null){
				vs.mImage.setBackgroundResource(R.drawable.defaultperson);
			}else{
				vs.mImage.setBackgroundDrawable(new BitmapDrawable(Tools.getRoundedCornerBitmap(author.getIcon())));
			}
			
			vs.mTvUpMuDiDi.setVisibility(View.GONE);
			vs.mTvUp.setVisibility(View.VISIBLE);
			vs.mTvUp.setText(author.getName());
			vs.mTvDown.setText(author.getLocation());
			vs.mTvYongHuLever.setVisibility(View.VISIBLE);
			vs.mTvLoctionIcon.setVisibility(View.VISIBLE);
			vs.mTvYongHuLever.setText(author.getLever());
		}else if(userGongLuoList){
			item.loadImageFromStorage(mTheApplication, "searchforkey",true);
			if(item.getImage() == null){
				vs.mImage.setBackgroundResource(R.drawable.defaultgongluo);
			}else{
				vs.mImage.setBackgroundDrawable(new BitmapDrawable(item.getImage()));
			}
			vs.mTvUp.setVisibility(View.VISIBLE);
			vs.mTvUp.setText(item.getGongluo_name());
			// The creation date is in seconds and is scaled to milliseconds before formatting.
			vs.mTvDown.setText(Tools.getMyDateFormat(item.getGongluo_create_date()*1000L));
			vs.mTvYongHuLever.setVisibility(View.GONE);
			vs.mTvLoctionIcon.setVisibility(View.GONE);
			// The last row gets bottombg and every other row midbg; with 4 items, only position 3
			// uses bottombg.
			if(position==items.size()-1){
				vs.mRelativeLayoutBg.setBackgroundResource(R.drawable.bottombg);
			}else{
				vs.mRelativeLayoutBg.setBackgroundResource(R.drawable.midbg);
			}
		}
		return convertView;
	}
	private class Views{
		private TextView mImage;
		private TextView mTvUp;
		private TextView mTvUpMuDiDi;
		private TextView mTvDown;
		private TextView mTvYongHuLever;
		private TextView mTvLoctionIcon;
		private RelativeLayout mRelativeLayoutBg;
	}
}
