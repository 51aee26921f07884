/*
 * init binds to the Huawei service, and when the connection comes up the id is read once, stored,
 * passed to the callback, and the service is unbound. The result therefore arrives later, on the
 * main thread, and getDeviceId returns null until then, and permanently if the bind or the read
 * fails.
 */
package com.baidu.sso.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.baidu.sso.device2.DeviceIdProvider;
import com.baidu.sso.util.CommonUtil;

/**
 * Asks the Huawei OAID service (IOpenDeviceIdentifier) for the id; the bind fails on a device
 * without it.
 */
public class HuaweiProvider implements DeviceIdProvider {
    /**
     * volatile because onServiceConnected writes it on the main thread while other threads may
     * read it.
     */
    private volatile String deviceId;

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void init(final Context context, final Callback callback) {
        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE").setPackage("com.huawei.hwid");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                try {
                    // A throw here skips the callback and leaves deviceId unchanged.
                    deviceId = IOpenDeviceIdentifier.Stub.asInterface(service).getOaid();
                    if (callback != null) {
                        callback.onDeviceId(deviceId);
                    }
                } catch (Throwable t) {
                    CommonUtil.logError(t);
                }
                // Unbinds after the single read, whether or not it succeeded.
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // The return value is not checked; if nothing binds, the callback never runs.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
