/*
 * Handles the events of one APK download for UpgradeService, which writes to a temp file and moves
 * it to the final APK path at the end. Progress resets the service's retry counter and is
 * forwarded with the version name. Cancel stores an MD5 of the partial temp file. Completion swaps
 * the files, broadcasts the result, opens the installer and records the finished download. All
 * preference changes go through the one editor passed in, so each handler's changes are written at
 * its commit call.
 */
package com.zaldenex.data;

import android.content.SharedPreferences;

import com.zaldenex.core.utils.FileUtils;
import com.zaldenex.core.utils.MD5Util;
import com.zaldenex.data.util.Logger;
import com.zaldenex.upgrade.UpgradeInfo;
import com.zaldenex.upgrade.UpgradeService;
import com.zaldenex.upgrade.VersionInfo;

import java.io.File;

public class DownloadCallback implements DownloadListener {
    final File apkFile;
    final SharedPreferences.Editor editor;
    final UpgradeService service;
    final File tempFile;
    final VersionInfo versionInfo;

    public DownloadCallback(UpgradeService service, File apkFile, File tempFile, SharedPreferences.Editor editor, VersionInfo versionInfo) {
        this.service = service;
        this.apkFile = apkFile;
        this.tempFile = tempFile;
        this.editor = editor;
        this.versionInfo = versionInfo;
    }

    @Override
    public void downloading(long downloaded, long total) {
        // Any progress at all resets the retry counter to zero.
        UpgradeService.setRetryCount(service, 0);
        UpgradeService.sendDownloadProgressFor(service, downloaded, total, versionInfo.mVersionName);
    }

    @Override
    public void onCancel() {
        editor.putString("temp_checksum", MD5Util.md5(tempFile));
        editor.commit();
        UpgradeService.broadcastUpgradeInfoFor(service, new UpgradeInfo(UpgradeStatus.DOWNLOAD_CANCELED, "stop download.", versionInfo.mVersionName));
    }

    @Override
    public void onComplete() {
        // The old APK is removed first, because File.renameTo onto an existing file may not
        // replace it.
        if (apkFile.exists()) {
            FileUtils.deletes(apkFile);
        }
        // 下载成功, temp改名为apk
        tempFile.renameTo(apkFile);
        // The removal is only staged here; the commit below writes it together with the new
        // values.
        editor.remove("temp_checksum");

        UpgradeService.broadcastUpgradeInfoFor(service, new UpgradeInfo(UpgradeStatus.DOWNLOAD_FINISHED));
        Logger.d("XSJUpgrade", "download success. " + apkFile);

        UpgradeUtils.installApk(service.getApplicationContext(), apkFile);

        editor.putBoolean("download", true);
        editor.putInt("version", versionInfo.mVersionCode);
        editor.putString("apk_checksum", MD5Util.md5(apkFile));
        editor.commit();
    }

    @Override
    public void state(String state) {
        Logger.d("XSJUpgrade", state);
    }

    @Override
    public void viewHttpHeaders(String httpHeaders) {
        Logger.d("XSJUpgrade", httpHeaders);
    }
}
