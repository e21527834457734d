/*
 * Lets the user search by keyword in one of two modes, places (type "1") or users (type "2"), and
 * shows the matches in a list. The two tab TextViews switch the mode, which is kept in three
 * places that must agree: mType and the adapter's jingdian and yonghu flags. The search button
 * copies the box text into mKeyWord and calls query(), which sends one request through the
 * application's QueryModel. The request's listener shows and hides a progress dialog and fills the
 * adapter. Launch extras can preselect the mode and keyword and run the search at once. Item taps
 * open a guide detail screen or a user profile depending on mType.
 */
package com.example.yiqiwan_two.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.UmengHasActivity;
import com.example.yiqiwan_two.adapter.SearchForKeyAdapter;
import com.example.yiqiwan_two.bean.GongLuoBean;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.params.SearchForKeyParams;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.GongLuoResult;
import com.example.yiqiwan_two.model.QueryModel;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 搜索界面
 */
public class SearchForKeyActivity extends UmengHasActivity {
	/**
	 * Int extra key: 1 opens in place mode and 2 in user mode, and both search at once; any other
	 * value, including the default 0, keeps the place-mode defaults and runs no search.
	 */
	public static final String JINGDIANORYONGHU = "jingdianoryonghu";
	/**
	 * Extra key for the keyword that is put in the search box and searched at launch when the mode
	 * extra is 1 or 2.
	 */
	public static final String KEYWORD = "keyword";

	private TheApplication mTheApplication;
	private QueryModel mQueryModel;
	private Handler mHandler;
	private InputMethodManager imm;

	private TextView mTvJingDian;
	private TextView mTvYongHu;
	private EditText mEtSearch;
	private Button mBtnSearch;
	private ProgressDialog mProgressDialog;

	/**
	 * Sent as the query type by query() and tested in onItemClick to choose the screen that opens.
	 */
	private String mType = "1";// 1为景点 2為用戶
	/**
	 * Index one past the last visible row, updated on every scroll callback.
	 */
	private int mLastPosition;
	/**
	 * Changes only when the search button is pressed or at launch, so text typed but not submitted
	 * is never searched.
	 */
	private String mKeyWord = "";// 關鍵字
	private int mJingDianOrYongHu = 0;

	private ListView mListViewResult;
	private SearchForKeyAdapter mSearchForKeyAdapter;

	/**
	 * Value of the "image_flag" extra that makes the receiver refresh this list; broadcasts with
	 * any other flag are ignored.
	 */
	public static final String SEARCHFORKEY = "searchforkey";
	private ImageDownloadReceiver mImageDownloadReceiver;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.TextView_jingdian:
				// Tapping the tab that is already active does nothing, so the current results are
				// not cleared.
				if (!"1".equals(mType)) {
					if (Tools.UMENG) {
						MobclickAgent.onEvent(SearchForKeyActivity.this, "Explore", "place");
					}
					selectMudidi();
					mType = "1";
					mSearchForKeyAdapter.yonghu = false;
					mSearchForKeyAdapter.jingdian = true;
					// Results from the previous mode are dropped so that a tap can't route an old
					// item through the new mType.
					mSearchForKeyAdapter.setItems(new ArrayList<GongLuoBean>());
					mEtSearch.requestFocus();
					// Focus moves to the box before the keyboard is forced open so that typing
					// goes straight into it.
					imm.showSoftInput(mEtSearch, InputMethodManager.SHOW_FORCED);
				}
				break;
			case R.id.TextView_yonghu:
				if (!"2".equals(mType)) {
					if (Tools.UMENG) {
						MobclickAgent.onEvent(SearchForKeyActivity.this, "Explore", "user");
					}
					selectYongHu();
					mType = "2";
					mSearchForKeyAdapter.yonghu = true;
					mSearchForKeyAdapter.jingdian = false;
					mSearchForKeyAdapter.setItems(new ArrayList<GongLuoBean>());
					mEtSearch.requestFocus();
					imm.showSoftInput(mEtSearch, InputMethodManager.SHOW_FORCED);
				}

