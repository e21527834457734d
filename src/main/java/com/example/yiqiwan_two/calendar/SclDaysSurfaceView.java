/*
 * Shows a swipeable month calendar: a fixed week-header row above a surface that paints a 6 by 7
 * grid of SclDay cells with day and lunar text, today and selection highlights, sign-in dots and a
 * 入住 mark on the check-in day. Dates come from the SclDate helper; setItemDays stores the incoming
 * grid in mDays, and swapShowDays copies it into mDrawDays, the grid shown at rest. Navigation
 * through onTouch, the moveTo methods or showToday loads a grid and then either swaps at once or
 * starts a slide, which the inner surface's render thread advances one step per frame in
 * moveDaysInDraw before repainting. Offsets, grids and selection are therefore read and written
 * from both that thread and the caller's thread, and setItemSize must supply the cell size before
 * touches or drawing depend on it.
 */
package com.example.yiqiwan_two.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.scliang.libs.util.SclTools;

import java.lang.reflect.Array;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * onTouch is a plain public method rather than an override, so the host must forward its
 * MotionEvents in coordinates where the grid's top-left corner is at (DAY_CONTENT_LEFT_X,
 * DAY_CONTENT_TOP_Y).
 */
public class SclDaysSurfaceView extends RelativeLayout {

	// 背景色
	public static final int DAY_ITEM_COLOR_BACKGROUND = 0xFFDEDEDE;

	// 分割线
	public static final int DAY_ITEM_COLOR_LINE01 = 0xFF888888;
	public static final int DAY_ITEM_COLOR_LINE02 = 0xFFFFFFFF;

	// 点击后或选中的颜色
	public static final int DAY_ITEM_COLOR_DAY_SELECTED_BACKGROUND = 0xFFFF7A11;
	public static final int DAY_ITEM_COLOR_DAY_SELECTED_ISTODAY = 0xFFFFFFFF;
	public static final int DAY_ITEM_COLOR_DAY_ISTODAY_BACKGROUND = 0xFF6FB4FB;
	public static final int DAY_ITEM_COLOR_DAY_NOMRAL = 0xFF000000;
	public static final int DAY_ITEM_COLOR_LUNAR_SELECTED_ISTODAY = 0xFFFFFFFF;
	public static final int DAY_ITEM_COLOR_LUNAR_NOMRAL = 0xFF888888;
	public static final int DAY_ITEM_COLOR_LUNAR_FIRST = 0xFF6FB4FB;
	// 日期签到点的颜色
	public static final int DAY_ITEM_COLOR_SIGN = 0xFF178504;
	public static final int DAY_ITEM_COLOR_SELECTED = 0xFFFF7A11;

	// 日历日期横坐标启始点
	public static int DAY_CONTENT_LEFT_X = 0;
	// 日历日期显示纵坐标
	public static int DAY_CONTENT_TOP_Y = 0;
	// 月份颜色与字体大小
	public static final int DAY_MONTH_COLOR = 0xFFC0C0C0;
	/**
	 * These layout sizes are static yet set by every instance's initView from its own context, so
	 * all instances share the values of whichever view was constructed last.
	 */
	public static int DAY_MONTH_TEXT_SIZE = 0;
	// 日期在item中纵坐标
	public static int DAY_ITEM_TEXT_DAY_TOP = 0;
	// 阴历在item中纵坐标
	public static int DAY_ITEM_TEXT_LUNAR_TOP = 0;
	// 日期字体大小
	public static int DAY_ITEM_TEXT_SIZE_DAY = 0;
	// 阴历字体大小
	public static int DAY_ITEM_TEXT_SIZE_LUNAR = 0;
	// 行/列数
	public static final int DAY_ITEM_ROW_COUNT = 6;
	public static final int DAY_ITEM_COLUME_COUNT = 7;
	// 划动速度（item尺寸的除数）
	public static final int DAY_ITEM_MOVE_COUNT = 2;
	// 在多宽数值内触屏为点击
	public static final int DAY_ITEM_CLICK_WIDTH = 2 << 2;

	private Context mContext;

	private TableLayout mTableLayoutWeeks;
	private FrameLayout mFlSurfaceView;
	private SrlSurfaceView mDaysSurfaceView;

	// 刷子
	private Paint mLinesPaint01;
	private Paint mLinesPaint02;
	private Paint mMonthPaint;
	/**
	 * The day and lunar paints are shared by every cell and recoloured per cell in drawDays, so
	 * each drawing path has to set their colours before it draws text.
	 */
	private Paint mDayPaint;
	private Paint mTextPaint;
	private Paint mLunarPaint;
	private Paint mSignPaint;
	private Paint mSelectedPaint;

	/**
	 * The click callback receives null whenever the selection is cleared, including each time a
	 * new grid is loaded in setItemDays.
	 */
	private SclDayItemClickEvent mDayItemClickEvent;
	private SclDayItemChangedEvent mDayItemChangedEvent;

	// 每个Item尺寸
	private int mDayItemWidth;
	private int mDayItemHeight;

