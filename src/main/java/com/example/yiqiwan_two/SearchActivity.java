/*
 * Screen that lists recommended search entries. onCreate registers a receiver for image-download
 * broadcasts, builds the list adapter with the screen width, wires the search bar, and then
 * fetches the recommendations through the application's QueryModel. The query listener shows a
 * blocking progress dialog when the query starts and dismisses it on error, cancel or end. On a
 * non-null result the items go into the adapter, which is then bound to the ListView. Tapping the
 * search bar or a row first requires a login token; a row is then routed by its type to a guide
 * detail, a user page, a keyword search or an external link.
 */
package com.example.yiqiwan_two;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.example.yiqiwan_two.activity.GongLuoMobileDetailsActivity;
import com.example.yiqiwan_two.activity.GongLuoWebDetailsActivity;
import com.example.yiqiwan_two.activity.LoginActivity;
import com.example.yiqiwan_two.activity.SearchForKeyActivity;
import com.example.yiqiwan_two.activity.UserInfoActivity;
import com.example.yiqiwan_two.adapter.SearchTuiJianAdapter;
import com.example.yiqiwan_two.bean.GongLuoBean;
import com.example.yiqiwan_two.bean.SearchTuiJianBean;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.params.SearchTuiJianParams;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.SearchTuiJianResult;
import com.example.yiqiwan_two.model.LoginModle;
import com.example.yiqiwan_two.model.QueryModel;
import com.example.yiqiwan_two.util.Tools;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

public class SearchActivity extends Activity {

	public static SearchActivity ME = null;

	private TheApplication mTheApplication;
	private QueryModel mQueryModel;
	private Handler mHandler;
	private ProgressDialog mProgressDialog;
	// 广播接收者
	private ImageDownloadReceiver mImageDownloadReceiver;
	// 屏幕宽
	private int mDisplayWidth;
	// 存储图片时候的标签 tag
	public static final String SEARCHTUIJIANFLAG = "searchtuijianflag";
	/**
	 * The receiver below redraws this adapter when an image tagged SEARCHTUIJIANFLAG finishes
	 * downloading.
	 */
	public SearchTuiJianAdapter mSearchTuiJianAdapter;

	private ListView mListViewResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Static handle to the live instance, set on every create and cleared in onDestroy.
		ME = this;

		mTheApplication = (TheApplication) getApplication();
		mQueryModel = mTheApplication.getQueryModel();
		mHandler = new Handler();

		// 获得屏幕宽
		mDisplayWidth = getWindowManager().getDefaultDisplay().getWidth();

		setContentView(R.layout.search_activity);

		// 创建广播接收者对象
		mImageDownloadReceiver = new ImageDownloadReceiver();
		// 注册广播
		registerReceiver(mImageDownloadReceiver, new IntentFilter(
				"com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH"));

		mListViewResult = (ListView) findViewById(R.id.ListViewResult);
		// 创建适配器对象
		mSearchTuiJianAdapter = new SearchTuiJianAdapter(mTheApplication,
				mDisplayWidth);
		// Every row click goes through onSearchTuiJianListener, and the adapter is bound to the
		// list only when the first query result arrives.
		mSearchTuiJianAdapter.setSearchTuiJianListener(onSearchTuiJianListener);

		/**
		 * 当点击主页上搜索按钮
		 */
		search();

