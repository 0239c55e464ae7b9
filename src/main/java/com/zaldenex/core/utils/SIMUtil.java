/*
 * Reads the phone line number, SIM operator and SIM readiness from the system TelephonyManager.
 * getSimOperator maps four known numeric operator codes to fixed name constants and passes any
 * other code through as it came. Each method fetches its own TelephonyManager from the given
 * Context.
 */
package com.zaldenex.core.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SIMUtil {
	private static final int CHINA_MOBILE_CODE_ONE = 46000;
	private static final int CHINA_MOBILE_CODE_TWO = 46002;
	public static final String CHINA_MOBILE = "chinamobile";

	private static final int CHINA_UNICOM_CODE = 46001;
	public static final String CHINA_UNICOM = "chinaunicom";

	private static final int CHINA_TELECOM_CODE = 46003;
	public static final String CHINA_TELECOM = "chinatelecom";

	/**
	 * 获取手机号码
	 * 
	 * @param context 上下文
	 * @return 手机号码
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();// 手机号码
	}

	/**
	 * 获取SIM卡运营商
	 * 
	 * @param context 上下文
	 * @return 返回运营商名称
	 */
	public static String getSimOperator(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getSimOperator();// IMSI号前面3位460是国家，紧接着后面2位00 运营商代码
		if (TextUtils.isEmpty(operator)) {// 无SIM卡或SIM卡未就绪
			// An empty or null operator is returned as is, before any parsing.
			return operator;
		}
		int code = Integer.parseInt(operator);
		// Codes matching no case fall through the switch, and the raw operator string is returned.
		switch (code) {
			case CHINA_MOBILE_CODE_ONE :
				operator = CHINA_MOBILE;
				break;
			// Two different codes map to the same name constant.
			case CHINA_MOBILE_CODE_TWO :
				operator = CHINA_MOBILE;
				break;
			case CHINA_UNICOM_CODE :
				operator = CHINA_UNICOM;
				break;
			case CHINA_TELECOM_CODE :
				operator = CHINA_TELECOM;
				break;
		}
		return operator;
	}

	/**
	 * 判断SIM卡是否就绪
	 * 
	 * @param context 上下文
	 * @return true:就绪,false:未就绪
	 */
	public static boolean isSimReady(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only the READY state yields true; absent and every other state yield false.
		switch (tm.getSimState()) { // 获取SIM卡状态
			case TelephonyManager.SIM_STATE_ABSENT :
				return false;
			case TelephonyManager.SIM_STATE_READY :
				return true;
		}
		return false;
	}
}
