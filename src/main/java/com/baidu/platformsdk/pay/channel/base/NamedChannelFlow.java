/*
 * A flow bound to one channel key given at construction. checkChannel() passes only when the
 * channel group has an option with that key, and then makes that option the selected channel.
 */
package com.baidu.platformsdk.pay.channel.base;

import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.ali.AliPayChannel;
import com.baidu.platformsdk.utils.LogUtils;

/**
 * 渠道已经确定的抽象实现类
 */
public abstract class NamedChannelFlow extends BasePayFlow {

    private String channelName;

    /**
     * 必须在构造方法进行传递 必须是根据KEY值查找的
     */
    public NamedChannelFlow(String channelName) {
        super();
        this.channelName = channelName;
    }

    @Override
    protected boolean checkChannel() {
        // findChannel calls equals on channelName, so a null name throws once the group has
        // options.
        ChannelOption<?> channel = findChannel(channelName);
        if (channel == null) {
            return false;
        }
        selectedChannel = channel;

        AliPayChannel.class.getSimpleName();
        LogUtils.info();
        return true;
    }

}
