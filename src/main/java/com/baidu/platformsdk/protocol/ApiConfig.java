/*
 * A static, process-wide holder that request factories read at creation time, as
 * ConfigRequest.create reads baseUrl; the fields have no synchronization.
 */
package com.baidu.platformsdk.protocol;

import com.baidu.platformsdk.SdkSettings;

/**
 * The platform server's URLs, one per request group, and the environment. They stay null until
 * setBaseUrl is called.
 */
public final class ApiConfig {
    public static String baseUrl;
    public static String accountUrl;
    public static String URL;
    public static String payUrl;
    public static String orderUrl;
    public static String tagUploadUrl;
    public static String onlineTimeUrl;
    public static SdkSettings.Domain domain;
    public static String sessionInfo;

    /** The game's (or a test's) setting: one server URL for every request group. */
    public static void setBaseUrl(String url) {
        // A chained assignment, so all seven URLs end up equal; a later change to one group's
        // field stays until setBaseUrl runs again.
        baseUrl = accountUrl = URL = payUrl = orderUrl = tagUploadUrl = onlineTimeUrl = url;
    }
}
