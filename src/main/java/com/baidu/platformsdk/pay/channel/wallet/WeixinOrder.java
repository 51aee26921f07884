/*
 * Fields of a WeChat order answer, including its upgrade data and whether it is paid through H5.
 */
package com.baidu.platformsdk.pay.channel.wallet;

/**
 * The order the server returns for a WeChat payment (action 386).
 */
public final class WeixinOrder {

    public String serial;

    /** For the app: what PayActivity hands to WeChat; for H5: JSON holding the page "url". */
    public String parameter;

    public String upgradeUrl;

    public int upgradeVersion;

    /**
     * Decides which form parameter takes.
     */
    public boolean isH5;
}
