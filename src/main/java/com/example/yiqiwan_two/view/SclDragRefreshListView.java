/*
 * A vertical LinearLayout that wraps one inner list with three header rows: a zero-height spacer,
 * a photo header and a tabs header. The photo header is PhotoHeaderViewHeight tall, and its
 * content frame is eight times that height and shifted up 60 px. Dragging down while row 0 is
 * first visible makes the photo header taller by half the finger travel and moves its content down
 * by an eighth of it. On release, a background thread shrinks the header back 3 px per step and
 * posts each layout change to the UI thread. Item clicks are re-indexed so that listeners never
 * count the three headers.
 */
package com.example.yiqiwan_two.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.example.yiqiwan_two.util.Tools;
import com.scliang.libs.util.SclTools;

public class SclDragRefreshListView extends LinearLayout implements View.OnTouchListener {
	
	/**
	 * This value is static and is overwritten by every instance's init, so all instances share the
	 * last value computed.
	 */
	public static int PhotoHeaderViewHeight = 200;
	public static int TabsHeaderViewHeight = 60;
	/**
	 * A negative top margin that hides the top 60 px of the photo content frame while the header
	 * is at rest.
	 */
	private final int PhotoHeaderViewMargin = -60;

	private Context mContext;
	private ImageView mDataListHeaderView;
	private FrameLayout mFlPhotoContentView;
	private RelativeLayout mRlPhotoHeaderView;
	private FrameLayout mFlTabsHeaderView;
	private SclListView mContentListView;
	private float mTouchOldY = 0;
	private boolean mCanMove;
	private float mPullRefreshHead = 0;
	private boolean mIsAutoRestoring;
	private boolean mCanAutoRestore;
	

