/*
 * Carries a cross-process message with a token, name, type, timestamp, extra text and payload
 * through a Parcel. createFromParcel must read the fields in exactly the order writeToParcel
 * writes them.
 */
package com.baidu.platformsdk.remote;

import android.os.Parcel;
import android.os.Parcelable;

public final class ServiceMessage implements Parcelable {

    public static final Creator<ServiceMessage> CREATOR = new Creator<ServiceMessage>() {
        @Override
        public ServiceMessage[] newArray(int size) {
            return new ServiceMessage[(int) size];
        }

        @Override
        public ServiceMessage createFromParcel(Parcel data) {
            ServiceMessage message = new ServiceMessage();
            // Reading goes through setToken, so a token read from a parcel is trimmed too.
            message.setToken(data.readString());
            message.name = data.readString();
            message.type = data.readInt();
            message.timestamp = data.readLong();
            message.extra = data.readString();
            message.payload = data.readString();
            return message;
        }
    };

    private String token;

    public String name;

    public int type;

    public long timestamp;

    public String extra;

    public String payload;

    /**
     * Sets the token, trimmed of surrounding whitespace
     *
     * @param data token
     */
    public final void setToken(String data) {
        // A null token stays null; for example, " abc " becomes "abc".
        token = data;
        if (data != null) {
            token = data.trim();
        }
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel data, int flag) {
        data.writeString(token);
        data.writeString(name);
        data.writeInt(type);
        data.writeLong(timestamp);
        data.writeString(extra);
        data.writeString(payload);
    }
}
