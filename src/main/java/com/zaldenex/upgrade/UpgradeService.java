/*
 * Downloads the APK named by a VersionInfo into the app cache directory, one queued Intent at a
 * time on the IntentService worker thread. Before downloading it reuses a finished file when the
 * stored flag, version code and MD5 match, or resumes a partial .temp file whose stored checksum
 * matches. Each state is wrapped in an UpgradeInfo, mirrored in a progress notification and
 * broadcast; errors update the stored flags and checksum so a later request can resume. A stop
 * records stopTime, and intents stamped before it are dropped. The static helpers at the end
 * expose private members to outside code holding this service.
 */
package com.zaldenex.upgrade;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zaldenex.core.utils.MD5Util;
import com.zaldenex.data.Downloader;
import com.zaldenex.data.DownloadCallback;
import com.zaldenex.data.NotificationReceiver;
import com.zaldenex.data.UpgradeServiceStub;
import com.zaldenex.data.UpgradeServiceStubImpl;
import com.zaldenex.data.UpgradeStatus;
import com.zaldenex.data.UpgradeStrings;
import com.zaldenex.data.UpgradeUtils;
import com.zaldenex.data.WifiStateReceiver;
import com.zaldenex.data.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * xsj application upgrade service total download control
 * 
 */
public class UpgradeService extends IntentService {

    /**
     * Replaced by the package name's hashCode in initNotification; this starting value only
     * applies until then.
     */
    private int notificationId = 2918;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    private String apkPath;
    private String tempPath;
    /**
     * Counts socket failures within startDownload; outside code can reset it through
     * setRetryCount.
     */
    private int retryCount = 0;
    /**
     * Byte count at the last progress broadcast, which sendDownloadProgress uses to throttle
     * reports.
     */
    private long reportedSize = 0;

    /**
     * Returned from onBind, so bound clients reach this instance.
     */
    private final UpgradeServiceStub binder = new UpgradeServiceStubImpl(this);
    /**
     * Static like the stop fields below, so a stop seen by one service instance still applies to
     * intents handled by a later instance.
     */
    private static Downloader downloader;
    private NotificationReceiver notificationReceiver = new NotificationReceiver(this, null);
    private WifiStateReceiver connectivityReceiver = new WifiStateReceiver(this, null);
    private static boolean stopRequested = false;
    private static long stopTime = 0;
    private static long lastTimestamp = 0;
    private CharSequence appLabel;