		query();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键不做处理
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning false without calling super skips the Activity's own key-down handling for
			// the back key.
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Re-entry point for refreshing the list; each call starts a new query and shows a new
	 * progress dialog.
	 */
	public void update() {
		query();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mImageDownloadReceiver);
		// The handle is cleared only if it still points here, so destroying an older instance
		// after a newer one was created keeps the newer handle.
		if (ME == this) ME = null;
	}

	private void search() {
		findViewById(R.id.RelativeLayout_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// When there is no token, isLoggedIn has already opened LoginActivity, so
						// the click does nothing more.
						if (isLoggedIn()) {
							// 跳转到搜索界面
							Intent intent = new Intent(SearchActivity.this,
									SearchForKeyActivity.class);
							startActivity(intent);

							// The analytics event is sent only after navigating and only while
							// Tools.UMENG is on.
							if (Tools.UMENG) {
								MobclickAgent.onEvent(SearchActivity.this,
										"ExploreButton");
							}
						}
					}
				});
	}

	private boolean isLoggedIn() {
		// The check has a side effect: when SclTools.isEmpty reports the token empty, it starts
		// LoginActivity itself, so callers must not start it again.
		if (SclTools.isEmpty(LoginModle.getUserToken())) {
			// 跳转到登录注册界面
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			return false;
		}
		return true;
	}

	/**
	 * 搜索推荐栏目
	 */
	private void query() {
		SearchTuiJianParams queryParams = new SearchTuiJianParams(
				mTheApplication);
		queryParams.setHandler(mHandler);
		queryParams.setQueryListener(new QueryListener() {

			@Override
			public void onQueryStart() {
				showProgressDialog();
			}

			@Override
			public void onQueryError(String erroString) {
				cancelProgressDialog();
			}

			@Override
			public void onQueryEnd(BaseResult result) {
				cancelProgressDialog();
				// A null result leaves the previous items in place; a non-null result calls
				// setAdapter again, which rebinds the same adapter.
				if (result != null) {
					SearchTuiJianResult res = (SearchTuiJianResult) result;
					mSearchTuiJianAdapter.setItems(res.getItems());
					mListViewResult.setAdapter(mSearchTuiJianAdapter); // 绑定适配器
				}
			}

			@Override
			public void onQueryCanceled() {
				cancelProgressDialog();
			}

		});
		mQueryModel.querySearchTuiJian(queryParams);
	}

	private void showProgressDialog() {
		// Each call builds a new dialog and replaces the field; because it is not cancelable, the
		// user cannot dismiss it while the query runs.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage("正在加载请稍后...");
		mProgressDialog.show();
	}

	private void cancelProgressDialog() {
		// The null check makes a second dismissal harmless, and clearing the field lets the next
		// show start fresh.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
	}

	/**
	 * 搜索推荐。。跳转界面监听
	 */
	private View.OnClickListener onSearchTuiJianListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The event is recorded before the login check, so taps by logged-out users are
			// counted too.
			if (Tools.UMENG) {
				MobclickAgent.onEvent(SearchActivity.this,
						"ExploreRecommendItem");
			}

			if (isLoggedIn()) {
				// The clicked view's tag must be a SearchTuiJianBean.Item, or the cast fails.
				SearchTuiJianBean.Item item = (SearchTuiJianBean.Item) v
						.getTag();

				// 攻略对象
				if ("1".equals(item.getType())) { // 攻略
					if (item.getKeyWord() != null) {
						GongLuoBean gongluo = item.getKeyWord();
						// Guide type 1 opens the native detail screen and type 2 the web one;
						// other values open nothing. Both branches send the same extras except
						// gongluotype.
						if ("1".equals(item.getKeyWord().getGongluo_type())) { // 手机攻略
							Intent intent = new Intent(SearchActivity.this,
									GongLuoMobileDetailsActivity.class);
							intent.putExtra("gongluoid",
									gongluo.getGongluo_id());
							intent.putExtra("author_iamge_url", gongluo
									.getAuthor().getIconUrl());
							intent.putExtra("gongluonName",
									gongluo.getGongluo_name());
							intent.putExtra("authorName",
									gongluo.getAuthor().getName());
							// Multiplying by the long literal makes the product a long, for
							// example 1500 becomes 1500000.
							intent.putExtra("time", gongluo
									.getGongluo_create_date() * 1000L);
							intent.putExtra("id", gongluo.getAuthor().getId());
							intent.putExtra("gongluotype", 1);
							startActivity(intent);
						} else if ("2".equals(gongluo.getGongluo_type())) { // H5攻略
							Intent intent = new Intent(SearchActivity.this,
									GongLuoWebDetailsActivity.class);
							intent.putExtra("gongluoid",
									gongluo.getGongluo_id());
							intent.putExtra("author_iamge_url", gongluo
									.getAuthor().getIconUrl());
							intent.putExtra("gongluonName",
									gongluo.getGongluo_name());
							intent.putExtra("authorName",
									gongluo.getAuthor().getName());
							intent.putExtra("time", gongluo
									.getGongluo_create_date() * 1000L);
							intent.putExtra("id", gongluo.getAuthor().getId());
							intent.putExtra("gongluotype", 2);
							startActivity(intent);
						}
					}
				}
				// 用户对象
				else if ("2".equals(item.getType())) {
					if (item.getKeyWord() != null) {
						// 跳转到个人中心
						Intent intent = new Intent(SearchActivity.this,
								UserInfoActivity.class);
						// Only the embedded guide's author id and name are passed to the user
						// page.
						intent.putExtra("uid", item.getKeyWord().getAuthor()
								.getId());
						intent.putExtra("uname", item.getKeyWord().getAuthor()
								.getName());
						startActivity(intent);
					}
				}
				// 景点
				else if ("3".equals(item.getType())) {
					// Types 3, 4 and 5 act only when there is no embedded guide and keyWord_other
					// is non-empty.
					if (item.getKeyWord() == null
							&& !SclTools.isEmpty(item.getKeyWord_other())) {
						// 跳转到搜索目的地匹配界面
						Intent intent = new Intent(SearchActivity.this,
								SearchForKeyActivity.class);
						intent.putExtra("keyword", item.getKeyWord_other());
						// The jingdianoryonghu extra tells SearchForKeyActivity the kind of
						// search: 1 here for scenic spots, 2 in the next branch for users.
						intent.putExtra("jingdianoryonghu", 1); // 代表景点
						startActivity(intent);
					}
				}
				// 用户
				else if ("4".equals(item.getType())) {
					if (item.getKeyWord() == null
							&& !SclTools.isEmpty(item.getKeyWord_other())) {
						// 跳转到搜索目的地匹配界面
						Intent intent = new Intent(SearchActivity.this,
								SearchForKeyActivity.class);
						intent.putExtra("keyword", item.getKeyWord_other());
						intent.putExtra("jingdianoryonghu", 2); // 代表用户
						startActivity(intent);
					}
				}

				// 广告
				else if ("5".equals(item.getType())) {
					if (item.getKeyWord() == null
							&& !SclTools.isEmpty(item.getKeyWord_other())) {
						// 跳转到第三方界面
						Uri uri = Uri.parse(item.getKeyWord_other());
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					}
				}

			}

		}
	};

	// 自定义广播接收者,专门接收 下载图片完毕之后的 通知
	private class ImageDownloadReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Broadcasts that carry a different image_flag are ignored, so only downloads tagged
			// SEARCHTUIJIANFLAG redraw this list.
			if ("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH"
					.equals(intent.getAction())) {

				// 获取到图片的 标签
				String intentImageFlag = intent.getStringExtra("image_flag");

				// 刷新
				if (SearchActivity.SEARCHTUIJIANFLAG.equals(intentImageFlag)) {
					mSearchTuiJianAdapter.notifyDataSetChanged();
				}
			}

		}

	}

}
