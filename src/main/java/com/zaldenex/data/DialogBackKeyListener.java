/*
 * Routes the back key on a prompt dialog to onDialogBackPressed of the manager's listener proxy,
 * instead of the dialog's default back handling.
 */
package com.zaldenex.data;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.zaldenex.upgrade.XSJUpgradeManager;

/**
 * 提示dialog监听键盘事件,处理back按钮事件
 */
public class DialogBackKeyListener implements DialogInterface.OnKeyListener{

    final XSJUpgradeManager manager;

    public DialogBackKeyListener(XSJUpgradeManager manager){
        this.manager=manager;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            XSJUpgradeManager.getListenerProxy(manager).onDialogBackPressed();
            // Returning true consumes the back key, so the dialog does not cancel itself; other
            // keys return false and keep default handling.
            return true;
        }
        return false;
    }
}
