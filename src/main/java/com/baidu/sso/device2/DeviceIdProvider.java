/*
 * Contract for vendor OAID lookups: init starts an asynchronous read, and getDeviceId returns the
 * result once it has arrived.
 */
package com.baidu.sso.device2;

import android.content.Context;

/**
 * A source of the device's advertising id (OAID).
 */
public interface DeviceIdProvider {
    /** The id, or null while it is not known. */
    String getDeviceId();

    /** Starts reading the id; the callback, when given, hears it once it is known. */
    void init(Context context, Callback callback);

    interface Callback {
        void onDeviceId(String id);
    }
}
