/*
 * Thin wrappers over android.util.Log. The tag-and-message methods pass straight through at a
 * fixed priority, while the no-argument ones log only the calling class, method and line under the
 * fixed tag.
 */
package com.baidu.platformsdk.utils;

import android.util.Log;

/**
 * Debug log of the SDK. The calls without arguments had their message dropped, so they log the
 * place they were called from.
 */
public final class LogUtils {
    private static final String TAG = "BaiduPlatformSDK";

    private LogUtils() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void print(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void log() {
        where(Log.DEBUG);
    }

    public static void debug() {
        where(Log.DEBUG);
    }

    public static void init() {
        where(Log.DEBUG);
    }

    public static void dump() {
        where(Log.DEBUG);
    }

    public static void flush() {
        where(Log.DEBUG);
    }

    public static void logCall() {
        where(Log.DEBUG);
    }

    public static void logCallback() {
        where(Log.DEBUG);
    }

    public static void trace() {
        where(Log.VERBOSE);
    }

    public static void info() {
        where(Log.INFO);
    }

    public static void w() {
        where(Log.WARN);
    }

    public static void error() {
        where(Log.ERROR);
    }

    public static void printStackTrace() {
        // Logging a fresh Throwable prints the current call stack at warn level without throwing
        // anything.
        Log.w(TAG, new Throwable("stack trace"));
    }

    private static void where(int priority) {
        // Index 0 is where itself, 1 is the public no-argument method, and 2 is the code that
        // called it; a caller of where other than those methods would log the wrong frame.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        Log.println(priority, TAG, caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
    }
}
