/*
 * Plain data carrier; url starts null and unreadCount starts at 0.
 */
package com.baidu.platform.model;

/**
 * The float window's data from the platform: the profile/announcement page and the unread count.
 */
public class FloatInfo {
    public String url;
    public int unreadCount;
}
