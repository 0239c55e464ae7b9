package com.zaldenex.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.zaldenex.core.utils.NetworkUtil;
import com.zaldenex.core.utils.SDCardUtil;
import com.zaldenex.data.util.DialogTools;
import com.zaldenex.data.util.Logger;
import com.zaldenex.upgrade.VersionInfo;
import com.zaldenex.upgrade.XSJUpgradeManager;

/**
 * 立即升级
 */
public class UpgradeNowClickListener implements DialogInterface.OnClickListener{

    final XSJUpgradeManager manager;

    final Activity activity;

    final VersionInfo versionInfo;

    public UpgradeNowClickListener(XSJUpgradeManager manager, Activity activity, VersionInfo versionInfo) {
        this.manager = manager;
        this.activity = activity;
        this.versionInfo = versionInfo;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        try {
            // Auto-dismiss is turned off first, so the dialog stays open when a check fails and
            // only a toast appears. It is re-enabled just before each explicit dismiss, and after
            // a failed check once this tap has passed.
            DialogTools.enableDialogDismiss(dialogInterface, false);
            // Checks run in order: network, SD card, free space, then Wi-Fi. The first failing
            // check ends the click.
            if (!NetworkUtil.isNetworkAvailable(activity)) {
                Toast.makeText(activity, UpgradeStrings.STR_NETWORK_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                keepForThisTap(dialogInterface);
            } else if (!SDCardUtil.isSDCardReady()) {
                Toast.makeText(activity, UpgradeStrings.STR_SDCARD_NOT_READY, Toast.LENGTH_SHORT).show();
                keepForThisTap(dialogInterface);
            } else if (SDCardUtil.getSDFreeSize() < 104857600L) {
                // 至少需要100MB可用空间
                Toast.makeText(activity, UpgradeStrings.STR_NO_SPACE, Toast.LENGTH_SHORT).show();
                keepForThisTap(dialogInterface);
            } else if (!NetworkUtil.isWifi(activity)) {
                // On a non-Wi-Fi network the user gets the non-Wi-Fi dialog instead of an
                // immediate download.
                XSJUpgradeManager.invokeShowMobileNetworkDialog(manager, activity, versionInfo);
                DialogTools.enableDialogDismiss(dialogInterface, true);
                dialogInterface.dismiss();
            } else {
                XSJUpgradeManager.invokeStartUpgradeService(manager, activity, versionInfo);
                DialogTools.enableDialogDismiss(dialogInterface, true);
                dialogInterface.dismiss();
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed.
            Logger.e("XSJUpgrade", "upgrade now click error",e);
        }
    }

    /**
     * The button's own dismissal is already queued behind this click; dismissal comes back after it.
     */
    private static void keepForThisTap(final DialogInterface dialogInterface) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                DialogTools.enableDialogDismiss(dialogInterface, true);
            }
        });
    }
}
