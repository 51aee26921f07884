/*
 * Callback for the submitted recharge card, its amount in cents, number and password.
 */
package com.baidu.platformsdk.pay.channel.card;

import com.baidu.platformsdk.pay.channel.ChannelOption;

/**
 * Receives the recharge card the user confirmed on the card page.
 */
public interface GameCardPayListener {

    void onSubmit(ChannelOption<RechargeCardInfo> option, long amountCent, String cardNumber, String cardPwd);
}
