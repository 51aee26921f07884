/*
 * Callback for a confirmed amount in cents.
 */
package com.baidu.platformsdk.pay.channel.bean2;

/**
 * Receives the amount, in cents, confirmed on the 91 bean / Ku coin page.
 */
public interface AmountPayCallback {

    void onAmountConfirmed(long totalCent);
}
