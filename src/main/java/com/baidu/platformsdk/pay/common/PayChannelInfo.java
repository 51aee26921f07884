/*
 * Pay channel code with an amount in cents and a version string that shows which constructor built
 * it.
 */
package com.baidu.platformsdk.pay.common;

/**
 * 支付渠道数据
 */
public final class PayChannelInfo {

    /** 支付渠道代码 */
    public String channel;
    /** 支付渠道价格(分) */
    public long amount;
    /** 版本号 */
    public String version;

    /**
     * Shared instance for channel "1" with amount 0 and version "1.0"; instances from the public
     * constructor get version "2.0".
     */
    public static final PayChannelInfo DEFAULT = new PayChannelInfo("1");

    private PayChannelInfo(String code) {
        this.version = "1.0";
        this.channel = code;
        this.amount = 0;
    }

    public PayChannelInfo(String code, long cent) {
        this.version = "2.0";
        this.channel = code;
        this.amount = cent;
    }

}
