package com.zaldenex.data;

/**
 * 账户类型枚举
 *
 */
public enum AccountType {
    /**
     * 匿名
     */
    ANONYMOUS,
    /**
     * 注册用户
     */
    REGISTERED,
    /**
     * 新浪微博
     */
    SINA_WEIBO;
}
