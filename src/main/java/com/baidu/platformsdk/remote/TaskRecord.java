/*
 * A Parcelable settings record sent through init. writeToParcel and CREATOR must keep the same six
 * fields in the same order, so a new field must be added at the same position in both.
 */
package com.baidu.platformsdk.remote;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game's settings handed to the platform's service app by RemoteService.init. Parcel order:
 * appid, appkey, from, logPath, mode, state.
 */
public final class TaskRecord implements Parcelable {

    public enum Mode {
        ACTIVE, PAUSED
    }

    public static final Creator<TaskRecord> CREATOR = new Creator<TaskRecord>() {
        @Override
        public TaskRecord createFromParcel(Parcel in) {
            TaskRecord rec = new TaskRecord();
            rec.appid = in.readInt();
            rec.appkey = in.readString();
            rec.from = in.readString();
            rec.logPath = in.readString();
            // The mode travels as its constant name; valueOf throws IllegalArgumentException for
            // an unknown name and NullPointerException for null, so both sides need the same enum.
            rec.mode = Mode.valueOf(in.readString());
            rec.state = in.readInt();
            return rec;
        }

        @Override
        public TaskRecord[] newArray(int size) {
            return new TaskRecord[size];
        }
    };

    public int appid;
    public String appkey;
    public String from;
    public String logPath;
    public Mode mode = Mode.ACTIVE;
    /** screen orientation: 0 portrait, 1 landscape */
    private int state;

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(appid);
        out.writeString(appkey);
        out.writeString(from);
        out.writeString(logPath);
        // name() needs a non-null mode; the ACTIVE default covers records never given one, but a
        // mode set to null makes writing throw.
        out.writeString(mode.name());
        out.writeInt(state);
    }
}
