/*
 * Serial and QQ pay link of a QQ wallet order.
 */
package com.baidu.platformsdk.pay.channel.qqwallet;

/**
 * The QQ wallet order: its serial and the link the QQ app opens to pay it.
 */
public final class QqWalletResult {

    public String cashOrderSerial;

    public String jumpUrl;
}
