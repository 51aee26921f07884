/*
 * The cashier's channel set, with the last used and Baidu bean channels held apart from the rest
 * of the list.
 */
package com.baidu.platformsdk.pay.channel;

import java.util.List;

/**
 * The channels ChannelFilter hands to the cashier: the last used channel and the Baidu bean
 * channel are taken out of the list into their own fields.
 */
public final class AvailableChannels {

    public List<PayChannel> channels;

    public PayChannel lastUsed;

    public PayChannel bean;
}
