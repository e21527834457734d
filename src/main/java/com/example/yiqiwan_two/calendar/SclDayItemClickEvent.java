/*
 * Callbacks for a tapped or long-pressed date cell, given its SclDay.
 */
package com.example.yiqiwan_two.calendar;

/**
 * 日期项目单击回调
 */
public interface SclDayItemClickEvent {
    public void onClick(SclDay day);
    public void onLongClick(SclDay day);
}
