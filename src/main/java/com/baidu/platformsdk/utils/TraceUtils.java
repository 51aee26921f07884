/*
 * The id is the package name, a dash and 32 hex digits, since the dashes inside the UUID are
 * removed.
 */
package com.baidu.platformsdk.utils;

import android.content.Context;

import java.util.UUID;

/**
 * Trace ids that tie one request to the server's logs.
 */
public final class TraceUtils {

    private TraceUtils() {
    }

    /** A new id for each request: the host package and a random UUID. */
    public static String getTraceId(Context context) {
        return context.getPackageName() + "-" + UUID.randomUUID().toString().replace("-", "");
    }
}