	public SclDragRefreshListView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public SclDragRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		// This must be set before the layout params below, which size the photo frame and header
		// from it.
		PhotoHeaderViewHeight = SclTools.dp2px(mContext, 170);
		this.setOrientation(LinearLayout.VERTICAL);
		this.mContentListView = new SclListView(mContext);
		mContentListView.setBackgroundColor(Color.parseColor("#00000000"));
		mContentListView.setCacheColorHint(Color.parseColor("#00000000"));
		mContentListView.setDividerHeight(0);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ListView.LayoutParams.FILL_PARENT,
				ListView.LayoutParams.FILL_PARENT);
		mContentListView.setLayoutParams(lp);
		this.addView(mContentListView);
		mContentListView.setOnTouchListener(this);

		// Header View
		AbsListView.LayoutParams vlp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, 0);
		this.mDataListHeaderView = new ImageView(mContext);
		mDataListHeaderView.setLayoutParams(vlp);
		mDataListHeaderView.setBackgroundColor(Color.TRANSPARENT);
		// The spacer takes position 0 and is added as not selectable. The photo header is then
		// position 1 and the tabs header position 2.
		mContentListView.addHeaderView(mDataListHeaderView, null, false);

		this.mRlPhotoHeaderView = new RelativeLayout(mContext);

		this.mFlPhotoContentView = new FrameLayout(mContext);
		RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(
				ListView.LayoutParams.FILL_PARENT, 8 * PhotoHeaderViewHeight);
		clp.topMargin = PhotoHeaderViewMargin;
		mFlPhotoContentView.setLayoutParams(clp);
		this.mRlPhotoHeaderView.addView(mFlPhotoContentView);

		vlp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, PhotoHeaderViewHeight);
		this.mRlPhotoHeaderView.setLayoutParams(vlp);
		mContentListView.addHeaderView(mRlPhotoHeaderView);

		// Tabs Header View
		this.mFlTabsHeaderView = new FrameLayout(mContext);
		vlp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, 
				AbsListView.LayoutParams.WRAP_CONTENT);
		mFlTabsHeaderView.setLayoutParams(vlp);
		mContentListView.addHeaderView(mFlTabsHeaderView);
		
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		float y = ev.getY();
		int firstVisible = mContentListView.getFirstVisiblePosition();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.mTouchOldY = y;
			int position = mContentListView.pointToPosition((int)ev.getX(),(int)ev.getY());
			// A drag that starts on the photo header row (position 1) does not stretch it. A drag
			// starting anywhere else does, including off any row, where pointToPosition returns
			// -1.
			if (position == 1) mCanMove = false; else mCanMove = true;
			break;
		case MotionEvent.ACTION_UP:
			if (mCanAutoRestore) {
				mCanAutoRestore = false;
				startAutoRestore();
			}
			mCanMove = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Tools.DEBUG) Log.i("SclDragRefreshListView", "Move Y = " + ev.getY());
			// Auto Head
			float offsetY = y - mTouchOldY;
			this.mTouchOldY = y;
			// Upward moves subtract, so mPullRefreshHead can drop below 0 and shrink the header
			// under its base height. The restore pass then resets any non-positive value to 0.
			if (firstVisible == 0 && mCanMove) {
				mCanAutoRestore = true;
				this.mPullRefreshHead += offsetY / 2.0f;

				RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(
						ListView.LayoutParams.FILL_PARENT, 8 * PhotoHeaderViewHeight);

				clp.topMargin = (int)(mPullRefreshHead / 4.0f) + PhotoHeaderViewMargin;

				this.mFlPhotoContentView.setLayoutParams(clp);

				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						ListView.LayoutParams.FILL_PARENT, (int)(PhotoHeaderViewHeight + mPullRefreshHead));
				this.mRlPhotoHeaderView.setLayoutParams(lp);

			}
			break;
		}
		// Returning false lets the list still handle every event itself, so scrolling and clicks
		// keep working.
		return false;
	}

	private void startAutoRestore() {
		// This guard stops a second release from starting another restore thread while one is
		// still running.
		if (!mIsAutoRestoring) {
			mIsAutoRestoring = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The loop subtracts 3 about every millisecond, so a pull of 90 takes about 30
					// steps. Each posted runnable reads mPullRefreshHead when it runs on the UI
					// thread, not when it was posted.
					while (mIsAutoRestoring) {
						if (mPullRefreshHead > 0)
						{
							mPullRefreshHead -= 3.0f;
							post(new Runnable(){
								public void run() {
									RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(
											ListView.LayoutParams.FILL_PARENT, 8 * PhotoHeaderViewHeight);
									clp.topMargin = (int)(mPullRefreshHead / 4.0f) + PhotoHeaderViewMargin;
									mFlPhotoContentView.setLayoutParams(clp);
									AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
											ListView.LayoutParams.FILL_PARENT, (int)(PhotoHeaderViewHeight + mPullRefreshHead));
									mRlPhotoHeaderView.setLayoutParams(lp);
								}
							});
						} else {
							// Clearing the flag ends the loop after this pass. The final post puts
							// the header back at exactly PhotoHeaderViewHeight and the content
							// margin back at -60.
							stopAutoRestore();
							mPullRefreshHead = 0;
							post(new Runnable(){
								public void run() {
									
									RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(
											ListView.LayoutParams.FILL_PARENT, 8 * PhotoHeaderViewHeight);
									clp.topMargin = (int)(mPullRefreshHead / 4.0f) + PhotoHeaderViewMargin;
									
									mFlPhotoContentView.setLayoutParams(clp);
									AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
											ListView.LayoutParams.FILL_PARENT, PhotoHeaderViewHeight);
									mRlPhotoHeaderView.setLayoutParams(lp);
								}
							});
						}
						try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
						}
					}
				}
			}).start();
		}
	}
	
	private void stopAutoRestore() {
		this.mIsAutoRestoring = false;
	}

	public void setPhotoContentView(View v) {
		if (v != null) {
			// Replaces any earlier content. A null view is ignored and leaves the old content in
			// place.
			this.mFlPhotoContentView.removeAllViews();
			this.mFlPhotoContentView.addView(v);
		}
	}
	
	public void setTabsContentView(View v) {
		if (v != null) {
			this.mFlTabsHeaderView.removeAllViews();
			this.mFlTabsHeaderView.addView(v);
		}
	}

	public int getFirstVisiblePosition() {
		return this.mContentListView.getFirstVisiblePosition();
	}

	public void setAdapter(ListAdapter adapter) {
		this.mContentListView.setAdapter(adapter);
	}
	
	public void setOnItemsClickListener(AdapterView.OnItemClickListener itemClickListener) {
		this.mContentListView.setOnItemClickListener(itemClickListener);
	}
	
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener) {
		this.mContentListView.setOnItemLongClickListener(itemLongClickListener);
	}
	
	public void setOnScrollListener(AbsListView.OnScrollListener onScrollViewListener) {
		this.mContentListView.setOnScrollListener(onScrollViewListener);
	}
	
	public int getHeadViewsCount() {
		// Only the three headers added in init exist, because the inner list is private, so this
		// returns 3.
		return this.mContentListView.getHeaderViewsCount();
	}
	
	public void addFooterView(View v) {
		this.mContentListView.addFooterView(v);
	}
	
	public void removeFooterView(View v) {
		this.mContentListView.removeFooterView(v);
	}
	
	public int getFooterViewsCount() {
		return this.mContentListView.getFooterViewsCount();
	}


    /**
     * The inner list turns off header dividers so the three header rows join without separators.
     */
    private static class SclListView extends ListView {
        public SclListView(Context context) {
            super(context);
            this.setHeaderDividersEnabled(false);
        }

        @Override
        public boolean performItemClick(View view, int position, long id) {
            // 头布局给的 不要
            if((position - 3) < 0) {
                return true;
            }
            // 然后顺位
            return super.performItemClick(view, position - 3, id - 3);
        }
    }
}
