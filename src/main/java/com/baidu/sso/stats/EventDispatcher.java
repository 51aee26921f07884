/*
 * Entry points that wrap each logging request in a task object and submit it to the shared
 * TaskExecutor instead of building the record inline.
 */
package com.baidu.sso.stats;

import android.content.Context;

import com.baidu.sso.task.TaskExecutor;

public class EventDispatcher {
    public static void logStatus(Context context, int i, int i2, int i3) {
        TaskExecutor.getInstance().submit(new StatusLogTask(i, i2, i3, context));
    }

    public static void logEvent(Context context, int i, int i2, int i3, String str) {
        // The arguments are reordered: i becomes the event type, i3 the code and i2 the subcode,
        // and logAltEvent below does the same.
        TaskExecutor.getInstance().submit(new EventLogTask(i, context, i3, i2, str));
    }

    public static void logAltEvent(Context context, int i, int i2, int i3, String str) {
        TaskExecutor.getInstance().submit(new EventLogAltTask(i, context, i3, i2, str));
    }

    public static void logAltClick(Context context, int i, int i2, int i3, int i4, String str) {
        // i and i2 become sequence and extra, and i3 and i4 become the type and sub id, the same
        // mapping as logClick.
        TaskExecutor.getInstance().submit(new ClickLogAltTask(i3, i4, str, i, i2, context));
    }

    public static void logClick(Context context, int i, int i2, int i3, int i4, String str) {
        TaskExecutor.getInstance().submit(new ClickLogTask(i3, i4, str, i, i2, context));
    }
}
