/*
 * Handles the upgrade-confirm button: it asks the manager to show the upgrade dialog, then
 * dismisses the current dialog.
 */
package com.zaldenex.data;

import android.app.Activity;
import android.content.DialogInterface;

import com.zaldenex.upgrade.VersionInfo;
import com.zaldenex.upgrade.XSJUpgradeManager;

/**
 * 确认升级
 */
public class UpgradeConfirmClickListener implements DialogInterface.OnClickListener{

    final XSJUpgradeManager manager;

    final Activity activity;

    final VersionInfo versionInfo;

    public UpgradeConfirmClickListener(XSJUpgradeManager manager, Activity activity, VersionInfo versionInfo) {
        this.manager = manager;
        this.activity = activity;
        this.versionInfo = versionInfo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The last argument is true only when versionInfo.mEnforce is 1; for example, mEnforce 0
        // passes false.
        XSJUpgradeManager.invokeShowUpgradeDialog(manager, activity, versionInfo, versionInfo.mEnforce == 1);
        dialogInterface.dismiss();
    }
}
