/*
 * Callback for the selected amount in cents.
 */
package com.baidu.platformsdk.pay.channel.page;

/**
 * Receives the amount, in cents, picked or typed on an amount page.
 */
public interface AmountSelectListener {

    void onAmountSelected(long amountCent);
}
