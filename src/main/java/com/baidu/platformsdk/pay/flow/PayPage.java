/*
 * Builds the main pay page, which swaps three panels in one container: a payment summary, a
 * voucher list and a channel picker. onContentAttached creates the panels with listeners that
 * route back into applyVoucher, showVoucherSelect or showModeSelect, picks a starting voucher when
 * none is selected, and shows the summary. inModeSelect records whether a picker is on screen;
 * canGoBack uses it to return to the summary instead of asking to close, and onResult skips notice
 * updates while it is set.
 */
package com.baidu.platformsdk.pay.flow;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.notice.NoticeData;
import com.baidu.platformsdk.pay.notice.NoticeView;
import com.baidu.platformsdk.pay.paymode.PayAmountState;
import com.baidu.platformsdk.pay.paymode.PayOrderState;
import com.baidu.platformsdk.pay.paymode.PaymentChannelView;
import com.baidu.platformsdk.pay.paymode.VoucherListView;
import com.baidu.platformsdk.pay.selection.ChannelSelectView;
import com.baidu.platformsdk.pay.order.Voucher;
import com.baidu.platformsdk.pay.paycenter.ContentPage;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

public final class PayPage extends ContentPage {
    private ChannelSelectView groupPanel;
    /**
     * True while the voucher list or channel picker fills the container instead of the summary.
     */
    private boolean inModeSelect;
    int layoutStyle = 2;
    private ViewGroup container;
    private Context context;
    private LinearLayout hintLayout;

    private PaymentChannelView modePanel;
    private VoucherListView voucherPanel;

    /**
     * Set in onContentAttached to the order's amount state; the voucher panel is built from the
     * same object.
     */
    private PayAmountState payModeConfig;
    private BalanceListener payParams;

    public interface PayPageListener {
        void onCancel();

        void onVoucherSelected(Voucher voucher, PayChannel payChannel);

        void onChannelSelected(PayChannel payChannel);
    }

    public PayPage(ControllerHost host, BalanceListener payParams) {
        super(host, payParams);
        this.payParams = payParams;
        context = host.activity;
    }

    /**
     * Returns to the summary panel; updateBalance decides whether the voucher is pushed into
     * modePanel, and a non-null paymethod also sets the channel and refreshes the pay state.
     */
    private void applyVoucher(Voucher voucher, boolean updateBalance, PayChannel paymethod) {
        if (updateBalance) {
            // With updateBalance false the summary keeps its current voucher, so the null voucher
            // passed by canGoBack does not clear it.
            modePanel.setmCurrentVoucher(voucher);
        }
        if (paymethod != null) {
            modePanel.setmCurrentGroup(paymethod);
            modePanel.refreshPayState();
        }
        inModeSelect = false;
        super.setTitle(ResourceUtils.getString(context, "bdp_paycenter_title"));
        // Notices and the activity area come back only when notice data exists, since both pickers
        // hide the activity area.
        if (payParams.noticeData != null) {
            super.showNotices(payParams.noticeData);
            super.setActivityVisible(true);
        }
        // Clearing first keeps exactly one panel in the container.
        container.removeAllViews();
        container.addView(modePanel.getView());
    }

    @Override
    public final void onResult(int i) {
        super.onResult(i);
        // Code 2: notices arrived after the content was built (BalanceListener.onNoticesChanged).
        if (i == 2 && container != null && !inModeSelect) {
            super.showNotices(payParams.noticeData);
        }
    }

