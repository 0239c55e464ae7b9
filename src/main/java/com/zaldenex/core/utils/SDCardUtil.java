/*
 * Checks external storage state and its free space.
 */
package com.zaldenex.core.utils;

import android.os.Environment;
import android.os.StatFs;

public class SDCardUtil {

	public static boolean isSDCardReady() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡可用空间，bytes
	 */
	public static long getSDFreeSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Cast before multiplying: 1000000 blocks of 4096 bytes would overflow an int.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}
}
