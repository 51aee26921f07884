package com.baidu.platformsdk.wxpay;

/**
 * What this device has of WeChat, as read by WxStatusChecker.
 */
public final class WxPayStatus {

    /** Application id (package) of the WeChat app found, "" when none is installed. */
    public String appId = "";

    /** Version code of the installed WeChat app, 0 when none is installed. */
    public int versionCode;

    /** 0: WeChat cannot pay here (installed but disabled), 1: not installed, 2: ready. */
    public int supportCode;
}
