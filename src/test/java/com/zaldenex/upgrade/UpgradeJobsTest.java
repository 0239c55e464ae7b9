/*
 * Drives the upgrade manager through version checks, dialogs, downloads and installs against a
 * published release or a local HTTP server, watching it through listener callbacks collected in
 * heard, debug log lines in log, dialogs, toasts, notifications and started intents. A typical
 * test publishes a version, calls checkUpgrade, taps dialog buttons and delivers the started
 * UpgradeService through its controller. The download runs on another thread, so assertions poll
 * with waitUntil. The latch gate lets a test hold the download after its first "received" log line
 * to reach cancel paths mid-transfer; @After releases it and waits for the service thread.
 */
package com.zaldenex.upgrade;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static com.zaldenex.example.AndroidHost.describe;
import static com.zaldenex.example.AndroidHost.latestDialog;
import static com.zaldenex.example.AndroidHost.tap;
import static com.zaldenex.example.AndroidHost.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;

import com.sun.net.httpserver.HttpServer;
import com.zaldenex.SdkTestCase;
import com.zaldenex.core.utils.MD5Util;
import com.zaldenex.data.UpgradeUtils;
import com.zaldenex.data.util.ILoggerListener;
import com.zaldenex.data.util.Logger;
import com.zaldenex.example.AndroidHost;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

public class UpgradeJobsTest extends SdkTestCase {

    /**
     * Copy-on-write lists because the download thread appends while the test thread reads and
     * polls them.
     */
    private final List<String> heard = new CopyOnWriteArrayList<String>();
    private final List<String> log = new CopyOnWriteArrayList<String>();
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * A 2 MiB payload (2,097,152 bytes), filled from a fixed seed in installGame so every run
     * serves the same bytes; the progress text expects a total of 2.00MB.
     */
    private final byte[] apk = new byte[2 * 1024 * 1024];
    private ServiceController<UpgradeService> service;
    private XSJUpgradeManager manager;
    private HttpServer dropping;

    /**
     * Records a check as "check <versionCode>" or "check null", an upgrade step as its status plus
     * the trimmed message when there is one, and a back press as "back".
     */
    private final IUpgradeListener listener = new IUpgradeListener() {
        public void onCheckResult(VersionInfo info) {
            heard.add("check " + (info == null ? null : info.mVersionCode));
        }

        public void onUpgrading(UpgradeInfo info) {
            heard.add(info.status + (info.message == null ? "" : " " + info.message.trim()));
        }

        public void onDialogBackPressed() {
            heard.add("back");
        }
    };

    @Before
    public void installGame() throws Exception {
        // deleteRelease removes any release left by an earlier test; the manager is a shared
        // instance that is attached to this test's activity through onCreate.
        new Random(7).nextBytes(apk);
        deleteRelease();
        service = AndroidHost.hostUpgradeService();
        manager = XSJUpgradeManager.getInstance();
        manager.onCreate(activity);
    }

