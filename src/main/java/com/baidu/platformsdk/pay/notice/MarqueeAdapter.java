package com.baidu.platformsdk.pay.notice;

/**
 * Supplies the texts, and optional click targets, that a marquee shows.
 */
public abstract class MarqueeAdapter {
    public abstract int getCount();

    public abstract String getTitle(int paramInt);

    public abstract String getContent(int paramInt);

    public abstract boolean hasTitle(int paramInt);
}
