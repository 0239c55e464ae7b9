/*
 * Routes the binder's stopDownload call to the owning UpgradeService's stopDownloading.
 */
package com.zaldenex.data;

import com.zaldenex.upgrade.UpgradeService;

public class UpgradeServiceStubImpl extends UpgradeServiceStub {
    final UpgradeService service;

    public UpgradeServiceStubImpl(UpgradeService service) {
        this.service = service;
    }

    @Override
    public void stopDownload() {
        service.stopDownloading();
    }
}
