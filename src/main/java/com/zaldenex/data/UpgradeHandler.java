/*
 * Finishes a version check started by XSJUpgradeManager, on the looper of the thread that built
 * the handler: message 1000 carries the response body, 1001 a failure. A success is parsed into
 * VersionInfo and stored on the manager. It is then compared with the installed version code to
 * decide whether to show the upgrade dialog and what to report to the listener proxy. A failure is
 * reported as an ERROR status. On normal completion, each path clears the manager's requesting
 * flag.
 */
package com.zaldenex.data;

import android.os.Handler;
import android.os.Message;

import com.zaldenex.data.util.Logger;
import com.zaldenex.upgrade.UpgradeInfo;
import com.zaldenex.upgrade.VersionInfo;
import com.zaldenex.upgrade.XSJUpgradeManager;

public class UpgradeHandler extends Handler {
    final XSJUpgradeManager manager;

    public UpgradeHandler(XSJUpgradeManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1000:
                try {
                    String strResult = (String) message.obj;
                    Logger.d("XSJUpgrade", "http response success.\n" + strResult);

                    XSJUpgradeManager.setVersionInfo(manager, VersionInfo.createFromJson(strResult));
                    if (XSJUpgradeManager.getVersionInfo(manager) == null) {
                        XSJUpgradeManager.getListenerProxy(manager).onCheckResult(null);
                    } else if (XSJUpgradeManager.getAppVersionCode(manager) < XSJUpgradeManager.getVersionInfo(manager).mVersionCode) {
                        XSJUpgradeManager.invokeShowUpgradeDialog(manager, XSJUpgradeManager.getActivity(manager),
                                XSJUpgradeManager.getVersionInfo(manager), XSJUpgradeManager.getVersionInfo(manager).mEnforce == 1);
                        XSJUpgradeManager.getListenerProxy(manager).onCheckResult(XSJUpgradeManager.getVersionInfo(manager));
                    } else {
                        XSJUpgradeManager.getListenerProxy(manager).onCheckResult(null);
                    }
                    XSJUpgradeManager.setRequesting(manager, false);
                    break;
                } catch (Exception e) {
                    Logger.e("upgrade response success ", e);
                    break;
                }
            case 1001:
                try {
                    Logger.d("XSJUpgrade", "http response failure.");
                    Logger.d("XSJUpgrade", "\n" + message.obj);
                    UpgradeInfo upgradeInfo = new UpgradeInfo(UpgradeStatus.ERROR);
                    upgradeInfo.message = message.obj + "\n";
                    XSJUpgradeManager.getListenerProxy(manager).onUpgrading(upgradeInfo);
                    XSJUpgradeManager.setRequesting(manager, false);
                    break;
                } catch (Exception e) {
                    Logger.e("XSJUpgrade", "upgrade response fail ", e);
                    break;
                }
            default:
                break;
        }
    }
}
