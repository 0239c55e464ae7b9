/*
 * Handles the install button. When apkPath is non-empty and names an existing file that is not a
 * directory, it passes that file and the manager's activity to UpgradeUtils.installApk. The dialog
 * is dismissed in every case.
 */
package com.zaldenex.data;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.zaldenex.upgrade.XSJUpgradeManager;

import java.io.File;

/**
 * 安装
 */
public class InstallApkClickListener implements DialogInterface.OnClickListener{

    final XSJUpgradeManager manager;

    final String apkPath;

    public InstallApkClickListener(XSJUpgradeManager manager, String apkPath) {
        this.manager = manager;
        this.apkPath = apkPath;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // A null or empty path, a missing file or a directory skips installation silently.
        if (!TextUtils.isEmpty(apkPath)) {
            File file = new File(apkPath);
            if (file.exists() && !file.isDirectory()) {
                UpgradeUtils.installApk(XSJUpgradeManager.getActivity(manager), file);
            }
        }
        dialogInterface.dismiss();
    }
}
