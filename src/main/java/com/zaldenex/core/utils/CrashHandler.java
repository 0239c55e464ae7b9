/*
 * Keeps one process-wide crash writer: init records the log folder and puts itself in front of the
 * default uncaught-exception handler, keeping the one it replaced. On a crash it writes a
 * time-stamped report with device details and the stack trace, then passes the exception on to
 * that earlier handler.
 */
package com.zaldenex.core.utils;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception to a crash file in the log folder, then hands it to the handler
 * that was installed before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;

	private File logDir;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * 日志目录：缓存目录下的 log
	 */
	static File getLogDir(Context context) {
		// External cache when storage is mounted, else internal cache; the folder is created here.
		File dir = new File(FileUtils.getCacheDir(context, true, true), "log");
		dir.mkdirs();
		return dir;
	}

	public void init(Context context) {
		logDir = getLogDir(context);
		// Without this check a second init would save this handler as its own predecessor and
		// uncaughtException would call itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Names resolve to the second, so two crashes in the same second write to one file and the
		// later one replaces the earlier.
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
		String report = "time: " + time + "\nthread: " + thread.getName() + "\ndevice: " + Build.MANUFACTURER
				+ " " + Build.MODEL + "\nandroid: " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")\n\n"
				+ Log.getStackTraceString(ex);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(logDir, "crash-" + time + ".log"));
			out.write(report.getBytes("UTF-8"));
		} catch (IOException e) {
			XSJLogUtil.e("write crash file error: " + e.getMessage());
		} finally {
			FileUtils.closeQuietly(out);
		}
		// Null when no handler was installed before init, and then the chain ends here.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
