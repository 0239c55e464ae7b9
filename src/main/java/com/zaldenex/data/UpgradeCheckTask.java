package com.zaldenex.data;

import android.app.Activity;

import com.zaldenex.data.jnihelper.JNIDataSDK;
import com.zaldenex.upgrade.XSJUpgradeManager;

/**
 * Runs on the UI thread: the upgrade check for the activity given to JNIDataSDK.init.
 */
public class UpgradeCheckTask implements Runnable {

    final JNIDataSDK sdk;

    public UpgradeCheckTask(JNIDataSDK sdk) {
        this.sdk = sdk;
    }

    @Override
    public void run() {
        Activity activity = JNIDataSDK.getActivity(sdk);
        XSJUpgradeManager.getInstance().onCreate(activity);
        XSJUpgradeManager.getInstance().checkUpgrade(activity);
    }
}
