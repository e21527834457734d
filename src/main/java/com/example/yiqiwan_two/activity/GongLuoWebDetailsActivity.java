package com.example.yiqiwan_two.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.UmengHasActivity;
import com.example.yiqiwan_two.adapter.GongLuoWebDetailsAdapter;
import com.example.yiqiwan_two.bean.Author;
import com.example.yiqiwan_two.bean.GongLuoLarageImageBean;
import com.example.yiqiwan_two.bean.GongLuoWebDetailsBean;
import com.example.yiqiwan_two.client.params.CollectionAndCancelParams;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.CollectinAndCancelResult;
import com.example.yiqiwan_two.model.DataBufferModel;
import com.example.yiqiwan_two.model.LoginModle;
import com.example.yiqiwan_two.model.QueryModel;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The receiver registered in onCreate is unregistered in onDestroy, so the pair must stay
 * together.
 */
public class GongLuoWebDetailsActivity extends UmengHasActivity {

	public static final String DEBUG_TAG = "GongLuoMobileDetailsActivity";

	/**
	 * image_flag value that makes the receiver refresh the adapter's rows.
	 */
	public static final String GONGLUOWEBDETAILS = "gongluowebdetails";

	/**
	 * image_flag value for the author icon; setTip and the receiver also pass it to
	 * Author.loadIconFromStorage.
	 */
	public static final String AUTHORIMAGE_FLAE = "authorimage_web_flag";

	/**
	 * False while the detail WebView is shown and true while the journey WebView is shown; only
	 * the TextView_finish_web click flips it.
	 */
	private boolean isXingCheng = false;

	private TheApplication mTheApplication;

	private QueryModel mQueryModel;

	private DataBufferModel mDataBufferModel;

	private ImageDownloadReceiver mImageDownloadReceiver = null;

	private GongLuoWebDetailsAdapter mGongLuoWebDetailsAdapter;

	private WebView mWebView, mWebViewXingCheng;

	private TextView mTvCancel, mTvOk, mTvAuthImage, mTvGongLuoName, mTvAuthName, mTvTime, mTv11, mTv22, mTv33;

	private ListView mListViewResult, mListViewResultXingCheng;

	private View mHeadView, mHeadViewXingCheng;

	private RelativeLayout mRelativeLayoutThree;

	private String mAuthorUrl;

	private String mUid;

	private String mAuthorName;

	private long mTime;

	private String mGongLuoName;

	private String mGongLuoId;

	private int mGongLuoType;

	private Author author;

	private ProgressDialog mProgressDialog;

	private String mImage_url, mGongLuo_url;

	/**
	 * Intent extra keys read in onCreate; the other extras there use literal keys.
	 */
	public static final String AUTHORIMAGEURL = "author_iamge_url";

	public static final String GONGLUOTYPE = "gongluotype";
	public static final String GONGLUOID = "gongluoid";
	public static GongLuoWebDetailsActivity ME = null;
	private Handler mHandler;
	/**
	 * Set by loadUrl; onPageFinished closes the dialog only for a finish with exactly this
	 * address.
	 */
	private String mUrl;

	/**
	 * Passed unchanged as the typeText extra when the comment list is opened.
	 */
	private String mTypeText = "web";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The GuideWebTime event begun here is ended in onDestroy under the same Tools.UMENG
		// check.
		if (Tools.UMENG)MobclickAgent.onEventBegin(GongLuoWebDetailsActivity.this, "GuideWebTime");
		mTheApplication = (TheApplication) this.getApplication();
		mQueryModel = mTheApplication.getQueryModel();
		mDataBufferModel = mTheApplication.getDataBufferModel();
		// Created on the main thread, so it posts there; it is used for dialog cancels and is
		// handed to the collect request.
		mHandler = new Handler();
		// 注册图片下载完成的广播接受
		mImageDownloadReceiver = new ImageDownloadReceiver();
		// The static ME points to the most recently created instance until it is destroyed.
		ME = this;
		registerReceiver(mImageDownloadReceiver, new IntentFilter("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH"));

