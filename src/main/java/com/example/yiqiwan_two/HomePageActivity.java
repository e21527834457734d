/*
 * Runs the home screen: a banner gallery of covers sits above a paged list of items, and tab
 * strips pick which of three list types is shown. onCreate shows buffered data first, then
 * queryGongLuo and queryPageCover fetch fresh data, logging in again first when the session has
 * timed out. Every list page comes back through the shared queryListener, which files it under
 * mCurrentGongLuoType, stores it in DataBufferModel and advances that type's offset and more flag.
 * A tab click changes the highlight and the shared offset, animates the old arrow, and only when
 * the animation ends does updateGongluoList swap in that type's buffered list. Scrolling switches
 * between the floating tip strip (keys 1/2/3) and the in-list head strip (keys 11/22/33), loads
 * the next page on idle and releases images of rows far from view.
 */
package com.example.yiqiwan_two;

import android.app.Activity;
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
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.yiqiwan_two.activity.GongLuoMobileDetailsActivity;
import com.example.yiqiwan_two.activity.GongLuoWebDetailsActivity;
import com.example.yiqiwan_two.activity.LoginActivity;
import com.example.yiqiwan_two.adapter.GongLuoAdapter;
import com.example.yiqiwan_two.adapter.HomePageGalleryAdapter;
import com.example.yiqiwan_two.bean.GongLuoBean;
import com.example.yiqiwan_two.bean.PageCoverBean;
import com.example.yiqiwan_two.bean.SclProgressBar;
import com.example.yiqiwan_two.client.params.CollectionAndCancelParams;
import com.example.yiqiwan_two.client.params.GongLuoParams;
import com.example.yiqiwan_two.client.params.LoginParams;
import com.example.yiqiwan_two.client.params.PageCoverParams;
import com.example.yiqiwan_two.client.params.QueryListener;
import com.example.yiqiwan_two.client.result.BaseResult;
import com.example.yiqiwan_two.client.result.CollectinAndCancelResult;
import com.example.yiqiwan_two.client.result.GongLuoResult;
import com.example.yiqiwan_two.client.result.PageCoverResult;
import com.example.yiqiwan_two.model.DataBufferModel;
import com.example.yiqiwan_two.model.LoginModle;
import com.example.yiqiwan_two.model.QueryModel;
import com.example.yiqiwan_two.util.Sp;
import com.example.yiqiwan_two.util.Tools;
import com.example.yiqiwan_two.view.AutoSlideGallery;
import com.example.yiqiwan_two.view.SclDragRefreshListView;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomePageActivity extends Activity{
	
	/**
	 * Assigned to the instance in onCreate, so other code can reach the running home screen
	 * through this static field.
	 */
	public static HomePageActivity ME = null;
	
	public static final String DEBUG_TAG = "HomePageActivity";
    /**
     * Value of the "image_flag" extra that makes ImageDownloadReceiver refresh the banner adapter
     * instead of the list adapter.
     */
    public static final String PAGECOVER_IMAGE_FLAG = "pagecover_image_flag";
    /**
     * Type codes sent by qGongLuo. Handlers map tab key 1/11 to "2", key 2/22 to "1" and key 3/33
     * to "3", so the key number and the code sent differ for the first two tabs.
     */
    public static final String GONGLUO_TYPE_ZUIXIN = "2";
    public static final String GONGLUO_TYPE_ZUIRE = "1";
    public static final String GONGLUO_TYPE_GUANZHU = "3";
    /**
     * Either this flag or GONGLUO_GUANZHU_IMAGES_FLAG in an image broadcast makes the receiver
     * redraw the list adapter.
     */
    public static final String GONGLUO_ZUIXIN_ZUIRE_GUANZHU_ICON_FLAG = "gongluo_zuixin_zuire_guanzhu_icon_flag";
    public static final String GONGLUO_GUANZHU_IMAGES_FLAG = "gongluo_guanzhu_images_flag";
    /**
     * Subtracted once per tab gap in the arrow translation distances of the two move methods.
     */
    public static final int ARROWHALF = 11;
    
    private TheApplication mTheApplication;
    private LoginModle mLoginModel;
    private QueryModel mQueryModel;
    private DataBufferModel mDataBufferModel;

    private SclDragRefreshListView mResultListView;
    public RelativeLayout mRelativeLayout_tip;
    public RelativeLayout mRelativeLayoutHeadView;
    public RelativeLayout mRelativeLayoutHeadView_gongluotype;//从headview中分离出来的部分

    /**
     * Text and arrow views of the floating tip strip (mRelativeLayout_tip), tagged 1, 2 and 3 in
     * onCreate.
     */
    private TextView mTvZuiXin;
    private TextView mTvZuire;
    private TextView mTvGuanZhu;
    private TextView mTvZuiXinArrow;
    private TextView mTvZuireArrow;
    private TextView mTvGuanZhuArrow;
    /**
     * The same tabs inside the list's tabs header, tagged 11, 22 and 33; every color change and
     * arrow swap updates both sets so they always agree.
     */
    private TextView mTvHeadViewZuiXin;
    private TextView mTvHeadViewZuire;
    private TextView mTvHeadViewGuanZhu;
    private TextView mTvHeadViewZuiXinArrow;
    private TextView mTvHeadViewZuireArrow;
    private TextView mTvHeadViewGuanZhuArrow;
    
    /**
     * Screen width in pixels, read once in onCreate; feeds the adapter and every arrow translation
     * distance.
     */
    private int mDisplayWide;
    
    private Handler mHandler;

    private AutoSlideGallery mAutoSlideGallery;
    private HomePageGalleryAdapter mHomePageGalleryAdapter;
    
    private GongLuoAdapter mGongLuoAdapter;
    private List<GongLuoBean> mItemsGongLuo;
    private GongLuoResult mGongLuoResult;
    
    /**
     * Selected tab. 1/2/3 while the floating tip strip is shown, 11/22/33 while the in-list strip
     * is shown; onScroll converts between the two forms. Starts at 2, matching the initial load of
     * GONGLUO_TYPE_ZUIRE.
     */
    private int mCurrentGongLuoType = 2;
    /**
     * Per-type paging cursor. "0" means nothing has been loaded for that type yet, which makes
     * onQueryEnd replace the buffered list and updateGongluoList start a first query; otherwise it
     * holds the value from the last result's getOffect.
     */
    private String offsetZuiXin = "0";
	private String offsetZuiRe = "0";
	private String offsetGuanZhu = "0";
	/**
	 * Per-type isMore flag from the last result; showFooterView uses it to attach or remove the
	 * "more" footer.
	 */
	private boolean mMoreZuiXin = false;
	private boolean mMoreZuiRe = false;
	private boolean mMoreGuanZhu = false;
	
	private View mFooterView;
	private TextView mMore;
	/**
	 * Cursor actually sent by qGongLuo. Field initializers run in order, so this starts as
	 * offsetZuiRe's "0"; later it is copied from the current type's cursor by onQueryEnd and
	 * updateGongLuoTypeButtonTextColor.
	 */
	private String offset = offsetZuiRe;
    
    private ImageDownloadReceiver mImageDownloadReceiver;
    
    private SclProgressBar mProgressBarRefresh;
    
    /**
     * One listener shared by every list query from qGongLuo, so each page from refresh, footer,
     * scroll or tab switch passes through the same bookkeeping below.
     */
    private QueryListener queryListener = new QueryListener() {
        @Override
        public void onQueryStart() {
        	// The refresh control stops being clickable here and becomes clickable again in
        	// onQueryError, onQueryEnd and onQueryCanceled, so it cannot start another query while
        	// one is running.
        	if (Tools.UMENG) {MobclickAgent.onEventBegin(HomePageActivity.this, "GuideLoadTime");}
            mProgressBarRefresh.start();
            mProgressBarRefresh.setClickable(false);
            if (mMore != null) {
           	 mMore.setText("加载中...");
			}
            
        }

        @Override
        public void onQueryError(String error) {
        	if (Tools.UMENG) {MobclickAgent.onEventEnd(HomePageActivity.this, "GuideLoadTime");}
            mProgressBarRefresh.stop();
            mProgressBarRefresh.setClickable(true);
            if (mMore != null) {
            	 mMore.setText("更多");
			}
        }

        @Override
        public void onQueryEnd(BaseResult result) {
        	if (Tools.UMENG) {MobclickAgent.onEventEnd(HomePageActivity.this, "GuideLoadTime");}
            mProgressBarRefresh.stop();
            mProgressBarRefresh.setClickable(true);
            if (mMore != null) {
           	 	mMore.setText("更多");
            }
            if (Tools.UMENG) {
           	 MobclickAgent.onEventEnd(HomePageActivity.this, "GuideLoadTime");
            }
        	if (Tools.DEBUG) {Log.i(DEBUG_TAG, "resultnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnnn");}
            if (result != null) {
            	// The cast holds because this listener is only given to GongLuoParams queries in
            	// qGongLuo.
            	mGongLuoResult = (GongLuoResult)result;
            	// The page is filed under whichever type is current when the result arrives, not
            	// when it was requested; the tab handler stops the running list query before
            	// changing the type for this reason.
            	if (mCurrentGongLuoType == 1 || mCurrentGongLuoType == 11) {
					// First page replaces the buffered list; later pages are appended. Example: 10
					// buffered items and a page of 10 give 20 items, stored back into
					// DataBufferModel, with offsetZuiXin advanced to the result's getOffect.
					if (offsetZuiXin.equals("0")) {
						mItemsGongLuo = mGongLuoResult.getItems();
						mDataBufferModel.putGongLuoZuiXin(mItemsGongLuo);
						offsetZuiXin = mGongLuoResult.getOffect();
					}else {
						mItemsGongLuo = mDataBufferModel.getGongLuoZuiXin();
						mItemsGongLuo.addAll(mGongLuoResult.getItems());
						mDataBufferModel.putGongLuoZuiXin(mItemsGongLuo);
						offsetZuiXin = mGongLuoResult.getOffect();
					
					}
					// Keeps the shared cursor on this type, so the next footer click, refresh or
					// idle load asks for the following page.
					offset = offsetZuiXin;
					mMoreZuiXin = mGongLuoResult.isMore();
					// Footer visibility follows the newest isMore flag; without the footer the
					// idle check in onScrollStateChanged can no longer reach the end, so paging
					// stops.
					showFooterView(mMoreZuiXin);
				}else if (mCurrentGongLuoType == 2 || mCurrentGongLuoType == 22) {
					if (offsetZuiRe.equals("0")) {
						mItemsGongLuo = mGongLuoResult.getItems();
						mDataBufferModel.putGongLuoZuiRe(mItemsGongLuo);
						offsetZuiRe = mGongLuoResult.getOffect();
					}else {
						mItemsGongLuo = mDataBufferModel.getGongLuoZuiRe();
						mItemsGongLuo.addAll(mGongLuoResult.getItems());
						mDataBufferModel.putGongLuoZuiRe(mItemsGongLuo);
						offsetZuiRe = mGongLuoResult.getOffect();
					}
					offset = offsetZuiRe;
					mMoreZuiRe = mGongLuoResult.isMore();
					showFooterView(mMoreZuiRe);
				}else if (mCurrentGongLuoType == 3 || mCurrentGongLuoType == 33) {
					if (offsetGuanZhu.equals("0")) {
						mItemsGongLuo = mGongLuoResult.getItems();
						mDataBufferModel.putGongLuoGuanZhu(mItemsGongLuo);
						offsetGuanZhu = mGongLuoResult.getOffect();
					}else {
						mItemsGongLuo = mDataBufferModel.getGongLuoGuanZhu();
						mItemsGongLuo.addAll(mGongLuoResult.getItems());
						mDataBufferModel.putGongLuoGuanZhu(mItemsGongLuo);
						offsetGuanZhu = mGongLuoResult.getOffect();
					}
					offset = offsetGuanZhu;
					mMoreGuanZhu = mGongLuoResult.isMore();
					showFooterView(mMoreGuanZhu);
				}
				mGongLuoAdapter.setItems(mItemsGongLuo);
				if (Tools.DEBUG) {Log.i(DEBUG_TAG, "resultyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyyy = "+mItemsGongLuo.size());}
			}else {
				// A null result leaves the data untouched and only hands the current list back to
				// the adapter.
				mGongLuoAdapter.setItems(mItemsGongLuo);
			}
        }

        @Override
        public void onQueryCanceled() {
        	if (Tools.UMENG) {MobclickAgent.onEventEnd(HomePageActivity.this, "GuideLoadTime");}
            mProgressBarRefresh.stop();
            mProgressBarRefresh.setClickable(true);
            if (mMore != null) {
              	 mMore.setText("更多");
   			}
        }
    };
    /**
     * 头部广告的点击事件
     * */
    private AdapterView.OnItemClickListener onItemCoverClickListener = new AdapterView.OnItemClickListener() {
		// Opens the detail screen for the tapped banner's item: type "1" goes to the mobile
		// details screen, type "2" to the web details screen, and a cover without an item or with
		// any other type opens nothing.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			if (Tools.UMENG) {MobclickAgent.onEvent(HomePageActivity.this, "HomeBanner", "tap");}
			
			// getAuthor is called without a null check, so each linked item is expected to carry
			// an author.
			PageCoverBean pageCoverBean =mHomePageGalleryAdapter.getItem(position);
			GongLuoBean gongluo = pageCoverBean.getGongluo();
			if (gongluo != null) {
				if ("1".equals(gongluo.getGongluo_type())) {
					Intent mobileIntent = new Intent(HomePageActivity.this,GongLuoMobileDetailsActivity.class);
					mobileIntent.putExtra("gongluoid", gongluo.getGongluo_id());
					mobileIntent.putExtra("author_iamge_url", gongluo.getAuthor().getIconUrl());
					mobileIntent.putExtra("gongluonName",gongluo.getGongluo_name());
					mobileIntent.putExtra("authorName", gongluo.getAuthor().getName());
					// The 1000L factor keeps the product in long arithmetic: 1400000000 seconds
					// become 1400000000000 milliseconds, which an int cannot hold.
					mobileIntent.putExtra("time",gongluo.getGongluo_create_date()*1000L);
					mobileIntent.putExtra("id", gongluo.getAuthor().getId());
					mobileIntent.putExtra("gongluotype", 1);
					startActivity(mobileIntent);
				}else if ("2".equals(gongluo.getGongluo_type())) {
					Intent webIntent = new Intent(HomePageActivity.this,GongLuoWebDetailsActivity.class);
					webIntent.putExtra("gongluoid", gongluo.getGongluo_id());
					webIntent.putExtra("author_iamge_url", gongluo.getAuthor().getIconUrl());
					webIntent.putExtra("gongluonName",gongluo.getGongluo_name());
					webIntent.putExtra("authorName", gongluo.getAuthor().getName());
					webIntent.putExtra("time",gongluo.getGongluo_create_date()*1000L);
					webIntent.putExtra("id", gongluo.getAuthor().getId());
					webIntent.putExtra("gongluotype", 2);
					startActivity(webIntent);
				}
			}
		}
	}; 
	/**
	 * 公略图片以及图标的点击事件
	 * */
	private View.OnClickListener onGongLuoImageIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only writes a debug log; which log line appears depends on the adapter's type flags.
			if (mGongLuoAdapter.zuire || mGongLuoAdapter.zuixin) {
				if (Tools.DEBUG) {Log.i(DEBUG_TAG, "gognluoimage");}
			}else if (mGongLuoAdapter.guanzhu) {
				if (Tools.DEBUG) {Log.i(DEBUG_TAG, "aughorimage");}
			}
		}
	};
	/**
	 * 公略收藏事件点击
	 * */
	private View.OnClickListener onCollectionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (Tools.UMENG) {MobclickAgent.onEvent(HomePageActivity.this, "GuideListSave");}
			//进行收藏逻辑
			GongLuoBean gongluo = (GongLuoBean)v.getTag();
			CollectionAndCancelParams params = new CollectionAndCancelParams(mTheApplication);
			params.setId(gongluo.getGongluo_id());
			// Integer.parseInt throws NumberFormatException if the item's type string is not a
			// number. Operation 1 is the value this handler always sends.
			params.setType(Integer.parseInt(gongluo.getGongluo_type()));
			params.setOperation(1);
			params.setHandler(mHandler);
			params.setQueryListener(new QueryListener() {
				
				@Override
				public void onQueryStart() {
				}
				
				@Override
				public void onQueryError(String code) {
				}
				
				@Override
				public void onQueryEnd(BaseResult result) {
					if (result != null) {
						CollectinAndCancelResult res = (CollectinAndCancelResult)result;
						// Both branches show the server message; only the requestIs10000 branch
						// records the save event, so a confirmed save is counted once here and
						// once on click.
						if (res.requestIs10000()) {
							if (Tools.UMENG) {MobclickAgent.onEvent(HomePageActivity.this, "GuideListSave");}
							Toast.makeText(mTheApplication, res.getMessage(), Toast.LENGTH_LONG).show();
						}else {
							Toast.makeText(mTheApplication, res.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
					
				}
				
				@Override
				public void onQueryCanceled() {
				}
			});
	        mQueryModel.queryCollectionAndCancel(params);
		}
	};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ME must be set before anything else can read it; it points at this instance from here
        // on.
        ME = this;
        mHandler = new Handler();
        mTheApplication = (TheApplication)getApplication();
        mLoginModel = mTheApplication.getLoginModel();
        mQueryModel = mTheApplication.getQueryModel();
        mDataBufferModel = mTheApplication.getDataBufferModel();

        this.setContentView(R.layout.homepage_activity);

        // Display.getWidth returns pixels, the unit TranslateAnimation's ABSOLUTE deltas also use.
        mDisplayWide = getWindowManager().getDefaultDisplay().getWidth();
        
        mResultListView = (SclDragRefreshListView) findViewById(R.id.ListView_main);
        mRelativeLayout_tip = (RelativeLayout) findViewById(R.id.RelativeLayout_type);
        // The floating tip strip starts hidden; onScroll shows it once the list scrolls past its
        // first rows.
        mRelativeLayout_tip.setVisibility(View.GONE);
        View relativeNotUse = findViewById(R.id.RelativeLayout_type_bg_noclick);
        // An empty listener still makes this background view clickable, so taps on it are consumed
        // instead of reaching views behind it.
        relativeNotUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
        mTvZuiXin = (TextView) findViewById(R.id.TextView_zuixin);
        mTvZuire = (TextView) findViewById(R.id.TextView_zuire);
        mTvGuanZhu = (TextView) findViewById(R.id.TextView_guanzhu);
        mTvZuiXinArrow = (TextView) findViewById(R.id.TextView_zuixin_arrow);
        mTvZuireArrow = (TextView) findViewById(R.id.TextView_zuire_arrow);
        mTvGuanZhuArrow = (TextView) findViewById(R.id.TextView_guanzhu_arrow);
        
        // Tags 1/2/3 tell onGongLuoTypeClickLintener the click came from the floating strip, which
        // selects moveGongLuoTypeArrowTip.
        mTvZuiXin.setTag(1);
        mTvZuiXin.setOnClickListener(onGongLuoTypeClickLintener);
        mTvZuire.setTag(2);
        mTvZuire.setOnClickListener(onGongLuoTypeClickLintener);
        mTvGuanZhu.setTag(3);
        mTvGuanZhu.setOnClickListener(onGongLuoTypeClickLintener);
        
        mRelativeLayoutHeadView = (RelativeLayout)View.inflate(HomePageActivity.this, R.layout.homepage_activity_headview, null);
		mRelativeLayoutHeadView_gongluotype = (RelativeLayout)View.inflate(HomePageActivity.this, R.layout.homepage_activity_headview_2, null);
        mTvHeadViewZuiXin = (TextView)mRelativeLayoutHeadView_gongluotype.findViewById(R.id.TextView_zuixin);
        mTvHeadViewZuire = (TextView)mRelativeLayoutHeadView_gongluotype.findViewById(R.id.TextView_zuire);
        mTvHeadViewGuanZhu = (TextView)mRelativeLayoutHeadView_gongluotype.findViewById(R.id.TextView_guanzhu);
	    mTvHeadViewZuiXinArrow = (TextView)mRelativeLayoutHeadView_gongluotype.findViewById(R.id.TextView_zuixin_arrow);
	    mTvHeadViewZuireArrow = (TextView)mRelativeLayoutHeadView_gongluotype.findViewById(R.id.TextView_zuire_arrow);
	    mTvHeadViewGuanZhuArrow = (TextView)mRelativeLayoutHeadView_gongluotype.findViewById(R.id.TextView_guanzhu_arrow);
	    
	    // Tags 11/22/33 mark the in-list strip, which selects moveGongLuoTypeArrowHeadView.
	    mTvHeadViewZuiXin.setTag(11);
	    mTvHeadViewZuiXin.setOnClickListener(onGongLuoTypeClickLintener);
	    mTvHeadViewZuire.setTag(22);
	    mTvHeadViewZuire.setOnClickListener(onGongLuoTypeClickLintener);
	    mTvHeadViewGuanZhu.setTag(33);
	    mTvHeadViewGuanZhu.setOnClickListener(onGongLuoTypeClickLintener);
        
        mAutoSlideGallery = (AutoSlideGallery)mRelativeLayoutHeadView.findViewById(R.id.HorizontalScrollView_head_image);
        mHomePageGalleryAdapter = new HomePageGalleryAdapter(mTheApplication);
        // Buffered covers are shown at once; qPageCover replaces them when the network answer
        // arrives.
        mHomePageGalleryAdapter.setItems(mDataBufferModel.getPageCoverList());
        mAutoSlideGallery.setAdapter(mHomePageGalleryAdapter);
        mAutoSlideGallery.setOnItemClickListener(onItemCoverClickListener);
        mAutoSlideGallery.setOnFlingUmengTongJi(new AutoSlideGallery.FlingUmengTongJI() {
			
			@Override
			public void onFling() {
				if (Tools.UMENG) {MobclickAgent.onEvent(HomePageActivity.this, "HomeBanner", "slide");}
				if (Tools.DEBUG) {Log.i("test", "滑动");}
			}
		});
        
        // The footer is only inflated here; showFooterView attaches it when a result reports more
        // pages.
        mFooterView = View.inflate(mTheApplication, R.layout.gongluo_footer_view, null);
        mMore = (TextView)mFooterView.findViewById(R.id.TextViewMore);
        mFooterView.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
				// Requests the next page of the current type, using the shared offset; the result
				// is appended in onQueryEnd.
				if (mCurrentGongLuoType == 1 || mCurrentGongLuoType == 11) {
					qGongLuo(GONGLUO_TYPE_ZUIXIN);
				}else if (mCurrentGongLuoType == 2 || mCurrentGongLuoType == 22) {
					qGongLuo(GONGLUO_TYPE_ZUIRE);
				}else if (mCurrentGongLuoType == 3 || mCurrentGongLuoType == 33) {
					qGongLuo(GONGLUO_TYPE_GUANZHU);
				}
			}
		});
        
        mGongLuoAdapter = new GongLuoAdapter(mTheApplication,mDisplayWide);
        mItemsGongLuo = new ArrayList<GongLuoBean>();
        // Shows the buffered hot list first, cut to the first 10 items. With 25 buffered items,
        // items 0 to 9 are kept; with fewer than 10, items stays empty and the list starts blank.
        mItemsGongLuo = mDataBufferModel.getGongLuoZuiRe();
        List<GongLuoBean> items = new ArrayList<GongLuoBean>();
        if (mItemsGongLuo.size() >= 10) {
        	for (int i = 0; i < mItemsGongLuo.size(); i++) {
				items.add(mItemsGongLuo.get(i));
				if (i == 9 ) {
					break;
				}
			}
		}
        // The list returned by getGongLuoZuiRe is cleared and refilled in place with the kept
        // items.
        mItemsGongLuo.clear();
        mItemsGongLuo.addAll(items);
        // Exactly one type flag is true; updateGongluoList keeps the same rule when tabs change.
        mGongLuoAdapter.zuire = true;
        mGongLuoAdapter.zuixin = false;
        mGongLuoAdapter.guanzhu = false;
        mGongLuoAdapter.onImageClickListener = onGongLuoImageIconClickListener;
        mGongLuoAdapter.onCollectionClickListener = onCollectionListener;
        mGongLuoAdapter.setItems(mItemsGongLuo);
        // The banner and the in-list tab strip go in as list headers, so list positions include
        // them; that is why scroll code subtracts getHeadViewsCount.
        mResultListView.setPhotoContentView(mRelativeLayoutHeadView);
        mResultListView.setTabsContentView(this.mRelativeLayoutHeadView_gongluotype);
        mResultListView.setAdapter(mGongLuoAdapter);
        mResultListView.setOnScrollListener(onScrollListener);
        mResultListView.setOnItemsClickListener(onItemClickListeneer);
        
        mProgressBarRefresh = (SclProgressBar) findViewById(R.id.Progress_refresh);
        mProgressBarRefresh.setVisibility(View.VISIBLE);
        mProgressBarRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Refresh requests the current type with the shared offset, so after the first
            	// page it fetches the next page and appends it rather than reloading from the
            	// start.
            	if (mCurrentGongLuoType == 1 || mCurrentGongLuoType == 11) {
					if (Tools.UMENG) {MobclickAgent.onEventEnd(HomePageActivity.this, "HomeRefresh","new");}
					qGongLuo(GONGLUO_TYPE_ZUIXIN);
				}else if (mCurrentGongLuoType == 2 || mCurrentGongLuoType == 22) {
					qGongLuo(GONGLUO_TYPE_ZUIRE);
					if (Tools.UMENG) {MobclickAgent.onEventEnd(HomePageActivity.this, "HomeRefresh","hot");}
				}else if (mCurrentGongLuoType == 3 || mCurrentGongLuoType == 33) {
					qGongLuo(GONGLUO_TYPE_GUANZHU);
					if (Tools.UMENG) {MobclickAgent.onEventEnd(HomePageActivity.this, "HomeRefresh","mine");}
				}
            }
        });
        // Both fetches start after all views and adapters exist, since their listeners write to
        // the adapters and the gallery.
        queryGongLuo(GONGLUO_TYPE_ZUIRE);
        queryPageCover();
        
        //注册接收图片下载完成接收器
        mImageDownloadReceiver = new ImageDownloadReceiver();
        // Registered in onCreate and unregistered in onDestroy; the pair must stay matched, as
        // unregistering a receiver that was never registered throws.
        registerReceiver(mImageDownloadReceiver, new IntentFilter("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH"));
    }
    
    //图片下载完成广播接收器
    private class ImageDownloadReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts carrying other actions, and this action with an unknown image_flag,
            // change nothing.
            if ("com.quavitia.scliang.BROADCAST_IMAGE_DOWNLOADED_FINISH".equals(intent.getAction())) {
                String intentImageFlag = intent.getStringExtra("image_flag");
                if (GONGLUO_ZUIXIN_ZUIRE_GUANZHU_ICON_FLAG.equals(intentImageFlag) || GONGLUO_GUANZHU_IMAGES_FLAG.equals(intentImageFlag)) {
                	mGongLuoAdapter.notifyDataSetChanged();
                }else if(PAGECOVER_IMAGE_FLAG.equals(intentImageFlag)){
                    mHomePageGalleryAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    private AdapterView.OnItemClickListener onItemClickListeneer = new AdapterView.OnItemClickListener() {
    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int position,
    			long id) {
    		// The header count is read only for the debug log; position is bounded by the adapter
    		// count and then used directly as the item index.
    		int count = mResultListView.getHeadViewsCount();
    		if (Tools.DEBUG) {
				Log.i("test", "count = "+count);
				Log.i("test", "position - count = " + (position - count));
			}
    		// Clicks at positions outside 0 to getCount() - 1 open nothing.
    		if (position >= 0 && position < mGongLuoAdapter.getCount()) {
    			GongLuoBean gongluo = mGongLuoAdapter.getItem(position);
    			String image_url = gongluo.getGongluo_share_image_url();
				String gongluo_url = gongluo.getGongluo_share_gongluo_url();
    			// Same routing as the banner click, plus the share image and share URL extras.
    			if ("1".equals(gongluo.getGongluo_type())) {
					Intent mobileIntent = new Intent(HomePageActivity.this,GongLuoMobileDetailsActivity.class);
					mobileIntent.putExtra("gongluoid", gongluo.getGongluo_id());
					mobileIntent.putExtra("author_iamge_url", gongluo.getAuthor().getIconUrl());
					mobileIntent.putExtra("gongluonName",gongluo.getGongluo_name());
					mobileIntent.putExtra("authorName", gongluo.getAuthor().getName());
					mobileIntent.putExtra("time",gongluo.getGongluo_create_date()*1000L);
					mobileIntent.putExtra("id", gongluo.getAuthor().getId());
					mobileIntent.putExtra("share_img", image_url);
    				mobileIntent.putExtra("share_url", gongluo_url);
					mobileIntent.putExtra("gongluotype", 1);
					startActivity(mobileIntent);
				}else if ("2".equals(gongluo.getGongluo_type())) {
					Intent webIntent = new Intent(HomePageActivity.this,GongLuoWebDetailsActivity.class);
					webIntent.putExtra("gongluoid", gongluo.getGongluo_id());
					webIntent.putExtra("author_iamge_url", gongluo.getAuthor().getIconUrl());
					webIntent.putExtra("gongluonName",gongluo.getGongluo_name());
					webIntent.putExtra("authorName", gongluo.getAuthor().getName());
					webIntent.putExtra("time",gongluo.getGongluo_create_date()*1000L);
					webIntent.putExtra("id", gongluo.getAuthor().getId());
					webIntent.putExtra("share_img", image_url);
					webIntent.putExtra("share_url", gongluo_url);
					webIntent.putExtra("gongluotype", 2);
					startActivity(webIntent);
				}
			}
    	}
	};
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        // lastPostion is the item index of the last visible row; firstPos and lastPos bound the
        // window whose images are kept. All three are updated in onScroll and read when scrolling
        // settles.
        private int lastPostion = 0;
        private int firstPos = 0;
        private int lastPos = 0;
    	@Override
    	public void onScrollStateChanged(AbsListView view, int scrollState) {
    		// Images are released when scrolling stops or starts to fling; during a touch scroll
    		// nothing is released.
    		switch (scrollState) {
    		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: 
    		    recycle();
    			// So the next page loads on idle only while the footer is attached, and
    			// showFooterView ties the footer to the last isMore flag of the current type.
    			if (lastPostion == mGongLuoAdapter.getCount()) {
    				if (mCurrentGongLuoType == 1 || mCurrentGongLuoType == 11) {
    					qGongLuo(GONGLUO_TYPE_ZUIXIN);
    				}else if (mCurrentGongLuoType == 2 || mCurrentGongLuoType == 22) {
    					qGongLuo(GONGLUO_TYPE_ZUIRE);
    				}else if (mCurrentGongLuoType == 3 || mCurrentGongLuoType == 33) {
    					qGongLuo(GONGLUO_TYPE_GUANZHU);
    				}
    			}
    			break;
    		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
    			recycle();
    			break;
    		}
    	}
    	@Override
    	public void onScroll(AbsListView view, int firstVisibleItem,
    			int visibleItemCount, int totalItemCount) {
    		// Example: if getHeadViewsCount returns 2, there are 10 items and the footer is
    		// attached, rows run 0 to 12. With firstVisibleItem 8 and 5 rows visible, lastPostion
    		// = 8 + 5 - 2 - 1 = 10, equal to getCount, so the idle check loads the next page.
    		lastPostion = firstVisibleItem+visibleItemCount-mResultListView.getHeadViewsCount()-1;
    		if (Tools.DEBUG) {
    			Log.i(DEBUG_TAG, "firstVisibleItem = "+firstVisibleItem);
    			Log.i("mResultListView.getTop() = ", "" + mResultListView.getScrollY());
			}
    		// Example with 2 headers: firstVisibleItem 20 gives firstPos 17 and lastPos 29, so
    		// recycle releases items 0 to 16 and items from 29 on, keeping 17 to 28.
    		firstPos = firstVisibleItem-1-mResultListView.getHeadViewsCount();
    		lastPos = firstPos + 12;
    		// Past the first two rows the floating strip is shown and the type takes its 1/2/3
    		// form; back at the top the strip hides and the type takes its 11/22/33 form. The tab
    		// click and arrow code rely on this form to know which strip's arrows to animate.
    		if (firstVisibleItem > 1) {
    			mRelativeLayout_tip.setVisibility(View.VISIBLE);
    			if (mCurrentGongLuoType == 11) {
					mCurrentGongLuoType = 1;
				}else if (mCurrentGongLuoType == 22) {
					mCurrentGongLuoType = 2;
				}else if (mCurrentGongLuoType == 33) {
					mCurrentGongLuoType = 3;
				}
    		}else {
				mRelativeLayout_tip.setVisibility(View.GONE);
				if (mCurrentGongLuoType == 1) {
					mCurrentGongLuoType = 11;
				}else if (mCurrentGongLuoType == 2) {
					mCurrentGongLuoType = 22;
				}else if (mCurrentGongLuoType == 3) {
					mCurrentGongLuoType = 33;
				}
			}
    	}
        // Each loop runs only when its bound lies inside 0 to getCount() - 1, so a negative
        // firstPos near the top or a lastPos past the end skips that side.
        public void recycle(){
    		if (firstPos >= 0 && firstPos < mGongLuoAdapter.getCount()) {
				if (firstPos >= 0) {
    				for (int i = 0; i < firstPos; i++) {
    					mGongLuoAdapter.getItem(i).recyleImage();
    					if (Tools.DEBUG) {Log.i("test", "recycle honepage activity");}
        			}
				}
			}
    		if (lastPos >= 0 && lastPos < mGongLuoAdapter.getCount()) {
    			for (int i = lastPos; i < mGongLuoAdapter.getCount(); i++) {
					  mGongLuoAdapter.getItem(i).recyleImage();
					  if (Tools.DEBUG) {Log.i("test", "recycle honepage activity");}
				}
			}
    	}
    };
    /**
     * 公略各类型的点击事件
     * */
    private View.OnClickListener onGongLuoTypeClickLintener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is always one of 1, 2, 3, 11, 22 or 33, set on the six tab views in
			// onCreate; any other value falls through the switch unchanged.
			int key = (Integer)v.getTag();
			// Stops a list query still running, because onQueryEnd would file its page under the
			// newly selected type.
			mQueryModel.stopQueryGongLuoList();//暂停查询
			switch (key) {
			case 1:
				// Order matters: the color update copies the new type's cursor into offset, and
				// the arrow method compares key with mCurrentGongLuoType, so the type must still
				// hold the old value during that call and is assigned only afterwards.
				updateGongLuoTypeButtonTextColor(key);
				moveGongLuoTypeArrowTip(key);
				mCurrentGongLuoType = key;
				break;
			case 2:
				updateGongLuoTypeButtonTextColor(key);
				moveGongLuoTypeArrowTip(key);
				mCurrentGongLuoType = key;
				break;
			case 3:
				// Key 3 needs a user token. Without one, isLoggedIn opens LoginActivity and the
				// selection stays as it was.
				if (isLoggedIn()) {
					updateGongLuoTypeButtonTextColor(key);
					moveGongLuoTypeArrowTip(key);
					mCurrentGongLuoType = key;
				}
				break;
			// Head strip keys work like 1 to 3 but animate the arrows inside the list header.
			case 11:
				updateGongLuoTypeButtonTextColor(key);
				moveGongLuoTypeArrowHeadView(key);
				mCurrentGongLuoType = key;
				break;
			case 22:
				updateGongLuoTypeButtonTextColor(key);
				moveGongLuoTypeArrowHeadView(key);
				mCurrentGongLuoType = key;
				break;
			case 33:
				if (isLoggedIn()) {
					updateGongLuoTypeButtonTextColor(key);
					moveGongLuoTypeArrowHeadView(key);
					mCurrentGongLuoType = key;
				}
				
				break;

			}
			
		}
	};
	
    
    /**
     * Back returns false without calling super, leaving the key unhandled by this activity; other
     * keys keep the default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		return false;
		}
    	return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in onCreate.
        super.onDestroy();
        //取消注册广播最接收器
        unregisterReceiver(mImageDownloadReceiver);
    }

    /**
     * 获取公略列表，登录过期时先重新登录再获取。
     * @param type 公略类型
     */
    private void queryGongLuo(final String type){
        if (!mLoginModel.timeout() || SclTools.isEmpty(LoginModle.getUserToken())) {
            qGongLuo(type);
            return;
        }
        LoginParams params = new LoginParams(mTheApplication);
        params.isLogin = true;
        params.setUserName(Sp.getString("login_user_name"));
        params.setPassword(Sp.getString("login_user_pass"));
        params.setHandler(mHandler);
        params.setQueryListener(new QueryListener() {
            @Override
            public void onQueryStart() {
            }

            @Override
            public void onQueryError(String error) {
            }

            @Override
            public void onQueryEnd(BaseResult result) {
                // The list is requested only after a login answering requestIs10000; a failed or
                // cancelled login fetches nothing, and the list keeps its buffered items.
                if (result != null && result.requestIs10000()) {
                    //登陆成功后重新获取当前页
                    qGongLuo(type);
                }
            }

            @Override
            public void onQueryCanceled() {
            }
        });
        mLoginModel.login(params);
    }
    /**
     * Sends the shared offset for the given type code, 10 items per page. Every caller must update
     * offset to the intended type first, which updateGongLuoTypeButtonTextColor and onQueryEnd do.
     */
    private void qGongLuo(String type) {
    	if (Tools.UMENG) {MobclickAgent.onEventBegin(HomePageActivity.this, "GuideLoadTime");}
    	GongLuoParams params = new GongLuoParams(mTheApplication);
    	params.setType(type);
    	params.setOffset(offset);
    	params.setLength(10);
        params.setHandler(mHandler);
        params.setQueryListener(queryListener);
        // Results come back through queryListener on mHandler, the Handler made on the main thread
        // in onCreate.
        mQueryModel.QueryGongLuoList(params);
        if (Tools.DEBUG) {
			Log.i("HomePageActivity", "mqueryModel qidong and offset = "+offset);
			Log.i("HomePageActivity", "最热 offset = "+offsetZuiRe+" 最新 offset = " + offsetZuiXin + " 关注 offset = " + offsetGuanZhu);
		}
	}
    /**
     * Guards on the footer count so the footer is never added twice or removed when absent;
     * repeated calls with the same flag change nothing.
     */
    private void showFooterView(boolean more){
    	if (more) {
			if (mResultListView.getFooterViewsCount() <= 0) {
				mResultListView.addFooterView(mFooterView);
			}
		}else {
			if (mResultListView.getFooterViewsCount() > 0) {
				mResultListView.removeFooterView(mFooterView);
			}
		}
    }
    /**
     * Same session check as queryGongLuo. When a login is needed it only starts the login, with no
     * listener, and the banner keeps the buffered covers set in onCreate.
     */
    private void queryPageCover() {
        if (!mLoginModel.timeout() || SclTools.isEmpty(LoginModle.getUserToken())) {
            qPageCover();
            return;
        }
        LoginParams params = new LoginParams(mTheApplication);
        params.isLogin = true;
        params.setUserName(Sp.getString("login_user_name"));
        params.setPassword(Sp.getString("login_user_pass"));
        mLoginModel.login(params);
    }

    /**
     * 获取首页头部广告
     */
    private void qPageCover() {
        // Stores fresh covers in the adapter and in DataBufferModel, then sets the adapter again
        // so the gallery rebuilds.
        PageCoverParams params = new PageCoverParams(mTheApplication);
        params.setHandler(mHandler);
        params.setQueryListener(new QueryListener() {
            @Override
            public void onQueryStart() {
            }

            @Override
            public void onQueryError(String error) {
            }

            @Override
            public void onQueryEnd(BaseResult result) {
                if (result != null) {
                    PageCoverResult res = (PageCoverResult)result;
                    mHomePageGalleryAdapter.setItems(res.getPageCoverList());
                    mDataBufferModel.putPageCovers(res.getPageCoverList());
                    mAutoSlideGallery.setAdapter(mHomePageGalleryAdapter);
                    // The empty check avoids dividing by zero. Example with 4 covers: 2147483647 /
                    // 8 = 268435455, plus 1 gives a starting selection of 268435456.
                    if (res.getPageCoverList().size() != 0) {
                    	mAutoSlideGallery.setSelection(Integer.MAX_VALUE/(res.getPageCoverList().size()*2)+1);
					}
                }
            }

            @Override
            public void onQueryCanceled() {
            }
        });
        mQueryModel.QueryPageCoverList(params);
    }
    /**
     * An empty token opens LoginActivity and returns false, so the caller keeps the previous tab;
     * a non-empty token returns true and opens nothing.
     */
    private boolean isLoggedIn(){
    	    if (SclTools.isEmpty(LoginModle.getUserToken())) {
            	Intent intent = new Intent(HomePageActivity.this,LoginActivity.class);
            	startActivity(intent);
            	return false;
			}
        return true;
    }
    /**
     * 更新公略类型地方本行字体的颜色
     * */
    private void updateGongLuoTypeButtonTextColor(int key){
    	// Keys from both strips color both strips the same way, and each case also switches offset
    	// to that type's cursor, which later fetches by qGongLuo depend on.
    	switch (key) {
		case 1:
		case 11:
			mTvZuiXin.setTextColor(Color.parseColor("#1caade"));
			mTvHeadViewZuiXin.setTextColor(Color.parseColor("#1caade"));
			mTvZuire.setTextColor(Color.parseColor("#333333"));
			mTvHeadViewZuire.setTextColor(Color.parseColor("#333333"));
			mTvGuanZhu.setTextColor(Color.parseColor("#333333"));
			mTvHeadViewGuanZhu.setTextColor(Color.parseColor("#333333"));
			offset = offsetZuiXin;
			if (Tools.DEBUG) {Log.i("HomePageActivity", "offsetZuiXin = "+offsetZuiXin);}
			break;
		case 2:
		case 22:
			mTvZuiXin.setTextColor(Color.parseColor("#333333"));
			mTvHeadViewZuiXin.setTextColor(Color.parseColor("#333333"));
			mTvZuire.setTextColor(Color.parseColor("#1caade"));
			mTvHeadViewZuire.setTextColor(Color.parseColor("#1caade"));
			mTvGuanZhu.setTextColor(Color.parseColor("#333333"));
			mTvHeadViewGuanZhu.setTextColor(Color.parseColor("#333333"));
			offset = offsetZuiRe;
			if (Tools.DEBUG) {Log.i("HomePageActivity", "offsetZuiRe = "+offsetZuiRe);}
			break;
		case 3:
		case 33:
			mTvZuiXin.setTextColor(Color.parseColor("#333333"));
			mTvHeadViewZuiXin.setTextColor(Color.parseColor("#333333"));
			mTvZuire.setTextColor(Color.parseColor("#333333"));
			mTvHeadViewZuire.setTextColor(Color.parseColor("#333333"));
			mTvGuanZhu.setTextColor(Color.parseColor("#1caade"));
			mTvHeadViewGuanZhu.setTextColor(Color.parseColor("#1caade"));
			offset = offsetGuanZhu;
			if (Tools.DEBUG) {Log.i("HomePageActivity", "offsetGuanZhu = "+offsetGuanZhu);}
			break;

		}
    }
    /**
     * 更新公略列表
     * */
    private void updateGongluoList(int key){
    	// Called from an arrow animation's end, so the list switches only after the 500 ms slide.
    	// It shows the type's buffered list and footer, and requests a first page only when that
    	// type's cursor is still "0".
    	switch (key) {
		case 1:
		case 11:
			mItemsGongLuo = mDataBufferModel.getGongLuoZuiXin();
			mGongLuoAdapter.zuixin = true;
			mGongLuoAdapter.zuire = false;
			mGongLuoAdapter.guanzhu = false;
			showFooterView(mMoreZuiXin);
			// With "0", offset was set to "0" by the color update, so the query fetches the first
			// page and onQueryEnd replaces the buffer.
			if (offsetZuiXin.equals("0")) {
				mGongLuoAdapter.setItems(mItemsGongLuo);
				qGongLuo(GONGLUO_TYPE_ZUIXIN);
			}else {
				mGongLuoAdapter.setItems(mItemsGongLuo);
			}
			break;
		case 2:
		case 22:
			mItemsGongLuo = mDataBufferModel.getGongLuoZuiRe();
			mGongLuoAdapter.zuixin = false;
			mGongLuoAdapter.zuire = true;
			mGongLuoAdapter.guanzhu = false;
			showFooterView(mMoreZuiRe);
			if (offsetZuiRe.equals("0")) {
				mGongLuoAdapter.setItems(mItemsGongLuo);
				qGongLuo(GONGLUO_TYPE_ZUIRE);
			}else {
				mGongLuoAdapter.setItems(mItemsGongLuo);
			}
			break;
		case 3:
		case 33:
			mItemsGongLuo = mDataBufferModel.getGongLuoGuanZhu();
			mGongLuoAdapter.zuixin = false;
			mGongLuoAdapter.zuire = false;
			mGongLuoAdapter.guanzhu = true;
			showFooterView(mMoreGuanZhu);
			if (offsetGuanZhu.equals("0")) {
				mGongLuoAdapter.setItems(mItemsGongLuo);
				qGongLuo(GONGLUO_TYPE_GUANZHU);
			}else {
				mGongLuoAdapter.setItems(mItemsGongLuo);
			}
			break;

		}
    }
    /**
     * 移动公略类型的tip
     * */
    private void moveGongLuoTypeArrowTip(final int key){
    	// Animates the arrow of the old tab toward the new one and hands over to updateGongluoList
    	// when the slide ends. Only moves from another 1/2/3 tab do anything; a repeated key, or
    	// an old type in 11/22/33 form, starts no animation and so no list update.
    	switch (key) {
		case 1:
			if (mCurrentGongLuoType != key) {
				if (mCurrentGongLuoType == 2) {
					// Positive delta slides right. Example: width 1080 px and dp2px(30) = 90 give
					// 540 - 90 - 11 = 439 px, the one-tab step used by every adjacent move.
					TranslateAnimation mytranslateanimaction=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
			                Animation.ABSOLUTE, mDisplayWide/2-SclTools.dp2px(getApplicationContext(),30)-ARROWHALF,
			                Animation.RELATIVE_TO_SELF, 0f, 
			                Animation.RELATIVE_TO_SELF, 0f); 
			        mytranslateanimaction.setDuration(500);
			        mytranslateanimaction.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// No fillAfter is set, so the animated view springs back; hiding it
							// here and showing the target arrow on both strips makes the move look
							// final.
							mTvZuiXinArrow.setVisibility(View.VISIBLE);
							mTvZuireArrow.setVisibility(View.GONE);
							mTvHeadViewZuiXinArrow.setVisibility(View.VISIBLE);
							mTvHeadViewZuireArrow.setVisibility(View.GONE);
							mTvGuanZhuArrow.setVisibility(View.GONE);
							mTvHeadViewGuanZhuArrow.setVisibility(View.GONE);
							updateGongluoList(key);
							if (Tools.DEBUG) {Log.i("HomePageActivity", "移动2--1");}
						}
					});
			        mytranslateanimaction.setInterpolator(new DecelerateInterpolator());
			        mTvZuireArrow.startAnimation(mytranslateanimaction);
			        
				}else if (mCurrentGongLuoType == 3) {
					TranslateAnimation mytranslateanimaction=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
			                Animation.ABSOLUTE, -(mDisplayWide/2-SclTools.dp2px(getApplicationContext(),30)-ARROWHALF),
			                Animation.RELATIVE_TO_SELF, 0f, 
			                Animation.RELATIVE_TO_SELF, 0f); 
			        mytranslateanimaction.setDuration(500);
			        mytranslateanimaction.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							mTvZuiXinArrow.setVisibility(View.VISIBLE);
							mTvGuanZhuArrow.setVisibility(View.GONE);
							mTvHeadViewZuiXinArrow.setVisibility(View.VISIBLE);
							mTvZuireArrow.setVisibility(View.GONE);
							mTvHeadViewZuireArrow.setVisibility(View.GONE);
							mTvHeadViewGuanZhuArrow.setVisibility(View.GONE);
							updateGongluoList(key);
							if (Tools.DEBUG) {Log.i("HomePageActivity", "移动3--1");}
						}
					});
			        mytranslateanimaction.setInterpolator(new DecelerateInterpolator());
			        mTvGuanZhuArrow.startAnimation(mytranslateanimaction);
			        
				}
			}
			break;
		case 2:
			if (mCurrentGongLuoType != key) {
				if (mCurrentGongLuoType == 1) {
					// Same 439 px step as above, leftward.
					TranslateAnimation mytranslateanimaction=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
			                Animation.ABSOLUTE, -mDisplayWide/2+SclTools.dp2px(getApplicationContext(),30)+ARROWHALF,
			                Animation.RELATIVE_TO_SELF, 0f, 
			                Animation.RELATIVE_TO_SELF, 0f); 
			        mytranslateanimaction.setDuration(500);
			        mytranslateanimaction.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							mTvZuireArrow.setVisibility(View.VISIBLE);
							mTvZuiXinArrow.setVisibility(View.GONE);
							mTvHeadViewZuiXinArrow.setVisibility(View.GONE);
							mTvHeadViewZuireArrow.setVisibility(View.VISIBLE);
							mTvGuanZhuArrow.setVisibility(View.GONE);
							mTvHeadViewGuanZhuArrow.setVisibility(View.GONE);
							updateGongluoList(key);
							if (Tools.DEBUG) {Log.i("HomePageActivity", "移动1--2");}
						}
					});
			        mytranslateanimaction.setInterpolator(new DecelerateInterpolator());
			        mTvZuiXinArrow.startAnimation(mytranslateanimaction);
			        
				}else if (mCurrentGongLuoType == 3) {
					// Two-tab step: 1080 - 180 - 22 = 878 px leftward in the example, exactly
					// twice 439, since dp2px(60) and 2 * ARROWHALF double the one-tab terms.
					TranslateAnimation mytranslateanimaction=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
			                Animation.ABSOLUTE, -(mDisplayWide-SclTools.dp2px(getApplicationContext(),60)-2*ARROWHALF),
			                Animation.RELATIVE_TO_SELF, 0f, 
			                Animation.RELATIVE_TO_SELF, 0f); 
			        mytranslateanimaction.setDuration(500);
			        mytranslateanimaction.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							mTvZuireArrow.setVisibility(View.VISIBLE);
							mTvGuanZhuArrow.setVisibility(View.GONE);
							mTvZuiXinArrow.setVisibility(View.GONE);
							mTvHeadViewZuiXinArrow.setVisibility(View.GONE);
							mTvHeadViewZuireArrow.setVisibility(View.VISIBLE);
							mTvHeadViewGuanZhuArrow.setVisibility(View.GONE);
							updateGongluoList(key);
							if (Tools.DEBUG) {Log.i("HomePageActivity", "移动3--2");}
						}
					});
			        mytranslateanimaction.setInterpolator(new DecelerateInterpolator());
			        mTvGuanZhuArrow.startAnimation(mytranslateanimaction);
			
				}
			}
			break;
		case 3:
			if (mCurrentGongLuoType != key) {
				if (mCurrentGongLuoType == 1) {
					// Same one-tab rightward step as the move from 2 to 1.
					TranslateAnimation mytranslateanimaction=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
			                Animation.ABSOLUTE, mDisplayWide/2-SclTools.dp2px(getApplicationContext(),30)-ARROWHALF,
			                Animation.RELATIVE_TO_SELF, 0f, 
			                Animation.RELATIVE_TO_SELF, 0f); 
			        mytranslateanimaction.setDuration(500);
			        mytranslateanimaction.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							mTvGuanZhuArrow.setVisibility(View.VISIBLE);
							mTvZuiXinArrow.setVisibility(View.GONE);
							mTvHeadViewZuiXinArrow.setVisibility(View.GONE);
							mTvZuireArrow.setVisibility(View.GONE);
							mTvHeadViewZuireArrow.setVisibility(View.GONE);
							mTvHeadViewGuanZhuArrow.setVisibility(View.VISIBLE);
							updateGongluoList(key);
							if (Tools.DEBUG) {Log.i("HomePageActivity", "移动1--3");}
						}
					});
			        mytranslateanimaction.setInterpolator(new DecelerateInterpolator());
			        mTvZuiXinArrow.startAnimation(mytranslateanimaction);
			        
				}else if (mCurrentGongLuoType == 2) {
					// Two-tab step rightward, 878 px in the example.
					TranslateAnimation mytranslateanimaction=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
			                Animation.ABSOLUTE, mDisplayWide-SclTools.dp2px(getApplicationContext(),60)-2*ARROWHALF,
			                Animation.RELATIVE_TO_SELF, 0f, 
			                Animation.RELATIVE_TO_SELF, 0f); 
			        mytranslateanimaction.setDuration(500);
			        mytranslateanimaction.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							mTvGuanZhuArrow.setVisibility(View.VISIBLE);
							mTvZuireArrow.setVisibility(View.GONE);
							mTvZuiXinArrow.setVisibility(View.GONE);
							mTvHeadViewZuiXinArrow.setVisibility(View.GONE);
							mTvHeadViewZuireArrow.setVisibility(View.GONE);
							mTvHeadViewGuanZhuArrow.setVisibility(View.VISIBLE);
							updateGongluoList(key);
							if (Tools.DEBUG) {Log.i("HomePageActivity", "移动2--3");}
						}
					});
			        mytranslateanimaction.setInterpolator(new DecelerateInterpolator());
			        mTvZuireArrow.startAnimation(mytranslateanimaction);
			        
				}
			}
			break;

		}
    }
    /**
     * 粘滞布局组件的点击移动箭头事件，根据key不同而不同
     * */
    private void moveGongLuoTypeArrowHeadView(final int key){
    	// Head strip copy of moveGongLuoTypeArrowTip: it animates the arrows inside the list
    	// header and acts only when mCurrentGongLuoType holds a different 11/22/33 key.
    	switch (key) {
		case 11:
			if (mCurrentGongLuoType != key) {
				if (mCurrentGongLuoType == 22) {
					// 439 px rightward in the 1080 px example.
					TranslateAnimation mytranslateanimaction=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
			                Animation.ABSOLUTE, mDisplayWide/2-SclTools.dp2px(getApplicationContext(),30)-ARROWHALF,
			                Animation.RELATIVE_TO_SELF, 0f, 
			                Animation.RELATIVE_TO_SELF, 0f); 
			        mytranslateanimaction.setDuration(500);
			        mytranslateanimaction.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							mTvHeadViewZuiXinArrow.setVisibility(View.VISIBLE);
							mTvHeadViewZuireArrow.setVisibility(View.GONE);
							mTvZuiXinArrow.setVisibility(View.VISIBLE);
							mTvZuireArrow.setVisibility(View.GONE);
							mTvGuanZhuArrow.setVisibility(View.GONE);
							mTvHeadViewGuanZhuArrow.setVisibility(View.GONE);
							updateGongluoList(key);
							if (Tools.DEBUG) {Log.i("HomePageActivity", "移动22--11");}
						}
					});
			        mytranslateanimaction.setInterpolator(new DecelerateInterpolator());
			        // The old head arrow slides; the end listener then shows the target arrow on
			        // both strips and loads the list.
			        mTvHeadViewZuireArrow.startAnimation(mytranslateanimaction);
			        
				}else if (mCurrentGongLuoType == 33) {
					TranslateAnimation mytranslateanimaction=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
			                Animation.ABSOLUTE, -(mDisplayWide/2-SclTools.dp2px(getApplicationContext(),30)-ARROWHALF),
			                Animation.RELATIVE_TO_SELF, 0f, 
			                Animation.RELATIVE_TO_SELF, 0f); 
			        mytranslateanimaction.setDuration(500);
			        mytranslateanimaction.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							mTvHeadViewZuiXinArrow.setVisibility(View.VISIBLE);
							mTvHeadViewGuanZhuArrow.setVisibility(View.GONE);
							mTvZuiXinArrow.setVisibility(View.VISIBLE);
							mTvZuireArrow.setVisibility(View.GONE);
							mTvHeadViewZuireArrow.setVisibility(View.GONE);
							mTvGuanZhuArrow.setVisibility(View.GONE);
							updateGongluoList(key);
							if (Tools.DEBUG) {Log.i("HomePageActivity", "移动33--11");}
						}
					});
			        mytranslateanimaction.setInterpolator(new DecelerateInterpolator());
			        mTvHeadViewGuanZhuArrow.startAnimation(mytranslateanimaction);
			        
				}
			}
			break;
		case 22:
			if (mCurrentGongLuoType != key) {
				if (mCurrentGongLuoType == 11) {
					// 439 px leftward in the example.
					TranslateAnimation mytranslateanimaction=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
			                Animation.ABSOLUTE, -mDisplayWide/2+SclTools.dp2px(getApplicationContext(),30)+ARROWHALF,
			                Animation.RELATIVE_TO_SELF, 0f, 
			                Animation.RELATIVE_TO_SELF, 0f); 
			        mytranslateanimaction.setDuration(500);
			        mytranslateanimaction.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							mTvHeadViewZuireArrow.setVisibility(View.VISIBLE);
							mTvHeadViewZuiXinArrow.setVisibility(View.GONE);
							mTvZuiXinArrow.setVisibility(View.GONE);
							mTvZuireArrow.setVisibility(View.VISIBLE);
							mTvGuanZhuArrow.setVisibility(View.GONE);
							mTvHeadViewGuanZhuArrow.setVisibility(View.GONE);
							updateGongluoList(key);
							if (Tools.DEBUG) {Log.i("HomePageActivity", "移动11--22");}
						}
					});
			        mytranslateanimaction.setInterpolator(new DecelerateInterpolator());
			        mTvHeadViewZuiXinArrow.startAnimation(mytranslateanimaction);
			        
				}else if (mCurrentGongLuoType == 33) {
					// Two-tab step leftward, 878 px in the example.
					TranslateAnimation mytranslateanimaction=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
			                Animation.ABSOLUTE, -(mDisplayWide-SclTools.dp2px(getApplicationContext(),60)-2*ARROWHALF),
			                Animation.RELATIVE_TO_SELF, 0f, 
			                Animation.RELATIVE_TO_SELF, 0f); 
			        mytranslateanimaction.setDuration(500);
			        mytranslateanimaction.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							mTvHeadViewZuireArrow.setVisibility(View.VISIBLE);
							mTvHeadViewGuanZhuArrow.setVisibility(View.GONE);
							mTvZuiXinArrow.setVisibility(View.GONE);
							mTvHeadViewZuiXinArrow.setVisibility(View.GONE);
							mTvZuireArrow.setVisibility(View.VISIBLE);
							mTvGuanZhuArrow.setVisibility(View.GONE);
							updateGongluoList(key);
							if (Tools.DEBUG) {Log.i("HomePageActivity", "移动33--22");}
						}
					});
			        mytranslateanimaction.setInterpolator(new DecelerateInterpolator());
			        mTvHeadViewGuanZhuArrow.startAnimation(mytranslateanimaction);
			
				}
			}
			break;
		case 33:
			if (mCurrentGongLuoType != key) {
				if (mCurrentGongLuoType == 11) {
					// One-tab step rightward.
					TranslateAnimation mytranslateanimaction=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
			                Animation.ABSOLUTE, mDisplayWide/2-SclTools.dp2px(getApplicationContext(),30)-ARROWHALF,
			                Animation.RELATIVE_TO_SELF, 0f, 
			                Animation.RELATIVE_TO_SELF, 0f); 
			        mytranslateanimaction.setDuration(500);
			        mytranslateanimaction.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							mTvHeadViewGuanZhuArrow.setVisibility(View.VISIBLE);
							mTvHeadViewZuiXinArrow.setVisibility(View.GONE);
							mTvZuiXinArrow.setVisibility(View.GONE);
							mTvZuireArrow.setVisibility(View.GONE);
							mTvHeadViewZuireArrow.setVisibility(View.GONE);
							mTvGuanZhuArrow.setVisibility(View.VISIBLE);
							updateGongluoList(key);
							if (Tools.DEBUG) {Log.i("HomePageActivity", "移动11--33");}
						}
					});
			        mytranslateanimaction.setInterpolator(new DecelerateInterpolator());
			        mTvHeadViewZuiXinArrow.startAnimation(mytranslateanimaction);
			        
				}else if (mCurrentGongLuoType == 22) {
					// Two-tab step rightward; the end listener shows the third tab's arrow on both
					// strips before updateGongluoList.
					TranslateAnimation mytranslateanimaction=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
			                Animation.ABSOLUTE, mDisplayWide-SclTools.dp2px(getApplicationContext(),60)-2*ARROWHALF,
			                Animation.RELATIVE_TO_SELF, 0f, 
			                Animation.RELATIVE_TO_SELF, 0f); 
			        mytranslateanimaction.setDuration(500);
			        mytranslateanimaction.setAnimationListener(new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							mTvHeadViewGuanZhuArrow.setVisibility(View.VISIBLE);
							mTvHeadViewZuireArrow.setVisibility(View.GONE);
							mTvZuiXinArrow.setVisibility(View.GONE);
							mTvHeadViewZuiXinArrow.setVisibility(View.GONE);
							mTvZuireArrow.setVisibility(View.GONE);
							mTvGuanZhuArrow.setVisibility(View.VISIBLE);
							updateGongluoList(key);
							if (Tools.DEBUG) {Log.i("HomePageActivity", "移动22--33");}
						}
					});
			        mytranslateanimaction.setInterpolator(new DecelerateInterpolator());
			        mTvHeadViewZuireArrow.startAnimation(mytranslateanimaction);
			
				}
			}
			break;

		}
    }
}
