/*
 * Starts, at most once per process, a daemon thread that runs logcat and appends each line it
 * prints to a file named by today's date in the shared log folder.
 */
package com.zaldenex.core.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Copies the device log ("logcat -v time") into a dated file in the log folder.
 */
public class LogcatHelper {

	private static LogcatHelper instance;

	private final File logDir;

	private Thread dumper;

	private LogcatHelper(Context context) {
		// Uses CrashHandler's log folder, which that call also creates.
		logDir = CrashHandler.getLogDir(context);
	}

	/**
	 * Only the context of the first call is used; later contexts are ignored.
	 */
	public static synchronized LogcatHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LogcatHelper(context);
		}
		return instance;
	}

	public synchronized void start() {
		// A started dumper is never replaced, even after its thread ends.
		if (dumper != null) {
			return;
		}
		String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		// Opened in append mode, so each start on the same day adds to one file.
		final File file = new File(logDir, "logcat-" + date + ".log");
		dumper = new Thread("XSJLogcat") {
			@Override
			public void run() {
				Process process = null;
				FileOutputStream out = null;
				try {
					process = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
					BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					out = new FileOutputStream(file, true);
					String line;
					while ((line = reader.readLine()) != null) {
						out.write((line + "\n").getBytes("UTF-8"));
						// Flushed per line so the file stays current if the process dies.
						out.flush();
					}
				} catch (IOException e) {
					XSJLogUtil.e("logcat dump error: " + e.getMessage());
				} finally {
					if (process != null) {
						process.destroy();
					}
					FileUtils.closeQuietly(out);
				}
			}
		};
		// A daemon thread does not keep the process alive.
		dumper.setDaemon(true);
		dumper.start();
	}
}
