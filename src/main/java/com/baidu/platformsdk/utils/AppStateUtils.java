/*
 * Two independent checks: isAppForeground asks ActivityManager about this process, and isAppActive
 * asks PowerManager and KeyguardManager about the screen; the full test needs both to be true.
 */
package com.baidu.platformsdk.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.os.Process;

import java.util.List;

/**
 * Whether the user is in the game now: its process in front, and the screen on and unlocked.
 */
public final class AppStateUtils {

    private AppStateUtils() {
    }

    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service or a null process list both mean not in front.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only this process's entry counts; if it is absent from the list, the result is
            // false.
            if (info.pid == Process.myPid()) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static boolean isAppActive(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as unlocked, but a missing power service counts as
        // inactive.
        return pm != null && pm.isInteractive() && (km == null || !km.isKeyguardLocked());
    }
}