		// 加载布局文件
		setContentView(R.layout.gongguo_mobile_details_activity);
		// This screen hides TextView_finish and uses TextView_finish_web as the details/journey
		// toggle instead.
		findViewById(R.id.TextView_finish).setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.WebView);
		mWebView.setVisibility(View.VISIBLE);
		mWebViewXingCheng = (WebView) findViewById(R.id.WebView2);
		mTvCancel = (TextView) findViewById(R.id.TextView_cancel);
		mTvOk = (TextView) findViewById(R.id.TextView_finish_web);
		mTvOk.setVisibility(View.VISIBLE);
		mTvCancel.setOnClickListener(onClickListener);
		mTvOk.setOnClickListener(onClickListener);
		mTvAuthImage = (TextView) findViewById(R.id.TextView_author_icon);
		mTvAuthImage.setOnClickListener(onClickListener);
		mTvGongLuoName = (TextView) findViewById(R.id.TextView_gongluo_name);
		mTvAuthName = (TextView) findViewById(R.id.TextView_author_name);
		mTvTime = (TextView) findViewById(R.id.TextView_time);
		mListViewResult = (ListView) findViewById(R.id.ListView_result);
		mGongLuoWebDetailsAdapter = new GongLuoWebDetailsAdapter(mTheApplication);
		mGongLuoWebDetailsAdapter.setOnImageClickListener(onImageClickListener);
		// The header row shifts list positions, which is why setListViewPosition adds
		// getHeaderViewsCount().
		mHeadView = View.inflate(mTheApplication, R.layout.gongluo_detail_headview, null);
		mListViewResult.addHeaderView(mHeadView);
		// 底部分享、评论、收藏栏
		mRelativeLayoutThree = (RelativeLayout) findViewById(R.id.RelativeLayout_Bottom_three);
		mRelativeLayoutThree.setVisibility(View.VISIBLE);
		mTv11 = (TextView) findViewById(R.id.TextView_11);
		mTv22 = (TextView) findViewById(R.id.TextView_22);
		mTv33 = (TextView) findViewById(R.id.TextView_33);
		mTv11.setOnClickListener(threOnClickListener);
		mTv22.setOnClickListener(threOnClickListener);
		mTv33.setOnClickListener(threOnClickListener);

		Intent intent = getIntent();
		mGongLuoId = intent.getStringExtra(GONGLUOID);
		mAuthorUrl = intent.getStringExtra(AUTHORIMAGEURL);
		mUid = intent.getStringExtra("id");
		mGongLuoName = intent.getStringExtra("gongluonName");
		// A missing time extra falls back to the current time, so the header always has a date to
		// format.
		mTime = intent.getLongExtra("time", System.currentTimeMillis());
		mAuthorName = intent.getStringExtra("authorName");
		// Defaults to 0 when absent; it is forwarded to the comment list and to the collect
		// request.
		mGongLuoType = intent.getIntExtra(GONGLUOTYPE, 0);
		mImage_url = intent.getStringExtra("share_img");
		mGongLuo_url = intent.getStringExtra("share_url");
		// Must run after the extras above are read, because it copies them into the header and
		// builds the Author that the receiver uses later.
		setTip();

		mListViewResultXingCheng = (ListView) findViewById(R.id.ListView_result_xingcheng);
		mHeadViewXingCheng = View.inflate(mTheApplication, R.layout.xingcheng_headview, null);
		mListViewResultXingCheng.addHeaderView(mHeadViewXingCheng);
		mListViewResult.setVisibility(View.GONE);
		// 访问行程
		int netConnectionType = Tools.getNetConnectionType(mTheApplication);
		// When the connection type equals -100 only a toast is shown: neither page loads and no
		// progress dialog is created.
		if (netConnectionType == -100) {
			Toast.makeText(mTheApplication, "无法连接网络", Toast.LENGTH_SHORT).show();
		} else {
			// The journey page loads at the same time as the detail page, so it is already loading
			// when the user toggles to it.
			loadUrl();
			loadXingChengUrl();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销图片下载完成的广播接受
		unregisterReceiver(mImageDownloadReceiver);
		// A page still loading must not leave its dialog on the destroyed window.
		cancelProgressDialog();
		// ME is cleared only if it still points here, so destroying an older instance does not
		// wipe a newer one.
		if (ME == this) ME = null;

		if(Tools.UMENG)MobclickAgent.onEventEnd(GongLuoWebDetailsActivity.this, "GuideWebTime");
	}

	/**
	 * Handles back, the author icon and the details/journey toggle.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// 返回
			case R.id.TextView_cancel:
				finish();
				break;
			case R.id.TextView_author_icon:
				// When this returns false, isLoggedIn has already started the login screen.
				if (!isLoggedIn())
					return;
				if(Tools.UMENG)MobclickAgent.onEvent(GongLuoWebDetailsActivity.this, "GuideWebUser");
				Intent intent = new Intent(GongLuoWebDetailsActivity.this, UserInfoActivity.class);
				intent.putExtra("uid", mUid);
				intent.putExtra("uname", mAuthorName);
				startActivity(intent);
				break;

			// 切换详情与行程
			case R.id.TextView_finish_web:
				if (!isLoggedIn())
					return;
				// Each tap flips the mode. The button text then names the mode the next tap
				// switches to, and the journey list view is hidden in both branches.
				isXingCheng = !isXingCheng;
				if (isXingCheng) {
					if(Tools.UMENG){
						MobclickAgent.onEvent(GongLuoWebDetailsActivity.this, "GuideWebJourney");
						MobclickAgent.onEventBegin(GongLuoWebDetailsActivity.this, "GuideJourneyTime");
					}
					mTvCancel.setVisibility(View.INVISIBLE);
					mWebView.setVisibility(View.GONE);
					mWebViewXingCheng.setVisibility(View.VISIBLE);
					mListViewResultXingCheng.setVisibility(View.GONE);
					mTvOk.setText("详情");
				} else {
					if(Tools.UMENG)MobclickAgent.onEventEnd(GongLuoWebDetailsActivity.this, "GuideJourneyTime");
					mTvCancel.setVisibility(View.VISIBLE);
					mWebView.setVisibility(View.VISIBLE);
					mWebViewXingCheng.setVisibility(View.GONE);
					mListViewResultXingCheng.setVisibility(View.GONE);
					mTvOk.setText("行程");
				}
				break;

			default:
				break;
			}
		}
	};

	private View.OnClickListener onImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isLoggedIn())
				return;
			// The clicked view's tag must hold an Integer row index; a missing tag throws here.
			int pos = ((Integer) v.getTag()).intValue();

			List<GongLuoLarageImageBean> itemsLargeImage = new ArrayList<GongLuoLarageImageBean>();
			List<GongLuoWebDetailsBean> items = mGongLuoWebDetailsAdapter.getItems();
			// An out-of-range position leaves the list empty. The empty list still replaces the
			// buffered one, but no viewer starts.
			if (pos >= 0 && pos < items.size()) {
				GongLuoWebDetailsBean item = items.get(pos);
				List<String> list = item.getImagesUrlLarge();
				for (int i = 0; i < list.size(); i++) {
					itemsLargeImage.add(new GongLuoLarageImageBean(list.get(i)));
					// The break comes after the add, so at most 21 images (indexes 0 to 20) are
					// kept; a row with 30 images passes 21.
					if (i >= 20) {
						break;
					}
				}
			}

			// 保存图片列表
			mDataBufferModel.putGongLuoLargeImageList(itemsLargeImage);
			// Only the start position travels in the Intent; the image list itself stays in
			// DataBufferModel.
			if (itemsLargeImage.size() > 0) {
				// 启动新的activity显示图片列表
				Intent intent = new Intent(GongLuoWebDetailsActivity.this, GongLuoLargeImageActivity.class);
				intent.putExtra("pos", 0);
				startActivity(intent);
			}
		}
	};

	/**
	 * Reacts only to the image-downloaded broadcast and branches on its image_flag extra.
	 */
	private class ImageDownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH".equals(action)) {
				String intentImageFlag = intent.getStringExtra("image_flag");
				if (GONGLUOWEBDETAILS.equals(intentImageFlag)) {
					// 刷新各列表
					mGongLuoWebDetailsAdapter.notifyDataSetChanged();
				} else if (AUTHORIMAGE_FLAE.equals(intentImageFlag)) {
					// 更新用户头像
					if (author != null) {
						// The icon is reloaded from storage before it is tested, because setTip
						// may have found nothing if the download had not finished.
						author.loadIconFromStorage(mTheApplication, AUTHORIMAGE_FLAE);
						if (author.getIcon() != null) {
							mTvAuthImage.setBackgroundDrawable(new BitmapDrawable(Tools
									.getRoundedCornerBitmap(author.getIcon())));
						} else {
							mTvAuthImage.setBackgroundResource(R.drawable.defaultperson);
						}
					}
				}

			}
		}
	}

	/**
	 * Returns true when a user token exists. Otherwise it starts LoginActivity as a side effect
	 * and returns false, so callers only need to return.
	 */
	private boolean isLoggedIn() {
		boolean isLogin = true;
		// 判断是否登陆
		if (SclTools.isEmpty(LoginModle.getUserToken())) {
			Intent intent = new Intent(GongLuoWebDetailsActivity.this, LoginActivity.class);
			startActivity(intent);
			isLogin = false;
		}
		return isLogin;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadUrl() {
		// The address is built from the author id and the guide id; a missing extra becomes the
		// text null inside it.
		mUrl = "http://m.app.example/gonglue/" + mUid + "_" + mGongLuoId + "_detail.html";
		WebSettings ws = mWebView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);

		// The dialog is shown before loading starts, so the progress callback or onPageFinished
		// can close it.
		showProgressDialog();
		mWebView.requestFocus();
		mWebView.loadUrl(mUrl);
		mWebView.setWebChromeClient(new WebChromeClient() {
			 @Override
			 public void onProgressChanged(WebView view, int newProgress) {
				 // The dialog is dismissed once progress reaches 70, even if it jumps past it.
				 // onPageFinished for mUrl is a second way to close it, and repeated cancels do
				 // nothing because the field is nulled.
				 if(newProgress >= 70){ 
					 // Posted through mHandler, so the cancel runs as a separate main-thread
					 // message and not inside the WebView callback.
					 mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								cancelProgressDialog();
							}
						});
				 }
			 super.onProgressChanged(view, newProgress);
			 }
			});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i("QQWebViewActivity", "WebView onPageStarted...");
				Log.i("QQWebViewActivity", "URL = " + url);
				if (url.startsWith("showpics://#")) {
					// 查看该用户是否登陆
					if (isLoggedIn()) {
						//显示webview避免从展位图打开时webview不可用的问题。
						mWebView.setVisibility(View.VISIBLE);
						String[] str = url.split("#");
						if (str.length == 2) {
							String[] itemsUrl = str[1].split(",");
							// 阻断showpics请求，留在当前页面
							mWebView.goBack();

							List<GongLuoLarageImageBean> itemsLargeImage = new ArrayList<GongLuoLarageImageBean>();
							for (int i = 0; i < itemsUrl.length; i++) {
								itemsLargeImage.add(new GongLuoLarageImageBean(itemsUrl[i]));
								// At most 16 images are kept (indexes 0 to 15), fewer than the 21
								// of the adapter path.
								if (i >= 15) {
									break;
								}
							}
							// 保存图片列表
							mDataBufferModel.putGongLuoLargeImageList(itemsLargeImage);
							if (itemsLargeImage.size() > 0) {
								// 启动新的activity显示图片列表
								Intent intent = new Intent(GongLuoWebDetailsActivity.this, GongLuoLargeImageActivity.class);
								intent.putExtra("pos", 0);
								startActivity(intent);
								// Closes the dialog in case the page has not reached the progress
								// threshold before the viewer opens.
								cancelProgressDialog();
							}
						}
					} else {
						// When the user is not logged in, isLoggedIn() has already opened the login
						// screen. goBack() still drops the showpics navigation so the detail page
						// stays in place.
						mWebView.goBack();
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Uses exact equality, so a finish under a changed address leaves closing to the
				// progress callback.
				if(url.equals(mUrl)){
					cancelProgressDialog();
				}
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadXingChengUrl() {
		// The journey page is addressed by the guide id as jid and the author id as uid; no dialog
		// is shown while it loads.
		String url = "http://m.app.example/journey/note_app" + "?jid=" + mGongLuoId + "&uid=" + mUid;
		WebSettings ws = mWebViewXingCheng.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);
		mWebViewXingCheng.requestFocus();
		mWebViewXingCheng.loadUrl(url);
	}

	/**
	 * 设置列表选中位置
	 * 
	 * @param pos
	 */
	public void setListViewPosition(int pos) {
		// Positions outside the adapter's items are ignored. Valid ones are shifted by the header
		// count, so pos 0 with one header selects list row 1.
		if (pos >= 0 && pos < mGongLuoWebDetailsAdapter.getCount()) {
			mListViewResult.setSelection(mListViewResult.getHeaderViewsCount() + pos);
		}
	}

	private void setTip() {
		// 显示头像，游记名，作者名和时间
		mTvGongLuoName.setText(mGongLuoName);
		mTvAuthName.setText(mAuthorName);
		mTvTime.setText(Tools.getMyDateFormat(mTime));
		// This Author keeps the id and icon URL, and the receiver reuses it when the icon download
		// finishes.
		author = new Author();
		author.setId(mUid);
		author.setIconUrl(mAuthorUrl);
		author.loadIconFromStorage(mTheApplication, AUTHORIMAGE_FLAE);

		findViewById(R.id.RelativeLayout_author_info).setVisibility(View.VISIBLE);
		// Falls back to the default person drawable while no icon is stored yet.
		if (author.getIcon() != null) {
			mTvAuthImage.setBackgroundDrawable(new BitmapDrawable(Tools.getRoundedCornerBitmap(author.getIcon())));
		} else {
			mTvAuthImage.setBackgroundResource(R.drawable.defaultperson);
		}

	}

	// 显示进度条
	private void showProgressDialog() {
		// Each call creates a new dialog and replaces the field; loadUrl is its only caller, once
		// per onCreate.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("正在加载请稍后...");
		mProgressDialog.show();
	}

	// 取消进度条
	private void cancelProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}
	private View.OnClickListener threOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every bottom-bar action requires a login before its switch runs.
			if(!isLoggedIn())return;
			switch (v.getId()) {
			case R.id.TextView_11:  //分享
				if(Tools.UMENG)MobclickAgent.onEvent(GongLuoWebDetailsActivity.this, "GuideWebShare");
				// The share screen receives the image and page URLs from the launching Intent,
				// plus the guide name.
				Intent intent=new Intent(GongLuoWebDetailsActivity.this,SNSActivity.class);
				intent.putExtra("share_img", mImage_url);
				intent.putExtra("share_url",mGongLuo_url);
				intent.putExtra("guide_name",mGongLuoName);
				startActivity(intent);
				break;
			case R.id.TextView_22:  //评论该游记
				if(Tools.UMENG)MobclickAgent.onEvent(GongLuoWebDetailsActivity.this, "GuideWebComment");
				// Forwards the guide id, type, author and header details read in onCreate, under
				// keys that differ from the ones this activity reads.
				Intent comIntent=new Intent(GongLuoWebDetailsActivity.this,GongLuoCommentListActivity.class);
				comIntent.putExtra("id", mGongLuoId);
				comIntent.putExtra("gongluotype", mGongLuoType);
				comIntent.putExtra("mUid", mUid);
				comIntent.putExtra("gongLuoName", mGongLuoName);
				comIntent.putExtra("authorName", mAuthorName);
				comIntent.putExtra("time", mTime);
				comIntent.putExtra("authorUrl", mAuthorUrl);
				comIntent.putExtra("typeText", mTypeText);
				startActivity(comIntent);
				break;
			case  R.id.TextView_33:  //收藏该游记
				if(Tools.UMENG)MobclickAgent.onEvent(GongLuoWebDetailsActivity.this, "GuideWebSave");
				CollectionAndCancelParams params=new CollectionAndCancelParams(mTheApplication);
				params.setId(mGongLuoId);
				params.setType(mGongLuoType);
				// Operation is fixed at 1 for this button; no other operation is sent from this
				// screen.
				params.setOperation(1);
				// The activity's main-thread Handler is handed to the request together with the
				// listener.
				params.setHandler(mHandler);
				params.setQueryListener(new QueryListener() {
					
					@Override
					public void onQueryStart() {
						
					}
					
					@Override
					public void onQueryError(String perror) {
						Toast.makeText(mTheApplication, "收藏不成功.", Toast.LENGTH_LONG).show();
					}
					
					@Override
					public void onQueryEnd(BaseResult result) {
						// A null result, a result failing requestIs10000, an error or a cancel all
						// show the same failure toast; only success shows the result's own
						// message.
						if(result!=null){
							// The cast assumes queryCollectionAndCancel delivers a
							// CollectinAndCancelResult to this listener.
							CollectinAndCancelResult gResult=(CollectinAndCancelResult)result;
							if(gResult.requestIs10000()){
								Toast.makeText(mTheApplication, gResult.getMessage(), Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(mTheApplication, "收藏不成功.", Toast.LENGTH_LONG).show();
							}
						}else{
							Toast.makeText(mTheApplication, "收藏不成功.", Toast.LENGTH_LONG).show();
						}
					}
					
					@Override
					public void onQueryCanceled() {
						Toast.makeText(mTheApplication, "收藏不成功.", Toast.LENGTH_LONG).show();
					}
				});
				mQueryModel.queryCollectionAndCancel(params);
				break;

			default:
				break;
			}
		}
	};

}
