/*
 * Keeps one shared, all-static month view: a Calendar for the shown date, cached today fields, a
 * reused 6x7 grid of SclDay cells, and a map from day-of-month to grid position.
 * setTodayToShowCalendar and the previous/next year and month methods move the shown calendar and
 * then call setShowDateDays. That method rebuilds the grid and the map, which getShowDays and
 * getDayPositionInShowMonth then read. Until one of these setters has run, getShowDate returns
 * INIT_DATE and the grid cells keep their defaults.
 */
package com.example.yiqiwan_two.calendar;

import com.scliang.libs.util.SclTools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class SclDate {
    /**
     * Returned by getShowDate itself, not as a copy, for as long as mShowCalendar is null.
     */
    private static final int[] INIT_DATE = new int[] { 2011, 4, 16 };// 初始年月日基准
    /**
     * Maps day-of-month to {row, column} in mDays, holding only cells of the shown month;
     * setShowDateDays clears and refills it on every rebuild.
     */
    private static HashMap<Integer, int[]> DAYATPOSITION = new HashMap<Integer, int[]>();
    private SclDate() {
    }
    private static Calendar mShowCalendar;// 日历实例
    // 当前日期
    private static int mTodayYear = 1900;
    /**
     * The month is 0-based as in Calendar.MONTH; these defaults hold until setTodayToShowCalendar
     * copies the real date in.
     */
    private static int mTodayMonth = 0;
    private static int mTodayDay = 1;
    public static long getTodayMilliseconds() {
        Calendar c = Calendar.getInstance();
        // Only the date fields are set, so the result keeps the current clock time of day.
        c.set(mTodayYear, mTodayMonth, mTodayDay);
        return c.getTimeInMillis();
    }
    public static int[] getTodayYearMonthDay() {
        return new int[] { mTodayYear, mTodayMonth, mTodayDay };
    }

    public static long getNowMilliseconds() {
        return System.currentTimeMillis();
    }

    /**
     * 获取当前显示月的1号日期
     * @return
     */
    public static long getFirstDayMilliseconds() {
        Calendar c = Calendar.getInstance();
        // Uses the shown year and month with day 1, keeping the current time of day; if nothing is
        // shown yet, it uses INIT_DATE.
        int[] sc = getShowDate();
        c.set(Calendar.YEAR, sc[0]);
        c.set(Calendar.MONTH, sc[1]);
        c.set(Calendar.DATE, 1);
        return c.getTimeInMillis();
    }


    /**
     * 获取当前显示的是否为今天
     *
     * @return
     */
    public static boolean isShowToday() {
        int[] sc = getShowDate();
        // The null check is needed because getShowDate falls back to INIT_DATE, which could
        // otherwise match today's fields.
        return mShowCalendar != null && mTodayYear == sc[0]
                && mTodayMonth == sc[1] && mTodayDay == sc[2];
    }

    /**
     * 判断当前显示的年月是否在当前日期后面
     *
     * @return
     */
    public static boolean isShowCalendarAfterToday() {
        Calendar c = Calendar.getInstance();
        // Compares full instants including time, so a shown date later today also counts as after.
        return mShowCalendar != null && mShowCalendar.after(c);
    }

    public static int[] getDayPositionInShowMonth(int day) {
        // Returns null for days outside the shown month or before the first rebuild.
        return DAYATPOSITION.get(day);
    }

    /**
     * 将当前时间设置给日历显示，并设置显示内容
     */
    public static final void setTodayToShowCalendar() {
        if (mShowCalendar == null) {
            mShowCalendar = Calendar.getInstance();
        }
        mShowCalendar.setTimeInMillis(System.currentTimeMillis());
        // Today is taken from the shown calendar just after it was set to now.
        mTodayYear = getShowDate()[0];
        mTodayMonth = getShowDate()[1];
        mTodayDay = getShowDate()[2];
        setShowDateDays();
    }

    /**
     * 显示时间设置为前一年
     */
    public static final void setPrevYearToCalendar() {
        if (mShowCalendar == null) {
            // With no calendar yet, each previous/next method shows today instead of moving.
            setTodayToShowCalendar();
        } else {
            // Calendar.add clamps the day, e.g. going back one year from 29 Feb 2012 gives 28 Feb
            // 2011, and going back one month from 31 Mar gives the end of February.
            mShowCalendar.add(Calendar.YEAR, -1);
            setShowDateDays();
        }
    }

    /**
     * 显示时间设置为后一年
     */
    public static final void setNextYearToCalendar() {
        if (mShowCalendar == null) {
            setTodayToShowCalendar();
        } else {
            mShowCalendar.add(Calendar.YEAR, 1);
            setShowDateDays();
        }
    }

    /**
     * 显示时间设置为前一个月
     */
    public static final void setPrevMonthToCalendar() {
        if (mShowCalendar == null) {
            setTodayToShowCalendar();
        } else {
            mShowCalendar.add(Calendar.MONTH, -1);
            setShowDateDays();
        }
    }

    /**
     * 显示时间设置为下一个月
     */
    public static final void setNextMonthToCalendar() {
        if (mShowCalendar == null) {
            setTodayToShowCalendar();
        } else {
            mShowCalendar.add(Calendar.MONTH, 1);
            setShowDateDays();
        }
    }

    /**
     * 获取当前显示的年月日
     * 
     * @return
     */
    public static final int[] getShowDate() {
        return mShowCalendar == null ? INIT_DATE :
                new int[] { mShowCalendar.get(Calendar.YEAR), mShowCalendar.get(Calendar.MONTH), mShowCalendar.get(Calendar.DATE)};
    }

    /**
     * Cells are reused on every rebuild; the column is DAY_OF_WEEK minus 1, so Sunday is column 0.
     */
    private static SclDay[][] mDays = new SclDay[][]{ // 日历显示的时间集合
            { new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay() }, //
            { new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay() }, //
            { new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay() }, //
            { new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay() }, //
            { new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay() }, //
            { new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay(), new SclDay() },//
    };

    /**
     * 获取当前显示的日期列表
     * 
     * @return
     */
    public static final SclDay[][] getShowDays() {
        return mDays;
    }

    // 日期时间
    public final static String getNowTime(String format) {
        // An empty format falls back to hours:minutes:seconds, formatted with the default locale.
        if (SclTools.isEmpty(format))
            format = "HH:mm:ss";
        Date date = new Date(); // 获取时间
        date.setTime(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat(format); // 格式化时间
        return sdf.format(date);
    }
    /**
     * 根据当前日历设置日历显示的日期内容
     */
    private static void setShowDateDays() {
        // release
        for (int i = 0; i < mDays.length; i++) {
            for (int j = 0; j < mDays[0].length; j++) {
                // Resets every cell to now and enabled before the grid is refilled.
                mDays[i][j].release();
            }
        }
        int index = 0;
        Calendar ct = Calendar.getInstance();
        int[] nc = getShowDate();
        ct.set(nc[0], nc[1], 1);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        int week7 = ct.get(Calendar.DAY_OF_WEEK);
        if (week7 > Calendar.SUNDAY) {
            // Steps back to the Sunday before the 1st. If the 1st is a Wednesday (4), this steps
            // back 3 days and fills columns 0 to 2 of row 0 as disabled, leaving index at 3.
            ct.add(Calendar.DATE, -(week7 - 1));
            for (int i = 0; i < week7 - 1; i++) {
                mDays[0][i].setMilliseconds(ct.getTimeInMillis());
                mDays[0][i].setEnabled(false);
                ct.add(Calendar.DATE, 1);
                index++;
            }
        }
        DAYATPOSITION.clear();
        // The main walk starts on the 1st of the shown month.
        ct.set(nc[0], nc[1], 1);
        int row = 0;
        // index continues from the leading count, so exactly 42 cells are written and the walk
        // ends on row 5's Saturday.
        for (; index < (6 * 7); index++) {
            week7 = ct.get(Calendar.DAY_OF_WEEK);
            mDays[row][week7 - 1].setMilliseconds(ct.getTimeInMillis());
            // Days that spill into the next month get a different month and are disabled.
            mDays[row][week7 - 1].setEnabled(mDays[row][week7 - 1].getMonth() == nc[1]);
            // 只记录当前显示月份内的日期位置
            if (mDays[row][week7 - 1].isEnabled()) {
                DAYATPOSITION.put(mDays[row][week7 - 1].getDay(), new int[]{row, week7 - 1});
            }
            // Saturday is the last column, so the next day starts a new row.
            if (week7 == Calendar.SATURDAY) {
                row ++;
            }
            ct.add(Calendar.DATE, 1);
        }
    }

}
