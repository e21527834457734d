/*
 * Represents one calendar cell as a Calendar instant plus cached year, month (0-based), day,
 * day-of-week and lunar text, along with flags for today, before today and enabled.
 * setMilliseconds, copyFromDay and release move the Calendar and call getDays, which refreshes the
 * cached date and recomputes the today and before-today flags against the current date. A cell can
 * be rebuilt from the JSONObject that getJsonObject writes, or from a Parcel that carries only the
 * instant and the enabled flag. Equality and hashing use only year, month and day.
 */
package com.example.yiqiwan_two.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示的每个日期
 */
public class SclDay implements Parcelable {
    /**
     * The cached date fields follow this calendar only when getDays runs, so the m-prefixed
     * setters change cached values without moving it.
     */
    private Calendar mCalendar;// 日历实例
    /**
     * mWeek holds DAY_OF_WEEK, 1 (Sunday) to 7 (Saturday), when filled by getDays.
     */
    private int mYear, mMonth, mDay, mWeek;
    private String mLunar ="";
    private boolean mIsTodayDay = false;
    /**
     * True when this date, truncated to midnight, is earlier than today's midnight.
     */
    private boolean mIsBeforTodayDay = false;//小于今天
    /**
     * SclDate sets this to false for grid cells outside the shown month.
     */
    private boolean mEnabled = true; // 是否有效日期范围内

