/*
 * Links the upgrade service to the manager. On connect, it stores the binder wrapped by
 * UpgradeServiceStub.asInterface and marks the service bound. On disconnect, it only clears the
 * bound flag.
 */
package com.zaldenex.data;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaldenex.data.util.Logger;
import com.zaldenex.upgrade.XSJUpgradeManager;

public class UpgradeServiceConnection implements ServiceConnection {

    final XSJUpgradeManager manager;

    public UpgradeServiceConnection(XSJUpgradeManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.d("XSJUpgrade", "onServiceConnected");
        XSJUpgradeManager.setUpgradeService(manager, UpgradeServiceStub.asInterface(service));
        // The interface is stored before the flag is set to true.
        XSJUpgradeManager.setServiceBound(manager, true);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.d("XSJUpgrade", "onServiceDisconnected");
        // The stored interface is left in place; only this flag records the lost connection.
        XSJUpgradeManager.setServiceBound(manager, false);
    }
}
