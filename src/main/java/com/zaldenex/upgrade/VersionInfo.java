/*
 * Describes one available app version: name, numeric code, description text, download URL and
 * enforce flag. It is built from a server JSON reply by createFromJson, or moved between
 * components as a Parcelable, with writeToParcel and readFromParcel using the same field order and
 * VersionInfoCreator rebuilding it through the public creator constructor.
 */
package com.zaldenex.upgrade;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.zaldenex.data.JsonUtils;
import com.zaldenex.data.VersionInfoCreator;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Version infomation
 * 
 */
public class VersionInfo implements Parcelable, Serializable {

    // json data: "content":{xxx}
    public static final String KEY_CONTENT = "content";
    // json data: "enforce":number
    public static final String KEY_ENFORCE = "enforce";
    /**
     * Named values for mEnforce, which holds whatever number the enforce key carries.
     */
    public static final int ENFORCE = 1;
    public static final int NON_FORCE = 0;
    // json data "version":"version-name"
    public static final String KEY_VERSION = "version";
    // json data: "versionCode":number
    public static final String KEY_VERSION_CODE = "versionCode";
    // json data "url":"url"
    public static final String KEY_URL = "url";

    public static final Parcelable.Creator<VersionInfo> CREATOR = new VersionInfoCreator();

    public String mVersionName;
    public int mVersionCode;
    public String mDescription;
    public String mDownloadURL;
    public int mEnforce;

    public VersionInfo() {

    }

    private VersionInfo(Parcel parcel) {
        readFromParcel(parcel);
    }

    /** Lets the creator in another package reach the private constructor. */
    public VersionInfo(Parcel parcel, VersionInfoCreator creator) {
        this(parcel);
    }

    private void readFromParcel(Parcel parcel) {
        // Must mirror writeToParcel: int code, three strings, int enforce; a change to one needs
        // the same change to the other.
        mVersionCode = parcel.readInt();
        mVersionName = parcel.readString();
        mDescription = parcel.readString();
        mDownloadURL = parcel.readString();
        mEnforce = parcel.readInt();
    }

    public static VersionInfo createFromJson(String json) {
        VersionInfo info = null;
        // Null or empty input returns null without parsing.
        if (TextUtils.isEmpty(json)) {
            return info;
        }
        JSONObject content = null;
        try {
            JSONObject root = new JSONObject(json);
            // A missing content key makes get throw JSONException, so the catch below returns
            // null.
            Object obj = root.get(KEY_CONTENT);
            // Only an object under content is accepted; a string or number there returns null.
            if (obj == null || !(obj instanceof JSONObject)) {
                return info;
            }
            content = root.getJSONObject(KEY_CONTENT);
            info = new VersionInfo();
            info.mVersionCode = JsonUtils.fetchInt(content, KEY_VERSION_CODE);
            info.mVersionName = JsonUtils.fetchString(content, KEY_VERSION);
            // The inner object reuses the content key for the description, as in
            // {"content":{"versionCode":3,"version":"1.2","content":<base64 text>,...}}, and that
            // inner value is base64-decoded.
            info.mDescription = JsonUtils.base64decode(JsonUtils.fetchString(content, KEY_CONTENT));
            info.mDownloadURL = JsonUtils.fetchString(content, KEY_URL);
            info.mEnforce = JsonUtils.fetchInt(content, KEY_ENFORCE);
        } catch (Exception e) {
            Log.e("VersionInfo", "parse json error: " + json, e);
        }
        return info;    
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(mVersionCode);
        dest.writeString(mVersionName);
        dest.writeString(mDescription);
        dest.writeString(mDownloadURL);
        dest.writeInt(mEnforce);
    }

    @Override
    public String toString() {
        return "VersionInfo [mVersionName=" + mVersionName + ", mVersionCode="
                + mVersionCode + ", mDescription=" + mDescription
                + ", mDownloadURL=" + mDownloadURL + ", mEnforce=" + mEnforce
                + "]";
    }

}
