/*
 * Small file helpers: readable sizes, recursive delete, choice of cache folder and quiet closing.
 */
package com.zaldenex.core.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class FileUtils {

	private static final String[] UNITS = { "B", "KB", "MB", "GB" };

	/**
	 * 可读的文件大小，如 104857600 为 "100.00MB"
	 */
	public static String getReadable(long bytes) {
		double size = bytes;
		int unit = 0;
		// Stops at GB: 5497558138880 bytes divide by 1024 only three times and give "5120.00GB".
		while (size >= 1024 && unit < UNITS.length - 1) {
			size /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.2f%s", size, UNITS[unit]);
	}

	/**
	 * 删除文件或整个目录
	 */
	public static boolean deletes(File file) {
		// Children go first because File.delete fails on a folder that still has entries.
		if (file.isDirectory()) {
			deleteChildren(file);
		}
		return file.delete();
	}

	/**
	 * 删除目录下的所有文件，保留目录本身
	 */
	public static void deleteChildren(File dir) {
		File[] children = dir.listFiles();
		// listFiles returns null for a non-folder or on an I/O error, so nothing is deleted then.
		if (children != null) {
			for (File child : children) {
				deletes(child);
			}
		}
	}

	/**
	 * 外部存储已挂载且 external 为 true 时取外部缓存目录，否则取内部缓存目录；create 为 true 时创建
	 */
	public static File getCacheDir(Context context, boolean external, boolean create) {
		File dir = null;
		if (external && SDCardUtil.isSDCardReady()) {
			dir = context.getExternalCacheDir();
		}
		// Also covers getExternalCacheDir returning null while storage is mounted.
		if (dir == null) {
			dir = context.getCacheDir();
		}
		if (create && dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 关闭流，null 或关闭失败时不做处理
	 */
	public static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ignore) {
		}
	}
}
