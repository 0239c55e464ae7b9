/*
 * Drives the SDK through three entry points and checks the effects. The Unity bridge
 * (XSJStatistic) and the native bridge (JNIDataSDK) are checked through records stored on the
 * server and through the upgrade dialog. MemInfo is checked against Robolectric's ActivityManager,
 * using a shadow for process memory. Tests that expect the upgrade dialog first clear this
 * package's release files and publish a build, so the dialog depends only on that publish.
 */
package com.zaldenex.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.lorledex.sanx.libutility.MemInfo;
import com.lorledex.sanx.xsjstatistic.XSJStatistic;
import com.unity3d.player.UnityPlayer;
import com.zaldenex.SdkTestCase;
import com.zaldenex.data.ReportInfo;
import com.zaldenex.data.jnihelper.JNIDataSDK;
import com.zaldenex.example.AndroidHost;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;

public class BridgeTest extends SdkTestCase {

    private boolean upgradeDialogShown() throws Exception {
        // Polls until the latest dialog's title starts with the upgrade prompt text, so the check
        // survives the upgrade check running asynchronously.
        return AndroidHost.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null
                && String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).startsWith("发现新版本"));
    }

    private void publishNewerBuild() throws Exception {
        // Publishes a build for this package that the upgrade check is expected to offer.
        AndroidHost.publish(releaseDir, activity.getPackageName(), 2, "1.1", "新关卡", false, new byte[]{1});
    }

    @Test
    public void unityCallsReachTheSdk() throws Exception {
        deleteRelease();
        publishNewerBuild();
        // The asset text ends in a newline, and the check below expects "ad-77" without it.
        AndroidHost.installAssets(activity, "adid.txt", "ad-77\n", tmp.getRoot());
        UnityPlayer.currentActivity = activity;
        XSJStatistic.XSJStatisticInit(appId, "key-u", "channel-u");
        assertTrue(upgradeDialogShown());
        XSJStatistic.StartGameStatistic();
        XSJStatistic.OnPause();
        XSJStatistic.OnResume();
        XSJStatistic.LoginGameStatistic("acc-u", "role-u", "s-u", "Hero", "250");
        XSJStatistic.UserConsumeInfo("sword", 1, 99, "weapon");
        XSJStatistic.UserGuideStep("step-1");
        XSJStatistic.UserLevelUp("5");
        XSJStatistic.UserVIPLevelUp("1");
        XSJStatistic.CustomEvent("boss_down");
        XSJStatistic.LogoutGameStatistic();
        XSJStatistic.ExitGameStatistic();
        JSONObject login = stored("login").getJSONObject(0);
        // Shows how the five arguments of LoginGameStatistic are used. The first three become the
        // record's accountId, roleId and serverId. The fourth becomes the login data's accountId,
        // and the fifth is parsed into its integer accountType.
        assertEquals("Hero 250 acc-u role-u s-u", login.getJSONObject("data").getString("accountId") + " "
                + login.getJSONObject("data").getInt("accountType") + " " + login.getString("accountId") + " "
                + login.getString("roleId") + " " + login.getString("serverId"));
        assertEquals("ad-77", stored().getJSONObject(0).getJSONObject("identity").getString("adId"));
        // Three "event" records are expected from this whole call sequence, not only from
        // CustomEvent.
        assertEquals(3, stored("event").length());
        for (String action : Arrays.asList("launch", "pause", "consume", "newbie_guide", "role_levelup",
                "vip_levelup", "logout")) {
            assertTrue(action, stored(action).length() > 0);
        }
        // The device id must be non-empty and the same on every call.
        String imei = XSJStatistic.GetDevicesIMEI();
        assertFalse(imei.isEmpty());
        assertEquals(imei, XSJStatistic.GetDevicesIMEI());
    }

    @Test
    public void unityInitWithoutAdIdAndBadIngot() throws Exception {
        UnityPlayer.currentActivity = activity;
        XSJStatistic.XSJStatisticInit(appId, "key-u", "channel-u");
        XSJStatistic.CustomEvent("first");
        // With no adid asset installed, the identity carries "default".
        assertEquals("default", stored().getJSONObject(0).getJSONObject("identity").getString("adId"));
        try {
            // A non-numeric fifth argument throws NumberFormatException out of the bridge.
            XSJStatistic.LoginGameStatistic("acc-u", "role-u", "s-u", "Hero", "lots");
            throw new AssertionError("a non-numeric ingot was taken");
        } catch (NumberFormatException expected) {
            // The account was already set before the parse failed, so the player fields change
            // even though the login throws.
            assertEquals("acc-u", ReportInfo.getInstance().getAccountId());
        }
    }

    @Test
    public void nativeCallsReachTheSdk() throws Exception {
        deleteRelease();
        publishNewerBuild();
        // Binds the native methods that JNIDataSDK calls into.
        System.loadLibrary("jnidatasdk");
        JNIDataSDK sdk = JNIDataSDK.getInstance();
        sdk.init(activity, AndroidHost.glThread());
        // The native side leaves the name of the thread on which initJNIEnv ran, and it must be
        // the runner's GL thread, not the test thread.
        assertEquals("GLThread", System.getProperty("JNIDataSDK.initJNIEnv"));
        sdk.checkUpgrade();
        assertTrue(upgradeDialogShown());

        sdk.setAppId(appId);
        sdk.setGender(1);
        sdk.setAccountType(2);
        sdk.setAge(20);
        sdk.onEvent("native_event");
        // Native codes map as follows: gender 1 gives MALE, account type 2 gives SINA_WEIBO, and
        // age is kept as given.
        assertEquals("MALE SINA_WEIBO 20", stored("event").getJSONObject(0).getString("gender") + " "
                + stored("event").getJSONObject(0).getString("accountType") + " " + stored("event").getJSONObject(0).getInt("age"));
        // Code 1 means DAY. The second call falls within the day and is skipped, and code 9 maps
        // to no interval, so exactly one record is stored.
        sdk.onEventInterval("daily", 1);
        sdk.onEventInterval("daily", 1);
        sdk.onEventInterval("unknown", 9);
        assertEquals("DAY", stored("event_interval").getJSONObject(0).getJSONObject("data").getString("interval"));
        assertEquals(1, stored("event_interval").length());

        // An unknown gender code leaves the field out of later records.
        sdk.setGender(7);
        sdk.onEvent("no_gender");
        assertFalse(stored("event").getJSONObject(1).has("gender"));
        // Under policy code 2, the login is not sent to the server at all.
        sdk.setReportPolicy(2);
        sdk.login("acc-n", 0);
        assertEquals(0, stored("login").length());
    }

    /**
     * The system's answer for this process' memory, which Robolectric's ActivityManager lacks.
     */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // Debug.MemoryInfo counts in kilobytes, so 3<<20 kB for the process is read as
                // 3<<30 bytes, as asserted below.
                infos[i].dalvikPrivateDirty = 3 << 20;
            }
            return infos;
        }
    }

    @Config(shadows = ProcessMemory.class)
    @Test
    public void memInfoReadsTheDevice() throws Exception {
        MemInfo.Init(activity);
        try (BufferedReader meminfo = new BufferedReader(new FileReader("/proc/meminfo"))) {
            // The first line of /proc/meminfo is the total in kB, for example "MemTotal: 8000000
            // kB", which gives 8192000000 bytes.
            assertEquals(Long.parseLong(meminfo.readLine().split("\\s+")[1]) * 1024, MemInfo.getSysMemoryTotal());
        }
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(am).setMemoryInfo(memory);
        // The value comes from the shadowed ActivityManager, not from the device.
        assertEquals(1L << 30, MemInfo.getMemoryInfo().availMem);
        assertTrue(MemInfo.getCurProcessMemoryInfo().getTotalPss() >= 0);
        assertEquals(3L << 30, MemInfo.getCurProcessUsedMemoryByte());

        ActivityManager.RunningAppProcessInfo cached = new ActivityManager.RunningAppProcessInfo("com.other.game", 42,
                new String[]{"com.other.game"});
        cached.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        ActivityManager.RunningAppProcessInfo visible = new ActivityManager.RunningAppProcessInfo("com.music", 43,
                new String[]{"com.music"});
        visible.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
        shadowOf(am).setProcesses(Arrays.asList(cached, visible));
        MemInfo.ClearMemory();
        // Only the cached process should be killed, and the visible one kept.
        assertEquals("com.other.game", shadowOf(am).getBackgroundPackage());
    }
}
