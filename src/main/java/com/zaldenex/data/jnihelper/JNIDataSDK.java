/*
 * Singleton bridge for native code that keeps the Activity given to init and forwards each
 * tracking call to the static methods of XSJDataAgent. Calls that need a context pass that
 * activity. Integer codes coming from native code are mapped to the Interval, AccountType, Gender
 * and ReportPolicy enums. Any unmapped code is forwarded as null. Calls that pass the activity or
 * use it to reach the UI thread need init to have run first.
 */
package com.zaldenex.data.jnihelper;

import android.app.Activity;

import com.zaldenex.core.utils.XSJLogUtil;
import com.zaldenex.data.AccountType;
import com.zaldenex.data.GLThreadInitTask;
import com.zaldenex.data.GLThreadRunner;
import com.zaldenex.data.Gender;
import com.zaldenex.data.Interval;
import com.zaldenex.data.ReportPolicy;
import com.zaldenex.data.UpgradeCheckTask;
import com.zaldenex.data.XSJDataAgent;

import java.util.HashMap;

public class JNIDataSDK {
	/**
	 * Created lazily by getInstance and then returned to every caller.
	 */
	private static JNIDataSDK instance;
	/**
	 * Assigned only in init. Until then every method that forwards it passes null, and
	 * checkUpgrade throws a NullPointerException.
	 */
	private Activity activity;

	/**
	 * Static accessor that takes the instance as an argument, so helpers holding only a JNIDataSDK
	 * reference can read its activity.
	 */
	public static Activity getActivity(JNIDataSDK sdk) {
		return sdk.activity;
	}

	/**
	 * The outer null check skips locking once the instance exists. The inner check stops two
	 * threads that both saw null from each creating an instance.
	 */
	public static JNIDataSDK getInstance() {
		XSJLogUtil.i("JNIDataSDK", "getInstance");
		if (instance == null) {
			synchronized (JNIDataSDK.class) {
				if (instance == null) {
					instance = new JNIDataSDK();
				}
			}
		}
		return instance;
	}

	/**
	 * Implemented in a native library; Java supplies only the declaration.
	 */
	public native static void initJNIEnv();

	/**
	 * Posts UpgradeCheckTask to the activity's UI thread, so init must have set the activity
	 * first.
	 */
	public void checkUpgrade() {
		activity.runOnUiThread(new UpgradeCheckTask(this));
	}

	public void consume(String currencyType, int amount, int clientId,
			String orderId) {
		XSJDataAgent.consume(activity, currencyType, amount, clientId, orderId);
	}

	public void consume(String currencyType, int amount, int clientId,
			String orderId, HashMap<String, String> attributes) {
		XSJDataAgent.consume(activity, currencyType, amount, clientId, orderId,
				attributes);
	}

	/**
	 * The activity is stored before the init task is queued on the runner's GL thread, so it is
	 * already set when that task runs.
	 */
	public void init(Activity context, GLThreadRunner runner) {
		activity = context;
		runner.runOnGLThread(new GLThreadInitTask(this));
	}

	public void login(String accountId, int accountType) {
		XSJDataAgent.login(activity, accountId, accountType);
	}

	public void login(String accountId, int accountType,
			HashMap<String, String> attributes) {
		XSJDataAgent.login(activity, accountId, accountType, attributes);
	}

	public void logout() {
		XSJDataAgent.logout(activity);
	}

	public void logout(HashMap<String, String> attributes) {
		XSJDataAgent.logout(activity, attributes);
	}

	public void newbieGuide(String guideId) {
		XSJDataAgent.newbieGuide(activity, guideId);
	}

	public void onError(String error) {
		XSJDataAgent.onError(activity, error);
	}

	public void onEvent(String eventId) {
		XSJDataAgent.onEvent(activity, eventId);
	}

	public void onEvent(String eventId, HashMap<String, String> attributes) {
		XSJDataAgent.onEvent(activity, eventId, attributes);
	}

	public void onEventCount(String eventId) {
		XSJDataAgent.onEventCount(activity, eventId);
	}

