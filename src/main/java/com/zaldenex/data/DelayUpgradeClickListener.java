/*
 * Handles the upgrade-later button: it dismisses the dialog, then reports an UpgradeInfo with
 * status DELAY through the manager's listener proxy, which passes it on to any outside listener.
 */
package com.zaldenex.data;

import android.content.DialogInterface;

import com.zaldenex.upgrade.UpgradeInfo;
import com.zaldenex.upgrade.XSJUpgradeManager;

/**
 * 以后升级
 */
public class DelayUpgradeClickListener implements DialogInterface.OnClickListener{

    final XSJUpgradeManager manager;

    public DelayUpgradeClickListener(XSJUpgradeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        XSJUpgradeManager.getListenerProxy(manager).onUpgrading(new UpgradeInfo(UpgradeStatus.DELAY));
    }
}
