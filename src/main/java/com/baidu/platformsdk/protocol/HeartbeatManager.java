/*
 * Schedules and cancels a one-shot alarm that starts BDPlatformService with a tick action after
 * heartbeatInterval milliseconds. Scheduling and cancelling build the same intent with request
 * code 0, so their PendingIntents match and cancel reaches the pending alarm; FLAG_CANCEL_CURRENT
 * replaces any earlier one. isAppOnTop reports whether the first running task's top activity
 * belongs to this package.
 */
package com.baidu.platformsdk.protocol;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import java.util.List;

import com.baidu.platformsdk.BDPlatformService;

public final class HeartbeatManager {

    /**
     * 1,800,000 ms, which is 30 minutes; public and mutable, and read each time an alarm is set.
     */
    public static long heartbeatInterval = 1800000L;


    public static void cancelHeartbeat(Context context) {
        PendingIntent service = PendingIntent.getService(context, 0, createTickIntent(context), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        service.cancel();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(service);
    }

    public static void startHeartbeat(Context context) {
        scheduleHeartbeat(context);
    }

    /**
     * Sets exactly one alarm per call; ELAPSED_REALTIME does not wake the device, so a due alarm
     * fires once the device is next awake.
     */
    public static void scheduleHeartbeat(Context context) {
        Log.d("BDGameSDKLog", "启动心跳");
        PendingIntent service = PendingIntent.getService(context, 0, createTickIntent(context), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + heartbeatInterval, service);
    }

    /**
     * Returns false when no task or no top activity is reported.
     */
    public static boolean isAppOnTop(Context context) {
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return false;
        }
        ComponentName componentName = tasks.get(0).topActivity;
        return context.getPackageName().equals(componentName.getPackageName());
    }

    private static Intent createTickIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.baidu.platformsdk.BDPlatformService.tick");
        intent.setClass(context, BDPlatformService.class);
        return intent;
    }
}
