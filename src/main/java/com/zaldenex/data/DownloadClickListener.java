/*
 * Handles the download button: it starts the upgrade through
 * XSJUpgradeManager.invokeStartUpgradeService with the stored manager, activity and version info,
 * then dismisses the dialog.
 */
package com.zaldenex.data;

import android.app.Activity;
import android.content.DialogInterface;

import com.zaldenex.upgrade.VersionInfo;
import com.zaldenex.upgrade.XSJUpgradeManager;

/**
 * 弹窗中 下载按钮监听
 */
public class DownloadClickListener implements DialogInterface.OnClickListener{

    final XSJUpgradeManager manager;

    final Activity activity;

    final VersionInfo versionInfo;

    public DownloadClickListener(XSJUpgradeManager manager, Activity activity, VersionInfo versionInfo) {
        this.manager = manager;
        this.activity = activity;
        this.versionInfo = versionInfo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        XSJUpgradeManager.invokeStartUpgradeService(manager, activity, versionInfo);
        // Here the start is requested first and the dismiss comes second.
        dialogInterface.dismiss();
    }
}
