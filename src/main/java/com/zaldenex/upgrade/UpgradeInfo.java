/*
 * Carries one upgrade state for broadcasting: a status, message, byte counts and version name,
 * flattened into a Parcel so it can travel as an Intent extra. UpgradeInfoCreator rebuilds it
 * through the public constructor that takes the creator.
 */
package com.zaldenex.upgrade;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaldenex.core.utils.FileUtils;
import com.zaldenex.data.UpgradeInfoCreator;
import com.zaldenex.data.UpgradeStatus;

/**
 * Upgrade additional infomation
 * 
 */
public class UpgradeInfo implements Parcelable {
    public UpgradeStatus status;
    public String message;
    public long downloadSize;
    public long totalSize;
    public String versionName;

    public UpgradeInfo(UpgradeStatus status) {
        this.status = status;
    }

    public UpgradeInfo(UpgradeStatus status, String message, String versionName) {
        this.status = status;
        this.message = message;
        this.versionName = versionName;
    }

    public static final Parcelable.Creator<UpgradeInfo> CREATOR = new UpgradeInfoCreator();

    private UpgradeInfo() {

    }

    /** Lets the creator in another package reach the private constructor. */
    public UpgradeInfo(UpgradeInfoCreator creator) {
        this();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out as message, downloaded bytes, total bytes, status name, version name; the
        // creator must read them back in exactly this order.
        dest.writeString(message);
        dest.writeLong(downloadSize);
        dest.writeLong(totalSize);
        // Status must be set before writing, since its toString is called here.
        dest.writeString(status.toString());
        dest.writeString(versionName);
    }

    public String getReadable(long bytes) {
        return FileUtils.getReadable(bytes);
    }

    @Override
    public String toString() {
        return "UpgradeInfo [status=" + status + ", message=" + message
                + ", downloadSize=" + downloadSize + ", totalSize=" + totalSize
                + ", versionName=" + versionName + "]";
    }

}
