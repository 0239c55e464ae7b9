/*
 * Rebuilds an UpgradeInfo from a Parcel; parseInfo does the work and the Parcelable.Creator
 * methods delegate to it.
 */
package com.zaldenex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldenex.upgrade.UpgradeInfo;

public final class UpgradeInfoCreator implements Parcelable.Creator<UpgradeInfo> {
    public UpgradeInfo parseInfo(Parcel parcel) {
        UpgradeInfo upgradeInfo = new UpgradeInfo(this);
        // Fields are read in the same order they were written, since a Parcel carries no field
        // names.
        upgradeInfo.message = parcel.readString();
        upgradeInfo.downloadSize = parcel.readLong();
        upgradeInfo.totalSize = parcel.readLong();
        // Status travels as its constant name, so a null or unknown name makes valueOf throw.
        upgradeInfo.status = UpgradeStatus.valueOf(parcel.readString());
        upgradeInfo.versionName = parcel.readString();
        return upgradeInfo;
    }

    public UpgradeInfo[] createArray(int size) {
        return new UpgradeInfo[size];
    }

    @Override
    public UpgradeInfo createFromParcel(Parcel parcel) {
        return parseInfo(parcel);
    }

    @Override
    public UpgradeInfo[] newArray(int size) {
        return createArray(size);
    }
}
