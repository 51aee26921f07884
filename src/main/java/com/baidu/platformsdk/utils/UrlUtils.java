package com.baidu.platformsdk.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * URLs handed to the SDK's web pages.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /** The url trimmed, with "http://" put in front when it names no scheme. */
    public static String buildUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String trimmed = url.trim();
        return Uri.parse(trimmed).getScheme() == null ? "http://" + trimmed : trimmed;
    }
}
