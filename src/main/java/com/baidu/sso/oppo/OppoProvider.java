/*
 * Like the Huawei provider, init binds to a vendor service and reads the id once on connect. Here
 * the binder call is built by hand with Parcels: the interface token, this app's package, its
 * certificate hash and a fixed string go out, and the reply's string becomes deviceId. The
 * callback runs on the main thread after a good read; any failure is only logged and leaves
 * deviceId unchanged.
 */
package com.baidu.sso.oppo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;

import com.baidu.sso.device2.DeviceIdProvider;
import com.baidu.sso.util.CommonUtil;

import java.security.MessageDigest;

/**
 * Asks the OPPO open id service for the OAID, naming this app by package and the SHA-1 of its
 * signing certificate; the bind fails on a device without it.
 */
public class OppoProvider implements DeviceIdProvider {
    /**
     * Interface token written first into the request parcel.
     */
    private static final String DESCRIPTOR = "com.heytap.openid.IOpenID";
    private volatile String deviceId;

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void init(final Context context, final Callback callback) {
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE")
                .setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The argument order must match what the service reads; changing it breaks the
                    // call.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(context.getPackageName());
                    data.writeString(signatureSha1(context));
                    data.writeString("OUID");
                    service.transact(1, data, reply, 0);
                    // Rethrows an exception the service sent back, so a remote failure lands in
                    // the catch and is never read as an id.
                    reply.readException();
                    deviceId = reply.readString();
                    if (callback != null) {
                        callback.onDeviceId(deviceId);
                    }
                } catch (Throwable t) {
                    CommonUtil.logError(t);
                } finally {
                    // Both parcels are recycled on every path, including failures.
                    reply.recycle();
                    data.recycle();
                }
                // Unbinds after the one read, whether it worked or not.
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private static String signatureSha1(Context context) throws Exception {
        // Only the first signing certificate is hashed.
        byte[] cert = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA1").digest(cert)) {
            // The mask gives a value from 0 to 255, so a byte of -1 prints as "ff"; a 20-byte
            // SHA-1 gives 40 lowercase hex characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
