/*
 * Builds one report record: the action name, the current time in milliseconds, the data, the
 * optional custom attributes, and the player fields read from the ReportInfo singleton at packing
 * time.
 */
package com.zaldenex.data;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打包上报记录：动作、时间、数据、自定义属性和玩家信息
 */
class JsonPacker {

	static JSONObject packageAction(String action, JSONObject data, HashMap<String, String> attributes)
			throws JSONException {
		JSONObject record = new JSONObject();
		record.put("action", action);
		record.put("time", System.currentTimeMillis());
		// A null data object leaves the key out, because org.json removes a key when it is put
		// with null.
		record.put("data", data);
		if (attributes != null) {
			record.put("attributes", new JSONObject(attributes));
		}
		// Values are copied at packing time, so later setter calls do not change a record that is
		// already packed.
		ReportInfo info = ReportInfo.getInstance();
		record.put("accountId", info.getAccountId());
		record.put("accountName", info.getAccountName());
		record.put("accountType", info.getAccountType());
		record.put("age", info.getAge());
		record.put("gender", info.getGender());
		record.put("level", info.getLevel());
		record.put("roleId", info.getRoleId());
		record.put("serverId", info.getServerId());
		return record;
	}
}