				break;
			case R.id.Button_search:
				mKeyWord = mEtSearch.getText().toString();
				// The keyboard is hidden only for a non-empty keyword; with an empty one it stays
				// open while query() shows its prompt toast.
				if (!SclTools.isEmpty(mKeyWord)) {
					imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				query();
				break;
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			if (Tools.UMENG) {
				MobclickAgent.onEvent(SearchForKeyActivity.this, "Explore", "ExploreItem");
			}
			// The list has no header rows, so the clicked position indexes straight into the
			// adapter's items.
			GongLuoBean gongluo = mSearchForKeyAdapter.getItem(position);
			if (gongluo != null) {
				// Place mode opens a guide screen chosen by the item's guide type: "1" opens the
				// mobile detail screen and "2" the web detail screen; any other type opens
				// nothing.
				if (mType.equals("1")) {// 如果是景点
					if ("1".equals(gongluo.getGongluo_type())) {//手机攻略
						Intent intent = new Intent(SearchForKeyActivity.this, GongLuoMobileDetailsActivity.class);
						intent.putExtra("gongluoid", gongluo.getGongluo_id());
						intent.putExtra("author_iamge_url", gongluo.getAuthor().getIconUrl());
						intent.putExtra("gongluonName", gongluo.getGongluo_name());
						intent.putExtra("authorName", gongluo.getAuthor().getName());
						// The stored date is multiplied by a long literal, so the product is a
						// long: 1500000000 becomes 1500000000000 without int overflow.
						intent.putExtra("time", gongluo.getGongluo_create_date() * 1000l);
						intent.putExtra("id", gongluo.getAuthor().getId());
						intent.putExtra("gongluotype", 1);
						startActivity(intent);

					}else if("2".equals(gongluo.getGongluo_type())){//网页攻略
						Intent intent = new Intent(SearchForKeyActivity.this, GongLuoWebDetailsActivity.class);
						intent.putExtra("gongluoid", gongluo.getGongluo_id());
						intent.putExtra("author_iamge_url", gongluo.getAuthor().getIconUrl());
						intent.putExtra("gongluonName", gongluo.getGongluo_name());
						intent.putExtra("authorName", gongluo.getAuthor().getName());
						intent.putExtra("time", gongluo.getGongluo_create_date() * 1000l);
						intent.putExtra("id", gongluo.getAuthor().getId());
						intent.putExtra("gongluotype", 2);
						startActivity(intent);
					}

				} else if (mType.equals("2")) {// 如果是用戶
					// User mode opens the profile of the item's author, passing only the author's
					// id and name.
					Intent intent = new Intent(SearchForKeyActivity.this, UserInfoActivity.class);
					intent.putExtra("uid", gongluo.getAuthor().getId());
					intent.putExtra("uname", gongluo.getAuthor().getName());
					startActivity(intent);
				}
			}
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView listView, int scrollState) {
			// Fires when scrolling stops with the last row visible, using the mLastPosition that
			// onScroll recorded.
			if ((mLastPosition == mSearchForKeyAdapter.getCount())
					&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			}

		}

		@Override
		public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// With row 10 first and 8 rows visible this gives 18, which equals getCount() when the
			// list is scrolled to its end.
			mLastPosition = firstVisibleItem + visibleItemCount;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTheApplication = (TheApplication) getApplication();
		mQueryModel = mTheApplication.getQueryModel();
		mHandler = new Handler();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		setContentView(R.layout.search_for_key_activity);

		mImageDownloadReceiver = new ImageDownloadReceiver();
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(mImageDownloadReceiver, new IntentFilter("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH"));

		mListViewResult = (ListView)findViewById(R.id.ListViewResult);
		mListViewResult.setOnScrollListener(onScrollListener);
		mListViewResult.setOnItemClickListener(onItemClickListener);
		// The adapter is not attached to the list here; onQueryEnd attaches it after the first
		// successful search.
		mSearchForKeyAdapter = new SearchForKeyAdapter(mTheApplication);
		mSearchForKeyAdapter.jingdian = true;
		mSearchForKeyAdapter.yonghu = false;

