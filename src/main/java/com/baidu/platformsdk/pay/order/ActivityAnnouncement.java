/*
 * Announcement that also carries its activity id.
 */
package com.baidu.platformsdk.pay.order;

/**
 * An activity of the activity list (act 374), shown as a notice.
 */
public final class ActivityAnnouncement extends Announcement {
    public String id;
}
