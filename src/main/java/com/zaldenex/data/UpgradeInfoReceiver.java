/*
 * Receives broadcasts carrying an UpgradeInfo under the extra key "upgrade_info" and forwards it
 * to onUpgrading of the manager's listener proxy.
 */
package com.zaldenex.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldenex.upgrade.UpgradeInfo;
import com.zaldenex.upgrade.XSJUpgradeManager;

public class UpgradeInfoReceiver extends BroadcastReceiver{

    final XSJUpgradeManager manager;

    public UpgradeInfoReceiver(XSJUpgradeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When the extra is absent this yields null, and that null is passed on unchanged.
        UpgradeInfo info = intent.getParcelableExtra("upgrade_info");
        XSJUpgradeManager.getListenerProxy(manager).onUpgrading(info);
    }


}
