/*
 * Shows the signed-in user's profile: a header with avatar, counters, level, slogan and places,
 * followed by a list of the user's guides. onCreate first renders the cached UserInfoResult from
 * DataBufferModel, then starts two QueryModel requests, one for fresh user info and one for the
 * guide list. A successful info reply is stored back into the buffer and rendered again through
 * cache(). The list reply fills the adapter and reveals the second header. A receiver for
 * image-download broadcasts redraws the avatar or the list rows once their images are on disk. It
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.example.yiqiwan_two;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yiqiwan_two.activity.CollectionActivity;
import com.example.yiqiwan_two.activity.FenSiActivity;
import com.example.yiqiwan_two.activity.GongLuoMobileDetailsActivity;
import com.example.yiqiwan_two.activity.GongLuoWebDetailsActivity;
import com.example.yiqiwan_two.activity.GuanZhuActivity;
import com.example.yiqiwan_two.activity.PersonSetActivity;
import com.example.yiqiwan_two.adapter.SearchForKeyAdapter;
import com.example.yiqiwan_two.bean.GongLuoBean;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.params.UserGongLuoListParams;
import com.example.yiqiwan_two.client.params.UserInfoParams;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.GongLuoResult;
import com.example.yiqiwan_two.client.result.UserInfoResult;
import com.example.yiqiwan_two.model.DataBufferModel;
import com.example.yiqiwan_two.model.QueryModel;
import com.example.yiqiwan_two.util.Sp;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

public class PersonActivity extends Activity{
	
	public static final String DEBUG_TAG = "PersonActivity";
	
	/**
	 * Set to this instance in onCreate.
	 */
	public static PersonActivity ME = null;
	
	/**
	 * Image flag used both to load the avatar from storage and to match the download-finished
	 * broadcast for the avatar.
	 */
	public static final String USERIMAGEICONFLAG = "userimageicon";
	/**
	 * Request code for the edit screen. onActivityResult reloads the cached profile only for this
	 * code with RESULT_OK.
	 */
	public static final int ACTIVITY_RESULT_CODE = 20001;

	/**
	 * Replaced by cache() with the buffer's user info. The receiver and the item-click handler
	 * read it.
	 */
	private UserInfoResult mUserInfoResult;
	private TheApplication mTheApplication;	
	private Handler mHandler;
	private QueryModel mQueryModel;
	private DataBufferModel mDataBufferModel;
	private ImageDownloadReceiver mImageDownloadReceiver;
	
	private TextView mTvFanHui;
	private TextView mTvEdit;
	private TextView mTvTitle;

	
	private ListView mListViewResult;
	private SearchForKeyAdapter mSearchForKeyAdapter;
	
	private TextView mTvImage;
	private TextView mTvGongluoCount;
	private TextView mTvCollectionCount;
	private TextView mTvGuanZhuCount;
	private TextView mTvFenSiCount;
	private TextView mTvLever;
	private TextView mTvXuanYan;
	private TextView mTvMudidi;
	
	/**
	 * First header holds the profile block and counters. The second header stays hidden until the
	 * guide list arrives.
	 */
	private View mHeadView;
	private View mHeadView2;
	
	/**
	 * Tip bar shown by the scroll listener once the list has scrolled.
	 */
	private RelativeLayout mRelativeLayoutTip;
	

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView absListView, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			
			
			// firstVisibleItem counts header rows, so the tip appears as soon as the first header
			// (position 0) has scrolled off the top.
			if(firstVisibleItem > 0){
				mRelativeLayoutTip.setVisibility(View.VISIBLE);
			}
			else{
				mRelativeLayoutTip.setVisibility(View.GONE);
			}
			
		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if(Tools.UMENG){
				MobclickAgent.onEvent(PersonActivity.this, "PersonMyGuide");
			}
			
			// Positions include the two header views. Tapping the first guide gives position 2 and
			// pos 0, and taps on headers give a negative pos and are ignored.
			int pos = position - mListViewResult.getHeaderViewsCount();
			if (pos < 0 || pos >= mSearchForKeyAdapter.getCount())
			{
				return;
			}
			GongLuoBean bean = mSearchForKeyAdapter.getItem(pos);
			if(Tools.DEBUG) Log.i("test", "gongluotype = "+bean.getGongluo_type());
			
			// Type "1" opens the mobile details screen and "2" the web details screen. Any other
			// type does nothing.
			if("1".equals(bean.getGongluo_type()))
			{
				
				Intent intent = new Intent(PersonActivity.this, GongLuoMobileDetailsActivity.class);
				intent.putExtra("gongluoid", bean.getGongluo_id());
				intent.putExtra("author_iamge_url", mUserInfoResult.getImageUrl());
				intent.putExtra("gongluonName", bean.getGongluo_name());
				intent.putExtra("authorName", mUserInfoResult.getName());
				// The creation value is multiplied by 1000 as a long, so 5 becomes 5000 with no
				// int overflow.
				intent.putExtra("time", bean.getGongluo_create_date() * 1000L);
				intent.putExtra("id", mUserInfoResult.getId());
				intent.putExtra("gongluotype", 1);
				
				PersonActivity.this.startActivity(intent);
			}
			else if("2".equals(bean.getGongluo_type())){
				Intent intent = new Intent(PersonActivity.this, GongLuoWebDetailsActivity.class);
				intent.putExtra("gongluoid", bean.getGongluo_id());
				intent.putExtra("author_iamge_url", mUserInfoResult.getImageUrl());
				intent.putExtra("gongluonName", bean.getGongluo_name());
				// Unlike the mobile branch, the author name here comes from the guide's own
				// author, not from the profile.
				intent.putExtra("authorName", bean.getAuthor().getName());
				intent.putExtra("time", bean.getGongluo_create_date() * 1000L);
				intent.putExtra("id", mUserInfoResult.getId());
				intent.putExtra("gongluotype", 2);
				
				PersonActivity.this.startActivity(intent);
			}
						
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);		
		ME = this;
		
		mTheApplication = (TheApplication)getApplication();
		mQueryModel = mTheApplication.getQueryModel();
		mDataBufferModel = mTheApplication.getDataBufferModel();

		mHandler = new Handler();
		
		// Placeholder until cache() below swaps in the buffer's user info.
		mUserInfoResult = new UserInfoResult();
		
		setContentView(R.layout.person_activity);
		
		mImageDownloadReceiver = new ImageDownloadReceiver();
		// The receiver checks the same action again in onReceive. The matching unregister happens
		// in onDestroy.
		registerReceiver(mImageDownloadReceiver, new IntentFilter("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH"));
		
		mTvTitle = (TextView)findViewById(R.id.TextView_title);
		mTvFanHui = (TextView)findViewById(R.id.TextView_cancel);
		mTvFanHui.setVisibility(View.GONE);
		mTvFanHui.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		mRelativeLayoutTip = (RelativeLayout)findViewById(R.id.RelativeLayout_tips);
		
		mListViewResult = (ListView) findViewById(R.id.ListViewResult);
		mSearchForKeyAdapter = new SearchForKeyAdapter(mTheApplication);
		// Flags set the adapter's mode for a user's own guide list.
		mSearchForKeyAdapter.jingdian = false;
		mSearchForKeyAdapter.yonghu = false;
		mSearchForKeyAdapter.userGongLuoList = true;
		
		mHeadView = View.inflate(mTheApplication, R.layout.userinfo_activity_headview, null);
		mHeadView2 = View.inflate(mTheApplication, R.layout.userinfo_activity_headview2, null);
		mHeadView2.setVisibility(View.GONE);
		// Must run before the headers are added, because it sizes and wires views inside
		// mHeadView.
		initHeadView();
		
		// Headers are added before any adapter is set, as older ListView versions require. The
		// null adapter shows only the headers until the list query supplies the real one.
		mListViewResult.addHeaderView(mHeadView);
		mListViewResult.addHeaderView(mHeadView2);
		mListViewResult.setAdapter(null);
		mListViewResult.setOnScrollListener(onScrollListener);
		mListViewResult.setOnItemClickListener(onItemClickListener);
		
		// Renders cached data at once. The two queries below update it when their replies arrive.
		cache();
		
		queryUserInfo();
		queryUserGongLuoList();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate; without it the receiver would stay
		// registered after the activity is gone.
		unregisterReceiver(mImageDownloadReceiver);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(Activity.RESULT_OK == resultCode)
		{
			if(ACTIVITY_RESULT_CODE == requestCode)
			{
				// The edit screen is expected to have refreshed the buffered user info, so the
				// profile is simply redrawn from the buffer.
				cache();		
			}
		}
	}
	
	/**
	 * Reads the buffered user info into mUserInfoResult and shows its name as the title and its
	 * details in the header. Called from onCreate, after a successful edit and after a successful
	 * info query.
	 */
	private void cache(){
		
		mUserInfoResult = mDataBufferModel.getUserInfo();
		mTvTitle.setText(mUserInfoResult.getName());
		setUserInfoData(mUserInfoResult);
	}
	
	private void initHeadView(){
		// Sizes the four counter cells before the header views are looked up.
		setWH();
		mTvImage = (TextView)(mHeadView.findViewById(R.id.TextView_usericon));
		mTvGongluoCount = (TextView)mHeadView.findViewById(R.id.TextView_gongluo_count);
		mTvCollectionCount = (TextView)mHeadView.findViewById(R.id.TextView_collection_count);
		mTvGuanZhuCount = (TextView)mHeadView.findViewById(R.id.TextView_guanzhu_count);
		mTvFenSiCount = (TextView)mHeadView.findViewById(R.id.TextView_fensi_count);
		mTvEdit = (TextView)mHeadView.findViewById(R.id.TextView_status);
		mTvLever = (TextView)mHeadView.findViewById(R.id.TextView_lever);
		mTvXuanYan = (TextView)mHeadView.findViewById(R.id.TextView_xuanyan);
		mTvMudidi = (TextView)mHeadView.findViewById(R.id.TextView_mudidi_content);
		
		mTvEdit.setText("编辑");
		mTvEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(Tools.UMENG){
					MobclickAgent.onEvent(PersonActivity.this, "PersonMyEdit");
				}
				Intent intent = new Intent(PersonActivity.this, PersonSetActivity.class);
				intent.putExtra("uid", Sp.getUserId());
				startActivityForResult(intent, ACTIVITY_RESULT_CODE);
			}
		});
		
		mHeadView.findViewById(R.id.RelativeLayout_gongluo).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//是否有数据
				if(mSearchForKeyAdapter.getCount() > 0){
					mListViewResult.setSelection(1);
				}
				
				if(Tools.UMENG){
					MobclickAgent.onEvent(PersonActivity.this, "PersonMyMenuGuide");
				}
			}
		});
		
		mHeadView.findViewById(R.id.RelativeLayout_collection).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Counters are compared as displayed text, so a zero count set by setUserInfoData
				// disables opening the list.
				if( "0".equals(mTvCollectionCount.getText().toString())){
					
				}
				else{
					if(Tools.UMENG){
						MobclickAgent.onEvent(PersonActivity.this, "PersonMyMenuSave");
					}
					Intent intent = new Intent(PersonActivity.this, CollectionActivity.class);
					intent.putExtra("uid", Sp.getUserId());
					// Opens the collection list with deleting allowed, since this is the user's
					// own profile.
					intent.putExtra("delete", true);
					PersonActivity.this.startActivity(intent);
				}
				
			}
		});
		
		mHeadView.findViewById(R.id.RelativeLayout_guanzhu).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if( "0".equals(mTvGuanZhuCount.getText().toString())){
					
				}
				else{
					if(Tools.UMENG){
						MobclickAgent.onEvent(PersonActivity.this, "PersonMyMenuFollow");
					}
					Intent intent = new Intent(PersonActivity.this, GuanZhuActivity.class);
					intent.putExtra("uid", Sp.getUserId());
					PersonActivity.this.startActivity(intent);
				}
				
			}
		});
		
		mHeadView.findViewById(R.id.RelativeLayout_fensi).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if( "0".equals(mTvFenSiCount.getText().toString())){
					
				}
				else{
					if(Tools.UMENG){
						MobclickAgent.onEvent(PersonActivity.this, "PersonMyMenuFan");
					}
					Intent intent = new Intent(PersonActivity.this, FenSiActivity.class);
					intent.putExtra("uid", Sp.getUserId());
					PersonActivity.this.startActivity(intent);
				}
				
			}
		});

	}

	private void setWH(){
		
		// Four equal cells share the screen width left after 97dp plus 30px. At a width of 720px
		// and 2x density: (720 - (194 + 30)) / 4 = 124px each, each 40dp high. The division is
		// integer, so remainders are dropped.
		int w = getWindowManager().getDefaultDisplay().getWidth();
		
		w = (w - (SclTools.dp2px(mTheApplication, 97.0F) + 30)) / 4;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, SclTools.dp2px(mTheApplication, 40.0F));
		
		RelativeLayout rGongLuo = (RelativeLayout)mHeadView.findViewById(R.id.RelativeLayout_gongluo_temp);
		RelativeLayout rShouCang = (RelativeLayout)mHeadView.findViewById(R.id.RelativeLayout_collection_temp);
		RelativeLayout rGuznZhu = (RelativeLayout)mHeadView.findViewById(R.id.RelativeLayout_guanzhu_temp);
		RelativeLayout rfenSi = (RelativeLayout)mHeadView.findViewById(R.id.RelativeLayout_fensi_temp);
		
		rGongLuo.setLayoutParams(params);
		rShouCang.setLayoutParams(params);
		rGuznZhu.setLayoutParams(params);
		rfenSi.setLayoutParams(params);
		
	}
	
	private void setUserInfoData(UserInfoResult res){
		
		// A null result leaves the header unchanged.
		if(res != null){
			// Tries the on-disk avatar. With no bitmap, the default person image is shown until
			// the download broadcast arrives.
			res.loadImageFromStorage(mTheApplication, USERIMAGEICONFLAG, true);			
			if(null != res.getBitmap()){
				mTvImage.setBackgroundDrawable(new BitmapDrawable(Tools.getRoundedCornerBitmap(res.getBitmap())));
			}
			else{
				mTvImage.setBackgroundResource(R.drawable.defaultperson);
			}
			// Counts are numbers turned into strings by appending "", which the click handlers
			// later compare to "0".
			mTvGongluoCount.setText(res.getGongLuoCount() + "");
			mTvCollectionCount.setText(res.getCollectionCount() + "");
			mTvGuanZhuCount.setText(res.getGuanZhuCount() + "");
			mTvFenSiCount.setText(res.getFenSiCount() + "");
			mTvLever.setText(res.getLever());
			
			// The slogan goes through Html.fromHtml inside curly quotes, so markup in it is
			// rendered. An empty slogan shows a fixed placeholder instead.
			if(SclTools.isEmpty(res.getAboutMe())){
				mTvXuanYan.setText(Html.fromHtml("“" + "还没有宣言" + "”"));
			}
			else{
				mTvXuanYan.setText(Html.fromHtml("“" + res.getAboutMe() + "”"));
			}
			
			if(SclTools.isEmpty(res.getMudidi())){
				mTvMudidi.setText("还没有熟悉的地方");
			}
			else{
				mTvMudidi.setText(res.getMudidi());
			}
			
		}
		
	}
	
	private void queryUserInfo()
	{
		UserInfoParams params = new UserInfoParams(mTheApplication);
		
		// Requests info for the signed-in user id from Sp, with the activity's Handler and a
		// listener that only acts on onQueryEnd.
		params.setUid(Sp.getUserId());
		params.setHandler(mHandler);

		params.setQueryListener(new QueryListener()
		{
			@Override
			public void onQueryStart()
			{
			}

			@Override
			public void onQueryError(String error)
			{
			}

			@Override
			public void onQueryEnd(BaseResult result)
			{
				if (null != result)
				{
					UserInfoResult res = (UserInfoResult)result;
					// Only a reply whose requestIs10000 check passes replaces the buffer copy.
					// Errors and other replies keep the cached profile on screen.
					if (res.requestIs10000())
					{
						mDataBufferModel.putUserInfo(res);
						cache();
					}
				}
			}

			@Override
			public void onQueryCanceled()
			{
			}
		});
		mQueryModel.queryUserInfo(params);
	}
	

	private void queryUserGongLuoList(){
		
		UserGongLuoListParams params = new UserGongLuoListParams(mTheApplication);
		// Asks for one page from offset 0 of at most 200 guides, so later guides are not loaded.
		params.setOffset("0");
		params.setLength(200);
		params.setUid(Sp.getUserId());
		params.setHandler(mHandler);
		
		params.setQueryListener(new QueryListener()
		{
			@Override
			public void onQueryStart()
			{
			}

			@Override
			public void onQueryError(String error)
			{
			}

			@Override
			public void onQueryEnd(BaseResult result)
			{
				// Any non-null reply is shown; the status check used for user info is not applied
				// here.
				if (null != result)
				{
					GongLuoResult res = (GongLuoResult)result;		
					mSearchForKeyAdapter.setItems(res.getItems());
					// This is the first time the real adapter is attached, replacing the null one
					// from onCreate.
					mListViewResult.setAdapter(mSearchForKeyAdapter);
					// The second header appears only once guide data is present.
					mHeadView2.setVisibility(View.VISIBLE);				
				}
			}
			
			@Override
			public void onQueryCanceled()
			{
			}
		});
		mQueryModel.queryUserGongLuoList(params);
	}
	
	private class ImageDownloadReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH".equals(intent.getAction()))
			{
				// The image_flag extra tells which image finished: the avatar flag redraws the
				// header icon, and "searchforkey" redraws the list rows.
				String intentImageFlag = intent.getStringExtra("image_flag");
				if(USERIMAGEICONFLAG.equals(intentImageFlag)){
					// Reloads from storage because the broadcast only signals completion; the
					// bitmap is read from disk through mUserInfoResult.
					mUserInfoResult.loadImageFromStorage(mTheApplication, USERIMAGEICONFLAG, true);			
					if(null != mUserInfoResult.getBitmap()){
						mTvImage.setBackgroundDrawable(new BitmapDrawable(Tools.getRoundedCornerBitmap(mUserInfoResult.getBitmap())));
					}
					else{
						mTvImage.setBackgroundResource(R.drawable.defaultperson);
					}					
				}
				else if("searchforkey".equals(intentImageFlag)){
					mSearchForKeyAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
