package com.example.yiqiwan_two.calendar;

/**
 * 日历切换动画效果
 */
public enum SclSwapAnimOrientation {
    /**
     * NONE switches without animation; the other values name a flip direction.
     */
    NONE,           // 无动画
    UP_DOWN,        // 上下翻页
    LEFT_RIGHT,     // 左右翻页
    TO_UP,          // 向上翻页
    TO_DOWN,        // 向下翻页
    TO_LEFT,        // 向左翻页
    TO_RIGHT,       // 向右翻页
}
