/*
 * Shows one travel guide in detail. The header (name, author, time) comes from Intent extras plus
 * an author icon loaded from storage. The notes text, type labels and day-by-day items come from
 * an asynchronous query through the application's QueryModel. Results fill a ListView whose first
 * row is an inflated header view. Scrolling keeps a "day N" bar in sync and releases images of
 * rows far from the screen. A receiver, registered in onCreate and unregistered in onDestroy,
 * refreshes the list or the author icon when a download-finished broadcast arrives. Author, image,
 * share, comment and save taps run only when a user token exists; otherwise the login screen
 * opens.
 */
package com.example.yiqiwan_two.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.UmengHasActivity;
import com.example.yiqiwan_two.adapter.GongLuoMobileDetailsAdapter;
import com.example.yiqiwan_two.bean.Author;
import com.example.yiqiwan_two.bean.GongLuoLarageImageBean;
import com.example.yiqiwan_two.bean.GongLuoMobileDetailsBean;
import com.example.yiqiwan_two.client.params.CollectionAndCancelParams;
import com.example.yiqiwan_two.client.params.GongLuoMobileDetailsParams;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.CollectinAndCancelResult;
import com.example.yiqiwan_two.client.result.GongLuoMobileDetailsResult;
import com.example.yiqiwan_two.model.DataBufferModel;
import com.example.yiqiwan_two.model.LoginModle;
import com.example.yiqiwan_two.model.QueryModel;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

// 攻略详情
public class GongLuoMobileDetailsActivity extends UmengHasActivity {
	public static final String DEBUG_TAG = "GongLuoMobileDetailsActivity";

	/**
	 * Intent extra key for the guide id; query() sends no request when this value is empty.
	 */
	public static final String GONGLUOID = "gongluoid";
	/**
	 * Intent extra key for the author icon URL, which setTip hands to Author and the author-icon
	 * tap forwards to the user screen.
	 */
	public static final String AUTHORIMAGEURL = "author_iamge_url";
	/**
	 * image_flag value in the download broadcast that makes the receiver refresh the whole list.
	 */
	public static final String GONGLUOMOBILEDETAILS = "gongluomobiledetails";
	/**
	 * Intent extra key for the guide type, read with a default of 0 and forwarded to the comment
	 * list and the save request.
	 */
	public static final String GONGLUOTYPE = "gongluotype";
	/**
	 * Flag passed to Author.loadIconFromStorage and matched against the broadcast image_flag to
	 * reload the author icon.
	 */
	public static final String AUTHORIMAGE_FLAE = "authorimage_flag";

	private TheApplication mTheApplication;// 应用
	private DataBufferModel mDataBufferModel;// 缓存
	private ImageDownloadReceiver mImageDownloadReceiver;// 广播接受

	private TextView mTvCancel;
	private TextView mTvOk;

	private RelativeLayout mRelativeLayoutFour;// 四个按钮的
	private RelativeLayout mRelativeLayoutThree;
	private TextView mTv1;// 地点
	private TextView mTv2;// 天数
	private TextView mTv3;// 风格
	private TextView mTv4;// 类型

	private TextView mTv11;// 分享
	private TextView mTv22;// 评论
	private TextView mTv33;// 收藏

	private TextView mTvAuthImage;// 作者头像
	private TextView mTvGongLuoName;// 攻略名称
	private TextView mTvAuthName;// 作者姓名
	private TextView mTvTime;// 创建时间
	private TextView mTvType;// 攻略类型

	private RelativeLayout mRelativeLayoutTip;// 显示天数的头
	private ListView mListViewResult;

	private GongLuoMobileDetailsAdapter mGongLuoMobileDetailsAdapter;

	private QueryModel mQueryModel;
	private Handler mHandler;

	private String mGongLuoId;
	private String mAuthorUrl;// 作者网址
	private String mUid;// 用户ID,不是网址
	private String mGongLuoName;
	private long mTime;
	private String mAuthorName;
	private int mGongLuoType;// 攻略类型

	// 游记分享网址
	private String mGongLuo_url;
	private String mImage_url;

