/*
 * Handles the retry button: it clears the upgrade cache for the manager's activity, then starts
 * the upgrade service again with the manager's stored activity and version info.
 */
package com.zaldenex.data;

import android.content.DialogInterface;

import com.zaldenex.upgrade.XSJUpgradeManager;

/**
 * 重新下载
 */
public class RetryDownloadClickListener implements DialogInterface.OnClickListener{

    final XSJUpgradeManager manager;

    public RetryDownloadClickListener(XSJUpgradeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        UpgradeUtils.clearCache(XSJUpgradeManager.getActivity(manager));
        XSJUpgradeManager.invokeStartUpgradeService(manager, XSJUpgradeManager.getActivity(manager), XSJUpgradeManager.getVersionInfo(manager));
    }
}
