/*
 * A month-grid date-range picker: a RelativeLayout holding a week-header table and a FrameLayout
 * with a SurfaceView that draws a 6×7 grid of SclDay cells on its own thread. The navigation
 * methods move the shared SclDate calendar, load its new grid into mDays through setItemDays, and
 * call startMoveDays. The render loop then calls moveDaysInDraw every frame, sliding the outgoing
 * grid (mDrawDays) and the incoming grid (mDays) together until the offset passes the content
 * size, and then copies mDays into mDrawDays. The host must forward touch events to onTouch, which
 * maps them to cells and edits selectedDays; that list is synchronized because the render thread
 * reads it at the same time. setItemSize must run before touches or drawing, because both divide
 * or multiply by the item sizes.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The DAY_CONTENT_* and DAY_ITEM_TEXT_* statics are not final: every construction overwrites them
 * with dp-converted values, so all instances share the metrics of the last one built.
 */
public class SclSelectDaysView extends RelativeLayout {
	// 每个日期邻域背景色
	public static final int DAY_ITEM_COLOR_BACKGROUND = 0xffdedede;
	// 每个日期领域线条色01
	public static final int DAY_ITEM_COLOR_LINE01 = 0xff888888;
	// 每个日期领域线条色02
	public static final int DAY_ITEM_COLOR_LINE02 = 0xffffffff;
	// 每个日期领域日字体常规色
	public static final int DAY_ITEM_COLOR_DAY_NOMRAL = 0xff000000;
	// 每个日期领域日字体不可使用色
	public static final int DAY_ITEM_COLOR_DAY_NO_ENABLED = 0xffbbbbbb;
	// 每个日期领域农历中文字体常规色
	public static final int DAY_ITEM_COLOR_LUNAR_NOMRAL = 0xff888888;
	// 每个日期领域农历中文字体初一色
	public static final int DAY_ITEM_COLOR_LUNAR_FIRST = 0xff6fb4fb;
	// 每个日期领域今日背景色
	public static final int DAY_ITEM_COLOR_DAY_ISTODAY_BACKGROUND = 0xff6fb4fb;
	// 每个日期领域今日日期字体色
	public static final int DAY_ITEM_COLOR_DAY_SELECTED_ISTODAY = 0xffffffff;
	// 每个日期领域今日中文字体
	public static final int DAY_ITEM_COLOR_LUNAR_SELECTED_ISTODAY = 0xffffffff;
	// 每个日期领域选中背景色
	public static final int DAY_ITEM_COLOR_DAY_SELECTED_BACKGROUND = 0xffff7a11;
	// 每个日期领域选中色
	public static final int DAY_ITEM_COLOR_SELECTED = 0xffff7a11;

	// 任务签到色
	public static final int DAY_ITEM_COLOR_SIGN = 0xff178504;

	// 总内容左边起始X坐标
	public static int DAY_CONTENT_LEFT_X = 0;
	// 总内容上边起始Y坐标
	public static int DAY_CONTENT_TOP_Y = 0;

	// 月份文字大小
	public static int DAY_MONTH_TEXT_SIZE = 0;
	// 月份文字颜色
	public static final int DAY_MONTH_COLOR = 0xffc0c0c0;

	// 条目日字天数据靠上边距
	public static int DAY_ITEM_TEXT_DAY_TOP = 0;
	// 条目阴历文字靠上边距
	public static int DAY_ITEM_TEXT_LUNAR_TOP = 0;
	// 条目日字文字大小
	public static int DAY_ITEM_TEXT_SIZE_DAY = 0;
	// 条目阴历文字大小
	public static int DAY_ITEM_TEXT_SIZE_LUNAR = 0;

	// 按下时允许的最大绘制偏移，超过则不视为点击
	public static final int DAY_ITEM_CLICK_WIDTH = 8;
	// 动画每帧移动距离为条目尺寸除以该值
	public static final int DAY_ITEM_MOVE_COUNT = 2;

	// 条目总行数
	public static final int DAY_ITEM_ROW_COUNT = 6;
	
	// 条目总列数
	public static final int DAY_ITEM_COLUME_COUNT = 7;

	/**
	 * Kept so that initView can build the child views and convert dp values.
	 */
	private Context mContext;

	// 星期文字表格
	private TableLayout mTableLayoutWeeks;
	// 中央日期内容
	private FrameLayout mFlSurfaceView;
	/**
	 * The inner SurfaceView whose own thread animates and draws the grid, the month number and the
	 * grid lines.
	 */
	private SrlSurfaceView mDaysSurfaceView;

	// 画笔
	private Paint mLinesPaint01;
	/**
	 * Paints the second, white set of grid lines, which sits one pixel off the first set and is
	 * drawn beneath it to give a two-tone edge.
	 */
	private Paint mLinesPaint02;
	/**
	 * Draws the large centred month number behind the cells.
	 */
	private Paint mMonthPaint;
	/**
	 * Its colour is reassigned for every cell, and it also fills today's background before being
	 * switched to the text colour.
	 */
	private Paint mDayPaint;
	/**
	 * Fills the small circle shown on cells flagged in mSignedDays.
	 */
	private Paint mSignPaint;
	/**
	 * Fills the background of selected cells.
	 */
	private Paint mSelectedPaint;
	/**
	 * Its colour is reassigned for every cell before the lunar text is drawn.
	 */
	private Paint mLunarPaint;
	// 横线数据点01
	private float[] mHLinesPts01;
	// 竖线数据点01
	private float[] mVLinesPts01;
	// 横线数据点02
	private float[] mHLinesPts02;
	// 竖线数据点02
	private float[] mVLinesPts02;

	// 每个天日期项基本宽度
	private int mDayItemWidth;
	// 每个天日期项基本高度
	private int mDayItemHeight;

	// 日期内容总宽高
	private int mContentWidth;
	/**
	 * Both content sizes include one extra pixel for the closing grid line; for example, 7 columns
	 * of 60 px give 421.
	 */
	private int mContentHeight;

	/**
	 * The press position is kept in view coordinates; ACTION_UP and ACTION_MOVE only act if this
	 * point lay strictly inside the content box.
	 */
	private int mTouchDownX;
	private int mTouchDownY;

