/*
 * Activities to show as notices, plus the actions to attach when paying.
 */
package com.baidu.platformsdk.pay.order;

import com.baidu.platformsdk.pay.common.PayActions;

import java.util.List;

/**
 * Answer of ActivityListRequest: the activities and the activity info to send with payments.
 */
public final class ActivityListResult {
    public List<ActivityAnnouncement> announcements;
    public PayActions payActions;
}
