/*
 * A base for JUnit tests under Robolectric. A single server, started on the first test and kept in
 * static fields, receives the SDK's reports for the whole run. Before each test, newProcess resets
 * the SDK's static state by reflection, then the device is booted, an activity is built, and a
 * unique appId is set. stored then waits for the report threads and fetches only this test's
 * records from the server, by that appId.
 */
package com.zaldenex;

import android.app.Activity;

import com.zaldenex.core.XSJSdkCore;
import com.zaldenex.core.utils.CrashHandler;
import com.zaldenex.core.utils.LogcatHelper;
import com.zaldenex.core.utils.XSJConstInfo;
import com.zaldenex.data.CrashReporter;
import com.zaldenex.data.ReportInfo;
import com.zaldenex.data.ReportPolicy;
import com.zaldenex.data.XSJDataAgent;
import com.zaldenex.data.jnihelper.JNIDataSDK;
import com.zaldenex.data.util.Logger;
import com.zaldenex.example.AndroidHost;
import com.zaldenex.upgrade.UpgradeService;
import com.zaldenex.upgrade.XSJUpgradeManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test is a fresh app process on a booted device that reaches the center server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {

    /**
     * Captured when the class loads, so each test can drop any crash handler that an earlier
     * test's SDK installed.
     */
    private static final Thread.UncaughtExceptionHandler JVM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();
    protected static File releaseDir;
    protected static String server;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public TestName name = new TestName();

    protected Activity activity;
    protected String appId;

    @Before
    public void bootDevice() throws Exception {
        // Static, so the server and its release directory are created once and shared by every
        // test in the JVM.
        if (server == null) {
            releaseDir = Files.createTempDirectory("release").toFile();
            server = AndroidHost.startCenterServer(releaseDir, Files.createTempDirectory("center").toFile(), false);
        }
        // Resetting comes before the boot and the activity, so the SDK starts without state from a
        // previous test.
        newProcess();
        AndroidHost.bootDevice(server, 1L << 30);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Example: "BridgeTest.nativeCallsReachTheSdk.123456789". The nanoTime part keeps it
        // unique on reruns, so records on the shared server never mix.
        appId = getClass().getSimpleName() + "." + name.getMethodName() + "." + System.nanoTime();
        XSJDataAgent.setAppId(appId);
    }

    /**
     * A new process: the SDK's static state as at its first load; files and settings stay.
     */
    protected static void newProcess() throws Exception {
        set(XSJUpgradeManager.class, "instance", null);
        XSJUpgradeManager.CHECK_ENABLE = true;
        set(UpgradeService.class, "downloader", null);
        set(XSJDataAgent.class, "launched", false);
        set(XSJDataAgent.class, "onlineDetector", null);
        set(CrashReporter.class, "instance", null);
        set(JNIDataSDK.class, "instance", null);
        set(XSJSdkCore.class, "instance", null);
        set(CrashHandler.class, "instance", null);
        set(LogcatHelper.class, "instance", null);
        Thread.setDefaultUncaughtExceptionHandler(JVM_HANDLER);
        Logger.DEBUG = false;
        Logger.setListener(null);
        // The singleton itself is kept, and its fields are reset. Those that have no setter path
        // to null are set by reflection.
        ReportInfo info = ReportInfo.getInstance();
        info.setReportPolicy(ReportPolicy.REALTIME);
        info.setGender(null);
        info.setAge(0);
        info.setAccountType(null);
        for (String field : new String[]{"serverId", "level", "accountId", "accountName", "roleId"}) {
            set(ReportInfo.class, info, field, null);
        }
        // Static fields of XSJConstInfo, set to null by reflection, so no app settings survive
        // from an earlier test.
        for (String field : new String[]{"appId", "appKey", "channelId", "adId"}) {
            set(XSJConstInfo.class, field, null);
        }
    }

    protected void deleteRelease() throws Exception {
        // The release directory is shared by all tests, so this clears whatever an earlier test
        // published for this package. It deletes only the files directly inside it.
        File dir = new File(releaseDir, activity.getPackageName());
        for (File file : dir.exists() ? dir.listFiles() : new File[0]) {
            file.delete();
        }
    }

    private static void set(Class<?> cls, String field, Object value) throws Exception {
        set(cls, null, field, value);
    }

    /**
     * A null target sets a static field.
     */
    private static void set(Class<?> cls, Object target, String field, Object value) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * What the center server stored for this test's app, once the SDK's report threads end.
     */
    protected JSONArray stored() throws Exception {
        AndroidHost.awaitReports();
        // The reply is an array of entries, each with the stored report under "record".
        return new JSONArray(AndroidHost.httpGet(server + "/report?appId=" + appId));
    }

    /**
     * The stored records of an action.
     */
    protected JSONArray stored(String action) throws Exception {
        JSONArray all = stored();
        JSONArray records = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            // Entries without "record" or "action" throw JSONException and fail the test.
            JSONObject record = all.getJSONObject(i).getJSONObject("record");
            if (record.getString("action").equals(action)) {
                records.put(record);
            }
        }
        return records;
    }
}
