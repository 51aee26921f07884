/*
 * Picks one device-ID provider for the running phone's manufacturer and forwards calls to it
 * through a single process-wide instance. init must run first: it maps Build.MANUFACTURER to a
 * manufacturer-specific provider, stores it as the delegate and passes the context and callback on
 * to it. getDeviceId then asks that delegate, and it returns null until init has chosen one, or on
 * unsupported manufacturers.
 */
package com.baidu.sso.device2;

import android.content.Context;
import android.os.Build;

import com.baidu.sso.oaid.HuaweiProvider;
import com.baidu.sso.oppo.OppoProvider;
import com.baidu.sso.rom.Manufacturer;
import com.baidu.sso.vivo.VivoProvider;
import com.baidu.sso.xiaomi.XiaomiProvider;

public class DeviceIdManager implements DeviceIdProvider {

    private static DeviceIdManager instance = null;

    // 代理类
    private DeviceIdProvider delegate = null;

    /**
     * Set before the provider is chosen, so any later init call is ignored even if the first one
     * threw partway through.
     */
    private boolean initialized = false;

    private DeviceIdManager() {}

    /**
     * Lazy creation: the lock is only taken while no instance exists, and the second null check
     * stops two first callers from each building one.
     */
    public static DeviceIdManager getInstance() {
        if(instance == null) {
            synchronized (DeviceIdManager.class) {
                if(instance == null) {
                    instance = new DeviceIdManager();
                }
            }
        }
        return instance;
    }

    @Override
    public String getDeviceId() {

        String deviceId = null;
        if(delegate != null) {
            try {
                // A failure inside the provider is printed and swallowed, so callers see null
                // instead of an exception.
                deviceId = delegate.getDeviceId();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        return deviceId;
    }

    @Override
    public void init(Context context, Callback callback) {
        try {
            if(!initialized) {
                initialized = true;
                Manufacturer manufacturer = Manufacturer.fromName(Build.MANUFACTURER);
                switch (manufacturer) {
                    case VIVO:
                        delegate = new VivoProvider();
                        break;
                    case OPPO:
                        delegate = new OppoProvider();
                        break;
                    case XIAOMI:
                        delegate = new XiaomiProvider();
                        break;
                    case HUA_WEI:
                        delegate = new HuaweiProvider();
                        break;
                    case UNSUPPORT:
                        delegate = null;
                        break;
                }

                if(delegate != null) {
                    // The callback is only handed to a chosen provider; for UNSUPPORT nothing here
                    // ever invokes it.
                    delegate.init(context, callback);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
