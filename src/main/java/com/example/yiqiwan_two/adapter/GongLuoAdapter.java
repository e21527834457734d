/*
 * Binds post list rows (GongLuoBean) in one of three display modes, chosen by the public flags
 * zuire, zuixin and guanzhu. The owning screen sets these flags, and they are checked in that
 * order, so the first true one wins. Every mode shows the post name and author name. zuire shows a
 * collection icon in place of a date, zuixin shows the formatted creation date, and guanzhu shows
 * the author's rounded icon plus up to four square thumbnails sized from the display width given
 * to the constructor. Images are loaded from storage through the bean during binding, and a
 * default drawable stands in whenever a bitmap is missing.
 */
package com.example.yiqiwan_two.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.bean.GongLuoBean;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;

import java.util.ArrayList;
import java.util.List;

public class GongLuoAdapter extends BaseAdapter
{
	private TheApplication mTheApplication;
	private List<GongLuoBean> items;
	/**
	 * Mode flags. If none is true, only the name and author text are rebound, and the other child
	 * views keep whatever a recycled row last showed.
	 */
	public boolean zuire,zuixin,guanzhu;
	/**
	 * Screen width in pixels, used only to size the four guanzhu thumbnails.
	 */
	private int displayW;
	/**
	 * Listeners shared by all rows. The collection icon gets the row's GongLuoBean as its tag next
	 * to its listener; the image listener goes on each row's main image.
	 */
	public View.OnClickListener onCollectionClickListener,onImageClickListener;
	
	public GongLuoAdapter(TheApplication theApplication,int dw)
	{
		super();
		mTheApplication = theApplication;
		displayW = dw;
		items = new ArrayList<GongLuoBean>();
	}
	public void setItems(List<GongLuoBean> lists)
	{
		this.items = lists;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public GongLuoBean getItem(int position)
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
			convertView = View.inflate(mTheApplication, R.layout.gongluo_list_item, null);
			vs.mTvImage = (TextView) convertView.findViewById(R.id.Button_gongluo_item_image);
			vs.mTvGongLuoNamg = (TextView) convertView.findViewById(R.id.TextView_gongluo_item_name);
			vs.mTvAuthorName = (TextView) convertView.findViewById(R.id.TextView_gongluo_item_content);
			vs.mTvTime = (TextView) convertView.findViewById(R.id.TextView_gongluo_item_time);
			vs.mTvTimeIcon = (TextView) convertView.findViewById(R.id.TextView_gongluo_item_time_image);
			vs.mRelativeLayoutGuanZhuImage = (RelativeLayout) convertView.findViewById(R.id.RelativeLayout_guanzhu_tupian);
			vs.mTvGuanZhuImage1 = (TextView) convertView.findViewById(R.id.TextView_guanzhu_1);
			vs.mTvGuanZhuImage2 = (TextView) convertView.findViewById(R.id.TextView_guanzhu_2);
			vs.mTvGuanZhuImage3 = (TextView) convertView.findViewById(R.id.TextView_guanzhu_3);
			vs.mTvGuanZhuImage4 = (TextView) convertView.findViewById(R.id.TextView_guanzhu_4);
			convertView.setTag(vs);
		}
		else {
			vs = (Views) convertView.getTag();
		}
		GongLuoBean item = getItem(position);
		vs.mTvGongLuoNamg.setText(item.getGongluo_name());
		vs.mTvAuthorName.setText(item.getAuthor().getName());
		
		if(zuire)
		{
			vs.mTvTime.setText("");
			vs.mTvTime.setVisibility(View.INVISIBLE);
			vs.mTvTimeIcon.setBackgroundResource(R.drawable.collection2);
			vs.mTvTimeIcon.setClickable(true);
			// These separator views are looked up on every bind rather than cached in the holder.
			// zuire and zuixin show them, and guanzhu hides them.
			convertView.findViewById(R.id.TextView_line_guanzhu_none).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.TextView_line_guanzhu_none2).setVisibility(View.VISIBLE);
			
