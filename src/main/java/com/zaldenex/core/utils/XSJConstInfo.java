/*
 * Holds the app's ids as static fields filled by the setters, and reads package, version and
 * device details from the system on each call. The getters ignore their context for the stored
 * ids, while package and version come from the package manager, with 0 or null when the package is
 * not found. The device id tries telephony, then ANDROID_ID, then a UUID saved in preferences.
 */
package com.zaldenex.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The app's identity: the ids XSJDataAgent's setters store, and what the system tells of the
 * package and the device.
 */
public class XSJConstInfo {

	/**
	 * Null until the matching setter runs; shared by every caller in the process.
	 */
	private static String appId;
	private static String appKey;
	private static String channelId;
	private static String adId;

	public static void setAppId(String id) {
		appId = id;
	}

	public static void setAppKey(String key) {
		appKey = key;
	}

	public static void setChannelId(String id) {
		channelId = id;
	}

	public static void setAdid(String id) {
		adId = id;
	}

	public static String getAppId(Context context) {
		return appId;
	}

	public static String getAppKey(Context context) {
		return appKey;
	}

	public static String getChannelId(Context context) {
		return channelId;
	}

	public static String getAdid(Context context) {
		return adId;
	}

	/**
	 * 系统版本号
	 */
	public static String getSdkVersion(Context context) {
		// The API level, such as "28", not the version of this SDK.
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			XSJLogUtil.e("package info not found: " + e.getMessage());
			return null;
		}
	}

	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// 0 when the package info could not be read.
		return info == null ? 0 : info.versionCode;
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? null : info.versionName;
	}

	/**
	 * 设备唯一标识：设备号，否则 ANDROID_ID；create 为 true 且两者都没有时生成 UUID 并保存
	 */
	public static String getDeviceUUID(Context context, boolean create) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				id = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			XSJLogUtil.d("no permission to read the device id");
		}
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// With create false this may return null or an empty string.
		if (TextUtils.isEmpty(id) && create) {
			SharedPreferences preferences = context.getSharedPreferences("xsj_device", Context.MODE_PRIVATE);
			// A saved UUID is reused, so the generated id stays the same across calls and
			// launches.
			id = preferences.getString("uuid", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				// commit writes synchronously, before the id is returned.
				preferences.edit().putString("uuid", id).commit();
			}
		}
		return id;
	}
}
