/*
 * One entry of the activity config, with its type, timing window and channel info kept as raw
 * strings.
 */
package com.baidu.platformsdk.pay.activity;

/**
 * One activity of the activity config: type "1" opens the prior channels, type "2" raises the
 * channels in info ([{"PayChannelId":...}]) while it runs (times "yyyy-MM-dd HH:mm:ss").
 */
public final class ActivityItem {
    public String id;
    public boolean expired;
    public String type;
    public boolean timeLimited;
    public String beginTime;
    public String endTime;
    public String info;
}
