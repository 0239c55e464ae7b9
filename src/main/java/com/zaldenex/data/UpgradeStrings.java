/*
 * Fixed Chinese texts for the upgrade dialogs, buttons and toasts, covering the new-version
 * prompt, download controls, the forced-update notice, and network and storage errors.
 */
package com.zaldenex.data;

import com.zaldenex.core.utils.FileUtils;

public class UpgradeStrings {
    public static final String STR_BACKGROUND_DOWNLOAD = "后台下载";
    public static final String STR_CANCEL = "取消";
    public static final String STR_CONTINUE = "继续";
    public static final String STR_DOWNLOADING = "正在下载";
    public static final String STR_DWONLOAD_FAIL = "下载失败：";
    /**
     * Tells the user a forced update has to be completed before entering the game.
     */
    public static final String STR_ENFORCE_CANCEL = "本次为强制更新，需要完成更新后才能进入游戏开心地玩耍，请务必完成更新！";
    public static final String STR_ERROR_FILE_NOT_FOUND = "更新文件不存在";
    public static final String STR_ERROR_SOCKET_ERROR = "网络连接失败";
    public static final String STR_ERROR_SOCKET_TIMEOUT = "网络超时";
    /**
     * WifiStateReceiver shows this as a toast when it stops a download on a mobile network.
     */
    public static final String STR_ERROR_STOP_FOR_WIFI = "非WIFI环境已暂停更新，请切换到WIFI网络完成更新";
    public static final String STR_EXIST = "更新包已存在，是否直接安装？";
    public static final String STR_FOUND_NEW_VERSION = "发现新版本";
    public static final String STR_INSTALL = "安装";
    public static final String STR_NETWORK_NOT_AVAILABLE = "网络不可用，请确认联网后重试";
    public static final String STR_NOT_WIFI = "当前是2G/3G/4G网络，升级下载数据量较大，建议在WIFI环境下下载，是否继续下载？";
    /**
     * Built by a method call, so unlike the others it is not a compile-time constant and is
     * computed when the class initialises; 104857600 bytes is 100 × 1024 × 1024.
     */
    public static final String STR_NO_SPACE = ("SD卡空间不足，需要至少" + FileUtils.getReadable(104857600L) + "空闲空间");
    public static final String STR_PAUSE = "暂停";
    public static final String STR_PROMPT = "提示";
    public static final String STR_REDOWNLOAD = "重新下载";
    public static final String STR_SDCARD_NOT_READY = "没有检测到SD卡，请重新插入SD卡重试";
    public static final String STR_STOP = "停止";
    public static final String STR_UPGRADE_LATER = "稍后更新";
    public static final String STR_UPGRADE_NOW = "立即更新";
}
