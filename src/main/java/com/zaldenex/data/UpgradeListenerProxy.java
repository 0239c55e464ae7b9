/*
 * Stands between the upgrade flow and the outside listener set on the manager, and forwards every
 * callback to that listener when one is set. When the manager's show-dialog flag is on,
 * onUpgrading first drives the built-in UI: it opens and updates the download dialog, closes it on
 * terminal statuses, and opens the install dialog for EXIST.
 */
package com.zaldenex.data;

import android.view.View;

import com.zaldenex.core.utils.FileUtils;
import com.zaldenex.core.utils.ToastUtil;
import com.zaldenex.upgrade.IUpgradeListener;
import com.zaldenex.upgrade.UpgradeInfo;
import com.zaldenex.upgrade.VersionInfo;
import com.zaldenex.upgrade.XSJUpgradeManager;

/**
 * 升级回调代理：默认弹窗开启时更新下载弹窗，再转发给外部监听
 */
public class UpgradeListenerProxy implements IUpgradeListener {
    final XSJUpgradeManager manager;

    public UpgradeListenerProxy(XSJUpgradeManager manager){
        this.manager=manager;
    }

    @Override
    public void onCheckResult(VersionInfo versionInfo) {
        // The outside listener sees the result first; a null versionInfo then also clears the
        // upgrade cache.
        if (XSJUpgradeManager.getListener(manager) != null) {
            XSJUpgradeManager.getListener(manager).onCheckResult(versionInfo);
        }

        if (null == versionInfo) {
            UpgradeUtils.clearCache(XSJUpgradeManager.getActivity(manager));
        }
    }

    @Override
    public void onDialogBackPressed() {
        if (XSJUpgradeManager.getListener(manager) != null) {
            XSJUpgradeManager.getListener(manager).onDialogBackPressed();
        }
    }

    @Override
    public void onUpgrading(UpgradeInfo upgradeInfo) {

        // With the flag off, no dialog work happens, but the status still reaches the outside
        // listener below.
        if (XSJUpgradeManager.isShowDialog(manager)) {
            // DELAY has no case, so it only reaches the outside listener.
            switch (upgradeInfo.status) {
                case START:
                    XSJUpgradeManager.invokeShowDownloadDialog(manager, XSJUpgradeManager.getActivity(manager), XSJUpgradeManager.getVersionInfo(manager));
                    break;
                case DOWNLOADING:
                    // The bar and text are updated only once the progress bar exists, and the text
                    // view is assumed to exist with it.
                    if (XSJUpgradeManager.getProgressBar(manager) != null) {
                        XSJUpgradeManager.getProgressBar(manager).setVisibility(View.VISIBLE);

                        // This is the percentage of totalSize, computed in float and then
                        // truncated. For example, 5 of 200 bytes gives 2.5, then 2. A totalSize of
                        // 0 leaves the value at 0.
                        int progress = 0;
                        if (upgradeInfo.totalSize != 0) {
                            progress = (int) (((float) upgradeInfo.downloadSize / upgradeInfo.totalSize) * 100);
                        }
                        // Any value below 1 is shown as 1, so the bar is never empty while
                        // downloading.
                        progress = progress > 0 ? progress : 1;
                        XSJUpgradeManager.getProgressBar(manager).setProgress(progress);

                        String downloadFormat = FileUtils.getReadable(upgradeInfo.downloadSize) + "/" + FileUtils.getReadable(upgradeInfo.totalSize);
                        XSJUpgradeManager.getProgressText(manager).setText(downloadFormat);
                    }
                    break;
                case DOWNLOAD_CANCELED:
                    // Each closing status dismisses the dialog only if it exists and is still
                    // showing.
                    if (XSJUpgradeManager.getDownloadDialog(manager) != null && XSJUpgradeManager.getDownloadDialog(manager).isShowing()) {
                        XSJUpgradeManager.getDownloadDialog(manager).dismiss();
                    }
                    break;
                case DOWNLOAD_FINISHED:
                    if (XSJUpgradeManager.getDownloadDialog(manager) != null && XSJUpgradeManager.getDownloadDialog(manager).isShowing()) {
                        XSJUpgradeManager.getDownloadDialog(manager).dismiss();
                    }
                    break;
                case INSTALLING:
                    if (XSJUpgradeManager.getDownloadDialog(manager) != null && XSJUpgradeManager.getDownloadDialog(manager).isShowing()) {
                        XSJUpgradeManager.getDownloadDialog(manager).dismiss();
                    }
                    break;
                case ERROR:
                    if (XSJUpgradeManager.getDownloadDialog(manager) != null && XSJUpgradeManager.getDownloadDialog(manager).isShowing()) {
                        XSJUpgradeManager.getDownloadDialog(manager).dismiss();
                        // The failure toast, with upgradeInfo.message appended, appears only when
                        // a showing download dialog was just closed.
                        ToastUtil.showToast(XSJUpgradeManager.getActivity(manager), UpgradeStrings.STR_DWONLOAD_FAIL+ upgradeInfo.message);
                    }
                    break;
                case EXIST:
                    if (XSJUpgradeManager.getDownloadDialog(manager) != null && XSJUpgradeManager.getDownloadDialog(manager).isShowing()) {
                        XSJUpgradeManager.getDownloadDialog(manager).dismiss();
                    }

                    // The install dialog opens even when no download dialog was showing, and
                    // upgradeInfo.message is its last argument.
                    XSJUpgradeManager.invokeShowInstallDialog(manager, XSJUpgradeManager.getActivity(manager), XSJUpgradeManager.getVersionInfo(manager), upgradeInfo.message);
                    break;
            }
        }

        // Forwarding runs after the built-in handling, for every status.
        if (XSJUpgradeManager.getListener(manager) != null) {
            XSJUpgradeManager.getListener(manager).onUpgrading(upgradeInfo);
        }
    }

}
