/*
 * Callback receiving the positions of date items whose selection changed.
 */
package com.example.yiqiwan_two.calendar;

/**
 *  日期项目选中选项改变回调
 */
public interface SclDayItemChangedEvent {
    public void onChanged(int[] positions);
}
