/*
 * Resolves the app's distribution channel string. initChannel compares the value stored in the
 * private file bdp_channel with the channel ChannelReader reads from the installed APK, keeps the
 * APK value and rewrites the file when they differ, and falls back to "60000". getChannel returns
 * the resolved value, and getChannelValue looks up one extra key in the APK's channel info.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.apkchannel.ChannelInfo;
import com.baidu.apkchannel.ChannelReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ChannelStore {
    private String channel;

    /**
     * Returns null when the APK path is unknown or the APK carries no channel info.
     */
    public static String getChannelValue(Context context, String key) {
        String srcDir = getSourceDir(context);
        if (TextUtils.isEmpty(srcDir)) {
            return null;
        }

        ChannelInfo info = ChannelReader.read(new File(srcDir));
        return info == null ? null : info.extras.get(key);
    }

    /**
     * Reads a single chunk of at most 256 bytes, so longer content is cut off. On an empty stream
     * read returns -1, the String constructor throws, and "" is returned; the stream is closed
     * here.
     */
    private static String readTrimmed(InputStream is) {
        String content = "";
        try {
            byte[] buf = new byte[256];
            int len = is.read(buf);
            content = new String(buf, 0, len, "utf-8");
            content = content.trim();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * Gives "" when the file does not exist or cannot be opened.
     */
    private static String readChannelFile(Context context) {
        String channel = "";
        try {
            InputStream is = context.openFileInput("bdp_channel");
            channel = readTrimmed(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * Overwrites bdp_channel in private mode; returns false on any failure instead of throwing.
     */
    private static boolean writeChannelFile(Context context, String content) {
        boolean success = false;
        try {
            FileOutputStream fos = context.openFileOutput("bdp_channel",
                                                          Context.MODE_PRIVATE);

            byte[] buf = content.getBytes("utf-8");
            fos.write(buf);
            fos.flush();
            fos.close();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    @Nullable
    private static String getSourceDir(@NonNull Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            return info == null ? null : info.sourceDir;
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * "60000" when the APK path or its channel info is missing; otherwise info.channel as read,
     * which may be empty.
     */
    private static String getApkChannel(@NonNull Context context) {
        String channel = "";
        String srcDir = getSourceDir(context);
        if (TextUtils.isEmpty(srcDir)) {
            channel = "60000";
        } else {
            ChannelInfo info = ChannelReader.read(new File(srcDir));
            channel = info == null ? "60000" : info.channel;
        }
        return channel;
    }


    /**
     * Falls back to "60000" when initChannel has not set a non-empty value.
     */
    public final String getChannel() {
        String channel = this.channel;
        if (TextUtils.isEmpty(channel)) {
            channel = "60000";
        }
        return channel;

    }

    public final void initChannel(Context context) {
        this.channel = readChannelFile(context);
        // The APK value wins: stored "100" and APK "200" rewrites the file to "200"; identical
        // values skip the write.
        String channel = getApkChannel(context);
        if (!TextUtils.isEmpty(channel)) {
            if (!channel.equals(this.channel)) {
                writeChannelFile(context, channel);
                this.channel = channel;
            }
        } else {
            // Reached when the APK gives an empty channel; the default is stored so the file
            // matches.
            this.channel = "60000";
            writeChannelFile(context, this.channel);
        }
    }
}