	// Surface尺寸
	private int mContentWidth;
	/**
	 * Set in setItemSize as cell size times cell count plus one pixel for the closing grid line;
	 * also the distance a slide travels before it ends.
	 */
	private int mContentHeight;
	// surface绘制偏移坐标
	private int mDaysStartDrawX;
	/**
	 * Both offsets are 0 at rest; a slide moves one of them past plus or minus the content size,
	 * and a tap only counts as a click while both are under 8 px from zero.
	 */
	private int mDaysStartDrawY;
	// 线坐标数组
	private float[] mHLinesPts01;
	private float[] mVLinesPts01;
	private float[] mHLinesPts02;
	private float[] mVLinesPts02;
	// 逻辑日期数组
	private SclDay[][] mDays;
	/**
	 * mDrawDays holds preallocated cells drawn at rest, while mDays is the grid last loaded by
	 * setItemDays and is drawn as the incoming page during a slide until swapShowDays copies it
	 * over.
	 */
	private SclDay[][] mDrawDays;
	/**
	 * Sign-in marks are kept by grid position, not by date, so they stay in place across month
	 * changes until cleared or reset.
	 */
	private boolean[][] mSignedDays;
	// 选中行列数
	private int mSelectedRow = -1;
	/**
	 * -1 in both means nothing is selected; setItemDays resets them, so a selection never survives
	 * loading a new grid.
	 */
	private int mSelectedColume = -1;
	/**
	 * Press position recorded on ACTION_DOWN; the release handler measures drag distance and the
	 * hit area from it.
	 */
	private int mTouchDownX;
	private int mTouchDownY;
	/**
	 * True from startMoveDays until moveDaysInDraw finishes the slide; while set, taps, swipes and
	 * showToday do nothing.
	 */
	private boolean mIsRunning;
	/**
	 * Tells moveDaysInDraw to advance the offsets; it is raised and cleared together with
	 * mIsRunning.
	 */
	private boolean mIsDrawMove;
	/**
	 * When true, vertical moves step a year at a time; when false, they step a month like
	 * horizontal moves.
	 */
	private boolean mIsUpdateYear = true;
	/**
	 * When false, days before today cannot be selected and are drawn grey, and moves back to or
	 * before the current month are blocked.
	 */
	private boolean mCanClickedBeforToday = true;
	/**
	 * Pixels added per frame during a slide: half the cell height for vertical slides and half the
	 * cell width for horizontal ones, e.g. a 60 px cell moves 30 px per frame.
	 */
	private int mMoveSpeed;
	private SclSwapAnimOrientation mSwapAnimOrientation;
	/**
	 * Remembers the axis of the last navigation so showToday slides along the same axis; it starts
	 * as TO_DOWN, so showToday slides vertically until a move sets it.
	 */
	private SclSwapAnimOrientation mToDodayAnimOrientation;

