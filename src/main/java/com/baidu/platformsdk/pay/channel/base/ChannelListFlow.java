/*
 * Lets a flow run only when its channel group has at least one option.
 */
package com.baidu.platformsdk.pay.channel.base;

/**
 * 常见的 具备渠道列表状态
 */
public abstract class ChannelListFlow extends BasePayFlow {

    @Override
    protected final boolean checkChannel() {
        return channelGroup.options.size() > 0;
    }
}
