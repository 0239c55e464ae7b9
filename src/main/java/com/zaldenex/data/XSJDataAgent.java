/*
 * A static entry point for statistics. Its setters pass app settings to XSJConstInfo, player
 * fields to ReportInfo, and the crash switch to CrashReporter. The session methods track a
 * once-per-process launch and the time since the last resume. Counted, once-only and interval
 * events keep their state in the "xsj_data_event" SharedPreferences under keys prefixed count_,
 * once_ and interval_ plus the event id, read and written under the class lock. Every report
 * except onError goes through report, which starts a new DetectionTask with an action name and a
 * numeric type code. No caller here waits for that task.
 */
package com.zaldenex.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldenex.core.utils.XSJConstInfo;
import com.zaldenex.data.util.Logger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据统计接口：应用与玩家信息、会话、自定义事件、玩家行为和错误上报
 */
public class XSJDataAgent {

	static final String ACTION_LAUNCH = "launch";

	private static final long HOUR = 3600000L;

	private static OnlineDetector onlineDetector;

	/**
	 * Static, so the launch is reported once per process, on the first onResume.
	 */
	private static boolean launched = false;

	/**
	 * Zero means there is no resumed session to measure.
	 */
	private static long resumeTime = 0;

	// 应用信息

	public static void setAppId(String appId) {
		XSJConstInfo.setAppId(appId);
	}

	public static void setAppKey(String appKey) {
		XSJConstInfo.setAppKey(appKey);
	}

	public static void setChannelId(String channelId) {
		XSJConstInfo.setChannelId(channelId);
	}

	public static void setAdId(String adId) {
		XSJConstInfo.setAdid(adId);
	}

	public static void setDebugMode(boolean debug) {
		Logger.DEBUG = debug;
	}

	public static void setReportPolicy(ReportPolicy policy) {
		ReportInfo.getInstance().setReportPolicy(policy);
	}

	public static void setUncaughtExceptionEnable(Context context, boolean enable) {
		CrashReporter.getInstance(context).setEnable(enable);
	}

	// 玩家信息

	public static void setAccountId(String accountId) {
		ReportInfo.getInstance().setAccountId(accountId);
	}

	public static void setAccountName(String accountName) {
		ReportInfo.getInstance().setAccountName(accountName);
	}

	public static void setAccountType(AccountType accountType) {
		ReportInfo.getInstance().setAccountType(accountType);
	}

	public static void setAge(int age) {
		ReportInfo.getInstance().setAge(age);
	}

	public static void setGender(Gender gender) {
		ReportInfo.getInstance().setGender(gender);
	}

	public static void setLevel(String level) {
		ReportInfo.getInstance().setLevel(level);
	}

	public static void setRoleId(String roleId) {
		ReportInfo.getInstance().setRoleId(roleId);
	}

	public static void setServerId(String serverId) {
		ReportInfo.getInstance().setServerId(serverId);
	}

	// 会话

	/**
	 * 首次调用时上报启动，之后每次恢复时开始心跳
	 */
	public static synchronized void onResume(Context context) {
		if (!launched) {
			launched = true;
			report(context, ACTION_LAUNCH, null, null, 1);
		}
		resumeTime = System.currentTimeMillis();
		if (onlineDetector == null) {
			// The application context is used, so the detector does not hold on to the activity
			// that was passed in.
			onlineDetector = new OnlineDetector(context.getApplicationContext());
		}
		onlineDetector.start();
	}

	/**
	 * 停止心跳，上报本次会话时长（毫秒）
	 */
	public static synchronized void onPause(Context context) {
		if (onlineDetector != null) {
			onlineDetector.stop();
		}
		// Example: a resume at 1000 and a pause at 61000 report a duration of 60000. A pause with
		// no resume before it reports 0.
		report(context, "pause", data("duration", resumeTime > 0 ? System.currentTimeMillis() - resumeTime : 0), null, 2);
		// Reset so that a second pause in a row reports 0, not a doubled span.
		resumeTime = 0;
	}

	public static void onExitOrKillProgress(Context context) {
		report(context, "exit", null, null, 3);
	}

	// 自定义事件

	public static void onEvent(Context context, String eventId) {
		onEvent(context, eventId, null);
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> attributes) {
		report(context, "event", data("eventId", eventId), attributes, 4);
	}

	/**
	 * 上报事件及其累计次数
	 */
	public static void onEventCount(Context context, String eventId) {
		SharedPreferences preferences = preferences(context);
		long count;
		synchronized (XSJDataAgent.class) {
			// The read and the write share the class lock, so two threads cannot report the same
			// count. Example: a stored 2 is saved and reported as 3. commit writes before the lock
			// is released.
			count = preferences.getLong("count_" + eventId, 0) + 1;
			preferences.edit().putLong("count_" + eventId, count).commit();
		}
		JSONObject data = data("eventId", eventId);
		put(data, "count", count);
		report(context, "event_count", data, null, 5);
	}

