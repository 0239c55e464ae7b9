/*
 * Handles the confirm button of a dialog: it dismisses that dialog, then passes the manager,
 * activity and version info it was built with to XSJUpgradeManager.invokeShowDownloadDialog.
 */
package com.zaldenex.data;

import android.app.Activity;
import android.content.DialogInterface;

import com.zaldenex.upgrade.VersionInfo;
import com.zaldenex.upgrade.XSJUpgradeManager;

/**
 * 下载dialog中 确认按钮
 */
public class ConfirmDownloadClickListener implements DialogInterface.OnClickListener{

    final XSJUpgradeManager manager;

    final Activity activity;

    final VersionInfo versionInfo;

    public ConfirmDownloadClickListener(XSJUpgradeManager manager, Activity activity, VersionInfo versionInfo) {
        this.manager = manager;
        this.activity = activity;
        this.versionInfo = versionInfo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The current dialog is dismissed before the hand-off, and the button index i is not used.
        dialogInterface.dismiss();
        XSJUpgradeManager.invokeShowDownloadDialog(manager, activity, versionInfo);
    }
}