	// 按下及移动时所在的行列与日期
	private int mDownRow;
	/**
	 * Compared with mMoveRow and mMoveColume on release to tell a tap from a drag.
	 */
	private int mDownColume;
	/**
	 * Recomputed on every event from the current position; mMoveDay is only updated when this row
	 * and column fall inside the grid.
	 */
	private int mMoveRow;
	private int mMoveColume;
	/**
	 * The fixed anchor of a drag range: a fresh SclDay built from milliseconds on ACTION_DOWN,
	 * never a grid cell.
	 */
	private SclDay mTouchDownDay;
	/**
	 * A reference to a cell of mDrawDays, not a copy, so its date changes when swapShowDays
	 * refills the grid.
	 */
	private SclDay mMoveDay;

	// 条目开始绘制内容X坐标
	private int mDaysStartDrawX;
	// 条目开始绘制内容Y坐标
	private int mDaysStartDrawY;

	// 待显示的日期集合
	private SclDay[][] mDays;
	// 当前绘制的日期集合
	private SclDay[][] mDrawDays;
	// 各日期是否签到
	private boolean[][] mSignedDays;

	// 是否正在执行切换动画
	private boolean mIsRunning;
	// 当前是否绘制移动动画
	private boolean mIsDrawMove;
	// 回到今日时使用的动画方向
	private SclSwapAnimOrientation mToDodayAnimOrientation;
	// 当前日期交换动画的方向
	private SclSwapAnimOrientation mSwapAnimOrientation;
	// 动画每帧移动距离
	private int mMoveSpeed;

	/**
	 * Called with null by setItemDays each time a new grid is loaded.
	 */
	private SclDayItemClickEvent mDayItemClickEvent;
	/**
	 * Receives SclDate.getShowDate() each time a new grid is loaded.
	 */
	private SclDayItemChangedEvent mDayItemChangedEvent;

	/**
	 * When true, the vertical moves step a whole year; the horizontal moves always step one month.
	 */
	private boolean mIsUpdateYear = true;
	/**
	 * When false, cells before today can't start a selection, are drawn in the disabled colour,
	 * are ignored as drag targets, and canMovePrev blocks paging back past today's month.
	 */
	private boolean mCanClickedBeforToday = true;

	/**
	 * Holds copies rather than grid cells, so contains and remove depend on SclDay.equals; the
	 * order is only chronological after sortSelectedDays.
	 */
	private List<SclDay> selectedDays;

	/**
	 * Zero or a negative value means no limit; otherwise additions stop once the list reaches this
	 * size.
	 */
	private int mMaxCount;

	/**
	 * Reused by ACTION_MOVE to walk day by day; after a walk it sits one day beyond mMoveDay, and
	 * the trimming step relies on that position.
	 */
	private Calendar mMoveCalendar;


	/**
	 * All three constructors store the context and build the same children through initView.
	 */
	public SclSelectDaysView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public SclSelectDaysView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public SclSelectDaysView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	public void setIsUpdateYear(boolean isUpdateYear) {
		this.mIsUpdateYear = isUpdateYear;
	}

	/**
	 * Read live by touch handling, drawing and canMovePrev, so a change takes effect on the next
	 * event or frame.
	 */
	public void setCanClickedBeforToday(boolean canClickedBeforToday) {
		this.mCanClickedBeforToday = canClickedBeforToday;
	}

	/**
	 * Delegates to the shared SclDate state: index 0 is the year and index 1 the month, in the
	 * same base that onTouch compares with SclDay.getMonth().
	 */
	public int[] getShowDate() {
		return SclDate.getShowDate();
	}

