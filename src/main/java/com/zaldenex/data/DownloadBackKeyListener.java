/*
 * Sends the back key on the download dialog to the manager's listener proxy as
 * onDialogBackPressed.
 */
package com.zaldenex.data;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zaldenex.upgrade.XSJUpgradeManager;

/**
 * 下载弹窗中 监听back按钮
 */
public class DownloadBackKeyListener implements DialogInterface.OnKeyListener{
    public DownloadBackKeyListener(XSJUpgradeManager manager){
        this.manager=manager;
    }

    final XSJUpgradeManager manager;

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            XSJUpgradeManager.getListenerProxy(manager).onDialogBackPressed();
            // True marks back as handled, so the system does not cancel the dialog; every other
            // key returns false for normal processing.
            return true;
        }
        return false;
    }
}
