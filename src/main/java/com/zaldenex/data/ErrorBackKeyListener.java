/*
 * Passes the back key on the error dialog to the manager's listener proxy as onDialogBackPressed,
 * rather than letting the dialog close.
 */
package com.zaldenex.data;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zaldenex.upgrade.XSJUpgradeManager;

/**
 * 错误弹窗中 采用back键监听
 */
public class ErrorBackKeyListener implements DialogInterface.OnKeyListener{

    public ErrorBackKeyListener(XSJUpgradeManager manager){
        this.manager=manager;
    }

    final XSJUpgradeManager manager;

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            XSJUpgradeManager.getListenerProxy(manager).onDialogBackPressed();
            // Back is consumed with true, so no default cancel happens; other keys return false.
            return true;
        }
        return false;
    }
}
