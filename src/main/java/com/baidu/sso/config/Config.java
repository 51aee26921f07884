/*
 * One mutable static field that sso request code reads for the server address.
 */
package com.baidu.sso.config;

public class Config {
    /**
     * The sso server's base URL, Base64 of its encrypted form (UrlBuilder). The value is not in
     * the sources; while it is empty no sso request leaves the device.
     */
    public static String encodedUrl = "";
}
