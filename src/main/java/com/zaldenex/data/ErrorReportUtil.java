/*
 * Turns a Throwable into a JSON error with message and stack trace, and adds device and app
 * details on request or when wrapping an SDK error. It also keeps a local cache of report records,
 * one JSON object per line in a file under the app's files directory. The cache can be appended
 * to, read back in full, or deleted. All three cache methods are synchronized on the class, so an
 * append never interleaves with a read or a delete in the same process.
 */
package com.zaldenex.data;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zaldenex.core.utils.FileUtils;
import com.zaldenex.core.utils.XSJConstInfo;
import com.zaldenex.data.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 错误数据与系统信息，以及上报记录的本地缓存（每行一条记录）
 */
class ErrorReportUtil {

	private static final String CACHE_FILE = "xsj_report_cache";

	static JSONObject getErrorData(Context context, Throwable e, boolean withSystemInfo) throws JSONException {
		JSONObject error = new JSONObject();
		// String.valueOf turns a null message into the text "null", so the key is always present.
		error.put("message", String.valueOf(e.getMessage()));
		// The full trace text, including any causes.
		error.put("stack", Log.getStackTraceString(e));
		if (withSystemInfo) {
			putSystemInfo(context, error);
		}
		return error;
	}

	/**
	 * The given error goes under "error", and the device and app fields sit beside it at the top
	 * level.
	 */
	static JSONObject getSDKErrorData(Context context, JSONObject error) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("error", error);
		putSystemInfo(context, data);
		return data;
	}

	/**
	 * Overwrites any of these keys that the object already holds.
	 */
	private static void putSystemInfo(Context context, JSONObject json) throws JSONException {
		json.put("device", Build.MANUFACTURER + " " + Build.MODEL);
		json.put("os", Build.VERSION.RELEASE);
		json.put("osv", XSJConstInfo.getSdkVersion(context));
		json.put("packageName", XSJConstInfo.getPackageName(context));
		json.put("versionName", XSJConstInfo.getAppVersionName(context));
		json.put("versionCode", XSJConstInfo.getAppVersionCode(context));
	}

	private static File cacheFile(Context context) {
		return new File(context.getFilesDir(), CACHE_FILE);
	}

	static synchronized void storeDataToCache(Context context, JSONObject json) {
		FileOutputStream out = null;
		try {
			// Append mode. The file is created on the first store.
			out = new FileOutputStream(cacheFile(context), true);
			// org.json escapes line breaks inside strings, so each record takes exactly one line,
			// which readCache relies on.
			out.write((json.toString() + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// On failure the record is only logged and is lost.
			Logger.e("store data to cache error", e);
		} finally {
			FileUtils.closeQuietly(out);
		}
	}

	/**
	 * 读取缓存中的全部记录，坏行跳过
	 */
	static synchronized JSONArray readCache(Context context) {
		JSONArray records = new JSONArray();
		File file = cacheFile(context);
		// With no cache file yet, the result is an empty array, not null.
		if (!file.exists()) {
			return records;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				try {
					// A line that does not parse, such as a half-written last line, is logged and
					// skipped, and the rest are kept.
					records.put(new JSONObject(line));
				} catch (JSONException e) {
					Logger.w("skip broken cache line: " + line);
				}
			}
		} catch (IOException e) {
			// An I/O error ends reading but keeps the records already collected.
			Logger.e("read cache error", e);
		} finally {
			FileUtils.closeQuietly(reader);
		}
		return records;
	}

	static synchronized void clearCache(Context context) {
		// The result of delete is ignored. The next store creates a new file.
		cacheFile(context).delete();
	}
}
