/*
 * Handles the exit button in three steps: it dismisses the dialog, asks the manager to cancel the
 * download, and finally finishes the stored activity, which closes that screen.
 */
package com.zaldenex.data;

import android.app.Activity;
import android.content.DialogInterface;

import com.zaldenex.upgrade.XSJUpgradeManager;

/**
 * 退出游戏
 */
public class ExitAppClickListener implements DialogInterface.OnClickListener{
    final XSJUpgradeManager manager;

    final Activity activity;

    public ExitAppClickListener(XSJUpgradeManager manager, Activity activity){
        this.manager=manager;
        this.activity=activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        XSJUpgradeManager.invokeCancelDownload(manager);
        activity.finish();
    }
}