	public static void onEventOnce(Context context, String eventId) {
		onEventOnce(context, eventId, null);
	}

	/**
	 * 只上报第一次
	 */
	public static void onEventOnce(Context context, String eventId, HashMap<String, String> attributes) {
		SharedPreferences preferences = preferences(context);
		synchronized (XSJDataAgent.class) {
			if (preferences.getBoolean("once_" + eventId, false)) {
				Logger.d("event " + eventId + " was sent once already");
				return;
			}
			// The flag is set before the report starts, so a concurrent second call returns early.
			preferences.edit().putBoolean("once_" + eventId, true).commit();
		}
		report(context, "event_once", data("eventId", eventId), attributes, 6);
	}

	public static void onEventInterval(Context context, String eventId, Interval interval) {
		onEventInterval(context, eventId, interval, null);
	}

	/**
	 * 每个间隔内最多上报一次
	 */
	public static void onEventInterval(Context context, String eventId, Interval interval,
			HashMap<String, String> attributes) {
		// A null interval logs an error and reports nothing, and no timestamp is stored.
		if (interval == null) {
			Logger.e("event " + eventId + ": no interval given");
			return;
		}
		long now = System.currentTimeMillis();
		SharedPreferences preferences = preferences(context);
		synchronized (XSJDataAgent.class) {
			long last = preferences.getLong("interval_" + eventId, 0);
			// Example with DAY: a last send at t and a call at t+23h returns early, while a call
			// at t+25h reports and stores the new time. A last value of 0 means never sent. A
			// clock set back makes the difference negative, which also returns early.
			if (last > 0 && now - last < lengthOf(interval)) {
				Logger.d("event " + eventId + " was sent within its " + interval);
				return;
			}
			preferences.edit().putLong("interval_" + eventId, now).commit();
		}
		JSONObject data = data("eventId", eventId);
		put(data, "interval", interval.name());
		report(context, "event_interval", data, attributes, 7);
	}

	/**
	 * Lengths in milliseconds. MONTH falls to the default and is a fixed 30 days.
	 */
	private static long lengthOf(Interval interval) {
		switch (interval) {
		case HOUR:
			return HOUR;
		case DAY:
			return 24 * HOUR;
		case WEEK:
			return 7 * 24 * HOUR;
		default:
			return 30 * 24 * HOUR;
		}
	}

	// 玩家行为

	public static void login(Context context, String accountId, int accountType) {
		login(context, accountId, accountType, null);
	}

	public static void login(Context context, String accountId, int accountType, HashMap<String, String> attributes) {
		// This accountId goes into the record's data and is separate from the one set through
		// setAccountId.
		JSONObject data = data("accountId", accountId);
		put(data, "accountType", accountType);
		report(context, "login", data, attributes, 8);
	}

	public static void logout(Context context) {
		logout(context, null);
	}

	public static void logout(Context context, HashMap<String, String> attributes) {
		report(context, "logout", null, attributes, 10);
	}

	public static void consume(Context context, String currencyType, int amount, int clientId, String orderId) {
		consume(context, currencyType, amount, clientId, orderId, null);
	}

	public static void consume(Context context, String currencyType, int amount, int clientId, String orderId,
			HashMap<String, String> attributes) {
		JSONObject data = data("currencyType", currencyType);
		put(data, "amount", amount);
		put(data, "clientId", clientId);
		put(data, "orderId", orderId);
		report(context, "consume", data, attributes, 12);
	}

	public static void newbieGuide(Context context, String guideId) {
		report(context, "newbie_guide", data("guideId", guideId), null, 13);
	}

	public static void roleLevelup(Context context, String level) {
		report(context, "role_levelup", data("level", level), null, 14);
	}

	public static void vipLevelup(Context context, String vipLevel) {
		report(context, "vip_levelup", data("vipLevel", vipLevel), null, 15);
	}

	// 错误

	public static void onError(Context context, String error) {
		// Errors skip report and its DetectionTask and go to SdkErrorReporter as a JSON object
		// with a message.
		SdkErrorReporter.reportSdkError(context, data("message", error));
	}

	private static void report(Context context, String action, JSONObject data, HashMap<String, String> attributes,
			int type) {
		// A new task is made and started on each call, and this method returns without waiting for
		// it.
		new DetectionTask(context, action, data, attributes, type).start();
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("xsj_data_event", Context.MODE_PRIVATE);
	}

	private static JSONObject data(String key, Object value) {
		return put(new JSONObject(), key, value);
	}

	/**
	 * A JSONException, for example from a NaN double, is logged and the key is left out. The same
	 * object is returned so calls can chain.
	 */
	private static JSONObject put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			Logger.e("put " + key + " error", e);
		}
		return json;
	}
}
