package com.baidu.platformsdk.pay.order;

/**
 * A notice shown in the pay center: its text and an optional link.
 */
public class Announcement {
    public String content;
    public String url;
}
