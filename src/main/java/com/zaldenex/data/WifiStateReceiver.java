/*
 * On each broadcast, checks the current connections and stops the service's download when the
 * device is on mobile data without Wi-Fi. A toast then tells the user the update was paused for
 * that reason.
 */
package com.zaldenex.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldenex.core.utils.ToastUtil;
import com.zaldenex.upgrade.UpgradeInfo;
import com.zaldenex.upgrade.UpgradeService;

public class WifiStateReceiver extends BroadcastReceiver {
    final UpgradeService service;

    private WifiStateReceiver(UpgradeService service) {
        this.service = service;
    }

    public WifiStateReceiver(UpgradeService service, DownloadCallback callback) {
        this(service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Action is taken only when Wi-Fi is not connected and mobile data is: a connected
            // Wi-Fi returns early, and so does a missing or unconnected mobile network, so with no
            // network at all the download is left alone.
            if ((wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)
                    || mobileInfo == null || mobileInfo.getState() != NetworkInfo.State.CONNECTED) {
                return;
            }
            UpgradeInfo upgradeInfo = new UpgradeInfo(UpgradeStatus.DOWNLOAD_CANCELED);
            upgradeInfo.message = UpgradeStrings.STR_ERROR_STOP_FOR_WIFI;
            service.stopDownloading();
            ToastUtil.showToast(service.getApplicationContext(), upgradeInfo.message);
        }
    }
}
