/*
 * Shows one user's profile and guide list. onCreate reads the uid, name and icon URL from the
 * launching Intent, builds two list headers, then starts two QueryModel requests. Their
 * QueryListener callbacks fill the first header with profile counts and text, and fill
 * SearchForKeyAdapter with the user's guides. ImageDownloadReceiver is registered in onCreate and
 * unregistered in onDestroy; it redraws the avatar or the list when a download finishes. The
 * follow button sends mOperation, and both the profile result and each follow reply rewrite that
 * value.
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
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yiqiwan_two.TheApplication;
import com.example.yiqiwan_two.UmengHasActivity;
import com.example.yiqiwan_two.adapter.SearchForKeyAdapter;
import com.example.yiqiwan_two.bean.Author;
import com.example.yiqiwan_two.bean.GongLuoBean;
import com.example.yiqiwan_two.client.params.GuanZhuAndCancelParams;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.params.UserGongLuoListParams;
import com.example.yiqiwan_two.client.params.UserInfoParams;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.GongLuoResult;
import com.example.yiqiwan_two.client.result.GuanZhuAndCancelResult;
import com.example.yiqiwan_two.client.result.UserInfoResult;
import com.example.yiqiwan_two.model.QueryModel;
import com.example.yiqiwan_two.util.Sp;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

public class UserInfoActivity extends UmengHasActivity {
	/**
	 * Log tag; the Intent keys below are read in onCreate and passed on to the screens this one
	 * opens.
	 */
	public static final String DEBUG_TAG = "PersonActivity";
	public static final String UID = "uid";
	public static final String UNAME = "uname";
	public static final String AUTHOR_URL = "author_url";
	/**
	 * Storage flag for the avatar, and the image_flag value that ImageDownloadReceiver matches to
	 * reload the avatar.
	 */
	public static final String USERIMAGEICONFLAG = "userimageicon";

	private TheApplication mTheApplication;
	private QueryModel mQueryModel;
	private TextView mTvFanHui;
	private String mUid;
	private TextView mTvTitle;
	private TextView mTvTipUserName;
	private ListView mListViewResult;
	private SearchForKeyAdapter mSearchForKeyAdapter;
	private View mHeadView;
	/**
	 * Second header holding the "guides" caption; it stays hidden until the guide list arrives.
	 */
	private View mHeadView2;
	private TextView mTvImage;
	private TextView mTvGongluoCount;
	private TextView mTvCollectionCount;
	private TextView mTvGuanZhuCount;
	private TextView mTvFenSiCount;
	private TextView mTvLever;
	private TextView mTvXuanYan;
	private TextView mTvMudidi;
	private TextView mTvEdit;
	private Handler mHandler;
	private ProgressDialog mProgressDialog;
	/**
	 * Starts as an empty result so the receiver and item clicks can use it before the profile
	 * query ends; replaced only by a result that passes requestIs10000.
	 */
	private UserInfoResult mUserInfoResult;
	private ImageDownloadReceiver mImageDownloadReceiver;
	/**
	 * Floating caption bar shown by onScrollListener once the profile header scrolls off screen.
	 */
	private RelativeLayout mRelativeLayoutTip;
	// 关注操作 1(关注)/2(取消关注)
	private int mOperation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 初始化一些数据
		mTheApplication = (TheApplication) getApplication();
		mQueryModel = mTheApplication.getQueryModel();
		mHandler = new Handler();
		// Created before any query so early calls on it never see null.
		mUserInfoResult = new UserInfoResult();

		// 窗体内容部分视图
		setContentView(R.layout.person_activity);

		// 注册广播用于接收图片下载完成事件
		mImageDownloadReceiver = new ImageDownloadReceiver();
		// Registered before the queries start so downloads they trigger are not missed; onDestroy
		// must unregister it.
		registerReceiver(
				mImageDownloadReceiver,
				new IntentFilter(
						"com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH"));

		// 获取窗体内容部分视图中，一些主要的视图组件
		mTvFanHui = (TextView) findViewById(R.id.TextView_cancel);
		// Must follow the lookup of mTvFanHui, which it attaches the click handler to.
		fanhui();

		mRelativeLayoutTip = (RelativeLayout) findViewById(R.id.RelativeLayout_tips);
		mTvTitle = (TextView) findViewById(R.id.TextView_title);
		mTvTipUserName = (TextView) findViewById(R.id.TextView_gogluo);

		mListViewResult = (ListView) findViewById(R.id.ListViewResult);
		mSearchForKeyAdapter = new SearchForKeyAdapter(mTheApplication);
		// 特殊化
		mSearchForKeyAdapter.jingdian = false;
		mSearchForKeyAdapter.yonghu = false;
		mSearchForKeyAdapter.userGongLuoList = true;

		mHeadView = View.inflate(mTheApplication,
				R.layout.userinfo_activity_headview,
				null);
		mHeadView2 = View.inflate(mTheApplication, R.layout.userinfo_activity_headview2,
				null);
		// Made visible in queryUserGongLuoList once results arrive.
		mHeadView2.setVisibility(View.GONE);
		// Must run before loadAuthorIcon, because it assigns mTvImage, and before the headers are
		// added to the list.
		initHeadView();
		// Header order matters: mHeadView is position 0 and mHeadView2 is position 1, which
		// setSelection(1) and the item-click offset rely on.
		mListViewResult.addHeaderView(mHeadView);
		mListViewResult.addHeaderView(mHeadView2);
		// The real adapter is attached only when the guide list returns, so the list shows the
		// headers alone until then.
		mListViewResult.setAdapter(null);
		mListViewResult.setOnItemClickListener(onItemClickListener);
		mListViewResult.setOnScrollListener(onScrollListener);

		// 设置一些UI参数
		Intent intent = this.getIntent();
		mUid = intent.getStringExtra(UID);
		// Uses mUid, so it must come after mUid is read; it shows any stored icon before the
		// profile arrives.
		loadAuthorIcon(intent);
		String uaerName = intent.getStringExtra(UNAME);
		mTvTitle.setText(uaerName);
		mTvTipUserName.setText(uaerName + "的攻略");
		((TextView) mHeadView2.findViewById(R.id.TextView_gogluo)).setText(uaerName + "的攻略");

		// The two queries run independently; only the profile query shows the progress dialog.
		queryUserInfo();

		queryUserGongLuoList();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mImageDownloadReceiver);
	}

	private void fanhui() {
		mTvFanHui.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				// 进入攻略
				long id) {
			
			if (Tools.UMENG) {
				// 友盟统计
				MobclickAgent.onEvent(UserInfoActivity.this, "PersonGuide");
			}

			// Turns a list position into an adapter index: with two headers, position 2 becomes
			// index 0. Taps on a header give a negative index and are ignored.
			position -= mListViewResult.getHeaderViewsCount();
			if (position >= 0 && position < mSearchForKeyAdapter.getCount()) {
				// 在这里进入攻略
				GongLuoBean gongluo = mSearchForKeyAdapter.getItem(position);
				if (Tools.DEBUG) Log.i("test", "gongluotype = " + gongluo.getGongluo_type());

				// Only types "1" and "2" open a screen; any other type does nothing.
				if("1".equals(gongluo.getGongluo_type())){//1代表的移动端攻略 跳转  移动端攻略
					Intent intent = new Intent(UserInfoActivity.this,GongLuoMobileDetailsActivity.class);
					intent.putExtra("gongluoid",gongluo.getGongluo_id());
					intent.putExtra("author_iamge_url",mUserInfoResult.getImageUrl());
					intent.putExtra("gongluonName",gongluo.getGongluo_name());
					// 攻略的作者名字
					intent.putExtra("authorName",mUserInfoResult.getName());
					// Scales the creation date by 1000 as a long; for example 1,400,000,000
					// becomes 1,400,000,000,000.
					intent.putExtra("time",gongluo.getGongluo_create_date() * 1000L );
					intent.putExtra("id",mUserInfoResult.getId());

					// 攻略类型 1移动端攻略，2 网页攻略
					intent.putExtra("gongluotype", 1);
					startActivity(intent);
				}else if("2".equals(gongluo.getGongluo_type())){//2代表的网页攻略 跳转  网页攻略
					Intent intent = new Intent(UserInfoActivity.this,GongLuoWebDetailsActivity.class);
					intent.putExtra("gongluoid",gongluo.getGongluo_id());
					intent.putExtra("author_iamge_url",mUserInfoResult.getImageUrl());
					intent.putExtra("gongluonName",gongluo.getGongluo_name());
					// 攻略的作者名字
					intent.putExtra("authorName",gongluo.getAuthor().getName());
					intent.putExtra("time",gongluo.getGongluo_create_date() * 1000L );
					intent.putExtra("id", mUserInfoResult.getId());

					// 攻略类型 1移动端攻略，2 网页攻略
					intent.putExtra("gongluotype", 2);
					startActivity(intent);
				}
			}
		}
	};

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Item 0 is the profile header, so the caption bar appears as soon as the first
			// visible item is any later row. INVISIBLE keeps the bar's layout space.
			if (firstVisibleItem > 0)
				mRelativeLayoutTip.setVisibility(View.VISIBLE);
			else
				mRelativeLayoutTip.setVisibility(View.INVISIBLE);
		}
	};

	/**
	 * Builds a temporary Author from mUid and the Intent's icon URL and loads its icon from local
	 * storage with the avatar flag. If no icon is stored, mTvImage is left unchanged until
	 * setUserInfoData sets an image or the default.
	 */
	private void loadAuthorIcon(Intent intent) {
		String author_url = intent.getStringExtra(AUTHOR_URL);
		Author author = new Author();
		author.setId(mUid);
		author.setIconUrl(author_url);
		author.loadIconFromStorage(mTheApplication, USERIMAGEICONFLAG);
		if (author.getIcon() != null) {
			mTvImage.setBackgroundDrawable(new BitmapDrawable(Tools
					.getRoundedCornerBitmap(author.getIcon())));
		}
	}

	private void initHeadView() {
		// Sizes the four count cells before the header's views are looked up.
		setWH();
		mTvImage = (TextView) mHeadView.findViewById(R.id.TextView_usericon);
		mTvGongluoCount = (TextView) mHeadView
				.findViewById(R.id.TextView_gongluo_count);
		mTvCollectionCount = (TextView) mHeadView
				.findViewById(R.id.TextView_collection_count);
		mTvGuanZhuCount = (TextView) mHeadView
				.findViewById(R.id.TextView_guanzhu_count);
		mTvFenSiCount = (TextView) mHeadView
				.findViewById(R.id.TextView_fensi_count);
		mTvEdit = (TextView) mHeadView.findViewById(R.id.TextView_status);
		mTvLever = (TextView) mHeadView.findViewById(R.id.TextView_lever);
		mTvXuanYan = (TextView) mHeadView.findViewById(R.id.TextView_xuanyan);
		mTvMudidi = (TextView) mHeadView
				.findViewById(R.id.TextView_mudidi_content);

		mTvEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// On the viewer's own profile the button opens the settings screen; otherwise it
				// sends a follow or unfollow request.
				if (mUid.equals(Sp.getUserId())) {
					Intent intent = new Intent(UserInfoActivity.this,
							PersonSetActivity.class);
					intent.putExtra(UID, Sp.getUserId());
					intent.putExtra("isgongluo", true);
					startActivity(intent);
				} else {
					// mOperation is still 0 until the profile result sets it to 1 or 2.
					queryGuanZhuAndCancel();

					if (Tools.UMENG) {
						// 友盟统计
						MobclickAgent.onEvent(UserInfoActivity.this,
								"PersonFollow");
					}
				}
			}
		});
		mHeadView.findViewById(R.id.RelativeLayout_gongluo)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Position 1 is mHeadView2, so this scrolls the guide caption to the top
						// when there are guides.
						if (mSearchForKeyAdapter.getCount() > 0)
							mListViewResult.setSelection(1);

						if (Tools.UMENG) {
							// 友盟统计
							MobclickAgent.onEvent(UserInfoActivity.this,
									"PersonMenuGuide");
						}
					}
				});
		mHeadView.findViewById(R.id.RelativeLayout_collection)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (Tools.UMENG) {
							// 友盟统计
							MobclickAgent.onEvent(UserInfoActivity.this,
									"PersonMenuSave");
						}

						Intent intent = new Intent(UserInfoActivity.this,
								CollectionActivity.class);
						intent.putExtra(UID, mUid);
						startActivity(intent);
					}
				});
		mHeadView.findViewById(R.id.RelativeLayout_guanzhu)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (Tools.UMENG) {
							// 友盟统计
							MobclickAgent.onEvent(UserInfoActivity.this,
									"PersonMenuFollow");
						}

						Intent intent = new Intent(UserInfoActivity.this,
								GuanZhuActivity.class);
						intent.putExtra(UID, mUid);
						startActivity(intent);
					}
				});
		mHeadView.findViewById(R.id.RelativeLayout_fensi)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (Tools.UMENG) {
							// 友盟统计
							MobclickAgent.onEvent(UserInfoActivity.this,
									"PersonMenuFan");
						}

						Intent intent = new Intent(UserInfoActivity.this,
								FenSiActivity.class);
						intent.putExtra(UID, mUid);
						startActivity(intent);
					}
				});
	}

	private void setWH() {
		// Splits the screen width among four cells after reserving 97 dp plus 30 px. For example,
		// at 1080 px width and density 3: 1080 - (291 + 30) = 759, and 759 / 4 gives 189 px after
		// the int cast. Height is 40 dp.
		float wi = (this.getWindowManager().getDefaultDisplay().getWidth() - (SclTools
				.dp2px(mTheApplication, 10 * 9.7f) + 30)) / 4;
		RelativeLayout.LayoutParams _parms = new RelativeLayout.LayoutParams(
				(int) wi, SclTools.dp2px(mTheApplication, 4 * 10));
		RelativeLayout rl_gongluo = (RelativeLayout) mHeadView
				.findViewById(R.id.RelativeLayout_gongluo_temp);
		RelativeLayout rl_shouchang = (RelativeLayout) mHeadView
				.findViewById(R.id.RelativeLayout_collection_temp);
		RelativeLayout rl_guanzhu = (RelativeLayout) mHeadView
				.findViewById(R.id.RelativeLayout_guanzhu_temp);
		RelativeLayout rl_fensi = (RelativeLayout) mHeadView
				.findViewById(R.id.RelativeLayout_fensi_temp);
		// The same LayoutParams object is shared by all four cells, so they always get the same
		// size.
		rl_gongluo.setLayoutParams(_parms);
		rl_shouchang.setLayoutParams(_parms);
		rl_guanzhu.setLayoutParams(_parms);
		rl_fensi.setLayoutParams(_parms);
	}

	private void setUserInfoData(UserInfoResult res) {
		// 图片
		res.loadImageFromStorage(mTheApplication, USERIMAGEICONFLAG, true);
		if (res.getBitmap() != null) {
			mTvImage.setBackgroundDrawable(new BitmapDrawable(Tools
					.getRoundedCornerBitmap(res.getBitmap())));
		} else {
			mTvImage.setBackgroundResource(R.drawable.defaultperson);
		}

		
		// The counts are concatenated with "" so setText receives text; an int passed directly
		// would be taken as a resource id.
		mTvGongluoCount.setText(res.getGongLuoCount() + "");
		mTvCollectionCount.setText(res.getCollectionCount() + "");
		mTvGuanZhuCount.setText(res.getGuanZhuCount() + "");
		mTvFenSiCount.setText(res.getFenSiCount() + "");
		mTvLever.setText(res.getLever());
		// The declaration is wrapped in curly quotes and parsed as HTML, so any markup in it is
		// rendered.
		if (SclTools.isEmpty(res.getAboutMe()))
			mTvXuanYan.setText(Html.fromHtml("“还没有宣言”"));
		else
			mTvXuanYan.setText(Html.fromHtml("“" + res.getAboutMe() + "”"));
		if (SclTools.isEmpty(res.getMudidi()))
			mTvMudidi.setText("还没有熟悉的地方");
		else
			mTvMudidi.setText(res.getMudidi());
		// 关注状态 0(包括自己)/1(是已关注 可取消关注)/2(可关注)
		if (res.getGuanZhu() == 1) {
			mTvEdit.setText("取消关注");
			mOperation = 2;
		} else if (res.getGuanZhu() == 2) {
			mTvEdit.setText("关注");
			mOperation = 1;
		} else if (mUid.equals(Sp.getUserId()))
			mTvEdit.setText("编辑");
	}

	private void queryUserInfo() {
		UserInfoParams params = new UserInfoParams(mTheApplication);
		params.setUid(mUid);
		params.setHandler(mHandler);
		params.setQueryListener(new QueryListener() {
			@Override
			public void onQueryStart() {
				showProgressDialog();
			}

			@Override
			public void onQueryError(String errorCode) {
				// TODO 错误处理
				cancelProgressDialog();
			}

			@Override
			public void onQueryEnd(BaseResult result) {
				cancelProgressDialog();

				// Failed or missing results leave mUserInfoResult as the empty object, so later
				// guide taps pass empty author data.
				if (result != null && result.requestIs10000()) {
					UserInfoResult res = (UserInfoResult) result;
					setUserInfoData(res);
					// Stored after the view update; item clicks read its image URL, name and id.
					mUserInfoResult = res;
				}
			}

			@Override
			public void onQueryCanceled() {
				cancelProgressDialog();
			}
		});
		mQueryModel.queryUserInfo(params);
	}

	private void queryUserGongLuoList() {
		UserGongLuoListParams params = new UserGongLuoListParams(mTheApplication);
		params.setOffset("0");
		// Asks for the first 200 guides from offset 0 in one request; there is no paging.
		params.setLength(200);
		params.setUid(mUid);
		params.setHandler(mHandler);
		params.setQueryListener(new QueryListener() {
			@Override
			public void onQueryStart() {
			}

			@Override
			public void onQueryError(String errorCode) {
				// TODO 错误处理
			}

			@Override
			public void onQueryEnd(BaseResult result) {
				// Any non-null result is shown, with no status check like the profile query's.
				if (result != null) {
					GongLuoResult res = (GongLuoResult) result;
					mSearchForKeyAdapter.setItems(res.getItems());
					// Attaching the adapter here, after its items are set, replaces the null
					// adapter set in onCreate.
					mListViewResult.setAdapter(mSearchForKeyAdapter);
					mHeadView2.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onQueryCanceled() {
			}
		});
		mQueryModel.queryUserGongLuoList(params);
	}

	private void queryGuanZhuAndCancel() {
		GuanZhuAndCancelParams params = new GuanZhuAndCancelParams(mTheApplication);
		params.setId(mUid);
		// Sends the pending action: 1 follows, 2 unfollows.
		params.setOperation(mOperation);
		params.setHandler(mHandler);
		params.setQueryListener(new QueryListener() {
			@Override
			public void onQueryStart() {

			}

			@Override
			public void onQueryError(String errorCode) {
				// TODO 错误处理
			}

			@Override
			public void onQueryEnd(BaseResult result) {

				if (result != null) {
					GuanZhuAndCancelResult res = (GuanZhuAndCancelResult) result;
					int fellow = res.getFellow();
					// The reply's state is mirrored back: 1 means followed, so the next press
					// unfollows; 2 means not followed. Any other value leaves the button
					// unchanged.
					if (fellow == 1) {
						mOperation = 2;
						mTvEdit.setText("取消关注");
					} else if (fellow == 2) {
						mOperation = 1;
						mTvEdit.setText("关注");
					}
				}
			}

			@Override
			public void onQueryCanceled() {

			}
		});
		mQueryModel.queryGuanZhuAndCancel(params);
	}

	private void showProgressDialog() {
		// A new non-cancelable dialog is created on each query start, so the user waits until the
		// query ends, fails or is canceled.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("正在加载请稍后...");
		mProgressDialog.show();
	}

	private void cancelProgressDialog() {
		// Nulling the field makes repeated cancel calls harmless.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	private class ImageDownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Repeats the filter's action check before reading the image flag.
			if ("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH"
					.equals(intent.getAction())) {
				String intentImageFlag = intent
						.getStringExtra("image_flag");
				// Reloads the avatar into mUserInfoResult, which may still be the empty
				// placeholder if the profile has not arrived.
				if (USERIMAGEICONFLAG.equals(intentImageFlag)) {
					mUserInfoResult.loadImageFromStorage(mTheApplication,
							USERIMAGEICONFLAG, true);
					if (mUserInfoResult.getBitmap() != null) {
						mTvImage.setBackgroundDrawable(new BitmapDrawable(Tools
								.getRoundedCornerBitmap(mUserInfoResult
										.getBitmap())));
					} else {
						mTvImage.setBackgroundResource(R.drawable.defaultperson);
					}
				} else if ("searchforkey".equals(intentImageFlag)) {
					mSearchForKeyAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
