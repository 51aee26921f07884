/*
 * A notice bar that inflates a layout and shows NoticeData announcements in a MarqueeView placed
 * inside its content container. The data is held in the static layoutNotice, which every
 * constructor call overwrites and which the marquee adapter reads, so every NoticeView instance
 * uses the most recently passed NoticeData. refresh rebuilds the marquee from the current list
 * when it has entries and hides the bar when it does not. Detaching stops the scrolling. Tapping a
 * notice with a non-empty url opens it in WebActivity.
 */
package com.baidu.platformsdk.pay.notice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.view.ViewGroup;

import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.pay.order.Announcement;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.ToastUtil;

@SuppressLint({"NewApi"})
public final class NoticeView extends LinearLayout {
    private MarqueeView marquee;
    private LinearLayout contentLayout;
    // Static and set by the constructor; refresh, showMarquee and the adapter all read it, so a
    // NoticeView must be constructed before any of them run.
    public static NoticeData layoutNotice;

    public NoticeView(Context context, NoticeData data) {
        super(context);
        layoutNotice = data;
        View inflate = LayoutInflater.from(getContext()).inflate(ResIdUtils.getResId(getContext(), "bdp_paycenter_layout_activity_notices", "layout"), null);
        addView(inflate, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.contentLayout = (LinearLayout) findViewById(ResIdUtils.getResId(getContext(), "bdp_paycenter_layout_notice_content", "id"));
        // With no notices this does nothing, and the bar is then set to GONE below.
        showMarquee();
        if (layoutNotice.hasNotices()) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }

    // Each call stops any previous marquee and builds a fresh one, whose setAdapter snapshots the
    // current notice texts. It then replaces the container's children and starts scrolling. With
    // no notices it leaves the container untouched.
    private void showMarquee() {
        if (layoutNotice.notices != null && !layoutNotice.notices.isEmpty()) {
            if (this.marquee != null) {
                this.marquee.stop();
                this.marquee = null;
            }
            createMarquee();
            this.contentLayout.removeAllViews();
            this.contentLayout.addView(this.marquee, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Safe to start here because createMarquee already set a non-empty adapter, which
            // scroll's width lookup needs.
            this.marquee.scroll();
        }
    }

    private void createMarquee() {
        this.marquee = new MarqueeView(getContext());
        this.marquee.setOnClickTextCallback(new MarqueeView.OnTextClickListener() {
            @Override
            public final void onTextClick(String url) {
                if (!TextUtils.isEmpty(url)) {
                    try {
                        // Any exception while opening the page is reported to the user as a toast
                        // instead of propagating.
                        WebActivity.show(NoticeView.this.getContext(), ResourceUtils.getString(NoticeView.this.getContext(), "bdp_paycenter_payment_notice"), url);
                    } catch (Exception e) {
                        ToastUtil.show(NoticeView.this.getContext(), ResourceUtils.getString(NoticeView.this.getContext(), "bdp_paycenter_tips_cannot_open_webapp"));
                    }
                }
            }
        });
        // Titles are the announcement urls, which the marquee passes to the click listener above;
        // contents are the scrolling texts. Every method reads the static list by index at call
        // time.
        this.marquee.setAdapter(new MarqueeAdapter() {
            @Override
            public final int getCount() {
                return layoutNotice.notices.size();
            }

            @Override
            public final String getTitle(int index) {
                return layoutNotice.notices.get(index).url;
            }

            @Override
            public final String getContent(int index) {
                Announcement announcement = layoutNotice.notices.get(index);
                return announcement.content;
            }

            @Override
            public final boolean hasTitle(int index) {
                // An item reacts to taps only when its url is non-empty.
                String title = getTitle(index);
                return !TextUtils.isEmpty(title);
            }
        });
    }

    public final void refresh() {
        // Shows the bar and rebuilds the marquee when notices exist; otherwise it only hides the
        // bar.
        if (layoutNotice.hasNotices()) {
            setVisibility(true);
            showMarquee();
            return;
        }
        setVisibility(false);
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Returns the marquee to its start position when the bar leaves the window.
        if (this.marquee != null) {
            this.marquee.stop();
        }
    }

    // Maps true to VISIBLE and false to GONE, so a hidden bar takes no layout space.
    public final void setVisibility(boolean visible) {
        if (visible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }
}
