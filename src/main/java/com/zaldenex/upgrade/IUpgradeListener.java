package com.zaldenex.upgrade;

/**
 * Upgrade service listener
 * 
 */
public interface IUpgradeListener {

    /** On check for upgrade result callback */
    public void onCheckResult(VersionInfo versionInfo);

    /** On downloading progress update callback */
    public void onUpgrading(UpgradeInfo upgradeInfo);

    /** On upgrade dialog was cancel */
    public void onDialogBackPressed();

}