	private ProgressDialog mProgressDialog;

	private View mHeadView;// 攻略注册信息的头视图
	private TextView mHeadViewXuYan;// 攻略须知

	/**
	 * Built in setTip; the receiver reloads its icon and checks for null before using it.
	 */
	private Author author;// 作者信息

	// 攻略类型
	private String mTypeText = "";
	/**
	 * Labels looked up by the numbers in the type string; index 0 is an empty label, so the valid
	 * numbers are 0 to 7.
	 */
	private String[] mTypeArray = { "", "户外", "美食", "摄影", "蜜月", "亲子", "购物",
			"其它" };

	/**
	 * Handles the title-bar buttons and the author icon; the author tap forwards uid, icon URL and
	 * name taken from the Intent extras.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.TextView_cancel:
				finish();
				break;
			case R.id.TextView_finish:
				if (isLoggedIn()) {
				}
				break;
			case R.id.TextView_author_icon:
				if (isLoggedIn()) {
					if (Tools.UMENG) {
						MobclickAgent.onEvent(GongLuoMobileDetailsActivity.this,
								"GuideAppUser");
					}
					Intent intent = new Intent(GongLuoMobileDetailsActivity.this,
							UserInfoActivity.class);
					intent.putExtra("uid", mUid);
					intent.putExtra("author_url", mAuthorUrl);
					intent.putExtra("uname", mAuthorName);
					startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	};

	// 图片监听事件
	private View.OnClickListener onImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isLoggedIn()) {
				// Reads the clicked view's tag as an index into the adapter's items; an index
				// outside the item list is ignored by the range check below.
				int pos = (Integer) v.getTag();
				List<GongLuoLarageImageBean> itemsLargeImage = new ArrayList<GongLuoLarageImageBean>();
				List<GongLuoMobileDetailsBean> items = mGongLuoMobileDetailsAdapter
						.getItems();// 显示的所及项
				if (pos >= 0 && pos < items.size()) {
					// Gathers the large images of every item on the same day as the tapped one.
					// Example: item days [1,1,2,2,2] and pos 3 give three URLs, from items 2, 3
					// and 4.
					int day = items.get(pos).getDay();// 那一天
					String imageUrl = items.get(pos).getImageUrlLarge();// 那张图片
					int index = 0;
					// 查询第day天的大图数据
					for (int i = 0; i < items.size(); i++) {
						if (day == items.get(i).getDay()) {
							itemsLargeImage.add(new GongLuoLarageImageBean(items
									.get(i).getImageUrlLarge()));
						}
					}
					// 查询点击的图片在大图数据的那一个位置上
					for (int j = 0; j < itemsLargeImage.size(); j++) {
						// Finds the tapped image's place in that day's list by URL; the first
						// match wins, so duplicate URLs resolve to the earliest one, and index
						// stays 0 if nothing matches.
						if (imageUrl.equals(itemsLargeImage.get(j).getImageUrl())) {
							index = j;
							break;
						}
					}
					// 缓存大图列表
					mDataBufferModel.putGongLuoLargeImageList(itemsLargeImage);
					if (itemsLargeImage.size() > 0) {
						if (Tools.UMENG) {
							MobclickAgent.onEvent(GongLuoMobileDetailsActivity.this,
									"GuideAppImage");
						}
						Intent intent = new Intent(GongLuoMobileDetailsActivity.this,
								GongLuoLargeImageActivity.class);
						intent.putExtra("pos", index);
						startActivity(intent);
					}
				}
			}
		}
	};

	private View.OnClickListener fourOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	};

	/**
	 * Handles share, comment and save; none of them runs until isLoggedIn finds a token.
	 */
	private View.OnClickListener threOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(isLoggedIn()){
				switch (v.getId()) {
				case R.id.TextView_11:
					if (Tools.UMENG) {
						MobclickAgent.onEvent(GongLuoMobileDetailsActivity.this,
								"GuideAppShare");
					}
					Intent intent = new Intent(GongLuoMobileDetailsActivity.this,
							SNSActivity.class);
					// Share data comes straight from the extras read in onCreate, so the values
					// are null if the caller did not supply them.
					intent.putExtra("share_img", mImage_url);
					intent.putExtra("share_url", mGongLuo_url);
					intent.putExtra("guide_name", mGongLuoName);
					startActivity(intent);
					break;
				case R.id.TextView_22:
					if (Tools.UMENG) {
						MobclickAgent.onEvent(GongLuoMobileDetailsActivity.this,
								"GuideAppComment");
					}
					// 根据攻略的类型进行启动
					Intent intent1 = new Intent(GongLuoMobileDetailsActivity.this,
							GongLuoCommentListActivity.class);
					// The comment screen receives the same header fields as this screen; mTypeText
					// is still empty if the details query has not succeeded.
					intent1.putExtra("id", mGongLuoId);
					intent1.putExtra("gongluotype", mGongLuoType);
					intent1.putExtra("mUid", mUid);
					intent1.putExtra("gongLuoName", mGongLuoName);
					intent1.putExtra("authorName", mAuthorName);
					intent1.putExtra("time", mTime);
					intent1.putExtra("authorUrl", mAuthorUrl);
					intent1.putExtra("typeText", mTypeText);
					startActivity(intent1);
					break;
				case R.id.TextView_33:
					if (Tools.UMENG) {
						MobclickAgent.onEvent(GongLuoMobileDetailsActivity.this,
								"GuideAppSave");
					}
					// 收藏
					CollectionAndCancelParams params = new CollectionAndCancelParams(
							mTheApplication);
					params.setId(mGongLuoId);
					params.setType(mGongLuoType);
					params.setOperation(1);
					// mHandler was created on the main thread in onCreate; it is handed to the
					// request together with the listener.
					params.setHandler(mHandler);
					params.setQueryListener(new QueryListener() {
						@Override
						public void onQueryStart() {
						}

						@Override
						public void onQueryError(String code) {
							Toast.makeText(mTheApplication, "收藏不成功",
									Toast.LENGTH_LONG).show();
						}

						@Override
						public void onQueryEnd(BaseResult result) {
							// The server's message is shown only when requestIs10000 is true; a
							// null result, any other code, an error or a cancel all show the same
							// failure toast.
							if (result != null) {
								CollectinAndCancelResult res = (CollectinAndCancelResult) result;
								if (res.requestIs10000()) {
									Toast.makeText(mTheApplication, res.getMessage(),
											Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(mTheApplication, "收藏不成功",
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(mTheApplication, "收藏不成功",
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onQueryCanceled() {
							Toast.makeText(mTheApplication, "收藏不成功",
									Toast.LENGTH_LONG).show();
						}
					});
					mQueryModel.queryCollectionAndCancel(params);
					break;
				default:
					break;
				}
			}
		}
	};

	// 滚动时回收不可见项的图片并显示第几天
	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		// Computed on every onScroll call and read by recycle once a fling starts or scrolling
		// stops.
		private int firstPos = 0;
		private int lastPos = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Images are released at the start of a fling and when scrolling stops, but not while
			// the finger drags, so recycle does not run on every small move.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 滚动做惯性滚动
				recycle();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 不滚动状态
				recycle();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 手指做了触屏动作
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Converts the first visible list row into an adapter index, one row further up, and
			// keeps every visible row and one more on either side. Example: with one header,
			// firstVisibleItem 5 and 6 visible rows, firstPos is 3 and lastPos is 11, so recycle()
			// keeps the images of items 3 to 10.
			firstPos = firstVisibleItem - 1 - mListViewResult.getHeaderViewsCount();
			lastPos = firstPos + visibleItemCount + 2;

			// Position 0 is the header view, so the day bar appears only after the list has
			// scrolled past it.
			if (firstVisibleItem > 0) {
				// 设置状态显示第几天

				mRelativeLayoutTip.setVisibility(View.VISIBLE);

				// 设置第几天
				int pos = firstVisibleItem - mListViewResult.getHeaderViewsCount();// 根据第几天进行显示
				if (pos >= 0 && pos < mGongLuoMobileDetailsAdapter.getCount()) {
					GongLuoMobileDetailsBean item = mGongLuoMobileDetailsAdapter
							.getItem(pos);// 根据了几天进行相应的取值
					TextView mTextView = (TextView) findViewById(R.id.TextView_day_deltails);
					mTextView.setText("第" + item.getDay() + "天");
				}
			} else {
				mRelativeLayoutTip.setVisibility(View.GONE);
			}
			if (Tools.DEBUG) {
				Log.i("test", "firstvisibleitem = " + firstVisibleItem);
				Log.i("test", "totalItemCount = " + totalItemCount);
			}
		}

		// Releases images of items before firstPos and from lastPos to the end. Each half runs
		// only if its bound lies inside the adapter. Example: 8 items, firstPos -2 and lastPos 5
		// skip the front half and release items 5 to 7.
		public void recycle() {
			if (firstPos >= 0 && firstPos < mGongLuoMobileDetailsAdapter.getCount()) {
				if (firstPos >= 0) {
					for (int i = 0; i < firstPos; i++) {
						mGongLuoMobileDetailsAdapter.getItem(i).recyleImage();
						if (Tools.DEBUG) {
							Log.i("test", "recycle gongluomobileDetailsActivity");
						}
					}
				}
			}
			if (lastPos >= 0 && lastPos < mGongLuoMobileDetailsAdapter.getCount()) {
				for (int i = lastPos; i < mGongLuoMobileDetailsAdapter.getCount(); i++) {
					mGongLuoMobileDetailsAdapter.getItem(i).recyleImage();
					if (Tools.DEBUG) {
						Log.i("test", "recycle gongluomobileDetailsActivity");
					}
				}
			}
		}
	};

	/**
	 * Sets up in a fixed order: the receiver first, then the layout before any findViewById, then
	 * the header view, then the extras, setTip and finally query.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 统计时间
		if (Tools.UMENG) {
			MobclickAgent.onEventBegin(this, "GuideAppTime");
		}
		mTheApplication = (TheApplication) getApplication();
		mQueryModel = mTheApplication.getQueryModel();
		mDataBufferModel = mTheApplication.getDataBufferModel();
		mHandler = new Handler();
		mImageDownloadReceiver = new ImageDownloadReceiver();
		// Registered before setTip and query so that download-finished broadcasts for the icon and
		// list images are not missed.
		registerReceiver(mImageDownloadReceiver, new IntentFilter(
				"com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH"));
		setContentView(R.layout.gongguo_mobile_details_activity);

		mRelativeLayoutTip = (RelativeLayout) findViewById(R.id.RelativeLayout_day_gongluo_deltails);
		mTvCancel = (TextView) findViewById(R.id.TextView_cancel);
		mTvOk = (TextView) findViewById(R.id.TextView_finish);

		mTvCancel.setOnClickListener(onClickListener);
		mTvOk.setOnClickListener(onClickListener);

		// 初始化显示界面
		mTvAuthImage = (TextView) findViewById(R.id.TextView_author_icon);
		mTvAuthImage.setOnClickListener(onClickListener);
		mTvGongLuoName = (TextView) findViewById(R.id.TextView_gongluo_name);
		mTvAuthName = (TextView) findViewById(R.id.TextView_author_name);
		mTvTime = (TextView) findViewById(R.id.TextView_time);
		mTvType = (TextView) findViewById(R.id.TextView_type);
		mListViewResult = (ListView) findViewById(R.id.ListView_result);
		mListViewResult.setOnScrollListener(onScrollListener);
		mHeadView = View.inflate(mTheApplication, R.layout.gongluo_detail_headview,
				null);
		mHeadViewXuYan = (TextView) mHeadView.findViewById(R.id.TextView_xuyan);
		// The header is added here, before the adapter is attached in query's success callback.
		mListViewResult.addHeaderView(mHeadView);
		mGongLuoMobileDetailsAdapter = new GongLuoMobileDetailsAdapter(mTheApplication);
		// 添加监听
		mGongLuoMobileDetailsAdapter.setOnImageClickListener(onImageClickListener);

		mRelativeLayoutFour = (RelativeLayout) findViewById(R.id.RelativeLayout_Bottom_four);
		// Only the three-button bar (share, comment, save) is shown; the four-button bar stays
		// hidden.
		mRelativeLayoutFour.setVisibility(View.GONE);
		mTv1 = (TextView) findViewById(R.id.TextView_1);
		mTv2 = (TextView) findViewById(R.id.TextView_2);
		mTv3 = (TextView) findViewById(R.id.TextView_3);
		mTv4 = (TextView) findViewById(R.id.TextView_4);
		mTv1.setOnClickListener(fourOnClickListener);
		mTv2.setOnClickListener(fourOnClickListener);
		mTv3.setOnClickListener(fourOnClickListener);
		mTv4.setOnClickListener(fourOnClickListener);

		mRelativeLayoutThree = (RelativeLayout) findViewById(R.id.RelativeLayout_Bottom_three);
		mRelativeLayoutThree.setVisibility(View.VISIBLE);
		mTv11 = (TextView) findViewById(R.id.TextView_11);
		mTv22 = (TextView) findViewById(R.id.TextView_22);
		mTv33 = (TextView) findViewById(R.id.TextView_33);
		mTv11.setOnClickListener(threOnClickListener);
		mTv22.setOnClickListener(threOnClickListener);
		mTv33.setOnClickListener(threOnClickListener);

		// 执行代码
		Intent intent = getIntent();
		mGongLuoId = intent.getStringExtra(GONGLUOID);
		mAuthorUrl = intent.getStringExtra(AUTHORIMAGEURL);
		// These extras use literal keys ("id", "gongluonName", "time", "authorName") that callers
		// must match exactly; time falls back to the current moment.
		mUid = intent.getStringExtra("id");
		mGongLuoName = intent.getStringExtra("gongluonName");
		mTime = intent.getLongExtra("time", System.currentTimeMillis());
		mAuthorName = intent.getStringExtra("authorName");
		mGongLuoType = intent.getIntExtra(GONGLUOTYPE, 0);

		// 游记分享
		mImage_url = intent.getStringExtra("share_img");
		mGongLuo_url = intent.getStringExtra("share_url");
		// Fills the header from the extras first, so it shows before the network result arrives.
		setTip();
		if (Tools.DEBUG) {
			Log.i("uil", "url+++++++++=" + mAuthorUrl);
		}
		query();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver and closes any open dialog before the adapter releases all item
		// images.
		super.onDestroy();
		unregisterReceiver(mImageDownloadReceiver); // 反注册广播接收器
		// A query still running must not leave its dialog on the destroyed window.
		cancelProgressDialog();
		mGongLuoMobileDetailsAdapter.recycle();

		if (Tools.UMENG) {
			MobclickAgent.onEventEnd(this, "GuideAppTime");
		}
	}

	/**
	 * Returns false and starts LoginActivity when the stored user token is empty; callers then
	 * skip their action.
	 */
	private boolean isLoggedIn() {
		boolean isLoggedIn = true;
		if (SclTools.isEmpty(LoginModle.getUserToken())) {
			Intent intent = new Intent(GongLuoMobileDetailsActivity.this,
					LoginActivity.class);
			startActivity(intent);
			isLoggedIn = false;
		}
		return isLoggedIn;
	}

	/** 查询攻略移动端详情 */
	private void query() {
		GongLuoMobileDetailsParams params = new GongLuoMobileDetailsParams(mTheApplication);
		if (!SclTools.isEmpty(mGongLuoId)) {
			params.setGongLuoId(mGongLuoId);
			params.setHandler(mHandler);
			params.setQueryListener(new QueryListener() {
				@Override
				public void onQueryStart() {
					showProgressDialog();
				}

				@Override
				public void onQueryError(String code) {
					cancelProgressDialog();
					mListViewResult.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onQueryEnd(BaseResult result) {
					cancelProgressDialog();
					if (result != null) {

						if (result.requestIs10000()) {
							GongLuoMobileDetailsResult res = (GongLuoMobileDetailsResult) result;
							// 设置旅游类型
							setType(res.getType());

							mHeadViewXuYan.setText(res.getGongXuYan());
							// The adapter is attached only after a successful result, so until
							// then the list shows nothing, not even the header row.
							mGongLuoMobileDetailsAdapter.setItems(res.getItems());
							mListViewResult.setAdapter(mGongLuoMobileDetailsAdapter);
							// Logs each item's JSON, but only in debug builds.
							for (int i = 0; i < res.getItems().size(); i++) {
								if (Tools.DEBUG) {
									Log.i(DEBUG_TAG, "gongluomobiledetail"
											+ res.getItems().get(i)
													.getJSONObject().toString());
								}
							}

						} else {
							mListViewResult.setVisibility(View.INVISIBLE);
						}
					} else {
						mListViewResult.setVisibility(View.INVISIBLE);
					}
				}

				@Override
				public void onQueryCanceled() {
					cancelProgressDialog();
					mListViewResult.setVisibility(View.INVISIBLE);
				}
			});
			mQueryModel.queryGongLuoMobileDetails(params);
		}
	}

	// 设置头像及图片
	private void setTip() {
		mTvGongLuoName.setText(mGongLuoName);
		mTvAuthName.setText(mAuthorName);
		mTvTime.setText(Tools.getMyDateFormat(mTime));

		author = new Author();
		author.setIconUrl(mAuthorUrl);
		author.setId(mUid);
		author.loadIconFromStorage(mTheApplication, AUTHORIMAGE_FLAE);
		findViewById(R.id.RelativeLayout_author_info).setVisibility(View.VISIBLE);
		if (author.getIcon() != null) {
			mTvAuthImage.setBackgroundDrawable(new BitmapDrawable(Tools
					.getRoundedCornerBitmap(author.getIcon())));
		} else {
			mTvAuthImage.setBackgroundResource(R.drawable.defaultperson);
		}
	}

	/** 设置类型 */
	private void setType(String type) {
		mTypeText = type;
		if (Tools.DEBUG) {
			Log.i("test", "type = " + type);
		}
		// Each comma-separated number indexes mTypeArray, so "1,3" gives "户外,摄影". Index 0 is an
		// empty entry, so "0,2" gives ",美食". A non-numeric or out-of-range piece is skipped, so
		// "1,x,3" gives "户外,摄影".
		String[] types = type.split(",");
		String str = "";
		if (types != null) {
			for (int i = 0; i < types.length; i++) {
				try {
					str += mTypeArray[Integer.parseInt(types[i])] + ",";
				} catch (Exception e) {
				}
			}
			// Drops the trailing comma, so "1" becomes "户外". If no piece parsed, str stays empty
			// and the label is cleared.
			if (!SclTools.isEmpty(str))
				str = str.substring(0, str.length() - 1);
			mTvType.setText(str);
		}
	}

	// 显示自定义进度
	private void showProgressDialog() {
		// Creates a new non-cancelable dialog on each call, so the user cannot dismiss it and it
		// stays until cancelProgressDialog runs.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("正在加载请稍后...");
		mProgressDialog.show();
	}

	// 关闭自定义进度
	private void cancelProgressDialog() {
		// 关闭进度条
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			// Clearing the field makes later calls no-ops, so the error, end, cancel and onDestroy
			// paths may all call this.
			mProgressDialog = null;
		}
	}

	/**
	 * Reacts to the download-finished action and uses image_flag to choose between refreshing the
	 * list and reloading the author icon.
	 */
	private class ImageDownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH".equals(intent.getAction())) {
				String intentImageFlag = intent.getStringExtra("image_flag");
				if (GONGLUOMOBILEDETAILS.equals(intentImageFlag)) {
					// Rebinding the rows lets the adapter pick up newly stored images.
					mGongLuoMobileDetailsAdapter.notifyDataSetChanged();
				} else if (AUTHORIMAGE_FLAE.equals(intentImageFlag)) {
					if (author != null) {
						// Reloads the icon from storage, then applies the rounded bitmap or the
						// default picture as setTip does.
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
}
