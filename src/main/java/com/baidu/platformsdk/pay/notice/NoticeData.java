/*
 * Holds the announcement list for the payment notice bar and fills it from two asynchronous
 * requests started together by loadNotices. The interval query appends its announcements. The sync
 * request prepends activity announcements that have non-empty content and merges any pay actions
 * into the listener's actions. Whichever answer arrives first, activity announcements therefore
 * end up ahead of the interval ones. After each non-empty addition the BalanceListener is told
 * through onNoticesChanged.
 */
package com.baidu.platformsdk.pay.notice;

import android.text.TextUtils;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account3.PayRequests;
import com.baidu.platformsdk.pay.common.PayActions;
import com.baidu.platformsdk.pay.flow.BalanceListener;
import com.baidu.platformsdk.pay.order.ActivityAnnouncement;
import com.baidu.platformsdk.pay.order.ActivityListResult;
import com.baidu.platformsdk.pay.order.Announcement;
import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.performance.PerformanceTag;

import java.util.ArrayList;
import java.util.List;

public final class NoticeData {
    /**
     * Supplies the Context for both requests and receives the change notifications and merged pay
     * actions.
     */
    BalanceListener payment;
    /**
     * Nothing here ever clears it, so calling loadNotices again appends the same kinds of entries
     * a second time without removing duplicates.
     */
    public List<Announcement> notices = null;

    public NoticeData(BalanceListener balanceListener) {
        this.payment = balanceListener;
        this.notices = new ArrayList<>();
    }

    /**
     * False for a null or empty list.
     */
    public final boolean hasNotices() {
        return this.notices != null && !this.notices.isEmpty();
    }

    public final void loadNotices() {
        PayRequests.queryAnnounceInterval(this.payment.getContext(), new ICallback() {
            @Override
            public final void onCallback(int resultCode, String resultDesc, Object extraData) {
                // Only extraData is checked here and resultCode is ignored; a null or empty list
                // changes nothing and sends no notification.
                List<Announcement> announcements = (List<Announcement>) extraData;
                NoticeData noticeData = NoticeData.this;
                if (announcements != null && !announcements.isEmpty()) {
                    noticeData.notices.addAll(announcements);
                    noticeData.payment.onNoticesChanged();
                }
            }
        });
        PayRequests.startSync(this.payment.getContext(), new ICallback() {
            @Override
            public final void onCallback(int resultCode, String resultDesc, Object extraData) {
                ActivityListResult activityListResult = (ActivityListResult) extraData;
                // Both the announcements and the pay actions are applied only when resultCode is
                // 0.
                if (resultCode == 0 && activityListResult != null) {
                    NoticeData noticeData = NoticeData.this;
                    ArrayList<Announcement> arrayList = null;
                    if ((activityListResult.announcements != null && !activityListResult.announcements.isEmpty())) {
                        arrayList = new ArrayList<>();
                        for (ActivityAnnouncement activityAnnouncement : activityListResult.announcements) {
                            Announcement announcement = activityAnnouncement;
                            // Entries with null or empty content are dropped. If none remain,
                            // nothing is inserted and no notification or report follows.
                            if (!TextUtils.isEmpty(announcement.content)) {
                                arrayList.add(announcement);
                            }
                        }
                    }
                    List<Announcement> list = arrayList;
                    if (list != null && !list.isEmpty()) {
                        // Inserted at index 0 so these come before anything the interval query has
                        // already added.
                        noticeData.notices.addAll(0, list);
                        noticeData.payment.onNoticesChanged();
                        // Tag 40 is reported only when at least one activity announcement was
                        // added.
                        PerformanceReporter.reportTag(noticeData.payment.getContext(), PerformanceTag.create(40));
                    }
                    NoticeData noticeData2 = NoticeData.this;
                    PayActions payActions = activityListResult.payActions;
                    if (payActions != null) {
                        // Created on demand so merge always has a target; existing actions are
                        // merged into rather than replaced.
                        if (noticeData2.payment.actions == null) {
                            noticeData2.payment.actions = new PayActions();
                        }
                        noticeData2.payment.actions.merge(payActions);
                    }
                }
            }
        });
    }
}