	/**
	 * Does nothing while an animation runs. The slide axis follows mToDodayAnimOrientation, which
	 * each move method sets to the reverse of its own direction. Within that axis, the direction
	 * depends on whether the shown calendar is later than today.
	 */
	public void showToday(boolean anim) {
		if (!mIsRunning) {
			if (anim) {
				if (mToDodayAnimOrientation == SclSwapAnimOrientation.TO_UP
						|| mToDodayAnimOrientation == SclSwapAnimOrientation.TO_DOWN) {
					// If the shown month is later than today, the content slides down and the
					// earlier month enters from above, as in moveToDown.
					if (SclDate.isShowCalendarAfterToday()) {
						mSwapAnimOrientation = SclSwapAnimOrientation.TO_DOWN;
					} else {
						mSwapAnimOrientation = SclSwapAnimOrientation.TO_UP;
					}
					// Half an item per frame; with 56 px items and content 337 px high, TO_DOWN
					// advances from 0 in steps of 28 until the offset exceeds 337, which takes 13
					// moving frames before the swap.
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
				// SclDate must be moved before getShowDays is read, because the grid comes from
				// its current shown month.
				SclDate.setTodayToShowCalendar();
				setItemDays(SclDate.getShowDays());
				startMoveDays();
			} else {
				SclDate.setTodayToShowCalendar();
				setItemDays(SclDate.getShowDays());
				// Without animation, the new grid is copied straight into mDrawDays, and the
				// offsets and mIsRunning are left untouched.
				swapShowDays();
			}
		}
	}

	/**
	 * Moves forward in time, by a year or a month according to mIsUpdateYear, with the content
	 * sliding up; forward moves are never blocked by canMovePrev.
	 */
	public void moveToUp() {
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
	 * Moves back in time with the content sliding down, but only when canMovePrev allows it.
	 */
	public void moveToDown() {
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
	 * Always moves forward one month, with the content sliding left, whatever mIsUpdateYear says.
	 */
	public void moveToLeft() {
		mSwapAnimOrientation = SclSwapAnimOrientation.TO_LEFT;
		mToDodayAnimOrientation = SclSwapAnimOrientation.TO_RIGHT;
		mMoveSpeed = mDayItemWidth / DAY_ITEM_MOVE_COUNT;
		SclDate.setNextMonthToCalendar();
		setItemDays(SclDate.getShowDays());
		startMoveDays();
	}

	/**
	 * Always moves back one month, with the content sliding right, when canMovePrev allows it.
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
	 * Not registered as a listener: the host must pass events here. The position is turned into a
	 * cell by subtracting the content offsets and dividing by the item size; for example, with a
	 * left offset of 18, a top offset of 120 and 60 px items, the point (100, 250) gives row 2 and
	 * column 1.
	 */
	public void onTouch(MotionEvent event) {
		mMoveRow = ((int) event.getY() - DAY_CONTENT_TOP_Y) / mDayItemHeight;
		mMoveColume = ((int) event.getX() - DAY_CONTENT_LEFT_X) / mDayItemWidth;
		if (mMoveRow >= 0 && mMoveRow < DAY_ITEM_ROW_COUNT && mMoveColume >= 0 && mMoveColume < DAY_ITEM_COLUME_COUNT) {
			mMoveDay = mDrawDays[mMoveRow][mMoveColume];
		}

		// ACTION_DOWN chooses the anchor, ACTION_MOVE fills the days between the anchor and the
		// finger, and ACTION_UP finishes a tap or a drag. Each inner break leaves the whole
		// switch.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTouchDownX = (int) event.getX();
				mTouchDownY = (int) event.getY();
				mDownRow = (mTouchDownY - DAY_CONTENT_TOP_Y) / mDayItemHeight;
				mDownColume = (mTouchDownX - DAY_CONTENT_LEFT_X) / mDayItemWidth;
				// The press must lie strictly inside the content, which also keeps mDownRow and
				// mDownColume non-negative.
				if (mTouchDownX > DAY_CONTENT_LEFT_X && mTouchDownX < DAY_CONTENT_LEFT_X + mContentWidth && mTouchDownY > DAY_CONTENT_TOP_Y
						&& mTouchDownY < DAY_CONTENT_TOP_Y + mContentHeight) {
					// Presses are ignored while the grid is offset by 8 px or more from rest, that
					// is, during a slide.
					if (Math.abs(mDaysStartDrawX) < DAY_ITEM_CLICK_WIDTH && Math.abs(mDaysStartDrawY) < DAY_ITEM_CLICK_WIDTH) {
						if (mDrawDays != null && mDownRow < DAY_ITEM_ROW_COUNT && mDownColume < DAY_ITEM_COLUME_COUNT) {
							SclDay day = mDrawDays[mDownRow][mDownColume];
							// The grid cell is compared by equals against the stored copies.
							if (selectedDays.contains(day)) {
								// Sorting makes the first and last entries the earliest and latest
								// selected days.
								sortSelectedDays();
								if (selectedDays.size() > 1) {
									SclDay fd = selectedDays.get(0);
									SclDay ld = selectedDays.get(selectedDays.size() - 1);
									// 按在选区首尾时，以另一端为拖动起点
									if (day.equals(fd)) {
										// Pressing either end keeps the selection and anchors the
										// drag at the other end, so the drag stretches or shrinks
										// the range from a fixed point.
										mTouchDownDay = new SclDay();
										mTouchDownDay.setMilliseconds(ld.getMilliseconds());
									} else if (day.equals(ld)) {
										mTouchDownDay = new SclDay();
										mTouchDownDay.setMilliseconds(fd.getMilliseconds());
									} else {
										// Pressing inside the range restarts the selection with
										// this day alone, unless the day is in the past and past
										// days are disallowed; in that case the selection and
										// anchor stay as they were.
										if (!mCanClickedBeforToday) {
											if (day.isBeforTodayDay()) {
												break;
											}
										}
										selectedDays.clear();

										// A fresh SclDay is built from the cell's milliseconds, so
										// the selection and the anchor never point at grid cells
										// that swapShowDays later overwrites.
										Calendar c = Calendar.getInstance();
										c.setTimeInMillis(day.getMilliseconds());
										SclDay nday = new SclDay();
										nday.setMilliseconds(c.getTimeInMillis());

										mTouchDownDay = nday;

										selectedDays.add(nday);
									}
								} else {
									// With only one day selected, pressing it restarts the
									// selection in the same way.
									if (!mCanClickedBeforToday) {
										if (day.isBeforTodayDay()) {
											break;
										}
									}
									selectedDays.clear();

									Calendar c = Calendar.getInstance();
									c.setTimeInMillis(day.getMilliseconds());
									SclDay nday = new SclDay();
									nday.setMilliseconds(c.getTimeInMillis());

									mTouchDownDay = nday;

									selectedDays.add(nday);
								}
							} else {
								// Pressing an unselected day replaces the whole selection with
								// that day.
								if (!mCanClickedBeforToday) {
									if (day.isBeforTodayDay()) {
										break;
									}
								}
								selectedDays.clear();

								Calendar c = Calendar.getInstance();
								c.setTimeInMillis(day.getMilliseconds());
								SclDay nday = new SclDay();
								nday.setMilliseconds(c.getTimeInMillis());

								mTouchDownDay = nday;

								selectedDays.add(nday);
							}
						}
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_OUTSIDE:
				// Release is only handled when the press began inside the content, and only once
				// mMoveDay has been set by an in-range event.
				if (mTouchDownX > DAY_CONTENT_LEFT_X && mTouchDownX < DAY_CONTENT_LEFT_X + mContentWidth && mTouchDownY > DAY_CONTENT_TOP_Y
						&& mTouchDownY < DAY_CONTENT_TOP_Y + mContentHeight) {
					if (mDrawDays != null && mMoveDay != null && mDownRow < DAY_ITEM_ROW_COUNT && mDownColume < DAY_ITEM_COLUME_COUNT) {
						// Release on a day that isBeforTodayDay reports as past: the day after the
						// pressed cell is added only if that next day is not itself past and the
						// limit allows it.
						if (mMoveDay.isBeforTodayDay()) {
							SclDay startDay = mDrawDays[mDownRow][mDownColume];

							Calendar c = Calendar.getInstance();
							c.setTimeInMillis(startDay.getMilliseconds());
							c.add(Calendar.DAY_OF_MONTH, 1);
							SclDay nday = new SclDay();
							nday.setMilliseconds(c.getTimeInMillis());
							if (!nday.isBeforTodayDay()) {
								if (mMaxCount <= 0 || selectedDays.size() < mMaxCount) {
									selectedDays.add(nday);
								}
							}
						} else {
							// 单击时选中当天及次日
							if (mDownRow == mMoveRow && mDownColume == mMoveColume && mDownRow < DAY_ITEM_ROW_COUNT
									&& mDownColume < DAY_ITEM_COLUME_COUNT) {
								selectedDays.clear();

								SclDay startDay = mDrawDays[mDownRow][mDownColume];

								Calendar c = Calendar.getInstance();
								c.setTimeInMillis(startDay.getMilliseconds());
								c.add(Calendar.DAY_OF_MONTH, 1);
								SclDay nday = new SclDay();
								nday.setMilliseconds(c.getTimeInMillis());
								if (mMaxCount <= 0 || selectedDays.size() < mMaxCount) {
									selectedDays.add(nday);
								}

								// 点击非本月日期时切换到对应月份
								if (!startDay.isEnabled()) {
									// The shown year and month are compared with those of the grey
									// day. A later month slides in from the right, an earlier one
									// from the left; both step one month.
									if (SclDate.getShowDate()[0] * 12 + SclDate.getShowDate()[1] < startDay.getYear() * 12 + startDay.getMonth()) {
										// The grey cell belongs to a later month, so the grid
										// pages forward one month.
										moveToLeft();
									} else if (SclDate.getShowDate()[0] * 12 + SclDate.getShowDate()[1] > startDay.getYear() * 12 + startDay.getMonth()) {
										moveToRight();
									}
								}
							}
							// Also ends a drag: the cell under the finger is added as a copy if it
							// is not present and there is room; otherwise break leaves the switch.
							if (mMoveRow >= 0 && mMoveRow < DAY_ITEM_ROW_COUNT && mMoveColume >= 0 && mMoveColume < DAY_ITEM_COLUME_COUNT) {
								SclDay currDay = mDrawDays[mMoveRow][mMoveColume];
								if (!selectedDays.contains(currDay)) {
									Calendar c = Calendar.getInstance();
									c.setTimeInMillis(currDay.getMilliseconds());
									SclDay nday = new SclDay();
									nday.setMilliseconds(c.getTimeInMillis());
									if (mMaxCount <= 0 || selectedDays.size() < mMaxCount) {
										selectedDays.add(nday);
									} else {
										break;
									}
								}
							}
						}
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mTouchDownX > DAY_CONTENT_LEFT_X && mTouchDownX < DAY_CONTENT_LEFT_X + mContentWidth && mTouchDownY > DAY_CONTENT_TOP_Y
						&& mTouchDownY < DAY_CONTENT_TOP_Y + mContentHeight) {
					if (mDrawDays != null) {
						// Once the limit is reached, moves change nothing, including the trimming
						// below.
						if (mMaxCount <= 0 || selectedDays.size() < mMaxCount) {
							if (mMoveDay != null) {
								if (mTouchDownDay != null) {
									// Past cells are ignored as drag targets when past selection
									// is disallowed.
									if (mCanClickedBeforToday || !mMoveDay.isBeforTodayDay()) {
										// Forward drag: every non-past day from the anchor to the
										// finger day, both included, is added; for example, anchor
										// 12th and finger 15th checks the 12th to the 15th and
										// leaves mMoveCalendar on the 16th.
										if (mMoveDay.getMilliseconds() > mTouchDownDay.getMilliseconds()) {
											mMoveCalendar.setTimeInMillis(mTouchDownDay.getMilliseconds());
											while (mMoveCalendar.getTimeInMillis() <= mMoveDay.getMilliseconds()) {
												SclDay nd = new SclDay();
												nd.setMilliseconds(mMoveCalendar.getTimeInMillis());
												if (!nd.isBeforTodayDay() && !selectedDays.contains(nd)) {
													if (mMaxCount <= 0 || selectedDays.size() < mMaxCount) {
														selectedDays.add(nd);
													}
												}
												mMoveCalendar.add(Calendar.DAY_OF_MONTH, 1);
											}
											// 回拖时移除当前日期之后一周内的日期
											if (selectedDays.contains(mMoveDay)) {
												for (int i = 0; i < DAY_ITEM_COLUME_COUNT; i++) {
													SclDay nd = new SclDay();
													// The offset fits in an int: at most 6 × 86,400,000
													// = 518,400,000 ms.
													nd.setMilliseconds(mMoveCalendar.getTimeInMillis() + i * 24 * 60 * 60 * 1000);
													selectedDays.remove(nd);
												}
											} else {
												// Reached when the walk did not add the finger day
												// (it was past, or the limit was hit); a copy is
												// added if there is still room.
												if (mMaxCount <= 0 || selectedDays.size() < mMaxCount) {
													// A copy, as the grid cell is overwritten on month change.
													SclDay nd = new SclDay();
													nd.copyFromDay(mMoveDay);
													selectedDays.add(nd);
												} else {
													break;
												}
											}
										} else if (mMoveDay.getMilliseconds() < mTouchDownDay.getMilliseconds()) {
											mMoveCalendar.setTimeInMillis(mTouchDownDay.getMilliseconds());
											while (mMoveCalendar.getTimeInMillis() >= mMoveDay.getMilliseconds()) {
												SclDay nd = new SclDay();
												nd.setMilliseconds(mMoveCalendar.getTimeInMillis());
												if (!nd.isBeforTodayDay() && !selectedDays.contains(nd)) {
													if (mMaxCount <= 0 || selectedDays.size() < mMaxCount) {
														selectedDays.add(nd);
													}
												}
												mMoveCalendar.add(Calendar.DAY_OF_MONTH, -1);
											}
											// 回拖时移除当前日期之前一周内的日期
											if (selectedDays.contains(mMoveDay)) {
												// Removes the finger's previous day and the six
												// before it, trimming a range that is being dragged
												// back toward the anchor.
												for (int i = 0; i < DAY_ITEM_COLUME_COUNT; i++) {
													SclDay nd = new SclDay();
													nd.setMilliseconds(mMoveCalendar.getTimeInMillis() - i * 24 * 60 * 60 * 1000);
													selectedDays.remove(nd);
												}
											} else {
												if (mMaxCount <= 0 || selectedDays.size() < mMaxCount) {
													// A copy, as the grid cell is overwritten on month change.
													SclDay nd = new SclDay();
													nd.copyFromDay(mMoveDay);
													selectedDays.add(nd);
												} else {
													break;
												}
											}
										}
									}
								}
							}
						}
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Must run before touches or drawing. Each content size adds one pixel for the closing line;
	 * for example, 60×56 items give content of 421×337, which the header width and the surface
	 * frame size take on.
	 */
	public void setItemSize(int width, int height) {
		mDayItemWidth = width;
		mDayItemHeight = height;
		mContentWidth = width * DAY_ITEM_COLUME_COUNT + 1;
		mContentHeight = height * DAY_ITEM_ROW_COUNT + 1;
		ViewGroup.LayoutParams weeklp = mTableLayoutWeeks.getLayoutParams();
		weeklp.width = mContentWidth;
		mTableLayoutWeeks.setLayoutParams(weeklp);
		ViewGroup.LayoutParams lp = mFlSurfaceView.getLayoutParams();
		lp.width = mContentWidth;
		lp.height = mContentHeight;

		mFlSurfaceView.setLayoutParams(lp);

		// The line coordinates depend on the item and content sizes, so they are rebuilt here.
		updateLinesPts();
	}

	public void setDayItemClickEvent(SclDayItemClickEvent dayItemClickEvent) {
		mDayItemClickEvent = dayItemClickEvent;
	}

	public void setDayItemChangedEvent(SclDayItemChangedEvent dayItemChangedEvent) {
		mDayItemChangedEvent = dayItemChangedEvent;
	}

	/**
	 * Flags belong to grid positions, not dates, so they stay on the same cells when the month
	 * changes until they are cleared here.
	 */
	public void initDaySigned() {
		for (int i = 0; i < mSignedDays.length; i++) {
			for (int j = 0; j < mSignedDays[0].length; j++) {
				mSignedDays[i][j] = false;
			}
		}
	}

	/**
	 * Positions outside the 6×7 grid are ignored.
	 */
	public void setDaySigned(int row, int colume, boolean sign) {
		if (row >= 0 && row < DAY_ITEM_ROW_COUNT && colume >= 0 && colume < DAY_ITEM_COLUME_COUNT) {
			mSignedDays[row][colume] = sign;
		}
	}

	/**
	 * A new grid should only be loaded when no slide is in progress.
	 */
	public boolean canSetItemDays() {
		return !isRunning();
	}

	public boolean isRunning() {
		return this.mIsRunning;
	}

	public int getMaxCount() {
		return mMaxCount;
	}

	/**
	 * Lowering the limit below the current size doesn't trim the list; it only blocks further
	 * additions.
	 */
	public void setMaxCount(int mc) {
		this.mMaxCount = mc;
	}

	/**
	 * Sorts in place and returns the live synchronized list itself, so a caller's changes affect
	 * what the view draws and selects.
	 */
	public List<SclDay> getSelectedDays() {
		sortSelectedDays();

		return selectedDays;
	}

	/**
	 * Null is ignored; otherwise the given entries replace the selection as they are and are then
	 * sorted by time.
	 */
	public void setSelectedDays(List<SclDay> sds) {
		if (sds != null) {
			selectedDays.clear();
			selectedDays.addAll(sds);
			sortSelectedDays();
		}
	}

	private void sortSelectedDays() {
		if (selectedDays != null && selectedDays.size() > 0) {
			Collections.sort(selectedDays, new Comparator<SclDay>() {
				@Override
				public int compare(SclDay lhs, SclDay rhs) {
					// Maps the sign of the millisecond difference to -1, 0 or 1, because compare
					// must return an int.
					return lhs.getMilliseconds() - rhs.getMilliseconds() > 0 ? 1 : (
							lhs.getMilliseconds() - rhs.getMilliseconds() < 0 ? -1 : 0
					);
				}
			});
		}
	}

	/**
	 * When past days are disallowed, paging back is only allowed while the shown month is later
	 * than today's; for example, shown month 6 against today's month 5 in the same year is true,
	 * and month 5 is false.
	 */
	private boolean canMovePrev() {
		if (!mCanClickedBeforToday) {
			return SclDate.getShowDate()[0] > SclDate.getTodayYearMonthDay()[0] ||
					(SclDate.getShowDate()[0] == SclDate.getTodayYearMonthDay()[0] &&
							SclDate.getShowDate()[1] > SclDate.getTodayYearMonthDay()[1]);
		}
		return true;
	}

	/**
	 * The render thread sees these flags on its next frame and starts moving the offsets from
	 * zero.
	 */
	private void startMoveDays() {
		mIsRunning = true;
		mIsDrawMove = true;
	}

	// 按动画方向移动日期内容的绘制坐标
	private void moveDaysInDraw() {
		// Each frame advances one offset by mMoveSpeed until it passes the content size; then the
		// grids are swapped, the offset is reset, the lines are rebuilt and the running flags are
		// cleared. For example, TO_LEFT with width 421 and speed 30 moves 15 frames (0 to -450)
		// before the swap.
		if (mIsDrawMove) {
			if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_UP) {
				if (mDaysStartDrawY >= -mContentHeight) {
					mDaysStartDrawY -= mMoveSpeed;
					// 更新线坐标
					updateLinesPts();
				} else {
					// 动画结束，交换显示日期
					swapShowDays();
					// Resetting the offset puts the newly copied mDrawDays back at rest, and NONE
					// stops drawing the incoming grid.
					mDaysStartDrawY = 0;
					updateLinesPts();
					mSwapAnimOrientation = SclSwapAnimOrientation.NONE;
					mIsRunning = false;
					mIsDrawMove = false;
				}
			} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_DOWN) {
				if (mDaysStartDrawY <= mContentHeight) {
					mDaysStartDrawY += mMoveSpeed;
					// 更新线坐标
					updateLinesPts();
				} else {
					// 动画结束，交换显示日期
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
					// 更新线坐标
					updateLinesPts();
				} else {
					// 动画结束，交换显示日期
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
					// 更新线坐标
					updateLinesPts();
				} else {
					// 动画结束，交换显示日期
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
	 * Copies values into the existing cell objects rather than replacing the array, so mDrawDays
	 * stays separate from whatever array SclDate hands out next.
	 */
	private void swapShowDays() {
		if (mDrawDays != null) {
			for (int i = 0; i < mDrawDays.length; i++) {
				for (int j = 0; j < mDrawDays[0].length; j++) {
					mDrawDays[i][j].copyFromDay(mDays[i][j]);
				}
			}
		}
	}

	/**
	 * Only a grid whose row count is 6 and whose first row has 7 entries is accepted. Both
	 * listeners are notified, while mDrawDays is left unchanged until the swap.
	 */
	private void setItemDays(SclDay[][] days) {
		if (days != null && days.length == DAY_ITEM_ROW_COUNT && days[0].length == DAY_ITEM_COLUME_COUNT) {
			mDays = days;
			if (mDayItemClickEvent != null) {
				mDayItemClickEvent.onClick(null);
			}

			if (mDayItemChangedEvent != null) {
				mDayItemChangedEvent.onChanged(SclDate.getShowDate());
			}
		}
	}

	// 更新竖线，或者横线数据集
	private void updateLinesPts() {
		// 初始化横线点
		for (int i = 0; i < mHLinesPts01.length; i += 4) {
			int height = mDayItemHeight * (i / 4) + 1;
			mHLinesPts01[i] = mDaysStartDrawX - mContentWidth;
			mHLinesPts01[i + 1] = mDaysStartDrawY + height - mContentHeight;
			mHLinesPts01[i + 2] = mDaysStartDrawX + mContentWidth + mContentWidth;
			mHLinesPts01[i + 3] = mDaysStartDrawY + height - mContentHeight;
		}
		// 初始化竖线点
		for (int i = 0; i < mVLinesPts01.length; i += 4) {
			int width = mDayItemWidth * (i / 4) + 1;
			mVLinesPts01[i] = mDaysStartDrawX + width - mContentWidth;
			mVLinesPts01[i + 1] = mDaysStartDrawY - mContentHeight;
			mVLinesPts01[i + 2] = mDaysStartDrawX + width - mContentWidth;
			mVLinesPts01[i + 3] = mDaysStartDrawY + mContentHeight + mContentHeight;
		}
		// 初始化横线点
		for (int i = 0; i < mHLinesPts02.length; i += 4) {
			// The white lines sit at +2, one pixel below the dark horizontal lines.
			int height = mDayItemHeight * (i / 4) + 2;
			mHLinesPts02[i] = mDaysStartDrawX - mContentWidth;
			mHLinesPts02[i + 1] = mDaysStartDrawY + height - mContentHeight;
			mHLinesPts02[i + 2] = mDaysStartDrawX + mContentWidth + mContentWidth;
			mHLinesPts02[i + 3] = mDaysStartDrawY + height - mContentHeight;
		}
		// 初始化竖线点
		for (int i = 0; i < mVLinesPts02.length; i += 4) {
			// The white vertical lines sit at +0, one pixel left of the dark ones.
			int width = mDayItemWidth * (i / 4);
			mVLinesPts02[i] = mDaysStartDrawX + width - mContentWidth;
			mVLinesPts02[i + 1] = mDaysStartDrawY - mContentHeight;
			mVLinesPts02[i + 2] = mDaysStartDrawX + width - mContentWidth;
			mVLinesPts02[i + 3] = mDaysStartDrawY + mContentHeight + mContentHeight;
		}
	}

	private void initView() {
		// The dp values are written into static fields, so every instance sees the metrics of the
		// latest construction.
		DAY_CONTENT_LEFT_X = SclTools.dp2px(mContext, 6);
		DAY_CONTENT_TOP_Y = SclTools.dp2px(mContext, 40);
		DAY_MONTH_TEXT_SIZE = SclTools.dp2px(mContext, 200);
		DAY_ITEM_TEXT_DAY_TOP = SclTools.dp2px(mContext, 31);
		DAY_ITEM_TEXT_LUNAR_TOP = SclTools.dp2px(mContext, 16);
		DAY_ITEM_TEXT_SIZE_DAY = SclTools.dp2px(mContext, 22);
		DAY_ITEM_TEXT_SIZE_LUNAR = SclTools.dp2px(mContext, 9);

		// 创建星期表头
		mTableLayoutWeeks = new TableLayout(mContext);
		// Stretching all columns shares the header width, which setItemSize later sets to the
		// content width, evenly among the seven labels.
		mTableLayoutWeeks.setStretchAllColumns(true);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.topMargin = SclTools.dp2px(mContext, 2);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(mTableLayoutWeeks, lp);
		TableRow tr = new TableRow(mContext);
		TextView tvweek00 = new TextView(mContext);
		tvweek00.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek00.setTextColor(0xffff7a11);
		tvweek00.setText("周日");
		TableRow.LayoutParams trlp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek00, trlp);
		TextView tvweek01 = new TextView(mContext);
		tvweek01.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek01.setTextColor(0xff666666);
		tvweek01.setText("周一");
		TableRow.LayoutParams trlp1 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek01, trlp1);
		TextView tvweek02 = new TextView(mContext);
		tvweek02.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek02.setTextColor(0xff666666);
		tvweek02.setText("周二");
		TableRow.LayoutParams trlp2 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek02, trlp2);
		TextView tvweek03 = new TextView(mContext);
		tvweek03.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek03.setTextColor(0xff666666);
		tvweek03.setText("周三");
		TableRow.LayoutParams trlp3 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek03, trlp3);
		TextView tvweek04 = new TextView(mContext);
		tvweek04.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek04.setTextColor(0xff666666);
		tvweek04.setText("周四");
		TableRow.LayoutParams trlp4 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek04, trlp4);
		TextView tvweek05 = new TextView(mContext);
		tvweek05.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek05.setTextColor(0xff666666);
		tvweek05.setText("周五");
		TableRow.LayoutParams trlp5 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek05, trlp5);
		TextView tvweek06 = new TextView(mContext);
		tvweek06.setGravity(Gravity.CENTER_HORIZONTAL);
		tvweek06.setTextColor(0xffff7a11);
		tvweek06.setText("周六");
		TableRow.LayoutParams trlp6 = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		tr.addView(tvweek06, trlp6);
		mTableLayoutWeeks.addView(tr);

		// Holds the drawing surface 24 dp below the top, centred; setItemSize gives it its final
		// size.
		mFlSurfaceView = new FrameLayout(mContext);
		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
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
		mMonthPaint.setTextAlign(Paint.Align.CENTER);
		mMonthPaint.setAntiAlias(true);

		mDayPaint = new Paint();
		mDayPaint.setColor(DAY_ITEM_COLOR_DAY_NOMRAL);
		mDayPaint.setTextSize(DAY_ITEM_TEXT_SIZE_DAY);
		mDayPaint.setFakeBoldText(true);
		mDayPaint.setTextAlign(Paint.Align.CENTER);
		mDayPaint.setAntiAlias(true);

		mLunarPaint = new Paint();
		mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_NOMRAL);
		mLunarPaint.setTextSize(DAY_ITEM_TEXT_SIZE_LUNAR);
		mLunarPaint.setTextAlign(Paint.Align.CENTER);
		mLunarPaint.setAntiAlias(true);

		mSignPaint = new Paint();
		mSignPaint.setColor(DAY_ITEM_COLOR_SIGN);
		mSignPaint.setAntiAlias(true);

		mSelectedPaint = new Paint();
		mSelectedPaint.setColor(DAY_ITEM_COLOR_DAY_SELECTED_BACKGROUND);
		mSelectedPaint.setAntiAlias(true);

		// 数组为线段坐标，每4个数字（2个坐标点）为一根线段
		mHLinesPts01 = new float[19 * 4];
		// Nineteen horizontal lines are three grids of six rows plus a closing line, and 22
		// vertical lines are three grids of seven columns plus one.
		mVLinesPts01 = new float[22 * 4];
		mHLinesPts02 = new float[19 * 4];
		mVLinesPts02 = new float[22 * 4];

		// 42 blank cells are preallocated so that swapShowDays can copy into them; a cell with day
		// 0 isn't drawn, so the grid stays empty until the first swap.
		mDrawDays = new SclDay[][] { { new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay() },
				{ new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay() },
				{ new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay() },
				{ new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay() },
				{ new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay() },
				{ new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay() } };
		mSignedDays = new boolean[DAY_ITEM_ROW_COUNT][DAY_ITEM_COLUME_COUNT];

		// Until a move method runs, showToday slides vertically.
		mToDodayAnimOrientation = SclSwapAnimOrientation.TO_DOWN;
		mSwapAnimOrientation = SclSwapAnimOrientation.NONE;

		// The render thread reads the selection while touches change it.
		selectedDays = Collections.synchronizedList(new ArrayList<SclDay>());
		mMoveCalendar = Calendar.getInstance();
	}

	class SrlSurfaceView extends SurfaceView implements Runnable, SurfaceHolder.Callback {
		private SurfaceHolder mHolder = null;
		private volatile boolean run;
		private Thread mThread;

		public SrlSurfaceView(Context context) {
			super(context);
			// Registering the callback ties the drawing thread's life to surface creation and
			// destruction.
			mHolder = getHolder();
			if (mHolder != null) {
				mHolder.addCallback(this);
			}
		}

		private void drawBackground(Canvas canvas) {
			canvas.drawColor(DAY_ITEM_COLOR_BACKGROUND);
		}

		/**
		 * The month number comes from the centre cell, row 2 and column 3, of each grid; the
		 * incoming month is placed one content size away, on the side it slides in from.
		 */
		private void drawMonth(Canvas canvas) {
			int x = mDaysStartDrawX + mContentWidth / 2;
			int y = mDaysStartDrawY + mContentHeight / 2 + DAY_ITEM_TEXT_DAY_TOP * 2;
			canvas.drawText(String.valueOf(mDrawDays[2][3].getMonth() + 1), x, y, mMonthPaint);
			if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_UP) {
				y += mContentHeight;
			} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_DOWN) {
				y -= mContentHeight;
			} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_LEFT) {
				x += mContentWidth;
			} else if (mSwapAnimOrientation == SclSwapAnimOrientation.TO_RIGHT) {
				x -= mContentWidth;
			}
			canvas.drawText(String.valueOf(mDays[2][3].getMonth() + 1), x, y, mMonthPaint);
		}

		/**
		 * Draws the outgoing grid at the current offset, then, while a slide runs, the incoming
		 * grid shifted by one content size. For each cell, the today fill comes first, then the
		 * selection fill, then the sign dot, then the text.
		 */
		private void drawDays(Canvas canvas) {
			if (mDrawDays != null) {
				for (int i = 0; i < mDrawDays.length; i++) {
					for (int j = 0; j < mDrawDays[0].length; j++) {
						if (mDrawDays[i][j].getDay() != 0) {
							int x = mDaysStartDrawX + mDayItemWidth * j;
							int y = mDaysStartDrawY + mDayItemHeight * i;
							// Today's background is filled with mDayPaint, which is then switched
							// to the text colour; a selected today is overpainted by the selection
							// fill.
							if (mDrawDays[i][j].isTodayDay()) {
								mDayPaint.setColor(DAY_ITEM_COLOR_DAY_ISTODAY_BACKGROUND);
								canvas.drawRect(x + 2, y + 2, x + mDayItemWidth, y + mDayItemHeight - 1, mDayPaint);
								mDayPaint.setColor(DAY_ITEM_COLOR_DAY_SELECTED_ISTODAY);

								mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_SELECTED_ISTODAY);

								// The selection holds copies, so this match relies on
								// SclDay.equals.
								if (selectedDays.contains(mDrawDays[i][j])) {
									canvas.drawRect(x + 2, y + 2, x + mDayItemWidth, y + mDayItemHeight - 1, mSelectedPaint);
								}
							} else {
								mDayPaint.setColor(mDrawDays[i][j].isEnabled() ? DAY_ITEM_COLOR_DAY_NOMRAL
										: DAY_ITEM_COLOR_DAY_NO_ENABLED);
								if (!mCanClickedBeforToday) {
									if (mDrawDays[i][j].isBeforTodayDay()) {
										mDayPaint.setColor(DAY_ITEM_COLOR_DAY_NO_ENABLED);
									}
								}
								String lunar = mDrawDays[i][j].getLunar();
								// Lunar text whose second character is '月' gets
								// DAY_ITEM_COLOR_LUNAR_FIRST.
								if (lunar.length() > 1 && lunar.charAt(1) == '月') {
									mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_FIRST);
								} else {
									mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_NOMRAL);
								}
								if (selectedDays.contains(mDrawDays[i][j])) {
									canvas.drawRect(x + 2, y + 2, x + mDayItemWidth, y + mDayItemHeight - 1, mSelectedPaint);
								}
							}
							// Sign flags apply only to the outgoing grid's cells.
							if (mSignedDays[i][j]) {
								canvas.drawCircle(x + 10, y + 10, 5, mSignPaint);
							}
							// The paints centre the text, so x moves to the middle of the cell.
							x += mDayItemWidth / 2;
							y += DAY_ITEM_TEXT_DAY_TOP;
							canvas.drawText(String.valueOf(mDrawDays[i][j].getDay()), x, y, mDayPaint);
							canvas.drawText(String.valueOf(mDrawDays[i][j].getLunar()), x, y + DAY_ITEM_TEXT_LUNAR_TOP, mLunarPaint);
						}
					}
				}
				if (mSwapAnimOrientation != SclSwapAnimOrientation.NONE) {
					for (int i = 0; i < mDays.length; i++) {
						for (int j = 0; j < mDays[0].length; j++) {
							if (mDays[i][j].getDay() != 0) {
								int x = mDaysStartDrawX + mDayItemWidth * j;
								int y = mDaysStartDrawY + mDayItemHeight * i;
								// The incoming grid starts one content size on the side opposite
								// the slide; for example, while sliding up it sits below.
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
									mDayPaint.setColor(DAY_ITEM_COLOR_DAY_ISTODAY_BACKGROUND);
									canvas.drawRect(x + 2, y + 2, x + mDayItemWidth, y + mDayItemHeight - 1, mDayPaint);
									mDayPaint.setColor(DAY_ITEM_COLOR_DAY_SELECTED_ISTODAY);

									mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_SELECTED_ISTODAY);

									if (selectedDays.contains(mDays[i][j])) {
										canvas.drawRect(x + 2, y + 2, x + mDayItemWidth, y + mDayItemHeight - 1, mSelectedPaint);
									}
								} else {
									mDayPaint.setColor(mDays[i][j].isEnabled() ? DAY_ITEM_COLOR_DAY_NOMRAL
											: DAY_ITEM_COLOR_DAY_NO_ENABLED);
									if (!mCanClickedBeforToday) {
										if (mDays[i][j].isBeforTodayDay()) {
											mDayPaint.setColor(DAY_ITEM_COLOR_DAY_NO_ENABLED);
										}
									}

									// Incoming non-today cells always use the normal lunar colour.
									mLunarPaint.setColor(DAY_ITEM_COLOR_LUNAR_NOMRAL);

									if (selectedDays.contains(mDays[i][j])) {
										canvas.drawRect(x + 2, y + 2, x + mDayItemWidth, y + mDayItemHeight - 1, mSelectedPaint);
									}
								}
								x += mDayItemWidth / 2;
								y += DAY_ITEM_TEXT_DAY_TOP;
								canvas.drawText(String.valueOf(mDays[i][j].getDay()), x, y, mDayPaint);
								canvas.drawText(String.valueOf(mDays[i][j].getLunar()), x, y + DAY_ITEM_TEXT_LUNAR_TOP, mLunarPaint);
							}
						}
					}
				}
			}
		}

		/**
		 * The white lines are drawn first so the dark lines land on top. The outer frame uses
		 * fixed coordinates and does not move with the offsets.
		 */
		private void drawKuang(Canvas canvas) {
			// 网格线02
			canvas.drawLines(mHLinesPts02, mLinesPaint02);
			canvas.drawLines(mVLinesPts02, mLinesPaint02);
			// 网格线01
			canvas.drawLines(mHLinesPts01, mLinesPaint01);
			canvas.drawLines(mVLinesPts01, mLinesPaint01);
			// 外框
			canvas.drawLine(0, 0, mContentWidth, 0, mLinesPaint01);
			canvas.drawLine(0, mContentHeight - 1, mContentWidth, mContentHeight - 1, mLinesPaint01);
			canvas.drawLine(0, 0, 0, mContentHeight, mLinesPaint01);
			canvas.drawLine(mContentWidth, 0, mContentWidth, mContentHeight, mLinesPaint01);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Must be set before the thread starts, or run() would exit at once.
			run = true;
			// Each surface creation starts a new drawing thread; surfaceDestroyed ends it by
			// clearing run and waits for it to end.
			mThread = new Thread(this);
			mThread.start();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// run is volatile so the loop sees the change; join blocks the calling thread until
			// the current frame finishes and the loop ends.
			run = false;
			try {
				mThread.join();
			} catch (InterruptedException e) {
				// Restores the interrupt flag for the caller after the wait is cut short.
				Thread.currentThread().interrupt();
			}
		}

		@Override
		public void run() {
			// There is no sleep between frames; each iteration advances the slide once, so the
			// animation speed is counted per frame, not per unit of time.
			while (run) {
				if (mHolder != null) {
					// lockCanvas may return null when the surface isn't ready, and that iteration
					// is then skipped.
					Canvas canvas = mHolder.lockCanvas();
					if (canvas != null) {
						// 更新移动动画坐标
						moveDaysInDraw();
						// 绘制背景
						drawBackground(canvas);
						// 绘制月份
						drawMonth(canvas);
						// 绘制天数
						drawDays(canvas);
						// 绘制方框
						drawKuang(canvas);
						mHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}
}
