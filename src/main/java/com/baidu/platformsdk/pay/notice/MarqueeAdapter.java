/*
 * Index-based data source for MarqueeView: count, scrolling text and an optional per-item tap
 * title.
 */
package com.baidu.platformsdk.pay.notice;

public abstract class MarqueeAdapter {
    public abstract int getCount();

    public abstract String getTitle(int index);

    public abstract String getContent(int index);

    public abstract boolean hasTitle(int index);
}
