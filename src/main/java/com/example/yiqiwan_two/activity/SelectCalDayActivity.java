/*
 * Shows a month calendar and returns the day the user taps as the activity result. onCreate gives
 * the SclDaysSurfaceView square cells, each a seventh of the screen width less a 4 dp margin,
 * wires its click and month-change events, and shows the displayed month in the title. Tapping a
 * day puts the SclDay under DATE_SELECTED_RESULT_FIRST and finishes with RESULT_OK; the cancel
 * button finishes without setting a result. Touches on the activity are forwarded to the view.
 */
package com.example.yiqiwan_two.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.yiqiwan_two.calendar.SclDay;
import com.example.yiqiwan_two.calendar.SclDayItemChangedEvent;
import com.example.yiqiwan_two.calendar.SclDayItemClickEvent;
import com.example.yiqiwan_two.calendar.SclDaysSurfaceView;
import com.quavitia.scliang.yiqiwan.R;
import com.scliang.libs.util.SclTools;

public class SelectCalDayActivity extends Activity {
    /**
     * Request code for a caller starting this screen for a result.
     */
    public static final int SELECT_CHECKIN = 10008;
	public static final String SELECT_CHECKIN_DATE = "select_checkin_date";
	public static final String CHECKIN_DATE_FLAG = "checkin_date_flag";
    public static final String DATE_SELECTED_RESULT_FIRST = "date_selected_result";
    private TextView mTvTitle;
    private SclDaysSurfaceView mSclSelectDaysView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setContentView(R.layout.date_activity);
		mTvTitle = (TextView) findViewById(R.id.TextView_title);
		// 日历控件配置
		mSclSelectDaysView = (SclDaysSurfaceView) findViewById(R.id.SelectDaysView);
		// With a 1080 px wide screen and 4 dp = 12 px, each cell is (1080 - 12) / 7 = 152 px wide
		// and tall.
		mSclSelectDaysView.setItemSize(
				(dm.widthPixels - SclTools.dp2px(SelectCalDayActivity.this, 4)) / 7,
				(dm.widthPixels - SclTools.dp2px(SelectCalDayActivity.this, 4)) / 7);
		mSclSelectDaysView.setIsUpdateYear(false);
		mSclSelectDaysView.setCanClickedBeforToday(true);
		mSclSelectDaysView.setDayItemClickEvent(mDayItemClickEvent);
		mSclSelectDaysView.setDayItemChangedEvent(mDayItemChangedEvent);
		// This assigns a static field, so the 100 dp top offset applies to every
		// SclDaysSurfaceView, not just this one.
		SclDaysSurfaceView.DAY_CONTENT_TOP_Y = SclTools.dp2px(SelectCalDayActivity.this, 100);
		mSclSelectDaysView.showToday(false);
		showDateOnTitle();
		// Wires the cancel button; it closes the screen without setting RESULT_OK.
		finishs();
    }


	private SclDayItemClickEvent mDayItemClickEvent = new SclDayItemClickEvent() {
		@Override
		public void onClick(SclDay day) {
			// A null day is ignored and the screen stays open.
			if (day != null) {
				Intent intent = new Intent();
				intent.putExtra(DATE_SELECTED_RESULT_FIRST, day);
				setResult(RESULT_OK, intent);
				SelectCalDayActivity.this.finish();
			}
		}

		@Override
		public void onLongClick(SclDay day) {

		}
	};

	private SclDayItemChangedEvent mDayItemChangedEvent = new SclDayItemChangedEvent() {
		@Override
		public void onChanged(int[] date) {
			// Keeps the title in step when the view moves to another month.
			showDateOnTitle();
		}
	};
	
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches reaching the activity are passed to the calendar view, and the default handling
        // still runs.
        if (mSclSelectDaysView != null) mSclSelectDaysView.onTouch(event);
        return super.onTouchEvent(event);
    }

    /** 返回按钮关闭页面 */
    private void finishs() {
		TextView finishBtn = (TextView) findViewById(R.id.TextView_cancel);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SelectCalDayActivity.this.finish();
			}
		});
	}

	private void showDateOnTitle() {
		int[] date = mSclSelectDaysView.getShowDate();
		// The month in date[1] is shifted by one for display, so 0 shows as 1月.
		mTvTitle.setText(String.format("%d年%d月", date[0], date[1] + 1));
	}
}
