// Stand-in for the APK channel reader's result (com.baidu.apkchannel.ChannelInfo): the channel and every value of the channel block.
package com.baidu.apkchannel;

import java.util.HashMap;
import java.util.Map;

public final class ChannelInfo {
    public String channel;
    public final Map<String, String> extras = new HashMap<String, String>();
}
