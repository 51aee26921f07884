/*
 * Game-supplied data attached to each payment.
 */
package com.baidu.platformsdk.pay.common;

/**
 * The game's data sent with each payment: its callback URL and extra info.
 */
public final class PayGoods {
    public String callbackUrl;
    public String extInfo;
}
