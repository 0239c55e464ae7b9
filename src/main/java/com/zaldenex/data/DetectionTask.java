/*
 * A thread per report: its constructor packs the record with the current player data, and run
 * decides under the report policy whether to cache it or send it. Sending reads the whole cache,
 * adds this record, posts all of them with the app and device ids to the server's /report, and
 * clears the cache only on HTTP 200. All tasks serialize cache access on one shared lock.
 */
package com.zaldenex.data;

import android.content.Context;

import com.zaldenex.core.utils.ConfigUtil;
import com.zaldenex.core.utils.NetworkUtil;
import com.zaldenex.core.utils.XSJConstInfo;
import com.zaldenex.core.utils.XSJNetworkHelper;
import com.zaldenex.data.util.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报一条记录：按上报策略存入本地缓存，或连同缓存一起发送到 /report
 */
class DetectionTask extends Thread {

	private final Context context;
	private final String action;
	/**
	 * Stays null when packing fails, and run then does nothing.
	 */
	private JSONObject record;

	/**
	 * 调用时即打包记录，带上此刻的玩家信息和时间
	 */
	DetectionTask(Context context, String action, JSONObject data, HashMap<String, String> attributes, int type) {
		this.context = context;
		this.action = action;
		try {
			record = JsonPacker.packageAction(action, data, attributes);
			record.put("type", type);
		} catch (JSONException e) {
			Logger.e("pack " + action + " error", e);
		}
	}

	@Override
	public void run() {
		if (record == null) {
			return;
		}
		try {
			// The policy is read when the thread runs, not when the record was made.
			ReportPolicy policy = ReportInfo.getInstance().getReportPolicy();
			// BATCH_AT_LAUNCH 只在启动时发送；SMART 只在 WIFI 下发送
			boolean keep = (policy == ReportPolicy.BATCH_AT_LAUNCH && !XSJDataAgent.ACTION_LAUNCH.equals(action))
					|| (policy == ReportPolicy.SMART && !NetworkUtil.isWifi(context));
			// 读取、发送、清空缓存作为一个整体，不与其他记录交错
			synchronized (ErrorReportUtil.class) {
				if (keep) {
					ErrorReportUtil.storeDataToCache(context, record);
					return;
				}
				// Cached records and this one go out in a single request.
				JSONArray records = ErrorReportUtil.readCache(context);
				records.put(record);
				if (send(records) == HttpStatus.SC_OK) {
					ErrorReportUtil.clearCache(context);
				} else {
					// Only this record is stored; the old entries stay because the cache was not
					// cleared, so the next send retries them all.
					ErrorReportUtil.storeDataToCache(context, record);
				}
			}
		} catch (Exception e) {
			// If send throws, this record is logged here and neither sent nor cached.
			Logger.e("report " + action + " error", e);
		}
	}

	private int send(JSONArray records) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appId", XSJConstInfo.getAppId(context)));
		params.add(new BasicNameValuePair("appKey", XSJConstInfo.getAppKey(context)));
		params.add(new BasicNameValuePair("channelId", XSJConstInfo.getChannelId(context)));
		params.add(new BasicNameValuePair("adId", XSJConstInfo.getAdid(context)));
		// create is true, so a device without telephony id or ANDROID_ID still sends a saved UUID.
		params.add(new BasicNameValuePair("deviceId", XSJConstInfo.getDeviceUUID(context, true)));
		params.add(new BasicNameValuePair("packageName", XSJConstInfo.getPackageName(context)));
		params.add(new BasicNameValuePair("versionCode", String.valueOf(XSJConstInfo.getAppVersionCode(context))));
		params.add(new BasicNameValuePair("osv", XSJConstInfo.getSdkVersion(context)));
		params.add(new BasicNameValuePair("records", records.toString()));
		String url = ConfigUtil.getServerUrl() + "/report";
		Logger.d("send " + records.length() + " records to " + url);
		// Runs before the post in every send.
		XSJNetworkHelper.initConnectivityOnce(context);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The response body goes into baos for the debug log; only the status code decides what
		// happens to the cache.
		int code = XSJNetworkHelper.httpPostParams(url, null, params, baos);
		Logger.d("report response " + code + ": " + baos.toString("UTF-8"));
		return code;
	}
}