		mTvJingDian = (TextView) findViewById(R.id.TextView_jingdian);
		mTvYongHu = (TextView) findViewById(R.id.TextView_yonghu);
		mTvJingDian.setOnClickListener(onClickListener);
		mTvYongHu.setOnClickListener(onClickListener);
		mEtSearch = (EditText) findViewById(R.id.EditText_search_text);
		mBtnSearch = (Button) findViewById(R.id.Button_search);
		mBtnSearch.setOnClickListener(onClickListener);
		mKeyWord = getIntent().getStringExtra(KEYWORD);
		mJingDianOrYongHu = getIntent().getIntExtra(JINGDIANORYONGHU, 0);
		// Both cases hide the keyboard on launch, set the mode in all three places, fill the box
		// and search at once.
		switch (mJingDianOrYongHu) {
		case 1:// 景點
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			mSearchForKeyAdapter.yonghu = false;
			mSearchForKeyAdapter.jingdian = true;
			mType = "1";
			selectMudidi();
			mEtSearch.setText(mKeyWord);
			query();
			break;
		case 2:// 用戶
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			mSearchForKeyAdapter.yonghu = true;
			mSearchForKeyAdapter.jingdian = false;
			mType = "2";
			selectYongHu();
			mEtSearch.setText(mKeyWord);
			query();
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Back only logs whether the box was empty or held text; it always falls through to super,
		// so the default back handling is kept.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if (Tools.UMENG) {
				if(SclTools.isEmpty(mEtSearch.getText().toString())){
					MobclickAgent.onEvent(SearchForKeyActivity.this, "ExploreBack ", "none");
				} else {
					MobclickAgent.onEvent(SearchForKeyActivity.this, "ExploreBack ", "input");
				}
			}
			if (Tools.DEBUG) {
				if(SclTools.isEmpty(mEtSearch.getText().toString())){
					Log.i("test","ExploreBack,none");
				} else {
					Log.i("test", "ExploreBack,input");
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 選中目的地的事件 */
	private void selectMudidi() {
		mTvJingDian.setBackgroundResource(R.drawable.mudidi2);
		mTvJingDian.setTextColor(Color.WHITE);

		mTvYongHu.setBackgroundResource(R.drawable.yonghu1);
		mTvYongHu.setTextColor(0xff333333);
	}

	/** 選中用戶的事件 */
	private void selectYongHu() {
		mTvJingDian.setBackgroundResource(R.drawable.mudidi1);
		mTvJingDian.setTextColor(0xff333333);

		mTvYongHu.setBackgroundResource(R.drawable.yonghu2);
		mTvYongHu.setTextColor(Color.WHITE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mImageDownloadReceiver);
	}

	/**
	 * 按關鍵字搜索
	 */
	private void query() {
		// The type is set before the emptiness check, but an empty keyword only shows a toast and
		// no request is sent.
		SearchForKeyParams params = new SearchForKeyParams(mTheApplication);
		params.setType(mType);
		if (SclTools.isEmpty(mKeyWord)) {
			Toast.makeText(mTheApplication, "请输入搜索内容", Toast.LENGTH_LONG).show();
		} else {
			// Each search asks for the first 30 results from offset "0"; scrolling loads no
			// further pages.
			params.setOffset("0");
			params.setLength(30);
			params.setKeyWord(mKeyWord);
			params.setHandler(mHandler);
			params.setQueryListener(new QueryListener() {
				@Override
				public void onQueryStart() {
					showProgressDialog();
				}

				@Override
				public void onQueryError(String info) {
					cancelProgressDialog();
					Toast.makeText(mTheApplication, "搜索失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onQueryEnd(BaseResult result) {
					cancelProgressDialog();
					if (result != null) {
						// Only a result whose requestIs10000() check passes is cast to
						// GongLuoResult and shown; any other result, or a null one, gets the
						// failure toast.
						if(result.requestIs10000()){
							GongLuoResult res = (GongLuoResult)result;
							mSearchForKeyAdapter.setItems(res.getItems());
							// The adapter is attached again on each success, which also binds it
							// the first time.
							mListViewResult.setAdapter(mSearchForKeyAdapter);
						}else{
							Toast.makeText(mTheApplication,
									"搜索失败", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(mTheApplication,
								"搜索失败", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onQueryCanceled() {
					cancelProgressDialog();
					Toast.makeText(mTheApplication, "搜索失败", Toast.LENGTH_SHORT).show();
				}
			});
			mQueryModel.querySearchForKey(params);
		}
	}
	
	/** 顯示一個提示框 */
	private void showProgressDialog() {
		// A new dialog is created for each query; because it can't be cancelled, it stays up until
		// a listener callback closes it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("正在加载请稍后...");
		mProgressDialog.show();
	}

	/** 關閉提示框 */
	private void cancelProgressDialog() {
		// The null check and reset make a second cancel harmless when more than one callback ends
		// the same query.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	
	private class ImageDownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refreshes rows only for image-download broadcasts tagged for this screen, so images
			// loaded for other screens do not redraw this list.
			if ("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH".equals(intent.getAction())) {
				String intentImageFlag = intent.getStringExtra("image_flag");
				if(SEARCHFORKEY.equals(intentImageFlag)){
					mSearchForKeyAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
