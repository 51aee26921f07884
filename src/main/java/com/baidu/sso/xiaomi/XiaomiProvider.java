/*
 * Gets the OAID by reflection from a system class, keeps it in deviceId and passes it to the
 * callback, all on the calling thread. Where the class is missing, the error is logged, deviceId
 * stays null and the callback is not called.
 */
package com.baidu.sso.xiaomi;

import android.content.Context;

import com.baidu.sso.device2.DeviceIdProvider;
import com.baidu.sso.util.CommonUtil;

/**
 * Reads the OAID from the system id provider class of Xiaomi ROMs; elsewhere there is none.
 */
public class XiaomiProvider implements DeviceIdProvider {
    private String deviceId;

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void init(Context context, Callback callback) {
        try {
            Class<?> provider = Class.forName("com.android.id.impl.IdProviderImpl");
            // The callback below gets whatever getOAID returned, which can be null.
            deviceId = (String) provider.getMethod("getOAID", Context.class).invoke(provider.newInstance(), context);
            if (callback != null) {
                callback.onDeviceId(deviceId);
            }
        } catch (Throwable t) {
            CommonUtil.logError(t);
        }
    }
}