			if(onCollectionClickListener!=null)
			{
				vs.mTvTimeIcon.setTag(item);
				vs.mTvTimeIcon.setOnClickListener(onCollectionClickListener);
			}
			vs.mRelativeLayoutGuanZhuImage.setVisibility(View.GONE);
			// After the load call the bean may still have no bitmap, so the null check falls back
			// to the default picture.
			item.loadImageFromStorage(mTheApplication, "gongluo_zuixin_zuire_guanzhu_icon_flag",true);
			if(item.getImage()==null)
			{
				vs.mTvImage.setBackgroundResource(R.drawable.defaultgongluo);
			}
			else{
				vs.mTvImage.setBackgroundDrawable(new BitmapDrawable(item.getImage()));
			}
		}
		else if(zuixin)
		{
			// The create date is a long in seconds. Multiplying by 1000L keeps the product in long,
			// so values above 2,147,483 seconds don't overflow int.
			vs.mTvTime.setText(Tools.getMyDateFormat(item.getGongluo_create_date()*1000L));
			vs.mTvTime.setVisibility(View.VISIBLE);
			vs.mTvTimeIcon.setBackgroundResource(R.drawable.time);
			// In this mode the time icon is only decoration, so clicks are turned off even if a
			// recycled icon still carries the collection listener.
			vs.mTvTimeIcon.setClickable(false);
			vs.mRelativeLayoutGuanZhuImage.setVisibility(View.GONE);
			convertView.findViewById(R.id.TextView_line_guanzhu_none).setVisibility(View.VISIBLE);
			convertView.findViewById(R.id.TextView_line_guanzhu_none2).setVisibility(View.VISIBLE);
			
			item.loadImageFromStorage(mTheApplication, "gongluo_zuixin_zuire_guanzhu_icon_flag",true);
			if(item.getImage()==null)
			{
				vs.mTvImage.setBackgroundResource(R.drawable.defaultgongluo);
			}
			else{
				vs.mTvImage.setBackgroundDrawable(new BitmapDrawable(item.getImage()));
			}
		}
		else if(guanzhu)
		{
			vs.mTvTime.setText(Tools.getMyDateFormat(item.getGongluo_create_date()*1000L));
			vs.mTvTime.setVisibility(View.VISIBLE);
			vs.mTvTimeIcon.setBackgroundResource(R.drawable.time);
			vs.mTvTimeIcon.setClickable(false);
			convertView.findViewById(R.id.TextView_line_guanzhu_none).setVisibility(View.GONE);
			convertView.findViewById(R.id.TextView_line_guanzhu_none2).setVisibility(View.GONE);
			vs.mRelativeLayoutGuanZhuImage.setVisibility(View.VISIBLE);
			
			// In guanzhu mode the main image is the author's icon with rounded corners, or the
			// default person picture when no icon could be loaded.
			item.getAuthor().loadIconFromStorage(mTheApplication,"gongluo_zuixin_zuire_guanzhu_icon_flag");
			if(item.getAuthor().getIcon()==null)
			{
				vs.mTvImage.setBackgroundResource(R.drawable.defaultperson);
			}else{
				vs.mTvImage.setBackgroundDrawable(new BitmapDrawable(Tools.getRoundedCornerBitmap(item.getAuthor().getIcon())));
			}
			
			item.loadImagesFromStorage(mTheApplication, "gongluo_guanzhu_images_flag",true);
			List<Bitmap> bitmaps = item.getImages();
			
			// four square thumbnails share the row width
			int distance = (displayW - SclTools.dp2px(mTheApplication, 20.0F) - 20 )/4;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(distance,distance);
			vs.mTvGuanZhuImage1.setLayoutParams(params);
			vs.mTvGuanZhuImage2.setLayoutParams(params);
			vs.mTvGuanZhuImage3.setLayoutParams(params);
			vs.mTvGuanZhuImage4.setLayoutParams(params);
			
			// All four thumbnails are reset to the default first, so a shorter or null bitmap list
			// never leaves a previous row's pictures on a recycled view.
			vs.mTvGuanZhuImage1.setBackgroundResource(R.drawable.defaultgongluo);
			vs.mTvGuanZhuImage2.setBackgroundResource(R.drawable.defaultgongluo);
			vs.mTvGuanZhuImage3.setBackgroundResource(R.drawable.defaultgongluo);
			vs.mTvGuanZhuImage4.setBackgroundResource(R.drawable.defaultgongluo);
			if(bitmaps!=null)
			{
				// Only indexes 0 to 3 map to a thumbnail, and later bitmaps are skipped. A null
				// entry keeps the default picture.
				for (int i = 0; i < bitmaps.size(); i++)
				{
					Bitmap bit = bitmaps.get(i);
					if(i==0){
						if(bit==null)
						{
							vs.mTvGuanZhuImage1.setBackgroundResource(R.drawable.defaultgongluo);
						}
						else{
							vs.mTvGuanZhuImage1.setBackgroundDrawable(new BitmapDrawable(bit));
						}
					}
					else if(i==1){
						if(bit==null)
						{
							vs.mTvGuanZhuImage2.setBackgroundResource(R.drawable.defaultgongluo);
						}
						else{
							vs.mTvGuanZhuImage2.setBackgroundDrawable(new BitmapDrawable(bit));
						}
					}else if(i==2){
						if(bit==null)
						{
							vs.mTvGuanZhuImage3.setBackgroundResource(R.drawable.defaultgongluo);
						}
						else{
							vs.mTvGuanZhuImage3.setBackgroundDrawable(new BitmapDrawable(bit));
						}
					}else if(i==3){
						if(bit==null)
						{
							vs.mTvGuanZhuImage4.setBackgroundResource(R.drawable.defaultgongluo);
						}
						else{
							vs.mTvGuanZhuImage4.setBackgroundDrawable(new BitmapDrawable(bit));
						}
					}
				}
			}
		}
		// setOnClickListener makes a view clickable, so clickability has to be set after it. It is
		// turned off in zuixin and zuire, which leaves the main image tappable only in guanzhu
		// mode or when no mode is set.
		if(onImageClickListener!=null)
		{
			vs.mTvImage.setOnClickListener(onImageClickListener);
			
			if(zuixin || zuire)
			{
				vs.mTvImage.setClickable(false);
			}
			else{
				vs.mTvImage.setClickable(true);
			}
		}
		
		return convertView;
	}
	
	private class Views
	{
		private TextView mTvImage,mTvGongLuoNamg,mTvAuthorName,mTvTime,mTvTimeIcon,mTvGuanZhuImage1,mTvGuanZhuImage2,mTvGuanZhuImage3,mTvGuanZhuImage4;
		private RelativeLayout mRelativeLayoutGuanZhuImage;
	}
}
