/*
 * Static bridge, called through Unity's current activity, that forwards game analytics to
 * XSJDataAgent and starts the upgrade check. On the UI thread, XSJStatisticInit reads an ad id
 * from the first line of assets/adid.txt, sets the ids, report policy and crash capture on the
 * agent, and then calls UpdateCheck. Each of the other public methods logs and passes one event,
 * login detail or lifecycle change to XSJDataAgent. StartGameStatistic and ExitGameStatistic each
 * pair an event with onResume or onPause, while OnResume and OnPause only forward the lifecycle
 * call.
 */
package com.lorledex.sanx.xsjstatistic;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.zaldenex.core.utils.FileUtils;
import com.zaldenex.core.utils.XSJConstInfo;
import com.zaldenex.data.ReportPolicy;
import com.zaldenex.data.XSJDataAgent;
import com.zaldenex.upgrade.XSJUpgradeManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class XSJStatistic {

    private static final String TAG = "XSJStatistic";

    public static void XSJStatisticInit(final String appid, final String appkey, final String channelID) {
        Log.d(TAG, "Begin to XSJStatisticInit");

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String strAdId = getFromAssets(UnityPlayer.currentActivity,
                        "adid.txt");
                // Null means adid.txt was missing, unreadable or empty; all three cases fall back
                // to "default".
                if (strAdId == null) {
                    strAdId = "default";
                }
                Log.d(TAG, " ===== ADID : " + strAdId);
                XSJDataAgent.setAdId(strAdId);
                XSJDataAgent.setAppId(appid);
                XSJDataAgent.setAppKey(appkey);
                XSJDataAgent.setChannelId(channelID);
                XSJDataAgent.setDebugMode(false);
                //上报策略
                XSJDataAgent.setReportPolicy(ReportPolicy.REALTIME);
                //启用未捕获异常处理
                XSJDataAgent.setUncaughtExceptionEnable(UnityPlayer.currentActivity, true);

                // UpdateCheck posts its own runnable, so the upgrade check runs in a later
                // UI-thread pass, after this configuration has finished.
                UpdateCheck();
            }
        });
    }

    public static void OnResume() {
        Log.d(TAG, "Begin to OnResume");
        XSJDataAgent.onResume(UnityPlayer.currentActivity);
    }

    public static void OnPause() {
        Log.d(TAG, "Begin to OnPause");
        XSJDataAgent.onPause(UnityPlayer.currentActivity);
    }

    public static void StartGameStatistic() {
        Log.d(TAG, "Begin to StartGameStatistic");
        // The start event is sent before onResume, the reverse of ExitGameStatistic, which pauses
        // before sending its exit event.
        XSJDataAgent.onEvent(UnityPlayer.currentActivity, "StartGameStatistic");
        XSJDataAgent.onResume(UnityPlayer.currentActivity);
    }

    public static void ExitGameStatistic() {
        Log.d(TAG, "Begin to ExitGameStatistic");

        // Unlike StartGameStatistic, this work is posted to the UI thread, so the pause and the
        // exit event happen after this method has returned.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XSJDataAgent.onPause(UnityPlayer.currentActivity);
                XSJDataAgent.onEvent(UnityPlayer.currentActivity, "ExitGameStatistic");
            }
        });
    }

    public static void LoginGameStatistic(String accountId, String roleId, String serverId, String roleName, String ingot) {
        Log.d(TAG, "Begin to login");
        Log.d(TAG, "AccountId:" + accountId + "RoleId:" + roleId + "ServerId:" + serverId + "RoleName:" + roleName + "Ingot:" + ingot);
        XSJDataAgent.setAccountId(accountId);  //平台用户ID
        XSJDataAgent.setRoleId(roleId);
        XSJDataAgent.setServerId(serverId);
        // ingot arrives as text, and Integer.parseInt throws NumberFormatException for a
        // non-numeric or out-of-range value. In that case no login is recorded, although the three
        // ids above have already been set.
        XSJDataAgent.login(UnityPlayer.currentActivity, roleName, Integer.parseInt(ingot));
    }

    public static void LogoutGameStatistic() {
        Log.d(TAG, "Begin to logout");
        XSJDataAgent.logout(UnityPlayer.currentActivity);
    }

    public static void UserConsumeInfo(String consumeId, int itemCount, int itemPrice, String itemType) {
        Log.d(TAG, "Begin to Consume");

        Log.d(TAG, "itemPrice:" + Integer.toString(itemPrice) + "itemCount" + Integer.toString(itemCount));

        XSJDataAgent.consume(UnityPlayer.currentActivity, consumeId, itemCount, itemPrice, itemType);
    }

    public static void UserGuideStep(String userGuideStep) {
        Log.d(TAG, "Begin to UserGuideStep");
        XSJDataAgent.newbieGuide(UnityPlayer.currentActivity, userGuideStep);
    }

    public static void UserLevelUp(String userLevelUp) {
        Log.d(TAG, "Begin to UserLevelUp");
        XSJDataAgent.roleLevelup(UnityPlayer.currentActivity, userLevelUp);
    }

    public static void UserVIPLevelUp(String userVIPLevelUp) {
        Log.d(TAG, "Begin to UserVIPLevelUp");
        XSJDataAgent.vipLevelup(UnityPlayer.currentActivity, userVIPLevelUp);

    }

    public static void CustomEvent(String event) {
        Log.d(TAG, "Begin to CustomEvent");

        Log.d(TAG, "event:" + event);
        XSJDataAgent.onEvent(UnityPlayer.currentActivity, event);
    }

    public static String GetDevicesIMEI() {
        Log.d(TAG, "Begin to GetDevicesIMEI");
        String imei = XSJConstInfo.getDeviceUUID(UnityPlayer.currentActivity, true);
        Log.d(TAG, "imei:" + imei);
        return imei;
    }

    public static void UpdateCheck() {
        Log.d(TAG, "Begin check update");

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Activity currentActivity = UnityPlayer.currentActivity;
                // onCreate is called on the manager before checkUpgrade, with the same activity,
                // every time an update check runs.
                XSJUpgradeManager.getInstance().onCreate(currentActivity);
                XSJUpgradeManager.getInstance().checkUpgrade(currentActivity);
            }
        });
    }

    /**
     * Reads the first line of a raw resource.
     */
    private static String readRawTextFile(Context ctx, int resID) {
        String line = null;
        try {
            InputStream inputStream = ctx.getResources().openRawResource(resID);
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            line = in.readLine();
        } catch (IOException e) {
            Log.e(TAG, " ===== " + e.getMessage());
        } catch (Resources.NotFoundException e) {
            Log.e(TAG, " ===== " + e.getMessage());
        }
        return line;
    }

    /**
     * Returns only the first line of the named asset, without its line terminator, or null if the
     * asset cannot be opened or read or has no lines. Errors are logged, not thrown.
     */
    public static String getFromAssets(Context ctx, String fileName) {
        String line = null;
        BufferedReader in = null;
        try {
            InputStream inputStream = ctx.getResources().getAssets().open(fileName);
            in = new BufferedReader(new InputStreamReader(inputStream));
            line = in.readLine();
        } catch (IOException e) {
            Log.e(TAG, " ===== " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, " ===== " + e.getMessage());
        } finally {
            // Runs on every path, including when open threw and in is still null.
            FileUtils.closeQuietly(in);
        }
        return line;
    }
}
