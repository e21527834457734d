/*
 * Fills a list in one of two row layouts. When collection is true, each row is a saved item
 * showing its image, name, author name and an action view. Otherwise the row shows a person,
 * filled in only when guanzhu or fensi is true. Set the public flags before rows are first
 * inflated, because getView picks the layout only for new row views and reused views keep theirs.
 * setItems shares the caller's list, the two remove methods shrink it and refresh, and the two
 * listeners set beforehand are attached to the avatar and the action view of person rows.
 */
package com.example.yiqiwan_two.adapter;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.bean.Author;
import com.example.yiqiwan_two.bean.GongLuoBean;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;

import java.util.ArrayList;
import java.util.List;

public class ShouGuanFenAdapter extends BaseAdapter {
	
	/**
	 * Row holder kept as the row view's tag; in the saved-item layout mTvYongHuLever and
	 * mTvLoctionIcon are never looked up and stay null.
	 */
	private static class Views{
		private TextView mImage;
		private TextView mTvUp;
		private TextView mTvDown;
		private TextView mTvYongHuLever;
		private TextView mTvLoctionIcon;
		private TextView mTvClick;
		
	}
	private TheApplication mTheApplication;
	private List<GongLuoBean> items;
	private View.OnClickListener onClickListener;
	private View.OnClickListener onImageClickListener;
	/**
	 * Mode flags read on every getView call: collection is tested first, then guanzhu, then fensi.
	 */
	public boolean collection;
	public boolean guanzhu;
	public boolean fensi;
	
	
	public ShouGuanFenAdapter(TheApplication app)
	{
		mTheApplication = app;
		items = new ArrayList<GongLuoBean>();
	}
	public void setClickListener(View.OnClickListener onClickListener){
		this.onClickListener = onClickListener;
	}
	public void setImageListener(View.OnClickListener onImageClickListener){
		this.onImageClickListener = onImageClickListener;
	}
	public void setItems(List<GongLuoBean> lists)
	{
		// Stores the caller's list itself, so the remove methods below change that same list; it
		// must not be null, since getCount calls size on it.
		items = lists;
		notifyDataSetChanged();
	}
	public List<GongLuoBean> getItems(){
		return items;
	}
	/**
	 * Removes the first element equal to gongluo and refreshes; when nothing matches, neither the
	 * list nor the display changes.
	 */
	public void remove(GongLuoBean gongluo){
		if(items.contains(gongluo)){
			items.remove(gongluo);
			notifyDataSetChanged();
		}

	}
	/**
	 * Removal by index, because an int argument selects List.remove(int). An index outside 0 to
	 * size - 1 is ignored and causes no refresh.
	 */
	public void remove(int pos){
		if( pos >=0 && pos < items.size()){
			items.remove(pos);
			notifyDataSetChanged();
		}
		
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Views vs;
		if (convertView == null) {
			vs = new Views();
			// The layout is chosen here, from the collection flag, only when a new row view is
			// inflated.
			if(collection){
				convertView = View.inflate(mTheApplication, R.layout.shoucang_list_item, null);
				vs.mImage = (TextView)convertView.findViewById(R.id.TextView_image);
				vs.mTvUp = (TextView)convertView.findViewById(R.id.TextView_up);
				vs.mTvDown = (TextView)convertView.findViewById(R.id.TextView_down);
				vs.mTvClick = (TextView) convertView.findViewById(R.id.TextView_click);
			}else{
				convertView = View.inflate(mTheApplication, R.layout.shouguanfen_list_item, null);
				vs.mImage = (TextView)convertView.findViewById(R.id.TextView_image);
				vs.mTvUp = (TextView)convertView.findViewById(R.id.TextView_up);
				vs.mTvDown = (TextView)convertView.findViewById(R.id.TextView_down);
				vs.mTvYongHuLever = (TextView)convertView.findViewById(R.id.TextView_YongHu_Lever);
				vs.mTvLoctionIcon = (TextView)convertView.findViewById(R.id.TextView_location_icon);
				vs.mTvClick = (TextView) convertView.findViewById(R.id.TextView_click);
			}
			
			convertView.setTag(vs);
		}
		else {
			vs = (Views)convertView.getTag();
		}
		GongLuoBean item = getItem(position);
		if(collection){
			// The image load comes before the null test, so the test sees whether a bitmap is
			// present now.
			item.loadImageFromStorage(mTheApplication, "shouguanfeniamgflag", true);
			if(item.getImage() == null){
				vs.mImage.setBackgroundResource(R.drawable.defaultgongluo);
			}else{
				vs.mImage.setBackgroundDrawable(new BitmapDrawable(item.getImage()));
			}
			vs.mImage.setClickable(false);
			vs.mTvUp.setText(item.getGongluo_name());
			vs.mTvDown.setText(item.getAuthor().getName());
			// The action view carries the bean as its tag; this branch attaches no listener to it.
			vs.mTvClick.setTag(item);
		}else{
			// guanzhu and fensi fill the same views in the same way. If neither is set and
			// collection is false, a reused row keeps its old content.
			if(guanzhu){
				Author author = item.getAuthor();
				author.loadIconFromStorage(mTheApplication, "shouguanfeniamgflag");
				if(author.getIcon()==null){
					vs.mImage.setBackgroundResource(R.drawable.defaultperson);
				}else{
					vs.mImage.setBackgroundDrawable(new BitmapDrawable(Tools.getRoundedCornerBitmap(author.getIcon())));
				}
				vs.mImage.setClickable(true);
				// The avatar's tag is the Integer position while the action view's tag is the
				// bean, so each listener must cast the tag of its own view.
				vs.mImage.setTag(Integer.valueOf(position));
				if(onImageClickListener!=null){
					vs.mImage.setOnClickListener(onImageClickListener);
				}
				vs.mTvUp.setText(author.getName());
				vs.mTvDown.setText(author.getLocation());
				vs.mTvClick.setBackgroundResource(R.drawable.btn_lan);
				// Only values 1 and 2 set a label; any other value sets no text, so the view keeps
				// what it showed before.
				if(author.getGuanZhu() == 1){
					vs.mTvClick.setText("取消关注");
				}else if(author.getGuanZhu() ==2 ){
					vs.mTvClick.setText("关注");
				}
				vs.mTvClick.setTextColor(Color.parseColor("#ffffff"));
				vs.mTvClick.setTag(item);
				if(onClickListener!=null){
					vs.mTvClick.setOnClickListener(onClickListener);
				}
				vs.mTvYongHuLever.setVisibility(View.VISIBLE);
				
				// The location icon is hidden when SclTools.isEmpty reports the location empty,
				// and shown otherwise.
				if(SclTools.isEmpty(author.getLocation())){
					vs.mTvLoctionIcon.setVisibility(View.GONE);
				}else{
					vs.mTvLoctionIcon.setVisibility(View.VISIBLE);
				}
				vs.mTvYongHuLever.setText(author.getLever());
			}else if(fensi){
				Author author = item.getAuthor();
				author.loadIconFromStorage(mTheApplication, "shouguanfeniamgflag");
				if(author.getIcon()==null){
					vs.mImage.setBackgroundResource(R.drawable.defaultperson);
				}else{
					vs.mImage.setBackgroundDrawable(new BitmapDrawable(Tools.getRoundedCornerBitmap(author.getIcon())));
				}
				vs.mImage.setClickable(true);
				vs.mImage.setTag(Integer.valueOf(position));
				if(onImageClickListener!=null){
					vs.mImage.setOnClickListener(onImageClickListener);
				}
				vs.mTvUp.setText(author.getName());
				vs.mTvDown.setText(author.getLocation());
				vs.mTvClick.setBackgroundResource(R.drawable.btn_lan);
				if(author.getGuanZhu() == 1){
					vs.mTvClick.setText("取消关注");
				}else if(author.getGuanZhu() ==2 ){
					vs.mTvClick.setText("关注");
				}
				vs.mTvClick.setTextColor(Color.parseColor("#ffffff"));
				vs.mTvClick.setTag(item);
				if(onClickListener!=null){
					vs.mTvClick.setOnClickListener(onClickListener);
				}
				vs.mTvYongHuLever.setVisibility(View.VISIBLE);
				
				if(SclTools.isEmpty(author.getLocation())){
					vs.mTvLoctionIcon.setVisibility(View.GONE);
				}else{
					vs.mTvLoctionIcon.setVisibility(View.VISIBLE);
				}
				vs.mTvYongHuLever.setText(author.getLever());
			}
			
		}
		
		return convertView;
	}

}
