/*
 * States carried by UpgradeInfo; they are parceled by constant name, so renaming a constant breaks
 * unparceling.
 */
package com.zaldenex.data;

public enum UpgradeStatus {
    START,
    DELAY,
    DOWNLOADING,
    DOWNLOAD_FINISHED,
    INSTALLING,
    DOWNLOAD_CANCELED,
    ERROR,
    PAUSE,
    EXIST
}
