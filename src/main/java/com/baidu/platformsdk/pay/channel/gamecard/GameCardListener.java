/*
 * Callback for a submitted game card, its amount in cents, number and password.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import com.baidu.platformsdk.pay.channel.ChannelOption;

/**
 * Receives the game card the user confirmed on the game card panel.
 */
public interface GameCardListener {

    void onPay(ChannelOption<GameCardConfig> option, long moneyCent, String cardNumber, String cardPwd);
}
