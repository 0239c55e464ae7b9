package com.zaldenex.data;

import android.content.Context;
import android.util.Log;

import com.zaldenex.upgrade.XSJUpgradeManager;

public class UpgradeCheckThread extends Thread{

    final XSJUpgradeManager manager;

    private Context context;

    public UpgradeCheckThread(XSJUpgradeManager manager, Context context) {
        super();
        this.manager = manager;
        this.context = context;
    }

    @Override
    public void run() {

        // A thread that finds a request already running returns at once. This thread sets the flag
        // but never clears it. Test and set hold the manager's lock, so two threads can't both pass.
        synchronized (manager) {
            if (XSJUpgradeManager.isRequesting(manager)) {
                Log.w("XSJUpgrade", "Requesting,no need to repeat request.");
                return;
            }

            XSJUpgradeManager.setRequesting(manager, true);
        }
        XSJUpgradeManager.invokeRequestVersionInfo(manager, context);
    }
}
