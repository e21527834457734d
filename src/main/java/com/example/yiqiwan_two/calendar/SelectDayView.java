/*
 * Shows a 6×7 grid of days with lunar text on a SurfaceView under a Sunday-first week header, lets
 * the user page by month or year with a sliding animation, and selects ranges of days by dragging.
 * Navigation calls load the target grid from SclDate into mDays and raise flags. The render thread
 * then calls moveDaysInDraw on each frame, shifting the draw offset until one panel has passed,
 * copies mDays into mDrawDays, and stops. The caller drives touch handling through onTouch, which
 * reads mDrawDays and fills selectedDays; the render thread reads selectedDays to paint
 * highlights. setItemSize has to run before touches or frames, because touch handling divides by
 * the cell size and drawing lays out with it.
 */
package com.example.yiqiwan_two.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectDayView extends RelativeLayout {
	/**
	 * Defaults to true, so moveToUp and moveToDown step a whole year unless this is set to false,
	 * in which case they step one month.
	 */
	private boolean mIsUpdateYear = true;
	/**
	 * Defaults to true. When false, canMovePrev blocks paging back past the current month, past
	 * days are drawn greyed, and drags that end on a past day are ignored.
	 */
	private boolean mCanClickedBeforToday = true;

	/**
	 * 
	 * 构造器
	 * 
	 */
	public SelectDayView(Context context) {
		super(context);
		// mContext is set before initView because initView converts dp sizes and builds its child
		// views with it.
		mContext = context;
		initView();
	}

	public SelectDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public SelectDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	/**
	 * 
	 * 设置上下移动时是否按年切换
	 * 
	 */
	public void setIsUpdateYear(boolean isUpdateYear) {
		mIsUpdateYear = isUpdateYear;
	}

	/**
	 * 
	 * 设置是否可以点击今天之前的数据
	 * 
	 */
	public void setCanClickedBeforToday(boolean canClickedBeforToday) {
		mCanClickedBeforToday = canClickedBeforToday;
	}

	/**
	 * 
	 * 获取显示的具体日期 (0:yyyy, 1:m, 2:d)
	 * 
	 */
	public int[] getShowDate() {
		return SclDate.getShowDate();
	}

	/**
	 * 
	 * 显示今天
	 * 
	 */
	public void showToday(boolean anim) {
		// Ignored while a slide is in progress, so this call never replaces mDays in the middle of
		// an animation.
		if (!mIsRunning) {
			if (anim) {
				// The axis follows mToDodayAnimOrientation, which is the reverse of the last move.
				// The direction follows whether the shown month lies after today: a vertical slide
				// goes TO_DOWN if it does and TO_UP if not, and a horizontal slide goes TO_RIGHT
				// or TO_LEFT the same way.
				if (mToDodayAnimOrientation == SclSwapAnimOrientation.TO_UP
						|| mToDodayAnimOrientation == SclSwapAnimOrientation.TO_DOWN) {
					if (SclDate.isShowCalendarAfterToday()) {
						mSwapAnimOrientation = SclSwapAnimOrientation.TO_DOWN;
					} else {
						mSwapAnimOrientation = SclSwapAnimOrientation.TO_UP;
					}
					// Speed is half a cell per frame; for example, a 50 px cell moves 25 px on
					// each frame.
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
				// SclDate is moved to today first, so getShowDays returns today's grid as the
				// target.
				SclDate.setTodayToShowCalendar();
				setItemDays(SclDate.getShowDays());
				startMoveDays();
			} else {
				SclDate.setTodayToShowCalendar();
				setItemDays(SclDate.getShowDays());
				// Without animation, the target is copied into mDrawDays at once and no animation
				// flags are raised.
				swapShowDays();
			}
		}
	}

	/**
	 * 
	 * 日期移动到上面
	 * 
	 */
	public void moveToUp() {
		// The next period comes in from below while the content moves up. A later animated
		// showToday reverses this along the same axis.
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
	 * 
	 * 日期移动到下面
	 * 
	 */
	public void moveToDown() {
		// canMovePrev refuses paging back when past days are locked and the shown month is not
		// after today's month.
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
	 * 
	 * 日期移动到左边
	 * 
	 */
	public void moveToLeft() {
		// Horizontal moves always step one month, whatever mIsUpdateYear says.
		mSwapAnimOrientation = SclSwapAnimOrientation.TO_LEFT;
		mToDodayAnimOrientation = SclSwapAnimOrientation.TO_RIGHT;
		mMoveSpeed = mDayItemWidth / DAY_ITEM_MOVE_COUNT;
		SclDate.setNextMonthToCalendar();
		setItemDays(SclDate.getShowDays());
		startMoveDays();
	}

	/**
	 * 
	 * 日期移动到右边
	 * 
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
	 * 
	 * TouchEvent
	 * 
	 */
	public void onTouch(MotionEvent event) {
		// Finds the cell under the finger by integer division. Java truncates toward zero, so a
		// point less than one cell above or left of the grid still yields index 0. For example,
		// with the top at 120 px and 50 px cells, y = 230 gives row 2.
		mMoveRow = ((int) event.getY() - DAY_CONTENT_TOP_Y) / mDayItemHeight;
		mMoveColume = ((int) event.getX() - DAY_CONTENT_LEFT_X)
				/ mDayItemWidth;
		// mMoveDay only changes while the finger is inside the grid; outside it, mMoveDay keeps
		// the last cell reached.
		if (mMoveRow >= 0 && mMoveRow < DAY_ITEM_ROW_COUNT
				&& mMoveColume >= 0 && mMoveColume < DAY_ITEM_COLUME_COUNT) {
			mMoveDay = mDrawDays[mMoveRow][mMoveColume];
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mTouchDownX = (int) event.getX();
			mTouchDownY = (int) event.getY();
			mDownRow = (mTouchDownY - DAY_CONTENT_TOP_Y) / mDayItemHeight;
			mDownColume = (mTouchDownX - DAY_CONTENT_LEFT_X) / mDayItemWidth;
			// A down counts only when it is inside the content box, both draw offsets are under
			// DAY_ITEM_CLICK_WIDTH (so no slide is under way), and the indices fall inside the 6×7
			// grid.
			if (mTouchDownX > DAY_CONTENT_LEFT_X
					&& mTouchDownX < DAY_CONTENT_LEFT_X + mContentWidth
					&& mTouchDownY > DAY_CONTENT_TOP_Y
					&& mTouchDownY < DAY_CONTENT_TOP_Y + mContentHeight
					&& Math.abs(mDaysStartDrawX) < DAY_ITEM_CLICK_WIDTH
					&& Math.abs(mDaysStartDrawY) < DAY_ITEM_CLICK_WIDTH
					&& mDrawDays != null
					&& mDownRow < DAY_ITEM_ROW_COUNT
					&& mDownColume < DAY_ITEM_COLUME_COUNT) {
				// This keeps the SclDay object that lives in mDrawDays. swapShowDays later
				// overwrites that object in place, so the held reference shows whatever day the
				// cell holds after the next swap. The drag anchor is a copy for that reason.
				day = mDrawDays[mDownRow][mDownColume];
				mTouchDownDay = new SclDay();
				mTouchDownDay.copyFromDay(day);
				if (mDayItemClickEvent != null) {
					// The listener receives the live grid cell, not the anchor copy.
					mDayItemClickEvent.onClick(day);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// A move counts only if its down point was inside the grid, the selection is not yet
			// full (mMaxCount of 0 or less means no cap), a down day exists, and the hovered day
			// passes the past-day rule.
			if (mTouchDownX > DAY_CONTENT_LEFT_X
					&& mTouchDownX < DAY_CONTENT_LEFT_X + mContentWidth
					&& mTouchDownY > DAY_CONTENT_TOP_Y
					&& mTouchDownY < DAY_CONTENT_TOP_Y + mContentHeight
					&& mDrawDays != null
					&& (mMaxCount <= 0 || selectedDays.size() < mMaxCount)
					&& mMoveDay != null
					&& mTouchDownDay != null
					&& (mCanClickedBeforToday || !mMoveDay.isBeforTodayDay())) {
				// Forward drag: every day from the anchor to the hovered day, inclusive, is added
				// unless it is before today, already present (as SclDay equality decides), or over
				// the cap.
				if (mMoveDay.getMilliseconds() > mTouchDownDay
						.getMilliseconds()) {
					mMoveCalendar.setTimeInMillis(mTouchDownDay
							.getMilliseconds());
					// When this loop ends, mMoveCalendar holds the day after the hovered day.
					while (mMoveCalendar.getTimeInMillis() <= mMoveDay
							.getMilliseconds()) {
						SclDay nd = new SclDay();
						nd.setMilliseconds(mMoveCalendar.getTimeInMillis());
						if (!nd.isBeforTodayDay()
								&& !selectedDays.contains(nd)
								&& (mMaxCount <= 0 || selectedDays.size() < mMaxCount)) {
							selectedDays.add(nd);
						}
						mMoveCalendar.add(Calendar.DATE, 1);
					}
					// If the hovered day is selected, the seven days after it are removed. This
					// trims days left behind by dragging farther and coming back. For example,
					// with the anchor on the 10th, dragging to the 15th and back to the 12th
					// re-adds the 10th to 12th and drops the 13th to 19th.
					if (selectedDays.contains(mMoveDay)) {
						for (int i = 0; i < DAY_ITEM_COLUME_COUNT; ++i) {
							SclDay nd = new SclDay();
							nd.setMilliseconds(mMoveCalendar.getTimeInMillis()
									+ i * 1000 * 60 * 60 * 24);
							selectedDays.remove(nd);
						}
					} else {
						// Reached only when the loop did not add the hovered day, for example when
						// it lies before today; a copy is then added if there is room.
						if (mMaxCount <= 0
								|| selectedDays.size() < mMaxCount) {
							// A copy, as the grid cell is overwritten on month change.
							SclDay nd = new SclDay();
							nd.copyFromDay(mMoveDay);
							selectedDays.add(nd);
						}
					}
				} else if (mMoveDay.getMilliseconds() < mTouchDownDay
						.getMilliseconds()) {
					mMoveCalendar.setTimeInMillis(mTouchDownDay
							.getMilliseconds());
					// When this loop ends, mMoveCalendar holds the day before the hovered day.
					while (mMoveCalendar.getTimeInMillis() >= mMoveDay
							.getMilliseconds()) {
						SclDay nd = new SclDay();
						nd.setMilliseconds(mMoveCalendar.getTimeInMillis());
						if (!nd.isBeforTodayDay()
								&& !selectedDays.contains(nd)
								&& (mMaxCount <= 0 || selectedDays.size() < mMaxCount)) {
							selectedDays.add(nd);
						}
						mMoveCalendar.add(Calendar.DATE, -1);
					}
					// Here the removed days are that day and the six before it, which lie beyond
					// the hovered day in the drag direction.
					if (selectedDays.contains(mMoveDay)) {
						for (int i = 0; i < DAY_ITEM_COLUME_COUNT; ++i) {
							SclDay nd = new SclDay();
							nd.setMilliseconds(mMoveCalendar.getTimeInMillis()
									- i * 1000 * 60 * 60 * 24);
							selectedDays.remove(nd);
						}
					} else {
						if (mMaxCount <= 0
								|| selectedDays.size() < mMaxCount) {
							// A copy, as the grid cell is overwritten on month change.
							SclDay nd = new SclDay();
							nd.copyFromDay(mMoveDay);
							selectedDays.add(nd);
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * 
	 * 设置日期宽度高度
	 * 
	 */
	public void setItemSize(int width, int height) {
		// For example, a width of 40 and a height of 50 give a content box of 40×7+1 = 281 by
		// 50×6+1 = 301 px. The extra pixel leaves room for the closing grid line.
		mDayItemWidth = width;
		mDayItemHeight = height;
		mContentWidth = mDayItemWidth * DAY_ITEM_COLUME_COUNT + 1;
		mContentHeight = mDayItemHeight * DAY_ITEM_ROW_COUNT + 1;

		// The week header gets the grid's width so that its stretched columns line up over the day
		// columns.
		ViewGroup.LayoutParams weekLp = mTableLayoutWeeks.getLayoutParams();
		weekLp.width = mContentWidth;
		mTableLayoutWeeks.setLayoutParams(weekLp);

		ViewGroup.LayoutParams surfaceLp = mFlSurfaceView.getLayoutParams();
		surfaceLp.width = mContentWidth;
		surfaceLp.height = mContentHeight;
		mFlSurfaceView.setLayoutParams(surfaceLp);

		// Line coordinates depend on the cell size, so they are rebuilt here.
		updateLinesPts();
	}

	/**
	 * 
	 * 设置日期被点击后的事件
	 * 
	 */
	public void setDayItemClickEvent(SclDayItemClickEvent dayItemClickEvent) {
		mDayItemClickEvent = dayItemClickEvent;
	}

	/**
	 * 
	 * 设置日期改变后的事件
	 * 
	 */
	public void setDayItemChangedEvent(
			SclDayItemChangedEvent dayItemChangedEvent) {
		mDayItemChangedEvent = dayItemChangedEvent;
	}

	/**
	 * 
	 * 初始化日期签到图标
	 * 
	 */
	public void initDaySigned() {
		// Signed marks are kept by grid position, not by date, so they stay on the same cells
		// across a month change until cleared here or reset.
		for (int i = 0; i < mSignedDays.length; ++i) {
			for (int j = 0; j < mSignedDays[0].length; ++j) {
				mSignedDays[i][j] = false;
			}
		}
	}

	/**
	 * 
	 * 设置日期签到图标可见不可见
	 * 
	 */
	public void setDaySigned(int row, int colume, boolean sign) {
		// Positions outside the 6×7 grid are ignored silently.
		if (row >= 0 && row < DAY_ITEM_ROW_COUNT && colume >= 0
				&& colume < DAY_ITEM_COLUME_COUNT) {
			mSignedDays[row][colume] = sign;
		}
	}

	/**
	 * 
	 * 判断是否可以设置Items
	 * 
	 */
	public boolean canSetItemDays() {
		return !isRunning();
	}

	/**
	 * 
	 * 判断是否正在切换显示
	 * 
	 */
	public boolean isRunning() {
		return mIsRunning;
	}

	/**
	 * 
	 * 获取最大选取数量
	 * 
	 */
	public int getMaxCount() {
		return mMaxCount;
	}

	/**
	 * 
	 * 设置最大选取数量
	 * 
	 */
	public void setMaxCount(int mc) {
		// A value of 0 or less disables the cap, because the checks in onTouch test mMaxCount <= 0
		// first.
		mMaxCount = mc;
	}

	/**
	 * 
	 * 获取按下时选中的日期
	 * 
	 */
	public SclDay getSelectedDay() {
		// Null until the first accepted down.
		return day;
	}

	/**
	 * 
	 * 设置所有选中的日期
	 * 
	 */
	public void setSelectedDays(List<SclDay> sds) {
		// A null list leaves the selection unchanged. Otherwise the contents are replaced while
		// the synchronized wrapper stays in place.
		if (sds != null) {
			selectedDays.clear();
			selectedDays.addAll(sds);
			// 排序
			sortSelectedDays();
		}
	}

	/**
	 * 
	 * 按时间升序排序选中日期列表
	 * 
	 */
	private void sortSelectedDays() {
		if (selectedDays != null && selectedDays.size() > 0) {
			Collections.sort(selectedDays, new Comparator<SclDay>() {
				@Override
				public int compare(SclDay lhs, SclDay rhs) {
					// Compares by the sign of the difference, returning -1, 0 or 1. Days with
					// equal milliseconds keep their order because Collections.sort is stable.
					return (lhs.getMilliseconds() - rhs.getMilliseconds()) > 0 ? 1
							: (lhs.getMilliseconds() - rhs.getMilliseconds()) < 0 ? -1
									: 0;
				}
			});
		}
	}

	/**
	 * 
	 * 是否可以向前移动
	 * 
	 */
	private boolean canMovePrev() {
		// With past days allowed, paging back is always permitted. Otherwise it is allowed only
		// when the shown year is later than today's, or the years match and the shown month is
		// later. For example, in the same year, shown month 5 against current month 4 gives true,
		// and shown month 4 gives false.
		if (!mCanClickedBeforToday) {
			if (SclDate.getShowDate()[0] > SclDate.getTodayYearMonthDay()[0]) {
				return true;
			} else if (SclDate.getShowDate()[0] == SclDate
					.getTodayYearMonthDay()[0]) {
				if (SclDate.getShowDate()[1] > SclDate.getTodayYearMonthDay()[1]) {
					return true;
				} else {
					return false;
				}
			}
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 开始移动日期
	 * 
	 */
	private void startMoveDays() {
		// The render thread does the actual motion, and moveDaysInDraw clears both flags together
		// when the slide ends.
		mIsRunning = true;
		mIsDrawMove = true;
	}

	/**
	 * 
	 * 移动日期
	 * 
	 */
	private void moveDaysInDraw() {
		// Runs once per frame on the render thread. Each direction moves the offset by mMoveSpeed
		// until it passes one full content size; then it copies the target into mDrawDays, resets
		// the offset and clears the orientation. For example, with 50 px cells and a 301 px box,
		// TO_UP goes 0, -25, …, -325 over 13 frames and swaps on the 14th.
		if (mIsDrawMove) {
			if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_UP) {
				if (mDaysStartDrawY >= -mContentHeight) {
					mDaysStartDrawY -= mMoveSpeed;
					updateLinesPts();
				} else {
					// The swap happens before the offset reset and the orientation is cleared, so
					// this same frame draws the new days at rest with no incoming grid.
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

	/**
	 * 
	 * 刷新显示的日期
	 * 
	 */
	private void swapShowDays() {
		// Copies values cell by cell into the objects mDrawDays already holds instead of taking
		// mDays' references, so mDrawDays keeps its own objects.
		if (mDrawDays != null) {
			for (int i = 0; i < mDrawDays.length; ++i) {
				for (int j = 0; j < mDrawDays[0].length; ++j) {
					mDrawDays[i][j].copyFromDay(mDays[i][j]);
				}
			}
		}
	}

	/**
	 * 
	 * 设置年/月或者移动的目标数据
	 * 
	 */
	private void setItemDays(SclDay[][] days) {
		// 6 × 7
		if (days != null && days.length == DAY_ITEM_ROW_COUNT
				&& days[0].length == DAY_ITEM_COLUME_COUNT) {
			// Only a 6×7 grid is accepted; any other shape leaves mDays unchanged and fires no
			// events.
			mDays = days;
			if (mDayItemClickEvent != null) {
				// The click listener gets null whenever the shown period changes.
				mDayItemClickEvent.onClick(null);
			}
			if (mDayItemChangedEvent != null) {
				mDayItemChangedEvent.onChanged(SclDate.getShowDate());
			}
		}
	}

	/**
	 * 
	 * 更新Lines点
	 * 
	 */
	private void updateLinesPts() {
		// 更新 mHLinesPts01
		for (int i = 0; i < mHLinesPts01.length; i += 4) {
			int height = mDayItemHeight * (i / 4) + 1;
			// The lines reach from one panel left of the box to one panel right of it, so they
			// still cover the view while the grid slides sideways.
			mHLinesPts01[i] = mDaysStartDrawX - mContentWidth;
			mHLinesPts01[i + 1] = mDaysStartDrawY + height - mContentHeight;
			mHLinesPts01[i + 2] = mDaysStartDrawX + mContentWidth
					+ mContentWidth;
			mHLinesPts01[i + 3] = mDaysStartDrawY + height - mContentHeight;
		}
		// 更新 mVLinesPts01
		for (int i = 0; i < mVLinesPts01.length; i += 4) {
			// The 22 vertical lines cover three panels of 7 columns, starting one panel before the
			// box, each one pixel right of a column edge.
			int width = mDayItemWidth * (i / 4) + 1;
			mVLinesPts01[i] = mDaysStartDrawX + width - mContentWidth;
			// They run from one panel above the box through one panel below it, so they also cover
			// vertical slides.
			mVLinesPts01[i + 1] = mDaysStartDrawY - mContentHeight;
			mVLinesPts01[i + 2] = mDaysStartDrawX + width - mContentWidth;
			mVLinesPts01[i + 3] = mDaysStartDrawY + mContentHeight
					+ mContentHeight;
		}
		// 更新 mHLinesPts02
		for (int i = 0; i < mHLinesPts02.length; i += 4) {
			// The white set sits one pixel below the grey horizontal lines (+2 against +1).
			int height = mDayItemHeight * (i / 4) + 2;
			mHLinesPts02[i] = mDaysStartDrawX - mContentWidth;
			mHLinesPts02[i + 1] = mDaysStartDrawY + height - mContentHeight;
			mHLinesPts02[i + 2] = mDaysStartDrawX + mContentWidth
					+ mContentWidth;
			mHLinesPts02[i + 3] = mDaysStartDrawY + height - mContentHeight;
		}
		// 更新 mVLinesPts02
		for (int i = 0; i < mVLinesPts02.length; i += 4) {
			// The white vertical set sits one pixel left of the grey lines (no +1), giving each
			// grey line a light edge.
			int width = mDayItemWidth * (i / 4);
			mVLinesPts02[i] = mDaysStartDrawX + width - mContentWidth;
			mVLinesPts02[i + 1] = mDaysStartDrawY - mContentHeight;
			mVLinesPts02[i + 2] = mDaysStartDrawX + width - mContentWidth;
			mVLinesPts02[i + 3] = mDaysStartDrawY + mContentHeight
					+ mContentHeight;
		}
	}

	/**
	 * 
	 * 初始化View
	 * 
	 */
	private void initView() {
		// These are static fields, so each new instance overwrites the values shared by all
		// instances, using its own context's density.
		DAY_CONTENT_LEFT_X = SclTools.dp2px(mContext, 6);
		DAY_CONTENT_TOP_Y = SclTools.dp2px(mContext, 40);
		DAY_MONTH_TEXT_SIZE = SclTools.dp2px(mContext, 200);
		DAY_ITEM_TEXT_DAY_TOP = SclTools.dp2px(mContext, 31);
		DAY_ITEM_TEXT_LUNAR_TOP = SclTools.dp2px(mContext, 16);
		DAY_ITEM_TEXT_SIZE_DAY = SclTools.dp2px(mContext, 22);
		DAY_ITEM_TEXT_SIZE_LUNAR = SclTools.dp2px(mContext, 9);
		mTableLayoutWeeks = new TableLayout(mContext);
		mTableLayoutWeeks.setStretchAllColumns(true);
		// The week header sits 2 dp from the top, centred; setItemSize sets its width later.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = SclTools.dp2px(mContext, 2);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(mTableLayoutWeeks, lp);
		TableRow tr = new TableRow(mContext);
		TextView tvweek00 = new TextView(mContext);
		tvweek00.setGravity(Gravity.CENTER_HORIZONTAL);
		// The Sunday and Saturday headers use the selection colour, and the weekdays are grey.
		tvweek00.setTextColor(DAY_ITEM_COLOR_SELECTED);
		tvweek00.setText("周日");
		TableRow.LayoutParams trlp = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek00, trlp);
		TextView tvweek01 = new TextView(mContext);
		tvweek01.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek01.setTextColor(0xff666666);
		tvweek01.setText("周一");
		TableRow.LayoutParams trlp1 = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek01, trlp1);
		TextView tvweek02 = new TextView(mContext);
		tvweek02.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek02.setTextColor(0xff666666);
		tvweek02.setText("周二");
		TableRow.LayoutParams trlp2 = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek02, trlp2);
		TextView tvweek03 = new TextView(mContext);
		tvweek03.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek03.setTextColor(0xff666666);
		tvweek03.setText("周三");
		TableRow.LayoutParams trlp3 = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek03, trlp3);
		TextView tvweek04 = new TextView(mContext);
		tvweek04.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek04.setTextColor(0xff666666);
		tvweek04.setText("周四");
		TableRow.LayoutParams trlp4 = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek04, trlp4);
		TextView tvweek05 = new TextView(mContext);
		tvweek05.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek05.setTextColor(0xff666666);
		tvweek05.setText("周五");
		TableRow.LayoutParams trlp5 = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek05, trlp5);
		TextView tvweek06 = new TextView(mContext);
		tvweek06.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek06.setTextColor(DAY_ITEM_COLOR_SELECTED);
		tvweek06.setText("周六");
		TableRow.LayoutParams trlp6 = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek06, trlp6);
		mTableLayoutWeeks.addView(tr);
		mFlSurfaceView = new FrameLayout(mContext);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The grid frame starts 24 dp down, below the header.
		lp1.topMargin = SclTools.dp2px(mContext, 24);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(mFlSurfaceView, lp1);
		mDaysSurfaceView = new SrlSurfaceView(mContext);
		mFlSurfaceView.addView(mDaysSurfaceView);
		mLinesPaint01 = new Paint();
		mLinesPaint01.setColor(DAY_ITEM_COLOR_LINE01);
		mLinesPaint02 = new Paint();
		mLinesPaint02.setColor(DAY_ITEM_COLOR_LINE02);
		mMonthPaint = new Paint();
		mMonthPaint.setColor(DAY_MONTH_COLOR);
		mMonthPaint.setTextSize(DAY_MONTH_TEXT_SIZE);
		mMonthPaint.setFakeBoldText(true);
		mMonthPaint.setTextAlign(Align.CENTER);
		mMonthPaint.setAntiAlias(true);
		mDayPaint = new Paint();
		mDayPaint.setColor(DAY_ITEM_COLOR_DAY_NOMRAL);
		mDayPaint.setTextSize(DAY_ITEM_TEXT_SIZE_DAY);
		mDayPaint.setFakeBoldText(true);
		mDayPaint.setTextAlign(Align.CENTER);
		mDayPaint.setAntiAlias(true);
		mLunarPaint = new Paint();
		mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_NOMRAL);
		mLunarPaint.setTextSize(DAY_ITEM_TEXT_SIZE_LUNAR);
		mLunarPaint.setTextAlign(Align.CENTER);
		mLunarPaint.setAntiAlias(true);
		mSignPaint = new Paint();
		mSignPaint.setColor(DAY_ITEM_COLOR_SIGN);
		mSignPaint.setAntiAlias(true);
		// 选中日期
		mSelectedPaint = new Paint();
		mSelectedPaint.setColor(DAY_ITEM_COLOR_SELECTED);
		mSelectedPaint.setAntiAlias(true);
		// 每条线 4 个坐标: 19 条横线, 22 条竖线
		mHLinesPts01 = new float[76];
		mVLinesPts01 = new float[88];
		mHLinesPts02 = new float[76];
		mVLinesPts02 = new float[88];
		// Six rows of seven fresh objects. swapShowDays fills them in place, so these objects last
		// for the life of the view.
		mDrawDays = new SclDay[][] { {new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), },
									{new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), },
									{new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), },
									{new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), },
									{new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), },
									{new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), }, };
		// Java fills new boolean arrays with false, so no day starts signed.
		mSignedDays = new boolean[DAY_ITEM_ROW_COUNT][DAY_ITEM_COLUME_COUNT];
		// Vertical is the default axis for the first animated showToday.
		mToDodayAnimOrientation = SclSwapAnimOrientation.TO_DOWN;
		mSwapAnimOrientation = SclSwapAnimOrientation.NONE;
		// The render thread reads the selection while touches change it.
		selectedDays = Collections.synchronizedList(new ArrayList<SclDay>());
		mMoveCalendar = Calendar.getInstance();
	}

	/**
	 * 
	 * 内容Surface View
	 * 
	 */
	class SrlSurfaceView extends SurfaceView implements Runnable,
			SurfaceHolder.Callback {
		/**
		 * The holder callbacks tie the render thread to the surface's lifetime.
		 */
		private SurfaceHolder mHolder;
		/**
		 * Volatile, so the loop sees the stop request written by surfaceDestroyed on another
		 * thread.
		 */
		private volatile boolean run;
		private Thread mThread;

		public SrlSurfaceView(Context context) {
			super(context);
			mHolder = getHolder();
			if (mHolder != null) {
				mHolder.addCallback(this);
			}
		}

		private void drawBackground(Canvas canvas) {
			canvas.drawColor(DAY_ITEM_COLOR_BACKGROUND);
		}

		private void drawMonth(Canvas canvas) {
			// The large month number is centred in the content box, 2×DAY_ITEM_TEXT_DAY_TOP below
			// the middle, and moves with the draw offset.
			int x = mDaysStartDrawX + mContentWidth / 2;
			int y = mDaysStartDrawY + mContentHeight / 2 + DAY_ITEM_TEXT_DAY_TOP
					* 2;
			// The cell at row 2, column 3 supplies the month shown for the grid, with one added
			// for display.
			canvas.drawText(String.valueOf(mDrawDays[2][3].getMonth() + 1), x,
					y, mMonthPaint);
			// The target month is drawn one panel away, on the side the new grid comes from: below
			// for TO_UP, above for TO_DOWN, right for TO_LEFT, left for TO_RIGHT. At rest (NONE)
			// it is drawn on the same spot.
			if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_UP) {
				y += mContentHeight;
			} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_DOWN) {
				y -= mContentHeight;
			} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_LEFT) {
				x += mContentWidth;
			} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_RIGHT) {
				x -= mContentWidth;
			}
			canvas.drawText(String.valueOf(mDays[2][3].getMonth() + 1), x, y,
					mMonthPaint);
		}

		private void drawDays(Canvas canvas) {
			if (mDrawDays != null) {
				int x;
				int y;
				for (int i = 0; i < mDrawDays.length; ++i) {
					for (int j = 0; j < mDrawDays[0].length; ++j) {
						// Cells whose day is 0 are left blank.
						if (mDrawDays[i][j].getDay() != 0) {
							x = mDaysStartDrawX + mDayItemWidth * j;
							y = mDaysStartDrawY + mDayItemHeight * i;
							// Today gets a filled background and white text. If today is also
							// selected, the selection box is drawn over that background and under
							// the text.
							if (mDrawDays[i][j].isTodayDay()) {
								mDayPaint.setColor(DAY_ITEM_COLOR_DAY_ISTODAY_BACKGROUND);
								canvas.drawRect(x + 2, y + 2, mDayItemWidth + x, mDayItemHeight + y - 1, mDayPaint);
								mDayPaint.setColor(DAY_ITEM_COLOR_DAY_SELECTED_ISTODAY);
								mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_SELECTED_ISTODAY);
								// 选中
								if (selectedDays.contains(mDrawDays[i][j])) {
									canvas.drawRect(x + 2, y + 2, mDayItemWidth + x, mDayItemHeight + y - 1, mSelectedPaint);
								}
							} else {
								// The shared day and lunar paints are recoloured for every cell
								// before its text is drawn.
								mDayPaint.setColor(mDrawDays[i][j].isEnabled() ? DAY_ITEM_COLOR_DAY_NOMRAL
										: DAY_ITEM_COLOR_DAY_NO_ENABLED);
								if (!mCanClickedBeforToday
										&& mDrawDays[i][j].isBeforTodayDay()) {
									mDayPaint.setColor(DAY_ITEM_COLOR_DAY_NO_ENABLED);
								}
								String lunar = mDrawDays[i][j].getLunar();
								// Lunar text whose second character is '月' gets the highlight
								// colour.
								if (lunar.length() > 1
										&& lunar.charAt(1) == '月') {
									mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_FIRST);
								} else {
									mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_NOMRAL);
								}
								// 选中
								if (selectedDays.contains(mDrawDays[i][j])) {
									canvas.drawRect(x + 2, y + 2, mDayItemWidth + x, mDayItemHeight + y - 1, mSelectedPaint);
								}
							}
							// The signed mark is a 5 px dot, 10 px in from the cell's top-left
							// corner.
							if (mSignedDays[i][j]) {
								canvas.drawCircle(x + 10, y + 10, 5f, mSignPaint);
							}
							// Both texts are centred on the cell. The day baseline is
							// DAY_ITEM_TEXT_DAY_TOP below the cell top, and the lunar baseline is
							// DAY_ITEM_TEXT_LUNAR_TOP below that.
							x += (mDayItemWidth / 2);
							y += DAY_ITEM_TEXT_DAY_TOP;
							canvas.drawText(String.valueOf(mDrawDays[i][j]
									.getDay()), x, y, mDayPaint);
							canvas.drawText(String.valueOf(mDrawDays[i][j]
									.getLunar()), x, DAY_ITEM_TEXT_LUNAR_TOP + y,
									mLunarPaint);
						}
					}
				}
				// During a slide, the target grid in mDays is drawn one panel away in the same
				// direction as the month number, so both grids move together.
				if (mSwapAnimOrientation != SclSwapAnimOrientation.NONE) {
					for (int i = 0; i < mDays.length; ++i) {
						for (int j = 0; j < mDays[0].length; ++j) {
							if (mDays[i][j].getDay() != 0) {
								x = mDaysStartDrawX + mDayItemWidth * j;
								y = mDaysStartDrawY + mDayItemHeight * i;
								if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_UP) {
									y += mContentHeight;
								} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_DOWN) {
									y -= mContentHeight;
								} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_LEFT) {
									x += mContentWidth;
								} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_RIGHT) {
									x -= mContentWidth;
								}
								if (mDays[i][j].isTodayDay()) {
									mDayPaint
											.setColor(DAY_ITEM_COLOR_DAY_ISTODAY_BACKGROUND);
									canvas.drawRect(x + 2, y + 2, mDayItemWidth
											+ x, mDayItemHeight + y - 1,
											mDayPaint);
									mDayPaint
											.setColor(DAY_ITEM_COLOR_DAY_SELECTED_ISTODAY);
									mLunarPaint
											.setColor(DAY_ITEM_COLOR_LUNAR_SELECTED_ISTODAY);
									// 选中
									if (selectedDays.contains(mDays[i][j])) {
										canvas.drawRect(x + 2, y + 2,
												mDayItemWidth + x, mDayItemHeight
														+ y - 1, mSelectedPaint);
									}
								} else {
									mDayPaint
											.setColor(mDays[i][j].isEnabled() ? DAY_ITEM_COLOR_DAY_NOMRAL
													: DAY_ITEM_COLOR_DAY_NO_ENABLED);
									if (!mCanClickedBeforToday
											&& mDays[i][j].isBeforTodayDay()) {
										mDayPaint
												.setColor(DAY_ITEM_COLOR_DAY_NO_ENABLED);
									}
									// Unlike the current grid, the incoming grid gives every lunar
									// text the normal colour.
									mLunarPaint
											.setColor(DAY_ITEM_COLOR_LUNAR_NOMRAL);
									// 选中
									if (selectedDays.contains(mDays[i][j])) {
										canvas.drawRect(x + 2, y + 2,
												mDayItemWidth + x, mDayItemHeight
														+ y - 1, mSelectedPaint);
									}
								}
								x += (mDayItemWidth / 2);
								y += DAY_ITEM_TEXT_DAY_TOP;
								canvas.drawText(String.valueOf(mDays[i][j]
										.getDay()), x, y, mDayPaint);
								canvas.drawText(String.valueOf(mDays[i][j]
										.getLunar()), x, DAY_ITEM_TEXT_LUNAR_TOP
										+ y, mLunarPaint);
							}
						}
					}
				}
			}
		}

		private void drawKuang(Canvas canvas) {
			// 先画白色格子，再画灰色边框格子
			canvas.drawLines(mHLinesPts02, mLinesPaint02);
			canvas.drawLines(mVLinesPts02, mLinesPaint02);
			canvas.drawLines(mHLinesPts01, mLinesPaint01);
			canvas.drawLines(mVLinesPts01, mLinesPaint01);
			// 最后画灰色边框
			canvas.drawLine(0, 0, mContentWidth, 0, mLinesPaint01);
			// The bottom edge uses mContentHeight - 1 so that it lands inside the box; for
			// example, y = 300 in a 301 px box.
			canvas.drawLine(0, mContentHeight - 1, mContentWidth,
					mContentHeight - 1, mLinesPaint01);
			canvas.drawLine(0, 0, 0, mContentHeight, mLinesPaint01);
			canvas.drawLine(mContentWidth, 0, mContentWidth, mContentHeight,
					mLinesPaint01);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// A new render thread starts every time the surface is created. surfaceDestroyed
			// clears run and waits for the loop to exit after its current frame.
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
			run = false;
			try {
				mThread.join();
			} catch (InterruptedException e) {
				// If the wait is interrupted, this restores the interrupt flag so that callers can
				// still see it.
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public void run() {
			// The loop has no delay of its own. moveDaysInDraw runs once per drawn frame, so a
			// slide moves mMoveSpeed pixels per frame rather than per unit of time.
			while (run) {
				Canvas canvas = null;
				if (mHolder != null) {
					// lockCanvas may return null, for example when the surface is not ready; the
					// frame is then skipped and the loop tries again.
					canvas = mHolder.lockCanvas();
					if (canvas != null) {
						// Motion is advanced before drawing, so a finished slide's swap appears in
						// this same frame.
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

	public static final int DAY_MONTH_COLOR = 0xffc0c0c0;

	public static final int DAY_ITEM_COLUME_COUNT = 7;
	public static final int DAY_ITEM_ROW_COUNT = 6;
	/**
	 * Divisor applied to the cell size to get mMoveSpeed, so each frame moves half a cell.
	 */
	public static final int DAY_ITEM_MOVE_COUNT = 2;
	/**
	 * Largest draw offset, in px, at which a down still counts as a click.
	 */
	public static final int DAY_ITEM_CLICK_WIDTH = 8;

	public static final int DAY_ITEM_COLOR_BACKGROUND = 0xffdedede;

	public static final int DAY_ITEM_COLOR_DAY_NOMRAL = 0xff000000;
	public static final int DAY_ITEM_COLOR_SELECTED = 0xffff7a11;
	
	public static final int DAY_ITEM_COLOR_LUNAR_NOMRAL = 0xff888888;

	public static final int DAY_ITEM_COLOR_DAY_NO_ENABLED = 0xffbbbbbb;

	public static final int DAY_ITEM_COLOR_DAY_ISTODAY_BACKGROUND = 0xff6fb4fb;
	public static final int DAY_ITEM_COLOR_DAY_SELECTED_ISTODAY = 0xffffffff;
	public static final int DAY_ITEM_COLOR_DAY_SELECTED_BACKGROUND = 0xffff7a11;

	public static final int DAY_ITEM_COLOR_LUNAR_SELECTED_ISTODAY = 0xffffffff;
	public static final int DAY_ITEM_COLOR_LUNAR_FIRST = 0xff6fb4fb;

	public static final int DAY_ITEM_COLOR_SIGN = 0xff178504;
	public static final int DAY_ITEM_COLOR_LINE01 = 0xff888888;
	public static final int DAY_ITEM_COLOR_LINE02 = 0xffffffff;

	/**
	 * Pixel values filled in by initView from dp sizes.
	 */
	public static int DAY_CONTENT_LEFT_X = 0;
	public static int DAY_CONTENT_TOP_Y = 0;

	public static int DAY_MONTH_TEXT_SIZE = 0;
	public static int DAY_ITEM_TEXT_DAY_TOP = 0;
	public static int DAY_ITEM_TEXT_LUNAR_TOP = 0;
	public static int DAY_ITEM_TEXT_SIZE_DAY = 0;
	public static int DAY_ITEM_TEXT_SIZE_LUNAR = 0;

	private Context mContext;

	private int mDayItemWidth;
	private int mDayItemHeight;
	private int mContentWidth;
	private int mContentHeight;

	private SrlSurfaceView mDaysSurfaceView;
	private Paint mLinesPaint01;
	private Paint mLinesPaint02;
	private Paint mMonthPaint;
	private Paint mDayPaint;
	private Paint mLunarPaint;
	private Paint mSignPaint;
	private Paint mSelectedPaint;
	private float[] mHLinesPts01;
	private float[] mVLinesPts01;
	private float[] mHLinesPts02;
	private float[] mVLinesPts02;
	private boolean mIsDrawMove;
	private boolean mIsRunning;
	/**
	 * Offset of the current grid from its rest position; 0 when idle.
	 */
	private int mDaysStartDrawX;
	private int mDaysStartDrawY;
	/**
	 * Pixels moved per frame, set by the move methods from the cell size.
	 */
	private int mMoveSpeed;

	private int mTouchDownX;
	private int mTouchDownY;
	private int mDownRow;
	private int mDownColume;

	private int mMoveRow;

	private int mMoveColume;
	/**
	 * Last in-grid cell under the finger during a touch.
	 */
	private SclDay mMoveDay;
	private SclDay mTouchDownDay;
	/**
	 * The synchronized wrapper built in initView; setSelectedDays changes its contents, not the
	 * list itself.
	 */
	private List<SclDay> selectedDays;
	private SclDay day;
	private Calendar mMoveCalendar;

	/**
	 * Direction of the running slide; NONE when idle.
	 */
	private SclSwapAnimOrientation mSwapAnimOrientation;
	/**
	 * Axis used by the next animated showToday.
	 */
	private SclSwapAnimOrientation mToDodayAnimOrientation;

	/**
	 * The grid on screen. mDays holds the target grid from SclDate.
	 */
	private SclDay[][] mDrawDays;
	private SclDay[][] mDays;
	private boolean[][] mSignedDays;

	private TableLayout mTableLayoutWeeks;

	private FrameLayout mFlSurfaceView;

	private SclDayItemClickEvent mDayItemClickEvent;
	private SclDayItemChangedEvent mDayItemChangedEvent;

	/**
	 * 0 by default, which means no cap.
	 */
	private int mMaxCount;

}
