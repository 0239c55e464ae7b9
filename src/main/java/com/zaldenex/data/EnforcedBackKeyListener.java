/*
 * Catches the back key on the forced-upgrade dialog and reports it to the manager's listener proxy
 * through onDialogBackPressed.
 */
package com.zaldenex.data;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zaldenex.upgrade.XSJUpgradeManager;

/**
 * 强制升级弹窗监听back按钮
 */
public class EnforcedBackKeyListener implements DialogInterface.OnKeyListener{

    public EnforcedBackKeyListener(XSJUpgradeManager manager){
        this.manager=manager;
    }

    final XSJUpgradeManager manager;

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            XSJUpgradeManager.getListenerProxy(manager).onDialogBackPressed();
            // Consuming back keeps the system from cancelling the dialog; keys other than back
            // return false.
            return true;
        }
        return false;
    }
}