	/**
	 * Every constructor runs initView, which builds the children and paints; the grid has no size
	 * until setItemSize is called.
	 */
	public SclDaysSurfaceView(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public SclDaysSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public SclDaysSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public void setIsUpdateYear(boolean isUpdateYear) {
		mIsUpdateYear = isUpdateYear;
	}

	/**
	 * Also read by canMovePrev, dayCanClicked and drawDays, so a change affects the next move, tap
	 * and frame.
	 */
	public void setCanClickedBeforToday(boolean canClickedBeforToday) {
		mCanClickedBeforToday = canClickedBeforToday;
	}

	/**
	 * 获取当前控件显示出的日期
	 * 
	 * @return 表[年/月/日]
	 */
	public int[] getShowDate() {
		// The shown date is held by SclDate through a static call, not by this view.
		return SclDate.getShowDate();
	}

	/**
	 * 显示今天日期 Surface填充日历日期
	 * 
	 * @param anim
	 *            是否需要动画
	 */
	public void showToday(boolean anim) {
		// Ignored while a slide runs. With animation the slide points back toward today: if the
		// shown calendar is after today the grid slides down or right, otherwise up or left, on
		// the axis of the last navigation.
		if (!mIsRunning) {
			if (anim) {
				if (mToDodayAnimOrientation == SclSwapAnimOrientation.TO_UP
						|| mToDodayAnimOrientation == SclSwapAnimOrientation.TO_DOWN) {
					if (SclDate.isShowCalendarAfterToday()) {
						mSwapAnimOrientation = SclSwapAnimOrientation.TO_DOWN;
					} else {
						mSwapAnimOrientation = SclSwapAnimOrientation.TO_UP;
					}
					mMoveSpeed = mDayItemHeight / DAY_ITEM_MOVE_COUNT;
				} else if (mToDodayAnimOrientation == SclSwapAnimOrientation.TO_LEFT
						|| mToDodayAnimOrientation == SclSwapAnimOrientation.TO_RIGHT) {
					if (SclDate.isShowCalendarAfterToday()) {
						mSwapAnimOrientation = SclSwapAnimOrientation.TO_RIGHT;
					} else {
						mSwapAnimOrientation = SclSwapAnimOrientation.TO_LEFT;
					}
					mMoveSpeed = mDayItemWidth / DAY_ITEM_MOVE_COUNT;
				}
				// Order matters: SclDate must be moved to today before getShowDays is read, and
				// setItemDays clears the selection and fires both callbacks before the slide
				// begins.
				SclDate.setTodayToShowCalendar();
				setItemDays(SclDate.getShowDays());
				startMoveDays();
			} else {
				SclDate.setTodayToShowCalendar();
				setItemDays(SclDate.getShowDays());
				// Without animation the loaded grid is copied into mDrawDays at once and the
				// offsets stay 0, so the next frame simply shows today's page.
				swapShowDays();
			}
		}
	}

	/**
	 * 显示下一个日期 Surface填充日历日期
	 */
	public void moveToUp() {
		// Shows the next year or month by sliding the grid up, with the new page entering from
		// below. It has no running check of its own; onTouch only reaches it when mIsRunning is
		// false.
		mSwapAnimOrientation = SclSwapAnimOrientation.TO_UP;
		mToDodayAnimOrientation = SclSwapAnimOrientation.TO_DOWN;
		mMoveSpeed = mDayItemHeight / DAY_ITEM_MOVE_COUNT;
		if (mIsUpdateYear) {
			SclDate.setNextYearToCalendar();
		} else {
			SclDate.setNextMonthToCalendar();
		}
		setItemDays(SclDate.getShowDays());
		startMoveDays();
	}

	/**
	 * 显示上一个日期 Surface填充日历日期
	 */
	public void moveToDown() {
		// Only moves back when canMovePrev allows it; when it refuses, nothing changes and no
		// callback fires.
		if (canMovePrev()) {
			mSwapAnimOrientation = SclSwapAnimOrientation.TO_DOWN;
			mToDodayAnimOrientation = SclSwapAnimOrientation.TO_UP;
			mMoveSpeed = mDayItemHeight / DAY_ITEM_MOVE_COUNT;
			if (mIsUpdateYear) {
				SclDate.setPrevYearToCalendar();
			} else {
				SclDate.setPrevMonthToCalendar();
			}
			setItemDays(SclDate.getShowDays());
			startMoveDays();
		}
	}

	/**
	 * 显示下一个月 Surface填充日历日期
	 */
	public void moveToLeft() {
		// Always steps one month, whatever mIsUpdateYear says, with the next page entering from
		// the right.
		mSwapAnimOrientation = SclSwapAnimOrientation.TO_LEFT;
		mToDodayAnimOrientation = SclSwapAnimOrientation.TO_RIGHT;
		mMoveSpeed = mDayItemWidth / DAY_ITEM_MOVE_COUNT;
		SclDate.setNextMonthToCalendar();
		setItemDays(SclDate.getShowDays());
		startMoveDays();
	}

	/**
	 * 显示上一个月 Surface填充日历日期
	 */
	public void moveToRight() {
		if (canMovePrev()) {
			mSwapAnimOrientation = SclSwapAnimOrientation.TO_RIGHT;
			mToDodayAnimOrientation = SclSwapAnimOrientation.TO_LEFT;
			mMoveSpeed = mDayItemWidth / DAY_ITEM_MOVE_COUNT;
			SclDate.setPrevMonthToCalendar();
			setItemDays(SclDate.getShowDays());
			startMoveDays();
		}
	}

	/**
	 * 响应触屏事件
	 * 
	 * @param event
	 */
	public void onTouch(MotionEvent event) {
		// Only ACTION_DOWN and ACTION_UP or ACTION_OUTSIDE do work; moves are ignored, so the grid
		// does not follow the finger and the gesture is judged once, on release.
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchDownX = (int) event.getX();
			mTouchDownY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
			if (!mIsRunning) {
				mSwapAnimOrientation = SclSwapAnimOrientation.NONE;
				int subX = x - mTouchDownX;
				int subY = y - mTouchDownY;
				// The press, not the release, must fall inside the grid; the bounds are exclusive,
				// so a press exactly on the left or top edge is ignored.
				if (mTouchDownX > DAY_CONTENT_LEFT_X
						&& mTouchDownX < DAY_CONTENT_LEFT_X + mContentWidth
						&& mTouchDownY > DAY_CONTENT_TOP_Y
						&& mTouchDownY < DAY_CONTENT_TOP_Y + mContentHeight) {

					// 点击
					if (Math.abs(mDaysStartDrawX) < DAY_ITEM_CLICK_WIDTH
							&& Math.abs(mDaysStartDrawY) < DAY_ITEM_CLICK_WIDTH
							&& Math.abs(subX) < DAY_ITEM_CLICK_WIDTH
							&& Math.abs(subY) < DAY_ITEM_CLICK_WIDTH) {
						// Row and column come from the release point, which the click test keeps
						// within 8 px of the press point, so they are capped at the last row and
						// column for a point on the closing line or just past it.
						int row = Math.min((y - DAY_CONTENT_TOP_Y) / mDayItemHeight,
								DAY_ITEM_ROW_COUNT - 1);
						int colume = Math.min((x - DAY_CONTENT_LEFT_X) / mDayItemWidth,
								DAY_ITEM_COLUME_COUNT - 1);
						// 点击不晚于入住日期的日期时，只能取消当前选中
						if (mDayItemClickEvent != null
								&& mDrawDays != null
								&& mDrawDays[row][colume].isEnabled()
								&& sclSelectedDay != null
								&& isSelectDay(sclSelectedDay,
										mDrawDays[row][colume])
								&& sclSelectedDay.isEnabled()) {
							// The tapped day is on or before the check-in day: a tap on the
							// selected cell clears it, and any other such tap does nothing.
							if (mSelectedRow == row && mSelectedColume == colume) {
								mSelectedRow = -1;
								mSelectedColume = -1;
								mDayItemClickEvent.onClick(null);
							}
						}
						// 选中或取消选中该日期
						else if (mDayItemClickEvent != null
								&& mDrawDays != null
								&& mDrawDays[row][colume].isEnabled()
								&& dayCanClicked(mDrawDays[row][colume])) {
							// Tapping the selected cell again clears it; tapping another allowed
							// cell selects it and reports that SclDay.
							if (mSelectedRow == row && mSelectedColume == colume) {
								mSelectedRow = -1;
								mSelectedColume = -1;
								mDayItemClickEvent.onClick(null);
							} else {
								mSelectedRow = row;
								mSelectedColume = colume;
								mDayItemClickEvent
										.onClick(mDrawDays[row][colume]);
							}
						}
					}

					// 上下滑动
					else if (Math.abs(subX) < mContentWidth / 4) {
						// A vertical swipe needs under a quarter of the width sideways and more
						// than a quarter of the height up or down; e.g. with a 361 px high grid,
						// 361 / 4 = 90, so a rise of 91 px shows the next page.
						if (subY < -(mContentHeight / 4)) {
							moveToUp();
						} else if (subY > mContentHeight / 4) {
							moveToDown();
						}
					}
					// 左右滑动
					else if (Math.abs(subY) < mContentHeight / 4) {
						// Reached when the sideways drag is at least a quarter of the width; a
						// diagonal drag that is large both ways, or one small both ways, moves
						// nothing.
						if (subX < -(mContentWidth / 4)) {
							moveToLeft();
						} else if (subX > mContentWidth / 4) {
							moveToRight();
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Sizes cells and derives the grid size, e.g. 50 by 60 px cells give a 7*50+1 = 351 by 6*60+1
	 * = 361 px grid. The header and surface frame get the same width so columns line up, and the
	 * line points are rebuilt. Sizes must be positive before a tap arrives, as onTouch divides by
	 * them.
	 */
	public void setItemSize(int width, int height) {
		mDayItemWidth = width;
		mDayItemHeight = height;
		mContentWidth = width * DAY_ITEM_COLUME_COUNT + 1;
		mContentHeight = height * DAY_ITEM_ROW_COUNT + 1;
		ViewGroup.LayoutParams weekLp = mTableLayoutWeeks.getLayoutParams();
		weekLp.width = mContentWidth;
		mTableLayoutWeeks.setLayoutParams(weekLp);
		ViewGroup.LayoutParams surfaceLp = mFlSurfaceView.getLayoutParams();
		surfaceLp.width = mContentWidth;
		surfaceLp.height = mContentHeight;
		mFlSurfaceView.setLayoutParams(surfaceLp);
		updateLinesPts();
	}

	/**
	 * 点击日期回调
	 * 
	 * @param dayItemClickEvent
	 */
	public void setDayItemClickEvent(SclDayItemClickEvent dayItemClickEvent) {
		mDayItemClickEvent = dayItemClickEvent;
	}

	/**
	 * 显示日期切换回调
	 * 
	 * @param dayItemChangedEvent
	 */
	public void setDayItemChangedEvent(
			SclDayItemChangedEvent dayItemChangedEvent) {
		mDayItemChangedEvent = dayItemChangedEvent;
	}

	/**
	 * 清空所有日期签到
	 */
	public void initDaySigned() {
		// Clears every mark; the loops use the first row's length for all rows, which holds for
		// the 6 by 7 array made in initView.
		for (int i = 0; i < mSignedDays.length; ++i) {
			for (int j = 0; j < mSignedDays[0].length; ++j) {
				mSignedDays[i][j] = false;
			}
		}
	}

	/**
	 * 设定需要签到的日期
	 * 
	 * @param row
	 * @param colume
	 * @param sign
	 */
	public void setDaySigned(int row, int colume, boolean sign) {
		// Positions outside the 6 by 7 grid are ignored rather than thrown on; the mark shows from
		// the next frame.
		if (row >= 0 && row < DAY_ITEM_ROW_COUNT && colume >= 0
				&& colume < DAY_ITEM_COLUME_COUNT) {
			mSignedDays[row][colume] = sign;
		}
	}

	/**
	 * 是否可以设定ItemDays
	 * 
	 * @return
	 */
	public boolean canSetItemDays() {
		// False while a slide is running.
		return !isRunning();
	}

	/**
	 * 获取动画状态
	 * 
	 * @return
	 */
	public boolean isRunning() {
		return mIsRunning;
	}

	private SclDay sclSelectedDay;

	/**
	 * Besides returning the cell under the current selection, this also stores it as the check-in
	 * day, which changes greying, the 入住 mark and what later taps may do. With no selection it
	 * returns null and leaves the stored day alone.
	 */
	public SclDay getSelectedDay() {
		SclDay sclSelectedDay = null;
		if (mSelectedRow != -1 && mSelectedColume != -1 && mDrawDays != null) {
			this.sclSelectedDay = mDrawDays[mSelectedRow][mSelectedColume];
			sclSelectedDay =this.sclSelectedDay ;
		}
		return sclSelectedDay;
	}

	/**
	 * 判断本月是否能继续向前走
	 * 
	 * @return
	 */
	private boolean canMovePrev() {
		// Only restricts when past days are disallowed. A shown year before today's blocks; the
		// same year blocks when the shown month is today's month or earlier; any later year allows
		// it. So the user can go back no further than the current month.
		boolean canMove = true;
		if (!mCanClickedBeforToday
				&& SclDate.getShowDate()[0] <= SclDate.getTodayYearMonthDay()[0]) {
			if (SclDate.getShowDate()[0] == SclDate.getTodayYearMonthDay()[0]) {
				if (SclDate.getShowDate()[1] <= SclDate.getTodayYearMonthDay()[1]) {
					canMove = false;
				}
			} else {
				canMove = false;
			}
		}
		return canMove;
	}

	/**
	 * 判断当前日期是否可以被选中
	 * 
	 * @param day
	 * @return
	 */
	private boolean dayCanClicked(SclDay day) {
		// Returns false only when past days are disallowed and SclTools reports the day's
		// milliseconds as before today.
		if (!mCanClickedBeforToday && SclTools.isBeforToday(day.getMilliseconds()))
			return false;
		else
			return true;
	}

	private void startMoveDays() {
		// Only raises the flags; the render thread picks them up on its next frame, and mDrawDays
		// keeps the old page until the slide ends.
		mIsRunning = true;
		mIsDrawMove = true;
	}

	private void moveDaysInDraw() {
		// Called once per frame. Each call shifts the offset by mMoveSpeed until it passes the
		// content size, then swaps grids and resets. E.g. height 361 and speed 30 going up: the
		// offset goes 0, -30, ... -360, -390 over 13 frames, and the 14th call sees -390 < -361
		// and finishes.
		if (mIsDrawMove) {
			if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_UP) {
				if (mDaysStartDrawY >= -mContentHeight) {
					mDaysStartDrawY -= mMoveSpeed;
					updateLinesPts();
				} else {
					// Ending a slide copies the incoming grid into mDrawDays, returns the offset
					// to 0 and rebuilds lines before clearing the flags, so the resting page is
					// drawn at the origin.
					swapShowDays();
					mDaysStartDrawY = 0;
					updateLinesPts();
					mSwapAnimOrientation = SclSwapAnimOrientation.NONE;
					mIsRunning = false;
					mIsDrawMove = false;
				}
			} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_DOWN) {
				if (mDaysStartDrawY <= mContentHeight) {
					mDaysStartDrawY += mMoveSpeed;
					updateLinesPts();
				} else {
					swapShowDays();
					mDaysStartDrawY = 0;
					updateLinesPts();
					mSwapAnimOrientation = SclSwapAnimOrientation.NONE;
					mIsRunning = false;
					mIsDrawMove = false;
				}
			} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_LEFT) {
				if (mDaysStartDrawX >= -mContentWidth) {
					mDaysStartDrawX -= mMoveSpeed;
					updateLinesPts();
				} else {
					swapShowDays();
					mDaysStartDrawX = 0;
					updateLinesPts();
					mSwapAnimOrientation = SclSwapAnimOrientation.NONE;
					mIsRunning = false;
					mIsDrawMove = false;
				}
			} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_RIGHT) {
				if (mDaysStartDrawX <= mContentWidth) {
					mDaysStartDrawX += mMoveSpeed;
					updateLinesPts();
				} else {
					swapShowDays();
					mDaysStartDrawX = 0;
					updateLinesPts();
					mSwapAnimOrientation = SclSwapAnimOrientation.NONE;
					mIsRunning = false;
					mIsDrawMove = false;
				}
			}
		}
	}

	private void swapShowDays() {
		// Copies cell by cell with copyFromDay into mDrawDays' own SclDay objects, so mDrawDays
		// never shares references with mDays. mDays must be loaded and at least as large as
		// mDrawDays.
		if (mDrawDays != null) {
			for (int i = 0; i < mDrawDays.length; ++i) {
				for (int j = 0; j < mDrawDays[0].length; ++j) {
					mDrawDays[i][j].copyFromDay(mDays[i][j]);
				}
			}
		}
	}

	private void setItemDays(SclDay[][] days) {
		// Accepts only a 6 by 7 grid, judged by the first row's length; anything else is ignored
		// with no callbacks. The array is kept by reference, not copied, and loading it clears the
		// selection, then fires onClick(null) and onChanged with the new shown date.
		if (days != null && days.length == DAY_ITEM_ROW_COUNT
				&& days[0].length == DAY_ITEM_COLUME_COUNT) {
			mDays = days;
			mSelectedRow = -1;
			mSelectedColume = -1;
			if (mDayItemClickEvent != null)
				mDayItemClickEvent.onClick(null);
			if (mDayItemChangedEvent != null)
				mDayItemChangedEvent.onChanged(SclDate.getShowDate());
		}
	}

	private void updateLinesPts() {
		for (int i = 0; i < mHLinesPts01.length; i += 4) {
			final int height = mDayItemHeight * (i / 4) + 1;
			mHLinesPts01[i] = mDaysStartDrawX - mContentWidth;
			mHLinesPts01[i + 1] = mDaysStartDrawY + height - mContentHeight;
			mHLinesPts01[i + 2] = mDaysStartDrawX + mContentWidth
					+ mContentWidth;
			mHLinesPts01[i + 3] = mDaysStartDrawY + height - mContentHeight;
		}
		for (int i = 0; i < mVLinesPts01.length; i += 4) {
			final int width = mDayItemWidth * (i / 4) + 1;
			mVLinesPts01[i] = mDaysStartDrawX + width - mContentWidth;
			mVLinesPts01[i + 1] = mDaysStartDrawY - mContentHeight;
			mVLinesPts01[i + 2] = mDaysStartDrawX + width - mContentWidth;
			mVLinesPts01[i + 3] = mDaysStartDrawY + mContentHeight
					+ mContentHeight;
		}
		// The light lines sit one pixel below each dark horizontal line and one pixel left of each
		// dark vertical line, and are drawn first so the dark lines stay on top.
		for (int i = 0; i < mHLinesPts02.length; i += 4) {
			final int height = mDayItemHeight * (i / 4) + 2;
			mHLinesPts02[i] = mDaysStartDrawX - mContentWidth;
			mHLinesPts02[i + 1] = mDaysStartDrawY + height - mContentHeight;
			mHLinesPts02[i + 2] = mDaysStartDrawX + mContentWidth
					+ mContentWidth;
			mHLinesPts02[i + 3] = mDaysStartDrawY + height - mContentHeight;
		}
		for (int i = 0; i < mVLinesPts02.length; i += 4) {
			final int width = mDayItemWidth * (i / 4);
			mVLinesPts02[i] = mDaysStartDrawX + width - mContentWidth;
			mVLinesPts02[i + 1] = mDaysStartDrawY - mContentHeight;
			mVLinesPts02[i + 2] = mDaysStartDrawX + width - mContentWidth;
			mVLinesPts02[i + 3] = mDaysStartDrawY + mContentHeight
					+ mContentHeight;
		}
	}

	private void initView() {
		// Sizes are given in dp and converted by SclTools.dp2px; the top offset is where onTouch
		// expects the grid to start, and these writes set the shared static sizes.
		DAY_CONTENT_LEFT_X = SclTools.dp2px(mContext, 6.0F);
		DAY_CONTENT_TOP_Y = SclTools.dp2px(mContext, 100.0F);
		DAY_MONTH_TEXT_SIZE = SclTools.dp2px(mContext, 200.0F);
		DAY_ITEM_TEXT_DAY_TOP = SclTools.dp2px(mContext, 24.0F);
		DAY_ITEM_TEXT_LUNAR_TOP = SclTools.dp2px(mContext, 16.0F);
		DAY_ITEM_TEXT_SIZE_DAY = SclTools.dp2px(mContext, 18.0F);
		DAY_ITEM_TEXT_SIZE_LUNAR = SclTools.dp2px(mContext, 9.0F);

		mTableLayoutWeeks = new TableLayout(mContext);
		mTableLayoutWeeks.setStretchAllColumns(true);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = SclTools.dp2px(mContext, 2.0F);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(mTableLayoutWeeks, lp);

		// Labels run Sunday through Saturday, left to right, with weekend labels in the selection
		// orange and weekdays in grey; stretched columns give each label an equal share of the
		// header width.
		TableRow tr = new TableRow(mContext);
		TextView tvweek00 = new TextView(mContext);
		tvweek00.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek00.setTextColor(DAY_ITEM_COLOR_DAY_SELECTED_BACKGROUND);
		tvweek00.setText("周日");
		TableRow.LayoutParams trlp = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek00, trlp);
		TextView tvweek01 = new TextView(mContext);
		tvweek01.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek01.setTextColor(0xFF666666);
		tvweek01.setText("周一");
		TableRow.LayoutParams trlp1 = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek01, trlp1);
		TextView tvweek02 = new TextView(mContext);
		tvweek02.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek02.setTextColor(0xFF666666);
		tvweek02.setText("周二");
		TableRow.LayoutParams trlp2 = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek02, trlp2);
		TextView tvweek03 = new TextView(mContext);
		tvweek03.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek03.setTextColor(0xFF666666);
		tvweek03.setText("周三");
		TableRow.LayoutParams trlp3 = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek03, trlp3);
		TextView tvweek04 = new TextView(mContext);
		tvweek04.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek04.setTextColor(0xFF666666);
		tvweek04.setText("周四");
		TableRow.LayoutParams trlp4 = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek04, trlp4);
		TextView tvweek05 = new TextView(mContext);
		tvweek05.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek05.setTextColor(0xFF666666);
		tvweek05.setText("周五");
		TableRow.LayoutParams trlp5 = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek05, trlp5);
		TextView tvweek06 = new TextView(mContext);
		tvweek06.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek06.setTextColor(DAY_ITEM_COLOR_DAY_SELECTED_BACKGROUND);
		tvweek06.setText("周六");
		TableRow.LayoutParams trlp6 = new TableRow.LayoutParams(
				TableRow.LayoutParams.MATCH_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek06, trlp6);
		mTableLayoutWeeks.addView(tr);

		// The surface sits in its own frame, 24 dp from the top, so setItemSize can size the frame
		// without touching the SurfaceView.
		mFlSurfaceView = new FrameLayout(mContext);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.topMargin = SclTools.dp2px(mContext, 24.0F);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.addView(mFlSurfaceView, lp1);
		mDaysSurfaceView = new SrlSurfaceView(mContext);
		mFlSurfaceView.addView(mDaysSurfaceView);
		// 画笔1：分割线颜色
		mLinesPaint01 = new Paint();
		mLinesPaint01.setColor(DAY_ITEM_COLOR_LINE01);
		// 画笔2：分割线旁的白色线
		mLinesPaint02 = new Paint();
		mLinesPaint02.setColor(DAY_ITEM_COLOR_LINE02);
		// 画笔3：背景月份数字的字体大小和色值
		mMonthPaint = new Paint();
		mMonthPaint.setColor(DAY_MONTH_COLOR);
		mMonthPaint.setTextSize(DAY_MONTH_TEXT_SIZE);
		mMonthPaint.setFakeBoldText(true);
		mMonthPaint.setTextAlign(Paint.Align.CENTER);
		mMonthPaint.setAntiAlias(true);
		// 画笔4：日期数字及选中/今天的背景
		mDayPaint = new Paint();
		mDayPaint.setColor(DAY_ITEM_COLOR_DAY_NOMRAL);
		mDayPaint.setTextSize(DAY_ITEM_TEXT_SIZE_DAY);
		mDayPaint.setFakeBoldText(true);
		mDayPaint.setTextAlign(Paint.Align.CENTER);
		mDayPaint.setAntiAlias(true);
		// 画笔5：“入住”文字
		mTextPaint = new Paint();
		mTextPaint.setColor(DAY_ITEM_COLOR_DAY_SELECTED_ISTODAY);
		mTextPaint.setTextSize(DAY_ITEM_TEXT_LUNAR_TOP);
		mTextPaint.setFakeBoldText(false);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setAntiAlias(true);
		// 画笔6：阴历文字
		mLunarPaint = new Paint();
		mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_NOMRAL);
		mLunarPaint.setTextSize(DAY_ITEM_TEXT_SIZE_LUNAR);
		mLunarPaint.setTextAlign(Paint.Align.CENTER);
		mLunarPaint.setAntiAlias(true);
		// 画笔7：签到圆点
		mSignPaint = new Paint();
		mSignPaint.setColor(DAY_ITEM_COLOR_SIGN);
		mSignPaint.setAntiAlias(true);
		// 画笔8：入住日期的背景色
		mSelectedPaint = new Paint();
		mSelectedPaint.setColor(DAY_ITEM_COLOR_SELECTED);
		mSelectedPaint.setAntiAlias(true);

		// 线条覆盖三屏范围，供滑动动画使用
		mHLinesPts01 = new float[(DAY_ITEM_ROW_COUNT * 3 + 1) * 4];
		// 19 horizontal and 22 vertical lines, i.e. 76 and 88 floats.
		mVLinesPts01 = new float[(DAY_ITEM_COLUME_COUNT * 3 + 1) * 4];
		mHLinesPts02 = new float[(DAY_ITEM_ROW_COUNT * 3 + 1) * 4];
		mVLinesPts02 = new float[(DAY_ITEM_COLUME_COUNT * 3 + 1) * 4];

		// mDrawDays gets its own cells here, which swapShowDays later fills; mDays stays null
		// until a grid is loaded.
		mDrawDays = new SclDay[][] {
				{ new SclDay(), new SclDay(), new SclDay(), new SclDay(),
						new SclDay(), new SclDay(), new SclDay() },
				{ new SclDay(), new SclDay(), new SclDay(), new SclDay(),
						new SclDay(), new SclDay(), new SclDay() },
				{ new SclDay(), new SclDay(), new SclDay(), new SclDay(),
						new SclDay(), new SclDay(), new SclDay() },
				{ new SclDay(), new SclDay(), new SclDay(), new SclDay(),
						new SclDay(), new SclDay(), new SclDay() },
				{ new SclDay(), new SclDay(), new SclDay(), new SclDay(),
						new SclDay(), new SclDay(), new SclDay() },
				{ new SclDay(), new SclDay(), new SclDay(), new SclDay(),
						new SclDay(), new SclDay(), new SclDay() } };
		int[] dimensions = { DAY_ITEM_ROW_COUNT, DAY_ITEM_COLUME_COUNT };
		// Builds a 6 by 7 boolean array reflectively; new boolean arrays start all false.
		mSignedDays = (boolean[][]) Array.newInstance(boolean.class,
				dimensions);

		// NONE means no incoming page is drawn; a slide sets a direction and its end resets it.
		mToDodayAnimOrientation = SclSwapAnimOrientation.TO_DOWN;
		mSwapAnimOrientation = SclSwapAnimOrientation.NONE;
	}

	/**
	 * 判断日历日期是否不晚于选中日期
	 * 
	 * @param selected
	 *            选中的日期
	 * @param day
	 *            日历日期
	 * @return 返回结果
	 */
	public boolean isSelectDay(SclDay selected, SclDay day) {

		// True when day falls on or before selected, comparing calendar dates only; e.g. day 5 and
		// day 10 of the same month give true, and equal dates also give true.
		boolean result = false;
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		c1.setTimeInMillis(getMillis(day.getYear(), day.getMonth(), day.getDay()));
		c2.setTimeInMillis(getMillis(selected.getYear(), selected.getMonth(),
				selected.getDay()));
		// Zeroing the clock fields leaves the comparison to the date alone.
		c1.set(Calendar.HOUR_OF_DAY, 0);
		c1.set(Calendar.MINUTE, 0);
		c1.set(Calendar.SECOND, 0);
		c1.set(Calendar.MILLISECOND, 0);
		c2.set(Calendar.HOUR_OF_DAY, 0);
		c2.set(Calendar.MINUTE, 0);
		c2.set(Calendar.SECOND, 0);
		c2.set(Calendar.MILLISECOND, 0);
		if (c2.getTimeInMillis() >= c1.getTimeInMillis())
			result = true;
		return result;
	}

	private long getMillis(int year, int month, int day) {
		// The month is 0-based, as SclDay gives it, and the text month 1-based. Parts are not
		// zero-padded, e.g. 2000-3-5; a numeric field still parses with fewer digits.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String time = year + "-" + (month + 1) + "-" + day;
		// SimpleDateFormat is lenient by default, so an out-of-range part such as day 0 rolls into
		// the neighbouring month rather than failing; if parsing still fails, date stays null and
		// getTime throws.
		Date date = null;
		try {
			date = format.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date.getTime();
	}

	public void setTextOnDay(SclDay selected) {
		// Stores the check-in day used for the 入住 mark, greying and the tap rule; null is ignored,
		// so this cannot clear it. The new day shows from the next frame.
		if (selected != null) {
			sclSelectedDay = null;
			sclSelectedDay = selected;
			dayCanClicked(selected);
		}
	}

	/**
	 * Paints the grid on its own thread while its surface exists, reading the outer view's fields
	 * directly.
	 */
	class SrlSurfaceView extends SurfaceView implements Runnable,
			SurfaceHolder.Callback {

		private SurfaceHolder mHolder = getHolder();

		/**
		 * volatile so the render loop sees surfaceDestroyed's stop request.
		 */
		private volatile boolean run;
		private Thread mThread;

		public SrlSurfaceView(Context context) {
			super(context);
			if (mHolder != null) {
				mHolder.addCallback(this);
			}
		}

		private void drawBackground(Canvas canvas) {
			canvas.drawColor(DAY_ITEM_COLOR_BACKGROUND);
		}

		private void drawMonth(Canvas canvas) {
			// Draws the month number large behind the grid, centred and lowered by twice the
			// day-text offset; the month comes from the cell in row 2, column 3.
			int x = mDaysStartDrawX + mContentWidth / 2;
			int y = mDaysStartDrawY + mContentHeight / 2 + DAY_ITEM_TEXT_DAY_TOP
					* 2;
			canvas.drawText(
					String.valueOf(mDrawDays[2][3].getMonth() + 1), x, y,
					mMonthPaint);
			// The incoming month is offset by one grid size opposite the slide, the same placement
			// drawDays gives the incoming cells; with NONE both numbers fall on the same spot.
			if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_UP) {
				y += mContentHeight;
			} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_DOWN) {
				y -= mContentHeight;
			} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_LEFT) {
				x += mContentWidth;
			} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_RIGHT) {
				x -= mContentWidth;
			}
			// Reads mDays every frame, so a grid must be loaded before the surface starts drawing.
			canvas.drawText(String.valueOf(mDays[2][3].getMonth() + 1), x, y,
					mMonthPaint);
		}

		private void drawDays(Canvas canvas) {
			// Cells with day 0 and disabled cells are skipped entirely. Selection wins over today,
			// and today over the plain style; selected and today cells get a filled rectangle
			// inset two pixels from the lines and white text.
			if (mDrawDays != null) {
				for (int i = 0; i < mDrawDays.length; ++i) {
					for (int j = 0; j < mDrawDays[0].length; ++j) {
						if (mDrawDays[i][j].getDay() != 0
								&& mDrawDays[i][j].isEnabled()) {
							int x = mDaysStartDrawX + mDayItemWidth * j;
							int y = mDaysStartDrawY + mDayItemHeight * i;
							if (mSelectedRow == i && mSelectedColume == j) {
								// 选中日期的背景色
								mDayPaint
										.setColor(DAY_ITEM_COLOR_DAY_SELECTED_BACKGROUND);
								canvas.drawRect(x + 2, y + 2, x
										+ mDayItemWidth, y + mDayItemHeight
										- 1, mDayPaint);
								// 选中日期的文字颜色
								mDayPaint
										.setColor(DAY_ITEM_COLOR_DAY_SELECTED_ISTODAY);
								mLunarPaint
										.setColor(DAY_ITEM_COLOR_LUNAR_SELECTED_ISTODAY);
								drawText(canvas, i, j, x, y, mDayItemWidth,
										mDayItemHeight);
							} else if (mDrawDays[i][j].isTodayDay()) {
								mDayPaint
										.setColor(DAY_ITEM_COLOR_DAY_ISTODAY_BACKGROUND);
								canvas.drawRect(x + 2, y + 2, x
										+ mDayItemWidth, y + mDayItemHeight
										- 1, mDayPaint);
								mDayPaint
										.setColor(DAY_ITEM_COLOR_DAY_SELECTED_ISTODAY);
								mLunarPaint
										.setColor(DAY_ITEM_COLOR_LUNAR_SELECTED_ISTODAY);
								drawText(canvas, i, j, x, y, mDayItemWidth,
										mDayItemHeight);
							} else {
								// For plain cells the 入住 fill is drawn first, then the text
								// colours are chosen: black, grey for past days when they are
								// disallowed, and grey for days not after the check-in day.
								drawText(canvas, i, j, x, y, mDayItemWidth,
										mDayItemHeight);
								mDayPaint.setColor(DAY_ITEM_COLOR_DAY_NOMRAL);
								if (!mCanClickedBeforToday
										&& mDrawDays[i][j].isBeforTodayDay()) {
									mDayPaint
											.setColor(DAY_ITEM_COLOR_LUNAR_NOMRAL);
								}
								if (sclSelectedDay != null
										&& isSelectDay(sclSelectedDay,
												mDrawDays[i][j]))
									mDayPaint
											.setColor(DAY_ITEM_COLOR_LUNAR_NOMRAL);

								String lunar = mDrawDays[i][j].getLunar();
								// A lunar label whose second character is 月 is drawn in the
								// highlight blue; other labels use grey.
								if (lunar.length() > 1 && lunar.charAt(1) == '月')
									mLunarPaint
											.setColor(DAY_ITEM_COLOR_LUNAR_FIRST);
								else
									mLunarPaint
											.setColor(DAY_ITEM_COLOR_LUNAR_NOMRAL);
							}
							// The sign-in dot sits at a fixed 10 px inset with a 5 px radius, in
							// raw pixels rather than dp.
							if (mSignedDays[i][j]) {
								canvas.drawCircle(x + 10, y + 10, 5,
										mSignPaint);
							}
							// Text is centred horizontally in the cell; the day number's baseline
							// is DAY_ITEM_TEXT_DAY_TOP below the cell top, and the lunar text a
							// further DAY_ITEM_TEXT_LUNAR_TOP below.
							x += mDayItemWidth / 2;
							y += DAY_ITEM_TEXT_DAY_TOP;
							canvas.drawText(String.valueOf(mDrawDays[i][j]
									.getDay()), x, y, mDayPaint);
							canvas.drawText(String.valueOf(mDrawDays[i][j]
									.getLunar()), x, y
									+ DAY_ITEM_TEXT_LUNAR_TOP, mLunarPaint);
						}
					}
				}
				// During a slide the incoming grid is drawn one grid size away on the side it
				// enters from, so both pages move together with the shared offset.
				if (mSwapAnimOrientation != SclSwapAnimOrientation.NONE) {
					for (int i = 0; i < mDays.length; ++i) {
						for (int j = 0; j < mDays[0].length; ++j) {
							if (mDays[i][j].getDay() != 0
									&& mDays[i][j].isEnabled()) {
								int x = mDaysStartDrawX + mDayItemWidth * j;
								int y = mDaysStartDrawY + mDayItemHeight * i;
								if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_UP) {
									y += mContentHeight;
								} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_DOWN) {
									y -= mContentHeight;
								} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_LEFT) {
									x += mContentWidth;
								} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_RIGHT) {
									x -= mContentWidth;
								}
								// The incoming page repeats the resting page's styling inline,
								// including the 入住 mark, but its lunar text is always grey.
								if (sclSelectedDay != null
										&& sclSelectedDay.equals(mDays[i][j])) {
									canvas.drawRect(x + 2, y + 2, x
											+ mDayItemWidth, y + mDayItemHeight
											- 1, mSelectedPaint);
									canvas.drawText("入住", x + mDayItemWidth / 2,
											DAY_ITEM_TEXT_LUNAR_TOP
											+ SclTools.dp2px(mContext, 15)
											+ y, mTextPaint);
								}
								if (mSelectedRow == i && mSelectedColume == j) {
									// 选中日期的背景色
									mDayPaint
											.setColor(DAY_ITEM_COLOR_DAY_SELECTED_BACKGROUND);
									canvas.drawRect(x + 2, y + 2, x
											+ mDayItemWidth, y + mDayItemHeight
											- 1, mDayPaint);
									// 选中日期的文字颜色
									mDayPaint
											.setColor(DAY_ITEM_COLOR_DAY_SELECTED_ISTODAY);
									mLunarPaint
											.setColor(DAY_ITEM_COLOR_LUNAR_SELECTED_ISTODAY);
								} else if (mDays[i][j].isTodayDay()) {
									mDayPaint
											.setColor(DAY_ITEM_COLOR_DAY_ISTODAY_BACKGROUND);
									canvas.drawRect(x + 2, y + 2, x
											+ mDayItemWidth, y + mDayItemHeight
											- 1, mDayPaint);
									mDayPaint
											.setColor(DAY_ITEM_COLOR_DAY_SELECTED_ISTODAY);
									mLunarPaint
											.setColor(DAY_ITEM_COLOR_LUNAR_SELECTED_ISTODAY);
								} else {
									mDayPaint
											.setColor(DAY_ITEM_COLOR_DAY_NOMRAL);
									if (!mCanClickedBeforToday
											&& mDays[i][j].isBeforTodayDay()) {
										mDayPaint
												.setColor(DAY_ITEM_COLOR_LUNAR_NOMRAL);
									}
									if (sclSelectedDay != null
											&& isSelectDay(sclSelectedDay,
													mDays[i][j]))
										mDayPaint
												.setColor(DAY_ITEM_COLOR_LUNAR_NOMRAL);
									mLunarPaint
											.setColor(DAY_ITEM_COLOR_LUNAR_NOMRAL);
								}
								x += mDayItemWidth / 2;
								y += DAY_ITEM_TEXT_DAY_TOP;
								canvas.drawText(
										String.valueOf(mDays[i][j].getDay()), x,
										y, mDayPaint);
								canvas.drawText(
										String.valueOf(mDays[i][j].getLunar()),
										x, y + DAY_ITEM_TEXT_LUNAR_TOP,
										mLunarPaint);
							}
						}
					}
				}
			}
		}

		/**
		 * Draws only the 入住 fill and label for the check-in day. Its width and height parameters
		 * shadow the outer fields; every caller passes those fields, so the values agree.
		 */
		private void drawText(Canvas canvas, int i, int j, int x, int y,
				int mDayItemWidth, int mDayItemHeight) {
			if (sclSelectedDay != null
					&& sclSelectedDay.equals(mDrawDays[i][j])) {
				canvas.drawRect(x + 2, y + 2, x + mDayItemWidth, y
						+ mDayItemHeight - 1, mSelectedPaint);
				canvas.drawText("入住", x + mDayItemWidth / 2, DAY_ITEM_TEXT_LUNAR_TOP
						+ SclTools.dp2px(mContext, 15)
						+ y, mTextPaint);
			}
		}

		private void drawKuang(Canvas canvas) {
			// 绘制框
			canvas.drawLines(mHLinesPts02, mLinesPaint02);
			canvas.drawLines(mVLinesPts02, mLinesPaint02);
			canvas.drawLines(mHLinesPts01, mLinesPaint01);
			canvas.drawLines(mVLinesPts01, mLinesPaint01);
			// The outer frame uses fixed surface coordinates, ignoring the offsets, so the border
			// stays still while the content slides beneath it.
			canvas.drawLine(0, 0, mContentWidth, 0, mLinesPaint01);
			canvas.drawLine(0, mContentHeight - 1, mContentWidth,
					mContentHeight - 1, mLinesPaint01);
			canvas.drawLine(0, 0, 0, mContentHeight, mLinesPaint01);
			canvas.drawLine(mContentWidth, 0, mContentWidth, mContentHeight,
					mLinesPaint01);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Each surface creation starts a new render thread; surfaceDestroyed stops it by
			// clearing run and waits for it to end.
			run = true;
			mThread = new Thread(this);
			mThread.start();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Stops the loop and blocks until the current frame is posted, so the surface is not
			// drawn on after this returns.
			run = false;
			try {
				mThread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller instead of swallowing it.
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public void run() {
			// There is no sleep between frames, so a slide advances one step per frame and its
			// duration in time depends on the frame rate.
			while (run) {
				// lockCanvas returns null while the surface is not ready; that pass is skipped and
				// the loop tries again.
				Canvas canvas = mHolder != null ? mHolder.lockCanvas() : null;
				if (canvas != null) {
					// Advancing the slide before painting means each frame shows the newest
					// offsets; moveDaysInDraw runs on this thread while the caller's thread sets
					// the same fields.
					moveDaysInDraw();
					drawBackground(canvas);
					drawMonth(canvas);
					drawDays(canvas);
					drawKuang(canvas);
					mHolder.unlockCanvasAndPost(canvas);
				}
			}
		}

	}

}
