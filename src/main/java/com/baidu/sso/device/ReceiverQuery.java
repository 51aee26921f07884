/*
 * Wraps two PackageManager receiver lookups behind the same access flag and collection check used
 * elsewhere, returning null when either refuses. A missing component in the receiver-info lookup
 * reaches the caller as the original NameNotFoundException, thrown without being declared.
 */
package com.baidu.sso.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.baidu.sso.config.TokenPrefs;
import com.baidu.sso.util.CommonUtil;

import java.util.List;

public class ReceiverQuery {
    public static List<ResolveInfo> queryReceivers(Context context, Intent intent, int i) {
        if (!TokenPrefs.getInstance(context).isAccessAllowed()) {
            return null;
        }
        if (CommonUtil.canCollect(context)) {
            return context.getPackageManager().queryBroadcastReceivers(intent, i);
        }
        return null;
    }

    public static ActivityInfo getReceiverInfo(Context context, ComponentName componentName, int i) {
        try {
            if (!TokenPrefs.getInstance(context).isAccessAllowed()) {
                return null;
            }
            if (CommonUtil.canCollect(context)) {
                return context.getPackageManager().getReceiverInfo(componentName, i);
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing component is rethrown as the same NameNotFoundException instance, so null
            // from this method only ever means a refused check.
            throw sneakyThrow(e);
        }
    }

    // rethrows the checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged; the
        // RuntimeException return type lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
