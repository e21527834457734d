/*
 * Full-screen gallery over the guide images held in the shared DataBufferModel list, opened at the
 * index given by the pos extra. The title shows the current position as n/total; for example, pos
 * 2 in a list of 5 gives "3/5". Tapping an image toggles the title bar. On each selection the
 * icons of all other items are recycled, so only the selected item keeps its bitmap. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, redraws the gallery when a
 * download tagged with this screen's flag finishes.
 */
package com.example.yiqiwan_two.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.adapter.GongLuoLarageImageGalleryAdapter;
import com.example.yiqiwan_two.bean.GongLuoLarageImageBean;
import com.example.yiqiwan_two.model.DataBufferModel;
import com.example.yiqiwan_two.util.Tools;
import com.example.yiqiwan_two.view.AutoSlideGallery;
import com.quavitia.scliang.yiqiwan.R;

/**
 * 攻略大图
 *
 */
public class GongLuoLargeImageActivity extends Activity {
	
	/**
	 * Image flag that marks downloads for this gallery; the receiver ignores finished downloads
	 * carrying any other flag.
	 */
	public static final String GOGNLUOLARGEIMAGEFLAG = "gongluolargeimageflag";
	
	private RelativeLayout mRelativeLayoutTitle;
	private TextView mTvTitle;
	private AutoSlideGallery mAutoSlideGallery;

	
	private DataBufferModel mDataBufferModel;
	private GongLuoLarageImageGalleryAdapter mGongLuoLarageImageGalleryAdapter;
	
	private ImageDownloadReceiver mImageDownloadReceiver;
	
	
	private TheApplication mTheApplication;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTheApplication = (TheApplication)getApplication();
		mDataBufferModel = mTheApplication.getDataBufferModel();
		
		setContentView(R.layout.gongluo_larage_image_activity);
		
		mImageDownloadReceiver = new ImageDownloadReceiver();
		registerReceiver(mImageDownloadReceiver, 
				new IntentFilter("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH"));
		
		//查找布局文件
		mTvTitle = (TextView)findViewById(R.id.TextView_title);
				
		mRelativeLayoutTitle = (RelativeLayout)findViewById(R.id.RelativeLayout_title_title);
		mAutoSlideGallery = (AutoSlideGallery)findViewById(R.id.Gallery_Larage_Image);
		mGongLuoLarageImageGalleryAdapter = new GongLuoLarageImageGalleryAdapter(
				mTheApplication);
		mGongLuoLarageImageGalleryAdapter.setItems(mDataBufferModel.getGongLuoLargeImageList());
		mGongLuoLarageImageGalleryAdapter.setDidplayWidth(
				getWindowManager().getDefaultDisplay().getWidth());
		mAutoSlideGallery.setAdapter(mGongLuoLarageImageGalleryAdapter);
		
		// A missing pos extra opens the first image, and the title is computed from the same index
		// plus one.
		int pos = getIntent().getIntExtra("pos", 0);
		mAutoSlideGallery.setSelection(pos);
		
		mTvTitle.setText((pos+1) + "/" + 
        		mDataBufferModel.getGongLuoLargeImageList().size());
		
		mAutoSlideGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first tap hides the title bar and the next one shows it again.
				if (mRelativeLayoutTitle.getVisibility() == View.VISIBLE) {
					mRelativeLayoutTitle.setVisibility(View.GONE);
				} else {
					mRelativeLayoutTitle.setVisibility(View.VISIBLE);
					
				}
			}
		});
		
		mAutoSlideGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				mTvTitle.setText((position+1) + "/" + 
			        		mDataBufferModel.getGongLuoLargeImageList().size());
				
				// Walks the whole shared list and recycles every item's icon except the one at the
				// selected position, so memory holds at most the current image.
				for (int i=0; i<mDataBufferModel.getGongLuoLargeImageList().size(); i++) {
					GongLuoLarageImageBean item = mDataBufferModel.getGongLuoLargeImageList().get(i);
					if (i != position) {
						item.recycleIcon();
						if (Tools.DEBUG) {
							Log.i("test", "recyle dan");
						}
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mImageDownloadReceiver);
		// Releases the adapter's images when the screen is destroyed, after the receiver has been
		// removed.
		mGongLuoLarageImageGalleryAdapter.recyle();
	}

	/**
	 * 处理图片下载完毕广播
	 */
	
	private class ImageDownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH".equals(action)) {
				String intentImageFlag = intent.getStringExtra("image_flag");
				if (GOGNLUOLARGEIMAGEFLAG.equals(intentImageFlag)) {
					mGongLuoLarageImageGalleryAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
