package com.zaldenex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.zaldenex.data.GLThreadRunner;
import com.zaldenex.upgrade.UpgradeService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The parts that the Android system, the device, the player and the center server play for a game
 * that uses the SDK, under Robolectric: nothing here is SDK code.
 */
public class AndroidHost {

    private static final String SERVER_SOURCE = System.getProperty("centerServer.source",
            "stubs/server/CenterServer.java");

    /**
     * Starts the center server stand-in with its own command, on a free local port; it ends with
     * this JVM. Its output goes to standard output when echo is set.
     */
    public static String startCenterServer(File releaseDir, File dataDir, final boolean echo) throws IOException {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        final Process process = new ProcessBuilder(java, SERVER_SOURCE, "0", releaseDir.getPath(), dataDir.getPath())
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        if (first == null || !first.contains("http://")) {
            throw new IOException("center server did not start: " + first);
        }
        Thread drain = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; ) {
                    if (echo) {
                        System.out.println("    [center server] " + line);
                    }
                }
            } catch (IOException ignore) {
            }
        });
        drain.setDaemon(true);
        drain.start();
        return first.substring(first.indexOf("http://"));
    }

    /**
     * Publishes a build in a release folder of the center server.
     */
    public static void publish(File releaseDir, String packageName, int versionCode, String versionName,
                               String description, boolean enforce, byte[] apk) throws IOException {
        File dir = new File(releaseDir, packageName);
        dir.mkdirs();
        String release = "version=" + versionName + "\ndescription=" + description.replace("\n", "\\n")
                + "\nenforce=" + (enforce ? 1 : 0) + "\n";
        Files.write(new File(dir, versionCode + ".properties").toPath(), release.getBytes(StandardCharsets.UTF_8));
        if (apk != null) {
            Files.write(new File(dir, versionCode + ".apk").toPath(), apk);
        }
    }

    public static String httpGet(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A device with mounted storage and the given free space, on Wi-Fi, the settings file pointing
     * at the center server, and the game installed as version 1 ("1.0").
     */
    public static void bootDevice(String serverUrl, long freeBytes) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        setFreeSpace(freeBytes);
        useNetwork(ConnectivityManager.TYPE_WIFI);
        File config = new File(Environment.getExternalStorageDirectory(), "xsj_config.properties");
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), ("server=" + serverUrl + "\n").getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = 1;
        info.versionName = "1.0";
    }

    public static void setFreeSpace(long bytes) {
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks * 2, blocks, blocks);
    }

    /**
     * The active network: ConnectivityManager.TYPE_WIFI or TYPE_MOBILE.
     */
    public static void useNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(type, info);
        shadowOf(cm).setNetworkInfo(1 - type, null);
    }

    /**
     * The game's APK assets, e.g. adid.txt, as the package manager installs them.
     */
    public static void installAssets(Context context, String name, String text, File dir) throws Exception {
        File apk = new File(dir, "assets.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/" + name));
            zip.write(text.getBytes(StandardCharsets.UTF_8));
        }
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(context.getAssets(), apk.getPath());
    }

    /**
     * The system's part for UpgradeService: one instance, created once, that takes the binding of
     * the SDK and each start request handed to deliverStartedServices.
     */
    public static ServiceController<UpgradeService> hostUpgradeService() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<UpgradeService> controller = Robolectric.buildService(UpgradeService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpgradeService.class),
                controller.get().onBind(null));
        return controller;
    }

    public static int deliverStartedServices(ServiceController<UpgradeService> controller) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric lists each bindService intent among the started ones too: one start each
        Set<String> requests = new HashSet<String>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (requests.add(intent.toUri(0))) {
                controller.withIntent(intent).startCommand(0, requests.size());
            }
        }
        return requests.size();
    }

    /**
     * Runs the main looper until the condition holds, for at most 20 seconds.
     */
    public static boolean waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the report threads the SDK started.
     */
    public static void awaitReports() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("com.zaldenex.data.DetectionTask")) {
                thread.join(20000);
            }
        }
    }

    /**
     * The engine's GL thread: each task runs on a thread of its own, named "GLThread", and the
     * caller waits for it as a frame waits for the GL queue.
     */
    public static GLThreadRunner glThread() {
        return new GLThreadRunner() {
            public void runOnGLThread(Runnable task) {
                Thread gl = new Thread(task, "GLThread");
                gl.start();
                try {
                    gl.join();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        };
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * The player's tap on a dialog button: AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static void tap(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    public static String describe(AlertDialog dialog) {
        ShadowAlertDialog shadow = shadowOf(dialog);
        CharSequence message = shadow.getMessage();
        StringBuilder text = new StringBuilder("[" + shadow.getTitle() + "]");
        if (message != null && message.length() > 0) {
            text.append(' ').append(message);
        }
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getVisibility() == android.view.View.VISIBLE) {
                text.append(" (").append(button.getText()).append(")");
            }
        }
        return text.toString();
    }
}
