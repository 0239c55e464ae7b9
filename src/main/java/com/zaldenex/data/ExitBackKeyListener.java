/*
 * Forwards the back key on the exit prompt to the manager's listener proxy through
 * onDialogBackPressed, in place of the dialog's default handling.
 */
package com.zaldenex.data;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zaldenex.upgrade.XSJUpgradeManager;

/**
 * 提示退出dialog中 监听back按钮
 */
public class ExitBackKeyListener implements DialogInterface.OnKeyListener{
    public ExitBackKeyListener(XSJUpgradeManager manager){
        this.manager=manager;
    }

    final XSJUpgradeManager manager;

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            XSJUpgradeManager.getListenerProxy(manager).onDialogBackPressed();
            // Returning true stops the dialog cancelling on back; any other key returns false.
            return true;
        }
        return false;
    }
}
