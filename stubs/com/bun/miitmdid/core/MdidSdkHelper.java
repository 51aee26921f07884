// Stand-in for the OAID SDK's entry (com.bun.miitmdid.core.MdidSdkHelper): no device here supplies an OAID, so it answers "not supported".
package com.bun.miitmdid.core;

import android.content.Context;

public final class MdidSdkHelper {
    public static void InitSdk(Context context, boolean isSdkLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, null);
    }
}
