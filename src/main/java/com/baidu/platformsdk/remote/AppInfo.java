/*
 * A Parcelable carrier for the logged-in user across the service binder. writeToParcel and CREATOR
 * must handle the same nine fields in the same order (six strings, two booleans as ints, then one
 * int), or every later field is read from the wrong position.
 */
package com.baidu.platformsdk.remote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The logged-in user as the platform's service app returns it (RemoteService.getLoginUser):
 * description = Baidu account name, extra = BDUSS, url = OAuth access token, path = OAuth uid,
 * checksum = display name, name = uid, forced = guest, silent = third-party user,
 * versionCode = user type (0 unknown, 1 Baidu, 2 Duoku, 3 91).
 */
public final class AppInfo implements Parcelable {

    /**
     * Builds a new object with the no-argument constructor and fills it in write order; a string
     * written as null reads back as null.
     */
    public static final Creator<AppInfo> CREATOR = new Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            AppInfo info = new AppInfo();
            info.description = in.readString();
            info.extra = in.readString();
            info.url = in.readString();
            info.path = in.readString();
            info.checksum = in.readString();
            info.name = in.readString();
            // Booleans travel as ints; any non-zero value reads as true, which matches the 1 or 0
            // that writeToParcel writes.
            info.forced = in.readInt() != 0;
            info.silent = in.readInt() != 0;
            info.versionCode = in.readInt();
            return info;
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    public String description;
    public String extra;
    public String url;
    public String path;
    public String checksum;
    public String name;
    public boolean forced;
    public boolean silent;
    public int versionCode;

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(description);
        out.writeString(extra);
        out.writeString(url);
        out.writeString(path);
        out.writeString(checksum);
        out.writeString(name);
        out.writeInt(forced ? 1 : 0);
        out.writeInt(silent ? 1 : 0);
        out.writeInt(versionCode);
    }
}
