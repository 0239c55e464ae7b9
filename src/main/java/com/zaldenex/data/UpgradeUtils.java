/*
 * File and install helpers for the upgrade flow: choosing a cache directory, handing a finished
 * APK to the system installer, and emptying the cache.
 */
package com.zaldenex.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.zaldenex.core.utils.FileUtils;
import com.zaldenex.upgrade.UpgradeInfo;

import java.io.File;

public class UpgradeUtils {
    public static File getCacheDirectory(Context context) {
        File file = FileUtils.getCacheDir(context, true, true);
        if (file == null) {
            // Falls back to the app's folder under external storage when FileUtils yields no
            // directory.
            file = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName()
                    + "/cache/");
        }
        if ((file.exists() && file.isDirectory()) || file.mkdirs()) {
            return file;
        }
        // If the directory neither exists nor can be created, its parent path is returned instead.
        return file.getParentFile();
    }

    public static void installApk(Context context, File apkFile) {
        if (apkFile != null && apkFile.exists()) {
            // Listeners are told about the install by a broadcast before the installer opens; the
            // APK's absolute path goes into the UpgradeInfo.
            Intent intent = new Intent("com.zaldenex.upgrade.RECEIVER");
            intent.putExtra("upgrade_info", new UpgradeInfo(UpgradeStatus.INSTALLING, apkFile.getAbsolutePath(), null));
            context.sendBroadcast(intent);
            Intent viewIntent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is required because callers such as DownloadCallback pass the application
            // context, not an Activity.
            viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            viewIntent.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()), "application/vnd.android.package-archive");
            context.startActivity(viewIntent);
        }
    }

    public static void clearCache(Context context) {
        File cacheDir = FileUtils.getCacheDir(context, true, false);
        if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
            // Only the contents are removed; the directory itself stays.
            FileUtils.deleteChildren(cacheDir);
        }
    }
}