    public void setmIsTodayDay(boolean mIsTodayDay){
        this.mIsTodayDay=mIsTodayDay;
    }
    public void setmEnabled(boolean mEnabled){
        this.mEnabled=mEnabled;
    }
    public Object getMillis(int year ,int month,int day){
        // Parses "year-month-day" with the month taken as written and returns epoch seconds at
        // local midnight as a boxed Long. For example, (2011, 5, 1) parses "2011-5-1".
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        String time=year+"-"+month+"-"+day;
        Date date= null;
        try {
            date = format.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime()/1000;
    }

    /**
     * The m-prefixed accessors read and write the same fields as getYear, getMonth, getDay,
     * getWeek and getLunar.
     */
    public int getmYear() {
        return mYear;
    }
    public int getmDay() {
        return mDay;
    }

    public void setmDay(int mDay) {
        this.mDay = mDay;
    }

    public void setmYear(int mYear) {
        this.mYear = mYear;
    }

    public int getmMonth() {
        return mMonth;
    }

    public void setmMonth(int mMonth) {
        this.mMonth = mMonth;
    }

    public int getmWeek() {
        return mWeek;
    }

    public void setmWeek(int mWeek) {
        this.mWeek = mWeek;
    }

    public String getmLunar() {
        return mLunar;
    }

    public void setmLunar(String mLunar) {
        this.mLunar = mLunar;
    }



    public SclDay() {
        super();
        // The calendar starts at now, but the cached fields stay 0 until getDays runs through
        // setMilliseconds, copyFromDay or release.
        mCalendar = Calendar.getInstance();
    }

    public SclDay(Parcel in) {
        super();
        mCalendar = Calendar.getInstance();
        // Reads in the same order writeToParcel writes: a long, then an int.
        readFromParcel(in);
    }

    public SclDay(JSONObject object){
        super();
        mCalendar = Calendar.getInstance();
        // Missing keys give 0 or false from the opt calls, so a missing "enabled" yields a
        // disabled cell. The flags come from the JSON and are not recomputed, so "istoday"
        // reflects when the JSON was made.
        if(object!=null){
            setmYear(object.optInt("year"));
            setmMonth(object.optInt("mouth"));
            setmDay(object.optInt("day"));
            // Sets the date with the stored 0-based month, keeping the current time of day.
            mCalendar.set(getmYear(), getmMonth(), getmDay());
            setmWeek(object.optInt("week"));
            setmLunar(object.optString("lunar"));
            setIsBeforTodayDay(object.optBoolean("isbefore"));
            setmEnabled(object.optBoolean("enabled"));
            setmIsTodayDay(object.optBoolean("istoday"));
        }
    }
    public void setJSONObject(){
    }
    public JSONObject getJsonObject(){
        // The key names here must match the ones the JSONObject constructor reads.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("year",getYear());
            jsonObject.put("mouth",getMonth());
            jsonObject.put("day",getDay());
            jsonObject.put("week",getWeek());
            jsonObject.put("lunar",getLunar());
            jsonObject.put("isbefore",isBeforTodayDay());
            jsonObject.put("enabled",isEnabled());
            jsonObject.put("istoday",isTodayDay());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
    /**
     * 设置毫秒数
     *
     * @param milliseconds
     */
    public void setMilliseconds(long milliseconds) {
        mCalendar.setTimeInMillis(milliseconds);
        // Refreshes the cached date and the today flags but leaves mEnabled unchanged.
        getDays();
    }

    /**
     * 获取毫秒数
     *
     * @return
     */
    public long getMilliseconds() {
        return mCalendar.getTimeInMillis();
    }

    /**
     * 获取年
     *
     * @return
     */
    public int getYear() {
        return mYear;
    }

    /**
     * 获取月
     *
     * @return
     */
    public int getMonth() {
        return mMonth;
    }

    /**
     * 获取日
     *
     * @return
     */
    public int getDay() {
        return mDay;
    }

    /**
     * 星期几
     *
     * @return
     */
    public int getWeek() {
        return mWeek;
    }

    /**
     * 获取农历
     *
     * @return
     */
    public String getLunar() {
        return mLunar;
    }

    /**
     * 当前是否为今天的日期
     *
     * @return
     */
    public boolean isTodayDay() {
        return mIsTodayDay;
    }

    /**
     * 设置是否在今天之前
     *
     * @param isBeforTodayDay
     */
    public void setIsBeforTodayDay(boolean isBeforTodayDay) {
        mIsBeforTodayDay = isBeforTodayDay;
    }

    /**
     * 当前是否在今天之前
     *
     * @return
     */
    public boolean isBeforTodayDay() {
        return mIsBeforTodayDay;
    }

    /**
     * 设置是否有效日期范围内
     *
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * 当前是否有效日期范围内
     *
     * @return
     */
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * 从另外一个SclDay复制全部信息
     *
     * @param day
     */
    public void copyFromDay(SclDay day) {
        mCalendar.setTimeInMillis(day.getMilliseconds());
        // Flags recomputed by getDays are then overwritten with the source's flags; the lunar text
        // is not copied.
        getDays();
        mIsTodayDay = day.mIsTodayDay;
        mIsBeforTodayDay = day.mIsBeforTodayDay;
        mEnabled = day.mEnabled;
    }

    /**
     * 释放
     */
    public void release() {
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        getDays();
        // getDays has just marked the cell as today, so the flag is cleared explicitly; the lunar
        // text is kept.
        mIsTodayDay = false;
        mIsBeforTodayDay = false;
        mEnabled = true;
    }

    private void getDays()
    {
        if (mCalendar != null) {
            mYear = mCalendar.get(Calendar.YEAR);
            mMonth = mCalendar.get(Calendar.MONTH);
            mDay = mCalendar.get(Calendar.DATE);
            mWeek = mCalendar.get(Calendar.DAY_OF_WEEK);
            Calendar c = Calendar.getInstance();
            // Works on a copy so that truncating to midnight leaves mCalendar's time intact. For
            // example, a cell at 23:59 yesterday truncates below today's midnight, so it is before
            // today and not today.
            c.setTimeInMillis(mCalendar.getTimeInMillis());
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.HOUR_OF_DAY, 0);
            Calendar nc = Calendar.getInstance();
            nc.set(Calendar.MILLISECOND, 0);
            nc.set(Calendar.SECOND, 0);
            nc.set(Calendar.MINUTE, 0);
            nc.set(Calendar.HOUR_OF_DAY, 0);
            mIsTodayDay = c.getTimeInMillis() == nc.getTimeInMillis();
            mIsBeforTodayDay = c.getTimeInMillis() < nc.getTimeInMillis();
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o != null && o instanceof SclDay) {
            SclDay od = (SclDay)o;
            // Ignores time, week, lunar text and flags, so two cells on the same date at different
            // times are equal.
            ret = getDay() == od.getDay()
                    && getMonth() == od.getMonth()
                    && getYear() == od.getYear();
        }
        return ret;
    }

    @Override
    public int hashCode() {
        int res = 17;
        // Uses the same three fields as equals. Because the sum is additive, day 2 month 1 and day
        // 1 month 2 of the same year both give 17+37*2+37*1+37*year.
        res = res + 37 * getDay();
        res = res + 37 * getMonth();
        res = res + 37 * getYear();
        return res;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the instant and the enabled flag are written; the reader recomputes the date and
        // flags through setMilliseconds, and the lunar text is lost.
        dest.writeLong(getMilliseconds());
        dest.writeInt(isEnabled() ? 1 : 0);
    }

    public void readFromParcel(Parcel src) {
        setMilliseconds(src.readLong());
        setEnabled(src.readInt() == 1);
    }

    public static final Parcelable.Creator<SclDay> CREATOR
            = new Parcelable.Creator<SclDay>() {
        @Override
        public SclDay createFromParcel(Parcel in) {
            return new SclDay(in);
        }

        @Override
        public SclDay[] newArray(int size) {
            return new SclDay[size];
        }
    };
}
