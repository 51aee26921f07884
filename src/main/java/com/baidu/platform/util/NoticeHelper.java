/*
 * A static one-slot mailbox for a single notice.
 */
package com.baidu.platform.util;

import android.text.TextUtils;

/**
 * A one-off notice shown over the float window the next time it is created. The platform sets
 * notice; reading it with noticeText clears it.
 */
public final class NoticeHelper {
    public static CharSequence notice;

    private NoticeHelper() {
    }

    /**
     * Null and "" both count as no notice.
     */
    public static boolean hasNotice() {
        return !TextUtils.isEmpty(notice);
    }

    public static CharSequence noticeText() {
        // Reading clears the slot, so a second call returns null until a new notice is set.
        CharSequence text = notice;
        notice = null;
        return text;
    }
}
