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

    public static long heartbeatInterval = 1800000L;


    public static void cancelHeartbeat(Context context) {
        PendingIntent service = PendingIntent.getService(context, 0, createTickIntent(context), 268435456 | 67108864);
        service.cancel();
        ((AlarmManager) context.getSystemService("alarm")).cancel(service);
    }

    public static void startHeartbeat(Context context) {
        scheduleHeartbeat(context);
    }

    public static void scheduleHeartbeat(Context context) {
        Log.d("BDGameSDKLog", "启动心跳");
        PendingIntent service = PendingIntent.getService(context, 0, createTickIntent(context), 268435456 | 67108864);
        ((AlarmManager) context.getSystemService("alarm")).set(3, SystemClock.elapsedRealtime() + heartbeatInterval, service);
    }

    public static boolean isAppOnTop(Context context) {
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService("activity")).getRunningTasks(1);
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
