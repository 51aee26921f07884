/*
 * Static helpers: dp converts density-independent units to pixels, and getStatusBarHeight looks up
 * the system's dimension. The path methods give shared-storage locations, and getFrom names the
 * current process. The download path is fixed when the class loads.
 */
package com.baidu.platform.util;

import android.content.Context;
import android.os.Environment;

import com.baidu.platformsdk.utils.ContextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Sizes and storage paths of the platform's views and files.
 */
public final class PathConfig {
    /** Public directory that downloaded APKs go to, and its path ending in "/". */
    public static String downloadDirName = Environment.DIRECTORY_DOWNLOADS;
    /**
     * Computed once at class load; a later change to downloadDirName does not update it.
     */
    public static String downloadPath = Environment.getExternalStoragePublicDirectory(downloadDirName).getPath() + "/";

    private PathConfig() {
    }

    public static int dp(Context context, float dip) {
        return ContextUtils.dipToPx(context, dip);
    }

    /** Height of the status bar in px, or -1 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A missing resource gives id 0, hence the -1.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : -1;
    }

    /** Root of the shared storage the platform keeps its files under. */
    public static String getPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** Where the platform's service app writes this game's log: the same root. */
    public static String getLogPath() {
        // This is the same root that getPath returns; no separate folder is used for logs.
        return getPath();
    }

    /** The calling app, by its process name (its package name unless the manifest names another). */
    public static String getFrom() {
        byte[] buf = new byte[256];
        try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
            // read returns -1 on an empty file, and max turns that into 0, which yields "".
            int n = Math.max(in.read(buf), 0);
            int end = 0;
            // cmdline ends the process name with a NUL byte, so the scan stops there: the bytes
            // "pkg.name\0rest" give "pkg.name". Only 256 bytes are read, so a longer name is cut
            // off.
            while (end < n && buf[end] != 0) {
                end++;
            }
            return new String(buf, 0, end, Charset.forName("UTF-8"));
        } catch (IOException e) {
            // A read failure gives null rather than an empty string.
            return null;
        }
    }
}
