/*
 * Binds GongLuoWebDetailsBean entries to collapsible rows, each with a day label, a text preview,
 * the first loaded image and an arrow. Long text is cut to a preview unless the bean's show flag
 * is set. Tapping the arrow flips show for that row, clears it on every other bean, refreshes the
 * list and asks GongLuoWebDetailsActivity.ME to scroll to the row. The show flags on the beans are
 * the only expand state, so they carry over a setItems call only when the same bean objects are
 * passed back.
 */
package com.example.yiqiwan_two.adapter;

import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.activity.GongLuoWebDetailsActivity;
import com.example.yiqiwan_two.bean.GongLuoWebDetailsBean;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;

import java.util.ArrayList;
import java.util.List;

public class GongLuoWebDetailsAdapter extends BaseAdapter {
	private TheApplication mTheApplication;
	private List<GongLuoWebDetailsBean> items;
	
	private View.OnClickListener onImageClickListener;
	
	
	public GongLuoWebDetailsAdapter(TheApplication theApplication) {
		mTheApplication = theApplication;
		items = new ArrayList<GongLuoWebDetailsBean>();
	}
	public void setItems(List<GongLuoWebDetailsBean> lists) {
        items = lists;
        notifyDataSetChanged();
    }
	public void setOnImageClickListener(View.OnClickListener onclicklistener) {
		this.onImageClickListener = onclicklistener;
	}

	public List<GongLuoWebDetailsBean> getItems() {
        return items;
    }

	@Override
	public int getCount() {
		return items.size();
	}
	@Override
	public GongLuoWebDetailsBean getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Views vs;
		if (convertView == null) {
			vs = new Views();
			convertView = View.inflate(mTheApplication, R.layout.gongluo_web_details_list_item, null);
			vs.mTvDays = (TextView) convertView.findViewById(R.id.TextView_day);
			vs.mTvContent = (TextView) convertView.findViewById(R.id.TextView_content);
			vs.mTvImage = (TextView) convertView.findViewById(R.id.TextView_image);
			vs.mTvArrow = (TextView) convertView.findViewById(R.id.TextView_arrow);
			
			convertView.setTag(vs);
        } else {
            vs = (Views) convertView.getTag();
        }
		
		GongLuoWebDetailsBean item = getItem(position);
		vs.mTvDays.setText("第" + item.getDay() + "天");
		vs.mTvContent.setText(item.getText());
		// Text of 47 characters or more is cut to its first 47 plus an ellipsis, so a 60-character
		// text shows as 50 characters. The branch on show below sets the text again, and for an
		// expanded row that replaces this preview with the full text.
		if(item.getText().length()>=47){
			vs.mTvContent.setText(item.getText().subSequence(0, 47)+"...");
		}
		if(Tools.DEBUG){
			Log.i("test","ssssssssssssssssssssssssssssize = "+item.getImagesUrl().size());
		}
		// Images are loaded under the key gongluowebdetails; only the first one is shown, and an
		// empty image list falls back to the default drawable.
		item.loadImagesFromStorage(mTheApplication, "gongluowebdetails",true);
		if(item.getImages().size()>0){
			vs.mTvImage.setBackgroundDrawable(new BitmapDrawable(item.getImages().get(0)));
		}else{
			vs.mTvImage.setBackgroundResource(R.drawable.defaultgongluo);
		}
		if(onImageClickListener!=null){
			vs.mTvImage.setTag(position);
			vs.mTvImage.setOnClickListener(onImageClickListener);
		}
		
		// Unlike the image, the arrow always carries its position, because its own click handler
		// below reads that tag.
		vs.mTvArrow.setTag(position);
		if(item.show){
			vs.mTvArrow.setBackgroundResource(R.drawable.textup);
			vs.mTvContent.setText(item.getText());
		}else{
			vs.mTvArrow.setBackgroundResource(R.drawable.textdown);
			if(item.getText().length()>=47){
				vs.mTvContent.setText(item.getText().subSequence(0, 47)+"...");
			}
		}
		// The arrow is hidden when the shown text is empty, since there is nothing to expand.
		if(SclTools.isEmpty(vs.mTvContent.getText().toString())){
			vs.mTvArrow.setVisibility(View.GONE);
		}else{
			vs.mTvArrow.setVisibility(View.VISIBLE);
		}
		// A fresh listener is attached on every bind. It takes the position from the view's tag
		// rather than from the captured variable.
		vs.mTvArrow.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int pos = (Integer)v.getTag();
				for (int i = 0; i < items.size(); i++) {
					// A position outside the list leaves every flag unchanged; otherwise, after
					// the loop at most one bean has show set.
					if(pos>=0&&pos<items.size()){
						if(i==pos){
							items.get(i).show = !items.get(i).show;
						}else{
							items.get(i).show = false;
						}
					}
				}
				notifyDataSetChanged();
				if(GongLuoWebDetailsActivity.ME!=null){
					GongLuoWebDetailsActivity.ME.setListViewPosition(pos);//展开Item后将其完全显示
				}
			}
		});
		
		return convertView;
	}
	private class Views{
		private TextView mTvDays;
		private TextView mTvContent;
		private TextView mTvImage;
		private TextView mTvArrow;
	}
}