    @Override
    public final void onContentAttached(ViewGroup viewGroup) {
        container = viewGroup;

        // Summary callbacks: cancel opens the voucher list, a voucher choice applies without
        // replacing the summary's voucher, and a channel choice opens the picker.
        modePanel = new PaymentChannelView(host.activity.getBaseContext(), this, payParams, new PayPageListener() {
            @Override
            public final void onCancel() {
                showVoucherSelect();
            }

            @Override
            public final void onVoucherSelected(Voucher voucher, PayChannel obj) {
                applyVoucher(voucher, false, obj);
            }

            @Override
            public final void onChannelSelected(PayChannel paymethod) {
                showModeSelect(paymethod);
            }
        });

        payModeConfig = payParams.orderState.amountState;
        // Voucher list callbacks: only a selection matters, and its voucher is pushed into the
        // summary.
        voucherPanel = new VoucherListView(this, payModeConfig, new PayPageListener() {
            @Override
            public final void onCancel() {
            }

            @Override
            public final void onVoucherSelected(Voucher voucher, PayChannel obj) {
                applyVoucher(voucher, true, obj);
            }

            @Override
            public final void onChannelSelected(PayChannel obj) {
            }
        });
        // Channel picker callbacks: a selection returns to the summary with the picked channel and
        // keeps the current voucher.
        groupPanel = new ChannelSelectView(this, payParams.channelLoader, new PayPageListener() {
            @Override
            public final void onCancel() {
            }

            @Override
            public final void onVoucherSelected(Voucher voucher, PayChannel payChannel) {
                applyVoucher(voucher, false, payChannel);
            }

            @Override
            public final void onChannelSelected(PayChannel obj) {
            }
        });

        // The back button follows the same rule as canGoBack; its return value is ignored here.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PayPage.this.canGoBack();
            }
        });


        VoucherListView voucherDialog = voucherPanel;
        // A starting voucher is chosen only when none is selected yet; with a null or empty list,
        // select is called with the still-null selection.
        if (voucherDialog.selected == null) {
            if (voucherDialog.vouchers == null || voucherDialog.vouchers.isEmpty()) {
                voucherDialog.select(voucherDialog.selected);
            } else {
                // Without the enabled flag, the first voucher is taken unless its disabledFlag is
                // "1"; with none at all, the default voucher is used.
                if (voucherDialog.payInfo.enabled) {
                    // enabled is already true here, so this branch runs only when hasVoucher is
                    // false, and it then picks the default voucher.
                    if (!voucherDialog.payInfo.enabled || !voucherDialog.payInfo.hasVoucher) {
                        if (voucherDialog.payInfo.enabled) {
                            voucherDialog.selected = voucherDialog.getDefaultVoucher();
                        } else {
                            voucherDialog.selected = null;
                        }
                    } else {
                        // The comparison uses the first voucher in the list.
                        Voucher candidate = voucherDialog.vouchers.get(0);
                        // A null or disabled first voucher falls back to the default.
                        if (candidate == null) {
                            voucherDialog.selected = voucherDialog.getDefaultVoucher();
                        } else if (candidate.disabledFlag.equals("1")) {
                            voucherDialog.selected = voucherDialog.getDefaultVoucher();
                        } else {
                            // Amount still owed after the balance, in cents.
                            long remaining = voucherDialog.payInfo.totalCent - voucherDialog.payInfo.balance;

                            PayAmountState payAmountState = voucherDialog.payInfo;
                            double str = candidate.amount;
                            // The voucher's amount is written into the shared amount state as
                            // cents, even if the default voucher wins below.
                            payAmountState.voucherCent = MoneyUtils.toCents(str);

                            long useDefault;
                            long remainingWithVoucher;
                            // A zero voucher or zero total makes remainingWithVoucher 0 rather
                            // than the difference.
                            if (payAmountState.voucherCent == 0 || payAmountState.totalCent == 0) {
                                remainingWithVoucher = 0;
                            } else {
                                remainingWithVoucher = payAmountState.totalCent - payAmountState.voucherCent;
                            }
                            // With a negative value on either side: a side at exactly 0 wins
                            // (remaining 0 takes the default, remainingWithVoucher 0 keeps the
                            // voucher), a negative side beats a positive one, and with both
                            // negative the voucher is kept when remaining is not greater, e.g.
                            // -100 and -50 keep it, -20 and -50 take the default.
                            if (remaining < 0 || remainingWithVoucher < 0) {
                                if (remaining >= 0 && remainingWithVoucher < 0) {
                                    if (remaining != 0) {
                                        useDefault = 0;
                                    } else {
                                        useDefault = 1;
                                    }
                                } else if (remaining < 0 && remainingWithVoucher >= 0) {
                                    if (remainingWithVoucher != 0) {
                                        useDefault = 1;
                                    } else {
                                        useDefault = 0;
                                    }
                                } else if (remaining >= 0 || remainingWithVoucher >= 0 || remaining <= remainingWithVoucher) {
                                    useDefault = 0;
                                } else {
                                    useDefault = 1;
                                }
                            } else if (remaining < remainingWithVoucher) {
                                useDefault = 1;
                            } else {
                                useDefault = 0;
                            }
                            if (useDefault != 0) {
                                candidate = voucherDialog.getDefaultVoucher();
                            }
                            voucherDialog.selected = candidate;
                        }
                    }
                } else {
                    Voucher first = VoucherListView.getFirst(voucherDialog.vouchers);
                    if (first == null) {
                        first = voucherDialog.getDefaultVoucher();
                    } else if (first.disabledFlag.equals("1")) {
                        first = null;
                    }
                    voucherDialog.selected = first;
                }
                voucherDialog.select(voucherDialog.selected);
            }
        }
        // The summary is shown last with whichever voucher was chosen, which may be null.
        applyVoucher(voucherDialog.selected, true, null);
    }

    @Override
    public final void showNotices(NoticeData noticeData) {
        super.showNotices(noticeData);
    }

    /**
     * Opens the channel picker with the current channel marked; the picker's root view is built on
     * first use and reused afterwards.
     */
    public final void showModeSelect(PayChannel payChannel) {
        inModeSelect = true;
        super.setTitle(ResourceUtils.getString(context, "bdp_paycenter_pay_mode_select"));
        super.setActivityVisible(false);
        groupPanel.setSelectedChannel(payChannel);
        container.removeAllViews();
        ViewGroup viewGroup = container;
        ChannelSelectView channelSelectView = groupPanel;
        if (channelSelectView.rootView == null) {
            channelSelectView.initView();
        }
        viewGroup.addView(channelSelectView.rootView);
    }

    @Override
    public final void setActivityVisible(boolean z) {
        super.setActivityVisible(z);
    }

    @Override
    public final void onVisibilityChanged(boolean z, Bundle bundle) {
        super.onVisibilityChanged(z, bundle);
    }

    @Override
    public final boolean canGoBack() {
        // From a picker, back returns to the summary with voucher and channel unchanged; on the
        // summary it asks to close. It always reports the back press as handled.
        if (inModeSelect) {
            applyVoucher(null, false, null);
        } else {
            payParams.showCloseConfirm();
        }
        return true;
    }

    @Override
    public final void onInactiveResult(int i) {
        super.onInactiveResult(i);
        // Results that arrive while the page is inactive also go through onResult, so notice
        // updates are not lost.
        onResult(i);
    }

    @Override
    public final void fillContent(ViewGroup viewGroup) {
    }

    @Override
    public final void setTitle(String str) {
        super.setTitle(str);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Clears the static notice layout reference so it is not kept after this page is
        // destroyed.
        if (NoticeView.layoutNotice != null) {
            NoticeView.layoutNotice = null;
        }
    }

    @Override
    public final void prepareContent() {
    }

    @Override
    public final void onContentReady() {
        PayOrderState accountInfo = payParams.orderState;
        PayAmountState payAmountState = accountInfo.amountState;
        boolean flag;
        // flag is true when payment is enabled and a balance, voucher or pay-info entry is usable
        // without confirmation, or when payment is disabled but a balance exists; enabled with no
        // such option gives false.
        if (payAmountState.enabled && ((payAmountState.enabled && payAmountState.hasBalance() && !payAmountState.needConfirm) || ((payAmountState.enabled && !payAmountState.needConfirm && payAmountState.vouchers != null && !payAmountState.vouchers.isEmpty()) || (payAmountState.enabled && !payAmountState.needConfirm && payAmountState.payInfoList != null && !payAmountState.payInfoList.isEmpty())))) {
            flag = true;
        } else if (!payAmountState.hasBalance() || payAmountState.enabled) {
            flag = false;
        } else {
            flag = true;
        }
        if (!flag && hintLayout != null) {
            hintLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final int getContentLayoutId() {
        return ResIdUtils.getResId(context, "bdp_paycenter_pay_body_home", "layout");
    }

    @Override
    public final int getAltLayoutId() {
        return ResIdUtils.getResId(context, "bdp_paycenter_pay_body_home", "layout");
    }

    @Override
    public final boolean isBackToHome() {
        return true;
    }

    /**
     * Unlike showModeSelect, initView runs on every open, and the list then scrolls to the
     * selected voucher.
     */
    public final void showVoucherSelect() {
        inModeSelect = true;
        super.setTitle(ResourceUtils.getString(context, "bdp_paycenter_pay_voucher_select"));
        super.setActivityVisible(false);
        container.removeAllViews();
        ViewGroup viewGroup = container;
        VoucherListView voucherListView = voucherPanel;
        voucherListView.initView();
        viewGroup.addView(voucherListView.rootView);
        if (voucherListView.selected != null) {
            int position = voucherListView.vouchers.indexOf(voucherListView.selected);
            voucherListView.voucherList.setAdapter(voucherListView.adapter);
            voucherListView.voucherList.setSelection(position);
        }
    }
}