    @After
    public void stopService() throws Exception {
        // The order matters: stopping first, then opening the gate, lets a parked download thread
        // wake and see the stop; the final join waits up to 20 seconds for the service worker so
        // it cannot run into the next test.
        service.get().stopDownloading();
        gate.countDown();
        service.destroy();
        if (dropping != null) {
            dropping.stop(0);
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("IntentService[UpdateService]")) {
                thread.join(20000);
            }
        }
    }

    /**
     * The version name is "1." plus versionCode minus one, so version 2 is shown as 1.1 in the
     * dialog titles.
     */
    private void publish(int versionCode, boolean enforce, byte[] file) throws Exception {
        AndroidHost.publish(releaseDir, activity.getPackageName(), versionCode, "1." + (versionCode - 1),
                "修复问题\n优化体验", enforce, file);
    }

    /**
     * Returns once the first callback arrives; if that check showed no dialog, latestDialog is
     * still whatever dialog was shown before.
     */
    private AlertDialog check() throws Exception {
        manager.checkUpgrade(activity, listener);
        assertTrue(waitUntil(() -> !heard.isEmpty()));
        return latestDialog();
    }

    private boolean heard(final String event) throws Exception {
        return waitUntil(() -> heard.contains(event));
    }

    /**
     * Logs the download's state lines; with pause set, holds the download once it is connected.
     */
    private void watchDownload(final boolean pause) {
        // DEBUG is switched on so the debug lines reach the listener; with pause set, the thread
        // logging "received" blocks on gate.
        Logger.DEBUG = true;
        Logger.setListener(new ILoggerListener() {
            public void onV(String text) {
            }

            public void onD(String text) {
                log.add(text);
                if (pause && text.startsWith("received")) {
                    try {
                        gate.await();
                    } catch (InterruptedException ignore) {
                    }
                }
            }

            public void onI(String text) {
            }

            public void onW(String text) {
            }

            public void onE(String text) {
                log.add("error " + text);
            }
        });
    }

    /**
     * A build server for version 2 whose APK connection drops halfway through the file, the first given times.
     */
    private void serveDropping(final int drops) throws Exception {
        // Every path answers with version 2 JSON pointing at /apk on this same port, so the check
        // and the download both hit this server.
        dropping = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        final String url = "http://127.0.0.1:" + dropping.getAddress().getPort();
        final AtomicInteger dropped = new AtomicInteger();
        dropping.createContext("/", exchange -> {
            byte[] body = ("{\"content\":{\"versionCode\":2,\"version\":\"1.1\",\"content\":\"\",\"enforce\":0,\"url\":\""
                    + url + "/apk\"}}").getBytes("UTF-8");
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Keeps only the digits of the Range header, so "bytes=1048576-" gives 1048576;
            // without a header the file is served from byte 0.
            int start = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            boolean apkRequest = exchange.getRequestURI().getPath().equals("/apk");
            if (apkRequest) {
                body = Arrays.copyOfRange(apk, start, apk.length);
            }
            // Resumed requests get 206 and the remaining length, so the client can tell a partial
            // reply from a full one.
            exchange.sendResponseHeaders(start > 0 ? 206 : 200, body.length);
            // While drops remain, only the bytes up to the halfway point are written before
            // closing: from byte 0 that is 1,048,576 of 2,097,152, short of the declared length;
            // max(0, …) covers a start already past half.
            boolean drop = apkRequest && dropped.getAndIncrement() < drops;
            exchange.getResponseBody().write(body, 0, drop ? Math.max(0, apk.length / 2 - start) : body.length);
            exchange.close();
        });
        dropping.start();
        AndroidHost.bootDevice(url, 1L << 30);
    }

    private File apkFile() {
        // The finished download is named after version code 2 inside the upgrade cache directory.
        return new File(UpgradeUtils.getCacheDirectory(activity), "2.apk");
    }

    private void download() throws Exception {
        // Taps upgrade-now and requires exactly one started service to be delivered to the hosted
        // UpgradeService.
        tap(check(), BUTTON_POSITIVE);
        assertEquals(1, AndroidHost.deliverStartedServices(service));
    }

    private void downloadPaused() throws Exception {
        watchDownload(true);
        download();
        // Once "received" is logged, the download thread is parked on gate, so the transfer is
        // mid-way for the rest of the test.
        assertTrue(waitUntil(() -> log.toString().contains("received")));
    }

    @Test
    public void newerVersionShowsTheUpgradeDialogAndLaterDelays() throws Exception {
        // A non-enforced release shows both buttons; tapping later reports DELAY and dismisses the
        // dialog.
        publish(2, false, apk);
        AlertDialog dialog = check();
        assertEquals("[发现新版本1.1] 修复问题\n优化体验 (立即更新) (稍后更新)", describe(dialog));
        assertEquals(Arrays.asList("check 2"), heard);
        tap(dialog, BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("check 2", "DELAY"), heard);
        assertFalse(dialog.isShowing());

        heard.clear();
        deleteRelease();
        publish(1, false, apk);
        // With only version 1 published, the check reports null and opens no new dialog, so
        // latestDialog is still the dismissed one.
        assertSame(dialog, check());
        assertEquals(Arrays.asList("check null"), heard);
    }

    @Test
    public void noReleaseGivesNullAndHttpFailureGivesError() throws Exception {
        check();
        assertEquals(Arrays.asList("check null"), heard);
        heard.clear();
        // A server path that answers 404 makes the check report ERROR 404 rather than null.
        AndroidHost.bootDevice(server + "/missing", 1L << 30);
        check();
        assertEquals(Arrays.asList("ERROR 404"), heard);
    }

    @Test
    public void upToDateCheckWithoutListenerClearsTheCache() throws Exception {
        // Version 1 is current while a leftover 2.apk sits in the cache; a listener-less check
        // must empty the cache without logging an error.
        publish(1, false, apk);
        Files.write(apkFile().toPath(), apk);
        watchDownload(false);
        manager.checkUpgrade(activity);
        assertTrue(waitUntil(() -> log.toString().contains("http response success")));
        assertFalse(log.toString(), log.toString().contains("error "));
        assertEquals(0, UpgradeUtils.getCacheDirectory(activity).list().length);
    }

    @Test
    public void disabledCheckSendsNothing() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            AndroidHost.bootDevice("http://127.0.0.1:" + socket.getLocalPort(), 1L << 30);
            // The open socket gives the SDK a live port; with CHECK_ENABLE off, no connection
            // arrives within 500 ms and no callback follows.
            XSJUpgradeManager.CHECK_ENABLE = false;
            manager.checkUpgrade(activity, listener);
            socket.setSoTimeout(500);
            try {
                socket.accept();
                throw new AssertionError("a version request was sent");
            } catch (SocketTimeoutException expected) {
            }
        }
        AndroidHost.idle();
        assertTrue(heard.isEmpty());
    }

    @Test
    public void upgradeNowOnWifiStartsTheServiceWithItsProgressDialog() throws Exception {
        publish(2, false, apk);
        tap(check(), BUTTON_POSITIVE);
        // peekNextStartedService leaves the intent queued, so a later delivery would still find
        // it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals(UpgradeService.class.getName(), started.getComponent().getClassName());
        assertTrue(heard("START"));
        assertEquals("[正在下载1.1] (后台下载) (取消)", describe(latestDialog()));
    }

    @Test
    public void mobileNetworkAsksFirstAndCancelReturnsToTheUpgradeDialog() throws Exception {
        publish(2, false, apk);
        // On mobile data the upgrade tap asks first; cancelling returns to the still-showing
        // upgrade dialog.
        AndroidHost.useNetwork(ConnectivityManager.TYPE_MOBILE);
        tap(check(), BUTTON_POSITIVE);
        AlertDialog prompt = latestDialog();
        assertEquals("[提示] 当前是2G/3G/4G网络，升级下载数据量较大，建议在WIFI环境下下载，是否继续下载？ (继续) (取消)",
                describe(prompt));
        tap(prompt, BUTTON_NEGATIVE);
        assertTrue(describe(latestDialog()).startsWith("[发现新版本1.1]"));
        assertTrue(latestDialog().isShowing());

        AndroidHost.useNetwork(ConnectivityManager.TYPE_MOBILE);
        // The first tap is upgrade-now again and the second is continue on the mobile-data prompt;
        // only then does the service start and the download reach INSTALLING.
        tap(latestDialog(), BUTTON_POSITIVE);
        tap(latestDialog(), BUTTON_POSITIVE);
        assertEquals(1, AndroidHost.deliverStartedServices(service));
        assertTrue(heard("INSTALLING " + apkFile().getAbsolutePath()));
    }

    @Test
    public void failedChecksToastAndKeepTheDialog() throws Exception {
        publish(2, false, apk);
        AlertDialog dialog = check();
        // 50 MiB free is below the 100.00MB the toast asks for; after that, removed storage gives
        // its own toast. The dialog stays attached, no service starts, and later ends with DELAY.
        AndroidHost.setFreeSpace(50L << 20);
        tap(dialog, BUTTON_POSITIVE);
        assertEquals("SD卡空间不足，需要至少100.00MB空闲空间", ShadowToast.getTextOfLatestToast());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap(dialog, BUTTON_POSITIVE);
        assertEquals("没有检测到SD卡，请重新插入SD卡重试", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.getWindow().getDecorView().isAttachedToWindow());
        assertTrue(dialog.isShowing());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        tap(dialog, BUTTON_NEGATIVE);
        assertFalse(dialog.getWindow().getDecorView().isAttachedToWindow());
        assertEquals(Arrays.asList("check 2", "DELAY"), heard);
    }

    @Test
    public void downloadShowsProgressAndEndsInTheInstallIntent() throws Exception {
        publish(2, false, apk);
        watchDownload(false);
        download();
        assertTrue(heard("INSTALLING " + apkFile().getAbsolutePath()));
        assertTrue(heard.contains("DOWNLOAD_FINISHED"));
        assertTrue(heard.contains("DOWNLOADING"));
        // Progress text must read like 1.53MB/2.00MB, while the download dialog is hidden once the
        // download finishes.
        String progress = XSJUpgradeManager.getProgressText(manager).getText().toString();
        assertTrue(progress, progress.matches("\\d+\\.\\d\\dMB/2\\.00MB"));
        assertTrue(XSJUpgradeManager.getProgressBar(manager).getProgress() > 0);
        assertFalse(XSJUpgradeManager.getDownloadDialog(manager).isShowing());
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + apkFile().getAbsolutePath(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
        assertTrue(log.toString().contains("response 200"));
    }

    @Test
    public void matchingTempFileIsResumedWithRange() throws Exception {
        publish(2, false, apk);
        // A temp file holding the first 1,000,000 bytes, with its md5 under temp_checksum, makes
        // the download ask for the rest: response 206 at 1000000/2097152.
        File temp = new File(apkFile().getPath() + ".temp");
        Files.write(temp.toPath(), Arrays.copyOf(apk, 1000000));
        activity.getSharedPreferences("upgrade", Context.MODE_PRIVATE).edit()
                .putString("temp_checksum", MD5Util.md5(temp)).commit();
        watchDownload(false);
        download();
        assertTrue(heard("INSTALLING " + apkFile().getAbsolutePath()));
        assertTrue(log.toString(), log.toString().contains("response 206, 1000000/" + apk.length));
        assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
    }

    @Test
    public void droppedDownloadResumesFromTheByteReached() throws Exception {
        // One dropped transfer leaves half the file, so the retry resumes at 1,048,576 and the
        // joined file equals the payload.
        serveDropping(1);
        watchDownload(false);
        download();
        assertTrue(heard("INSTALLING " + apkFile().getAbsolutePath()));
        assertTrue(log.toString(), log.toString().contains("response 206, " + apk.length / 2 + "/" + apk.length));
        assertArrayEquals(apk, Files.readAllBytes(apkFile().toPath()));
    }

    @Test
    public void downloadThatKeepsDroppingEndsInError() throws Exception {
        // When every attempt drops, the result is a network error, with no apk file and no install
        // activity.
        serveDropping(Integer.MAX_VALUE);
        download();
        assertTrue(heard("ERROR 网络连接失败"));
        assertFalse(apkFile().exists());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void missingApkIsAnErrorWithItsToast() throws Exception {
        // A release published without a file ends in the missing-file error, reported both to the
        // listener and in a toast.
        publish(2, false, null);
        download();
        assertTrue(heard("ERROR 更新文件不存在"));
        assertEquals("下载失败：更新文件不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void existingDownloadOffersInstallOrDownloadAgain() throws Exception {
        // Saved preferences mark version 2 as downloaded, with the file's md5, so the download
        // path reports EXIST and offers install or download again.
        publish(2, false, apk);
        Files.write(apkFile().toPath(), apk);
        activity.getSharedPreferences("upgrade", Context.MODE_PRIVATE).edit().putBoolean("download", true)
                .putInt("version", 2).putString("apk_checksum", MD5Util.md5(apkFile())).commit();
        download();
        assertTrue(heard("EXIST " + apkFile().getAbsolutePath()));
        AlertDialog dialog = latestDialog();
        assertEquals("[提示] 更新包已存在，是否直接安装？ (安装) (重新下载)", describe(dialog));
        tap(dialog, BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // The install prompt is opened again directly; choosing download again deletes the apk and
        // runs a fresh download to INSTALLING.
        XSJUpgradeManager.invokeShowInstallDialog(manager, activity, XSJUpgradeManager.getVersionInfo(manager),
                apkFile().getAbsolutePath());
        heard.clear();
        tap(latestDialog(), BUTTON_NEGATIVE);
        assertFalse(apkFile().exists());
        assertEquals(1, AndroidHost.deliverStartedServices(service));
        assertTrue(heard("INSTALLING " + apkFile().getAbsolutePath()));
    }

    @Test
    public void cancelStopsTheDownload() throws Exception {
        publish(2, false, apk);
        downloadPaused();
        AlertDialog progress = latestDialog();
        // Back on the progress dialog reaches the listener as "back"; cancel, then releasing the
        // parked thread, ends in DOWNLOAD_CANCELED with no apk left.
        progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(heard.contains("back"));
        tap(progress, BUTTON_NEGATIVE);
        gate.countDown();
        assertTrue(heard("DOWNLOAD_CANCELED stop download."));
        assertFalse(progress.isShowing());
        assertFalse(apkFile().exists());
    }

    @Test
    public void forcedUpgradeCanOnlyContinueOrStop() throws Exception {
        // An enforced release shows only upgrade-now; cancelling the download opens a
        // continue-or-stop prompt instead of stopping.
        publish(2, true, apk);
        assertEquals("[发现新版本1.1] 修复问题\n优化体验 (立即更新)", describe(check()));
        heard.clear();
        downloadPaused();
        tap(latestDialog(), BUTTON_NEGATIVE);
        AlertDialog exit = latestDialog();
        assertEquals("[提示] 本次为强制更新，需要完成更新后才能进入游戏开心地玩耍，请务必完成更新！ (继续) (停止)", describe(exit));
        tap(exit, BUTTON_POSITIVE);
        assertEquals("[正在下载1.1] (后台下载) (取消)", describe(latestDialog()));
        assertTrue(latestDialog().isShowing());
        // Cancel again, then stop, finishes the activity; releasing the gate lets the download
        // report its cancel.
        tap(latestDialog(), BUTTON_NEGATIVE);
        tap(latestDialog(), BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        gate.countDown();
        assertTrue(heard("DOWNLOAD_CANCELED stop download."));
    }

    @Test
    public void swipingTheNotificationStopsTheDownload() throws Exception {
        publish(2, false, apk);
        downloadPaused();
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // The notification's progress runs to 100; sending its delete intent, as a swipe would,
        // stops the download.
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        notification.deleteIntent.send();
        AndroidHost.idle();
        gate.countDown();
        assertTrue(heard("DOWNLOAD_CANCELED stop download."));
    }

    @Test
    public void switchToMobileDataStopsTheDownloadWithAToast() throws Exception {
        publish(2, false, apk);
        downloadPaused();
        AndroidHost.useNetwork(ConnectivityManager.TYPE_MOBILE);
        // A connectivity broadcast on mobile data stops the download and shows the switch-to-Wi-Fi
        // toast.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AndroidHost.idle();
        assertEquals("非WIFI环境已暂停更新，请切换到WIFI网络完成更新", ShadowToast.getTextOfLatestToast());
        gate.countDown();
        assertTrue(heard("DOWNLOAD_CANCELED stop download."));
    }

    @Test
    public void onDestroyUnregistersUnbindsAndDismisses() throws Exception {
        publish(2, false, apk);
        downloadPaused();
        AlertDialog progress = latestDialog();
        // onDestroy while downloading dismisses the progress dialog, unbinds one service
        // connection and unregisters the upgrade receiver.
        manager.onDestroy(activity);
        assertFalse(progress.isShowing());
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent("com.zaldenex.upgrade.RECEIVER")));
    }

    @Test
    public void relaunchedActivityThatNeverBoundDismissesOnDestroy() throws Exception {
        // as on a device, unbinding does not call onServiceDisconnected
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
        publish(2, false, apk);
        download();
        assertTrue(heard("INSTALLING " + apkFile().getAbsolutePath()));
        manager.onDestroy(activity);

        // A fresh activity that never bound the service; unbinding now throws
        // IllegalArgumentException, and onDestroy must still log no error, dismiss the dialog and
        // drop the receiver.
        Activity relaunched = Robolectric.buildActivity(Activity.class).setup().get();
        manager.onCreate(relaunched);
        heard.clear();
        watchDownload(false);
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(true);
        manager.checkUpgrade(relaunched, listener);
        assertTrue(heard("check 2"));
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        manager.onDestroy(relaunched);
        assertFalse(log.toString(), log.toString().contains("error "));
        assertFalse(dialog.isShowing());
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent("com.zaldenex.upgrade.RECEIVER")));

        // With unbinding working again, starting a download and destroying must leave no bound
        // service connection.
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceShouldThrowIllegalArgument(false);
        manager.onCreate(relaunched);
        heard.clear();
        tap(check(), BUTTON_POSITIVE);
        manager.onDestroy(relaunched);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
