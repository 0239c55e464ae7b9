package com.zaldenex.data;

/**
 * 事件上报间隔枚举
 *
 */
public enum Interval {
    /**
     * 每小时
     */
    HOUR,
    /**
     * 每天
     */
    DAY,
    /**
     * 每周
     */
    WEEK,
    /**
     * 每月
     */
    MONTH;
}