	/**
	 * Codes 0 to 3 become HOUR, DAY, WEEK and MONTH. Any other code, for example 7, leaves
	 * interval null, and the call is still forwarded with that null.
	 */
	public void onEventInterval(String eventId, int aInterval) {
		Interval interval = null;
		switch (aInterval) {
		case 0:
			interval = Interval.HOUR;
			break;
		case 1:
			interval = Interval.DAY;
			break;
		case 2:
			interval = Interval.WEEK;
			break;
		case 3:
			interval = Interval.MONTH;
			break;
		}
		XSJDataAgent.onEventInterval(activity, eventId, interval);
	}

	/**
	 * Unlike the int overload, this one takes the Interval directly, so no mapping or null
	 * fallback happens here.
	 */
	public void onEventInterval(String eventId, Interval interval,
			HashMap<String, String> attributes) {
		XSJDataAgent.onEventInterval(activity, eventId, interval, attributes);
	}

	public void onEventOnce(String eventId) {
		XSJDataAgent.onEventOnce(activity, eventId);
	}

	public void onEventOnce(String eventId, HashMap<String, String> attributes) {
		XSJDataAgent.onEventOnce(activity, eventId, attributes);
	}

	public void onExitOrKillProgress() {
		XSJDataAgent.onExitOrKillProgress(activity);
	}

	public void roleLevelup(String level) {
		XSJDataAgent.roleLevelup(activity, level);
	}

	/**
	 * The setters from here on that take no activity forward straight to XSJDataAgent, so they do
	 * not depend on init.
	 */
	public void setAccountId(String accountId) {
		XSJDataAgent.setAccountId(accountId);
	}

	public void setAccountName(String accountName) {
		XSJDataAgent.setAccountName(accountName);
	}

	/**
	 * 0 becomes ANONYMOUS, 1 REGISTERED and 2 SINA_WEIBO. Other codes forward null.
	 */
	public void setAccountType(int aAccountType) {
		AccountType accountType = null;
		switch (aAccountType) {
		case 0:
			accountType = AccountType.ANONYMOUS;
			break;
		case 1:
			accountType = AccountType.REGISTERED;
			break;
		case 2:
			accountType = AccountType.SINA_WEIBO;
			break;
		}
		XSJDataAgent.setAccountType(accountType);
	}

	public void setAdId(String adId) {
		XSJDataAgent.setAdId(adId);
	}

	public void setAge(int age) {
		XSJDataAgent.setAge(age);
	}

	public void setAppId(String appId) {
		XSJDataAgent.setAppId(appId);
	}

	public void setAppKey(String appKey) {
		XSJDataAgent.setAppKey(appKey);
	}

	public void setChannelId(String channelId) {
		XSJDataAgent.setChannelId(channelId);
	}

	/**
	 * 0 maps to Gender.UNKNOWN rather than null. Only codes outside 0 to 2 forward null.
	 */
	public void setGender(int aGender) {
		Gender gender = null;
		switch (aGender) {
		case 0:
			gender = Gender.UNKNOWN;
			break;
		case 1:
			gender = Gender.MALE;
			break;
		case 2:
			gender = Gender.FEMALE;
			break;
		}
		XSJDataAgent.setGender(gender);
	}

	public void setLevel(String level) {
		XSJDataAgent.setLevel(level);
	}

	/**
	 * 0 becomes SMART, 1 REALTIME and 2 BATCH_AT_LAUNCH. Any other value forwards a null policy.
	 */
	public void setReportPolicy(int reportPolicy) {
		ReportPolicy policy = null;
		switch (reportPolicy) {
		case 0:
			policy = ReportPolicy.SMART;
			break;
		case 1:
			policy = ReportPolicy.REALTIME;
			break;
		case 2:
			policy = ReportPolicy.BATCH_AT_LAUNCH;
			break;
		}
		XSJDataAgent.setReportPolicy(policy);
	}

	public void setRoleId(String roleId) {
		XSJDataAgent.setRoleId(roleId);
	}

	public void setServerId(String serverId) {
		XSJDataAgent.setServerId(serverId);
	}

	public void vipLevelup(String vipLevel) {
		XSJDataAgent.vipLevelup(activity, vipLevel);
	}

}
