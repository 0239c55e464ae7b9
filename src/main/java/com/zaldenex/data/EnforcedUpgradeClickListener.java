/*
 * Handles a button on the forced-upgrade dialog by branching on versionInfo.mEnforce: a value of 1
 * shows the force-upgrade dialog again, and any other value cancels the download.
 */
package com.zaldenex.data;

import android.app.Activity;
import android.content.DialogInterface;

import com.zaldenex.upgrade.VersionInfo;
import com.zaldenex.upgrade.XSJUpgradeManager;

/**
 * 强制升级
 */
public class EnforcedUpgradeClickListener implements DialogInterface.OnClickListener{

    final XSJUpgradeManager manager;

    final VersionInfo versionInfo;

    final Activity activity;

    public EnforcedUpgradeClickListener(XSJUpgradeManager manager, VersionInfo versionInfo, Activity activity) {
        this.manager = manager;
        this.versionInfo = versionInfo;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Neither branch dismisses this dialog. For example, mEnforce 0 leads to
        // invokeCancelDownload, and mEnforce 1 leads to invokeShowForceUpgradeDialog.
        if (versionInfo.mEnforce == 1) {
            XSJUpgradeManager.invokeShowForceUpgradeDialog(manager, activity, versionInfo);
        } else {
            XSJUpgradeManager.invokeCancelDownload(manager);
        }
    }
}
