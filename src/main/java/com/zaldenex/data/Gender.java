package com.zaldenex.data;

/**
 * 性别枚举
 *
 */
public enum Gender {
    /**
     * 女
     */
    FEMALE,
    /**
     * 男
     */
    MALE,
    /**
     * 不便透露
     */
    UNKNOWN;
}
