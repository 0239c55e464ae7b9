package com.zaldenex.core.utils;

import android.util.Log;

/**
 * Log switch of the core: nothing is written while LOG_ENABLE is false.
 */
public class XSJLogUtil {

	private static final String TAG = "XSJSdkCore";

	public static boolean LOG_ENABLE = false;

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (LOG_ENABLE) {
			Log.i(tag, msg);
		}
	}

	public static void d(String msg) {
		if (LOG_ENABLE) {
			Log.d(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (LOG_ENABLE) {
			Log.e(TAG, String.valueOf(msg));
		}
	}
}
