package com.zaldenex.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldenex.upgrade.VersionInfo;

public final class VersionInfoCreator implements Parcelable.Creator {
    public VersionInfo parseVersionInfo(Parcel parcel) {
        return new VersionInfo(parcel, null);
    }

    public VersionInfo[] createArray(int size) {
        return new VersionInfo[size];
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return parseVersionInfo(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }
}
