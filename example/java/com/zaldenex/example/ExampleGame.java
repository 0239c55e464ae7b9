/*
 * Plays one session of a game under Robolectric and prints what each step shows. play() boots the
 * device through AndroidHost, registers the upgrade service and starts GameActivity, whose
 * lifecycle methods drive the SDK: onCreate initializes it and starts the upgrade check, while
 * onResume, onPause and onDestroy report the session. The test then sends events through the data
 * agent, XSJStatistic and JNIDataSDK, accepts the upgrade dialog, closes the game, reads back the
 * records the center server stored and crashes a thread to show the crash file. The shared upgrade
 * list carries the listener's statuses to the waiting test thread.
 */
package com.zaldenex.example;

import static com.zaldenex.example.AndroidHost.describe;
import static com.zaldenex.example.AndroidHost.latestDialog;
import static com.zaldenex.example.AndroidHost.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import com.lorledex.sanx.xsjstatistic.XSJStatistic;
import com.unity3d.player.UnityPlayer;
import com.zaldenex.core.XSJSdkCore;
import com.zaldenex.core.utils.FileUtils;
import com.zaldenex.data.Gender;
import com.zaldenex.data.ReportPolicy;
import com.zaldenex.data.XSJDataAgent;
import com.zaldenex.data.jnihelper.JNIDataSDK;
import com.zaldenex.upgrade.IUpgradeListener;
import com.zaldenex.upgrade.UpgradeInfo;
import com.zaldenex.upgrade.UpgradeService;
import com.zaldenex.upgrade.VersionInfo;
import com.zaldenex.upgrade.XSJUpgradeManager;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * A short example game that uses the SDK, run under Robolectric as its Android host by
 * example/run, which starts the center server stand-in and gives its address as center.url.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    static final String APP_ID = "example-game";

    /**
     * Statuses in the order onUpgrading received them; a copy-on-write list lets waitUntil read it
     * while the listener adds to it, even from another thread.
     */
    static final List<String> upgrade = new CopyOnWriteArrayList<String>();

    static void say(String text) {
        System.out.println(text);
    }

    /**
     * The game's Activity: what a game does with the SDK.
     */
    public static class GameActivity extends Activity implements IUpgradeListener {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Core init runs first, then the ids and policy the data agent attaches to records;
            // DetectionTask caches only under BATCH_AT_LAUNCH and SMART, so REALTIME records go
            // out at once.
            XSJSdkCore.getInstance().init(this, true);
            XSJDataAgent.setAppId(APP_ID);
            XSJDataAgent.setAppKey("example-key");
            XSJDataAgent.setChannelId("example-channel");
            XSJDataAgent.setReportPolicy(ReportPolicy.REALTIME);
            XSJDataAgent.setUncaughtExceptionEnable(this, true);
            XSJUpgradeManager.getInstance().onCreate(this);
            // The activity is its own listener, so the check's results arrive in the three
            // callbacks below and its dialog is the one play() waits for.
            XSJUpgradeManager.getInstance().checkUpgrade(this, this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            XSJDataAgent.onResume(this);
        }

        @Override
        protected void onPause() {
            XSJDataAgent.onPause(this);
            super.onPause();
        }

        @Override
        protected void onDestroy() {
            XSJDataAgent.onExitOrKillProgress(this);
            XSJUpgradeManager.getInstance().onDestroy(this);
            super.onDestroy();
        }

        /**
         * The account, gender and level are set before the events because each DetectionTask packs
         * its record with the player fields at the moment it is created.
         */
        void playFirstLevel() {
            XSJDataAgent.setAccountId("player-1");
            XSJDataAgent.setGender(Gender.FEMALE);
            XSJDataAgent.setLevel("1");
            HashMap<String, String> attributes = new HashMap<String, String>();
            attributes.put("stars", "3");
            XSJDataAgent.onEvent(this, "level_1_cleared", attributes);
            XSJDataAgent.onEventOnce(this, "first_clear");
            XSJDataAgent.roleLevelup(this, "2");
        }

        public void onCheckResult(VersionInfo info) {
            say("   listener: check result " + info);
        }

        public void onUpgrading(UpgradeInfo info) {
            // Recorded by name so play() can wait for INSTALLING with a plain string match.
            upgrade.add(info.status.name());
            if ("DOWNLOADING".equals(info.status.name())) {
                XSJUpgradeManager manager = XSJUpgradeManager.getInstance();
                // Progress is read from the manager's own text and bar widgets, so it shows what
                // the player sees.
                say("   progress: " + XSJUpgradeManager.getProgressText(manager).getText() + " ("
                        + XSJUpgradeManager.getProgressBar(manager).getProgress() + "%)");
            } else {
                say("   listener: " + info.status + (info.message == null ? "" : " " + info.message));
            }
        }

        public void onDialogBackPressed() {
            say("   listener: back pressed");
        }
    }

    @Test
    public void play() throws Exception {
        // Null when the property is unset, in which case bootDevice writes "server=null" into the
        // settings file.
        String server = System.getProperty("center.url");
        say("== the device boots; xsj_config.properties points at " + server);
        // 1L << 30 is 1073741824 bytes of free space, which FileUtils.getReadable would show as
        // "1.00GB".
        AndroidHost.bootDevice(server, 1L << 30);
        // Registered before the activity is built, so a bind made while the activity starts finds
        // this service.
        ServiceController<UpgradeService> service = AndroidHost.hostUpgradeService();
        say("   game package " + RuntimeEnvironment.getApplication().getPackageName() + ", version 1.0 (1)");

        say("== the game starts: XSJSdkCore.init, the upgrade check, the session");
        // setup() takes the activity through create, start and resume, so onCreate and onResume
        // both run here.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity game = controller.get();
        // waitUntil gives up after 20 seconds without throwing; if no dialog showed by then,
        // dialog is null.
        waitUntil(() -> latestDialog() != null);
        AlertDialog dialog = latestDialog();
        say("   dialog: " + describe(dialog));

        say("== the player plays level 1");
        game.playFirstLevel();

        say("== a Unity script reports through XSJStatistic");
        UnityPlayer.currentActivity = game;
        XSJStatistic.LoginGameStatistic("player-1", "role-7", "server-3", "Aria", "120");
        XSJStatistic.UserConsumeInfo("potion", 2, 30, "item");
        say("   device id: " + XSJStatistic.GetDevicesIMEI());

        say("== the engine reports through JNIDataSDK on its GL thread");
        // The native library must load before init, which calls into it.
        System.loadLibrary("jnidatasdk");
        // The runner starts a new thread named GLThread for each task and joins it, so each task
        // has finished when its call returns.
        JNIDataSDK.getInstance().init(game, AndroidHost.glThread());
        // Read back from a system property; prints null if nothing set it.
        say("   native initJNIEnv ran on: " + System.getProperty("JNIDataSDK.initJNIEnv"));
        JNIDataSDK.getInstance().newbieGuide("tutorial-done");
        JNIDataSDK.getInstance().onEventInterval("daily_login", 1);

        say("== the player taps 立即更新");
        // The tap clicks the positive button and then idles the main looper so its handlers run.
        AndroidHost.tap(dialog, AlertDialog.BUTTON_POSITIVE);
        say("   dialog: " + describe(latestDialog()));
        // Start requests queued by the tap only reach the service here, each distinct intent once.
        AndroidHost.deliverStartedServices(service);
        waitUntil(() -> upgrade.contains("INSTALLING"));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        say("   install intent: " + install.getAction() + " " + install.getDataString() + " " + install.getType());

        say("== the game closes");
        // Pause and destroy run onPause and onDestroy, which add the closing reports.
        controller.pause().stop().destroy();
        // Joins the report threads, each for up to 20 seconds, so the server holds the records
        // before it is queried.
        AndroidHost.awaitReports();

        say("== records the center server stored for " + APP_ID);
        JSONArray stored = new JSONArray(AndroidHost.httpGet(server + "/report?appId=" + APP_ID));
        for (int i = 0; i < stored.length(); i++) {
            JSONObject record = stored.getJSONObject(i).getJSONObject("record");
            // opt prints null for a record without data; attributes are shown only when present.
            say("   " + record.getString("action") + " " + record.opt("data")
                    + (record.has("attributes") ? " " + record.get("attributes") : ""));
        }

        say("== a game thread crashes");
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("the dragon divided by zero");
        }, "GameLoop");
        crash.start();
        // The uncaught exception is handled on the dying thread itself, so after join the crash
        // file is already written.
        crash.join();
        // Same folder CrashHandler.getLogDir uses, including its fallback to the internal cache;
        // create is false because the folder already exists.
        File logDir = new File(FileUtils.getCacheDir(game, true, false), "log");
        for (File file : logDir.listFiles()) {
            List<String> lines = Files.readAllLines(file.toPath());
            say("   " + file.getName() + ": " + lines.size() + " lines");
            // At most four lines per file; for a crash file these are the time, thread, device and
            // android lines.
            for (String line : lines.subList(0, Math.min(4, lines.size()))) {
                say("      " + line);
            }
        }
    }
}
