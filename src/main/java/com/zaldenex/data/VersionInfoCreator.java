/*
 * Parcelable.Creator for VersionInfo: the VersionInfo constructor that takes the Parcel does the
 * unparceling, and both creator methods just delegate to the helpers here.
 */
package com.zaldenex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldenex.upgrade.VersionInfo;

public final class VersionInfoCreator implements Parcelable.Creator<VersionInfo> {
    public VersionInfo parseVersionInfo(Parcel parcel) {
        return new VersionInfo(parcel, this);
    }

    public VersionInfo[] createArray(int size) {
        return new VersionInfo[size];
    }

    @Override
    public VersionInfo createFromParcel(Parcel parcel) {
        return parseVersionInfo(parcel);
    }

    @Override
    public VersionInfo[] newArray(int size) {
        return createArray(size);
    }
}
