/*
 * Stops the service's download whenever this receiver fires; the action is logged but not checked,
 * so any intent it is registered for ends the download.
 */
package com.zaldenex.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaldenex.core.utils.XSJLogUtil;
import com.zaldenex.upgrade.UpgradeService;

public class NotificationReceiver extends BroadcastReceiver {
    final UpgradeService service;

    private NotificationReceiver(UpgradeService service) {
        this.service = service;
    }

    public NotificationReceiver(UpgradeService service, DownloadCallback callback) {
        this(service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        XSJLogUtil.d("NotificationBroadcastReceiver " + intent.getAction());
        service.stopDownloading();
    }
}
