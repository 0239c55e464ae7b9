/*
 * Builds an SDK error payload from the given JSON error and starts a DetectionTask with it under
 * the event name "sdk_error". Any exception is logged, not thrown.
 */
package com.zaldenex.data;

import android.content.Context;

import com.zaldenex.data.util.Logger;

import org.json.JSONObject;

class SdkErrorReporter {

	/**
	 * 错误上报
	 */
	static void reportSdkError(Context context, JSONObject error) {
		try {
			JSONObject sdkErrorData = ErrorReportUtil.getSDKErrorData(
					context, error);

			new DetectionTask(context, "sdk_error", sdkErrorData, null,
					9).start();
		} catch (Exception e) {
			Logger.e("Exception occurred in onSdkError. ", e);
		}
	}
}
