/*
 * Looks up the OAID synchronously in a system content provider, keeps it in deviceId and hands it
 * to the callback. getDeviceId returns null until init has found a row. Where the provider does
 * not exist, or the query fails, the error is only logged and the callback is never called.
 */
package com.baidu.sso.vivo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.baidu.sso.device2.DeviceIdProvider;
import com.baidu.sso.util.CommonUtil;

/**
 * Reads the OAID from the id content provider of vivo ROMs; elsewhere the query finds nothing.
 */
public class VivoProvider implements DeviceIdProvider {
    private String deviceId;

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void init(Context context, Callback callback) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), null, null, null, null);
            // No row leaves deviceId unchanged and skips the callback, so a caller waiting only on
            // the callback hears nothing.
            if (cursor != null && cursor.moveToFirst()) {
                deviceId = cursor.getString(cursor.getColumnIndex("value"));
                if (callback != null) {
                    callback.onDeviceId(deviceId);
                }
            }
        } catch (Throwable t) {
            CommonUtil.logError(t);
        } finally {
            // Closed in finally, so the cursor is released on the exception path too.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
