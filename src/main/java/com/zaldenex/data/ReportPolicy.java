package com.zaldenex.data;

/**
 * 上报策略枚举
 *
 */
public enum ReportPolicy {
    /**
     * WIFI下实时上报，否则缓存
     */
    SMART,
    /**
     * 实时上报
     */
    REALTIME,
    /**
     * 下次启动时上报
     */
    BATCH_AT_LAUNCH;
}