    public UpgradeService() {
        super("UpdateService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(notificationReceiver, new IntentFilter("com.zaldenex.upgrade.NOTIFICATION_RECEIVER"));
        // XSJUpgradeManager.cancelDownload broadcasts action_cancel
        registerReceiver(notificationReceiver, new IntentFilter("action_cancel"));
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(notificationReceiver);
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing timestamp reads as Long.MAX_VALUE, which no stopTime can exceed, so such
        // intents are never skipped.
        lastTimestamp = intent.getLongExtra("timestamp", Long.MAX_VALUE);
        // Skip requests issued before the last stop
        if (stopTime > lastTimestamp) {
            return;
        }
        VersionInfo versionInfo = intent.getParcelableExtra("version");
        // Must run before startDownload, whose broadcasts update the notification through
        // notificationBuilder and notificationManager.
        initNotification();
        startDownload(versionInfo);
    }

    private void initNotification() {
        notificationId = getApplicationInfo().packageName.hashCode();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int icon = getApplication().getApplicationInfo().icon;
        // An app with no icon resource id falls back to a platform drawable, since a notification
        // needs a small icon.
        if (icon <= 0) {
            icon = android.R.drawable.title_bar;
        }
        notificationBuilder = new NotificationCompat.Builder(this).setSmallIcon(icon);
        appLabel = getApplication().getApplicationInfo().loadLabel(getPackageManager());
        // A null or empty label becomes "" so titles built as appLabel + versionName do not start
        // with the text null.
        if (TextUtils.isEmpty(appLabel)) {
            appLabel = "";
        }
        notificationBuilder.setAutoCancel(true);
    }

    private void startDownload(VersionInfo versionInfo) {
        String downloadURL = versionInfo.mDownloadURL;
        // For versionCode 42 the file is <cache>/42.apk and the partial download
        // <cache>/42.apk.temp, so each version has its own pair of files.
        apkPath = UpgradeUtils.getCacheDirectory(getApplicationContext()) 
                + File.separator + versionInfo.mVersionCode + ".apk";
        tempPath = apkPath + ".temp";
        // Parent directories are created up front so the temp file can be written there.
        File dir = new File(apkPath).getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Checked after the paths are set; a pending stop ends the service without touching files
        // or preferences.
        if (stopRequested) {
            stopSelf();
            return;
        }

        SharedPreferences preferences = getSharedPreferences("upgrade",
                Context.MODE_PRIVATE);
        String checksum = preferences.getString("apk_checksum", null);
        boolean downloadState = preferences.getBoolean("download", false);
        int version = preferences.getInt("version", 0);
        File temp = new File(tempPath);
        File f = new File(apkPath);
        try {
            // A finished APK is reused only if the stored download flag is set, the stored version
            // equals this versionCode and its MD5 equals apk_checksum; its path is then sent as
            // the EXIST message.
            if (f.exists() && downloadState && versionInfo.mVersionCode == version && TextUtils.equals(checksum, MD5Util.md5(f))) {
                broadcastUpgradeInfo(new UpgradeInfo(UpgradeStatus.EXIST, f.getAbsolutePath(),
                        versionInfo.mVersionName));
            } else {
                SharedPreferences.Editor editor = preferences.edit();
                // The flag is cleared and committed before downloading so a download cut off
                // midway is not later taken as finished.
                editor.putBoolean("download", false);
                editor.commit();
                String tempChecksum = preferences.getString("temp_checksum", null);
                // Resume from the temp file if its checksum still matches
                long position = 0;
                // Example: a 3 MB temp file whose MD5 equals temp_checksum gives position 3 MB; a
                // mismatch or a missing file starts at 0.
                if (temp.exists() && TextUtils.equals(tempChecksum, MD5Util.md5(temp))) {
                    position = temp.length();
                }
                downloader = new Downloader();
                // The callback receives the final file, the temp file and the editor, so it can
                // complete and record the download.
                downloader.download(new DownloadCallback(this, f, temp, editor, versionInfo), downloadURL, temp.getAbsolutePath(), 50 * 1024, position);
                stopRequested = false;
            }
        } catch (SocketTimeoutException e) {
            Logger.e("XSJUpgrade", UpgradeStrings.STR_ERROR_SOCKET_TIMEOUT, e);
            handleDownloadError(versionInfo, preferences, UpgradeStrings.STR_ERROR_SOCKET_TIMEOUT, temp);
        } catch (SocketException e) {
            // retryCount rises before the check, so failures one and two retry and the third gives
            // up: three attempts in all unless the count is reset.
            retryCount++;
            SharedPreferences.Editor editor = preferences.edit();
            // Stores the temp file's checksum so the retry can resume from the bytes already
            // written.
            editor.putString("temp_checksum", MD5Util.md5(temp));
            editor.commit();
            if (retryCount < 3) {
                Logger.i("UpdateService", "socket error retry " + retryCount
                        + " times.");
                try {
                    // Waits a second before the recursive retry; an interrupt only cuts the wait
                    // short.
                    Thread.sleep(ONE_SECOND);
                } catch (InterruptedException e1) {
                }
                startDownload(versionInfo);
                // This return still passes through the finally block below.
                return;
            }
            Logger.e("XSJUpgrade", UpgradeStrings.STR_ERROR_SOCKET_ERROR, e);
            handleDownloadError(versionInfo, preferences, UpgradeStrings.STR_ERROR_SOCKET_ERROR, temp);
        } catch (FileNotFoundException e) {
            Logger.e("XSJUpgrade", UpgradeStrings.STR_ERROR_FILE_NOT_FOUND, e);
            // Unlike the other errors this only broadcasts, leaving the preferences as they were.
            broadcastUpgradeInfo(new UpgradeInfo(UpgradeStatus.ERROR, UpgradeStrings.STR_ERROR_FILE_NOT_FOUND, versionInfo.mVersionName));
        } catch (Exception e) {
            Logger.e("XSJUpgrade", e.getMessage());
            // getMessage may be null, and that null is then what gets broadcast as the error.
            handleDownloadError(versionInfo, preferences, e.getMessage(), temp);
        } finally {
            stopSelf();
        }
    }

    private static final long ONE_SECOND = 1000;
    /**
     * Below 512 KiB every progress call is reported; past it, a report goes out only once more
     * than 128 KiB has arrived since the last one.
     */
    private static final long REPORT_EVERY_BUFFER_BELOW = 512 * 1024;
    private static final long REPORT_STEP = 128 * 1024;

    private void sendDownloadProgress(long downloadSize, long totalSize,
            String versionName) {
        // Example: reportedSize 600 KiB and downloadSize 700 KiB differ by 100 KiB, not over 128,
        // so nothing is sent; at 740 KiB the gap is 140 KiB, a report goes out and reportedSize
        // becomes 740 KiB.
        if (downloadSize < REPORT_EVERY_BUFFER_BELOW
                || downloadSize - reportedSize > REPORT_STEP) {
            UpgradeInfo dInfo = new UpgradeInfo(UpgradeStatus.DOWNLOADING);
            dInfo.downloadSize = downloadSize;
            dInfo.totalSize = totalSize;
            dInfo.versionName = versionName;
            broadcastUpgradeInfo(dInfo);
            reportedSize = downloadSize;
        }
    }

    private void broadcastUpgradeInfo(UpgradeInfo dInfo) {
        // The notification is updated before the broadcast, so it shows the same state listeners
        // receive.
        updateNotification(dInfo);
        Intent bIntent = new Intent("com.zaldenex.upgrade.RECEIVER");
        // Works as an extra because UpgradeInfo is Parcelable.
        bIntent.putExtra("upgrade_info", dInfo);
        sendBroadcast(bIntent);
    }

    private void handleDownloadError(VersionInfo versionInfo,
            SharedPreferences preferences, String error, File temp) {
        // Clears the stop flag, marks no finished download, and saves the temp file's checksum so
        // the next request can resume from it.
        stopRequested = false;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("download", false);
        editor.putString("version", null);
        editor.putString("temp_checksum", MD5Util.md5(temp));
        editor.commit();
        broadcastUpgradeInfo(new UpgradeInfo(UpgradeStatus.ERROR, error,
                versionInfo.mVersionName));
    }

    private void showProgressNotification(String title, String content,
            int progress) {
        // Builds the notification lazily when this is reached before initNotification.
        if (notificationBuilder == null) {
            initNotification();
        }
        notificationBuilder.setContentTitle(title)
                .setContentText(content);

        Intent intent = new Intent("com.zaldenex.upgrade.NOTIFICATION_RECEIVER");
        // Dismissing the notification broadcasts the action that onCreate registered
        // notificationReceiver for.
        PendingIntent deleteIntent = PendingIntent.getBroadcast(this, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationBuilder.setDeleteIntent(deleteIntent);
        // Progress is a percentage out of 100, as computed in updateNotification.
        notificationBuilder.setProgress(100, progress, false);
        Notification notification = notificationBuilder.build();
        // Older platforms also get their content set through setLatestEventInfo, with an empty
        // intent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            notification.setLatestEventInfo(this, title, content,
                    PendingIntent.getActivity(this, 0, new Intent(),
                            Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        notificationManager.notify(notificationId, notification);
    }

    private void updateNotification(UpgradeInfo info) {
        if (info == null) {
            return;
        }
        switch (info.status) {
        case DOWNLOADING:
        case START:
            int progress = 0;
            // A zero total gives 0 rather than a float division by zero.
            if (info.totalSize == 0) {
                progress = 0;
            } else {
                // Example: 5 MiB of 20 MiB gives 0.25 * 100 = 25.
                progress = (int) ((float) info.downloadSize / info.totalSize * 100f);
            }
            String msg = UpgradeStrings.STR_DOWNLOADING + info.getReadable(info.downloadSize) + "/"
                    + info.getReadable(info.totalSize);
            showProgressNotification(appLabel + info.versionName, msg, progress);
            break;
        default:
            // Any other status, such as EXIST or ERROR, removes the progress notification.
            notificationManager.cancel(notificationId);
            break;
        }
    }

    public void stopDownloading() {
        // Does nothing until a download has been created; otherwise stopTime makes onHandleIntent
        // drop earlier-stamped intents, and the downloader is told to cancel.
        if (downloader != null) {
            stopTime = System.currentTimeMillis();
            downloader.cancelDownload();
        }
    }

    /**
     * These static helpers let outside code holding a service instance reach its private
     * broadcast, progress and retry members.
     */
    public static void broadcastUpgradeInfoFor(UpgradeService service, UpgradeInfo dInfo) {
        service.broadcastUpgradeInfo(dInfo);
    }

    public static int setRetryCount(UpgradeService service, int count) {
        // Returns the value just set.
        return service.retryCount = count;
    }

    public static void sendDownloadProgressFor(UpgradeService upgradeService, long progress, long totalSize, String versionName) {
        upgradeService.sendDownloadProgress(progress, totalSize, versionName);
    }

}
