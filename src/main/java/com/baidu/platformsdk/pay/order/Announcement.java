/*
 * Base notice data: text, link and validity window in milliseconds.
 */
package com.baidu.platformsdk.pay.order;

/**
 * A notice shown in the pay center: its text, an optional link and when it runs (milliseconds).
 */
public class Announcement {
    public String content;
    public String url;
    public long beginTime;
    public long endTime;
}
