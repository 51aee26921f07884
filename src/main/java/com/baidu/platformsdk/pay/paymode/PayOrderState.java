/*
 * Drives the payment choices for one cashier order. The constructor copies the balance, total,
 * vouchers and confirm flag from the BalanceListener into a PayAmountState. The single Callback
 * from getCallback handles two events. On confirm it starts a combined payment through a
 * BeanPayChannel. On voucher selection it either pays with the voucher at once or first shows a
 * tips dialog when the voucher is worth more than the order. Both paths merge voucher actions into
 * the listener's shared PayActions. Both then call begin on the new channel and hand it to the
 * listener's ChannelManager.
 */
package com.baidu.platformsdk.pay.paymode;

import android.content.Context;

import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.dialog.TipsDialog;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.bean.BeanPayChannel;
import com.baidu.platformsdk.pay.channel.base.ChannelManager;
import com.baidu.platformsdk.pay.channel.voucher.VoucherChannel;
import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayActions;
import com.baidu.platformsdk.pay.common.PayChannelInfo;
import com.baidu.platformsdk.pay.common.PayGoods;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.flow.BalanceListener;
import com.baidu.platformsdk.pay.order.Voucher;

/**
 * 订单的各种支付状态
 */
public final class PayOrderState {
    public ControllerHost host;
    TipsDialog tipsDialog;
    public BalanceListener balanceListener;
    public PayAmountState amountState;
    /**
     * This is the voucher chosen in onVoucherSelected. It is a separate field from
     * amountState.selectedVoucher, which mergeSelectedActions reads.
     */
    Voucher selectedVoucher;
    private Callback callback;

    /**
     * The listener's orderInfo and discount, and the discount's item list, must be non-null here,
     * because all of them are dereferenced.
     */
    public PayOrderState(BalanceListener balanceListener, ControllerHost host) {
        this.balanceListener = balanceListener;
        this.host = host;
        amountState = new PayAmountState();
        amountState.balance = MoneyUtils.computeDiscount(balanceListener.discount);
        amountState.totalCent = balanceListener.orderInfo.totalPriceCent;
        amountState.vouchers = balanceListener.discount.itemList;
        amountState.nonStandardLayout = isNoneStandLayout(balanceListener.layoutStyle);
        amountState.needConfirm = balanceListener.isNeedConfirm();
        amountState.payInfoList = balanceListener.discount.couponList;
        // The full ratio of 100 is used only when the order needs no confirmation and there is a
        // positive balance. Otherwise it stays 0.
        amountState.ratio = !amountState.needConfirm && amountState.balance > 0 ? 100 : 0;
        if (!amountState.vouchers.isEmpty()) {
            amountState.hasVoucher = true;
        }
    }

    private boolean isNoneStandLayout(int layoutStyle) {
        switch (layoutStyle) {
            case 1:
            case 3:
            case 4:
                return false;
            default:
                return true;
        }
    }

    /**
     * The callback is created on first use and then reused. It keeps referring to this object and
     * its amountState.
     */
    public final Callback getCallback() {
        if (callback == null) {
            callback = new Callback() {
                @Override
                public void onConfirm() {
                    // The channel amount is the total minus the voucher, without subtracting the
                    // balance deduction. For example, a total of 1000 with a voucher of 300 sets
                    // it to 700.
                    mergeSelectedActions();
                    long totalCent = balanceListener.orderInfo.totalPriceCent;
                    long voucherCent = amountState.voucherCent;
                    balanceListener.orderInfo.channelPayCent = totalCent - voucherCent;
                    ChannelManager channelManager = balanceListener.channelManager;
                    OrderInfo orderInfo = balanceListener.orderInfo;
                    PayChannel payChannel = balanceListener.channelLoader.primaryChannel;
                    PayGoods goods = balanceListener.goods;
                    PayActions actions = balanceListener.actions;
                    // The channel is built only when the order passes checkOrder. Otherwise a
                    // toast is shown and nothing starts. channelManager must already exist, which
                    // confirmPay ensures.
                    if (ChannelManager.checkOrder(orderInfo, payChannel, host)) {
                        BeanPayChannel channel = new BeanPayChannel(balanceListener);
                        channel.payContext = host;
                        channel.payState = orderInfo;
                        channel.setChannelGroup(payChannel);
                        channel.payData = goods;
                        channel.payExtra = actions;
                        channel.channelManager = channelManager;
                        // The channel is begun before it is handed to the manager's flow. The same
                        // order is used in startVoucherPay.
                        channel.begin();
                        channelManager.startFlow(channel);
                    } else {
                        PayViewHelper.showResourceToast(host.activity, "bdp_paycenter_tips_un_order");
                    }
                }

                @Override
                public void onVoucherSelected(final Voucher voucher) {
                    long order = balanceListener.orderInfo.totalPriceCent;
                    long temp = MoneyUtils.toCents(voucher.amount);
                    if (temp > order) {
                        selectedVoucher = voucher;
                        Context context = host.activity;
                        long voucherAmount = MoneyUtils.toCents(selectedVoucher.amount);
                        long diff = voucherAmount - order;
                        String text;
                        // The message depends on the voucher type and the discount switch. A
                        // balance voucher with the discount enabled shows the voucher amount and
                        // the exact excess. Other voucher types show only their amount.
                        if (selectedVoucher.type == Voucher.VoucherType.BALANCE) {
                            if (balanceListener.discount.enabled) {
                                if (diff == 0) {
                                    startVoucherPay(selectedVoucher);
                                    return;
                                }
                                text = context.getResources().getString(
                                        ResIdUtils.getResId(context, "bdp_paycenter_balance_voucher_pay_tips", "string"),
                                        selectedVoucher.amount, MoneyUtils.formatCent(diff)
                                );
                            } else {
                                if (diff == 0) {
                                    startVoucherPay(selectedVoucher);
                                    return;
                                }
                                // The excess is rounded down to whole hundreds of cents, and the
                                // order is rounded up to whole hundreds. For a voucher of 1550 and
                                // an order of 1230, the excess is 300 and the order becomes 1300.
                                // For a voucher of 1280, the rounded excess is 0, so the shorter
                                // message with only the rounded order is used.
                                long balance = (voucherAmount - order) / 100 * 100;
                                long orderBrush = order % 100 > 0 ? (order / 100) * 100 + 100 : order;
                                if (balance == 0) {
                                    text = context.getResources().getString(
                                            ResIdUtils.getResId(context, "bdp_paycenter_balance_voucher_pay_tips_1", "string"),
                                            MoneyUtils.formatCent(orderBrush)
                                    );
                                } else {
                                    text = context.getResources().getString(
                                            ResIdUtils.getResId(context, "bdp_paycenter_balance_voucher_pay_tips", "string"),
                                            MoneyUtils.formatCent(orderBrush),
                                            MoneyUtils.formatCent(balance)
                                    );
                                }
                            }
                        } else {
                            if (diff == 0) {
                                startVoucherPay(selectedVoucher);
                                return;
                            }
                            text = context.getResources().getString(
                                    ResIdUtils.getResId(context, "bdp_paycenter_voucher_pay_tips", "string"),
                                    selectedVoucher.amount
                            );
                        }

                        // The dialog and its TipsListener are created once and reused. Each
                        // selection only replaces the text before showing it again.
                        if (tipsDialog == null) {
                            tipsDialog = new TipsDialog(context);
                            String tips = context.getResources().getString(ResIdUtils.getResId(context, "bdp_tips", "string"));
                            tipsDialog.listener = new TipsListener(PayOrderState.this);

                        }
                        tipsDialog.contentText.setText(text);
                        tipsDialog.show();
                    } else {
                        startVoucherPay(voucher);
                    }
                }
            };
        }
        return callback;
    }

    /**
     * The voucher's actions are merged into the shared PayActions, and the full order total is set
     * as the channel amount. The VoucherChannel has no channel group.
     */
    void startVoucherPay(Voucher voucher) {
        getActions().merge(voucher.actions);
        balanceListener.orderInfo.channelPayCent = balanceListener.orderInfo.totalPriceCent;
        ChannelManager channelManager = balanceListener.channelManager;
        VoucherChannel channel = new VoucherChannel(balanceListener);
        channel.payContext = host;
        channel.payState = balanceListener.orderInfo;
        channel.setChannelGroup(null);
        channel.payData = balanceListener.goods;
        channel.payExtra = balanceListener.actions;
        channel.channelManager = channelManager;
        channel.begin();
        channelManager.startFlow(channel);
    }

    /**
     * The merge payment part of a channel payment: the Baidu beans deducted, or null when none
     * are used.
     */
    public final PayChannelInfo buildPayParams() {
        return isBalanceUsed() ? new PayChannelInfo("1", amountState.deductCent) : null;
    }

    public final boolean isBalanceUsed() {
        // deductCent is above 0 only when balance use is enabled, the total exceeds the voucher
        // and the balance is positive.
        return amountState.deductCent > 0;
    }


    public final void mergeSelectedActions() {
        // Reads the voucher stored through PayAmountState.setVoucher. With no voucher there, the
        // actions are left unchanged.
        if (amountState.selectedVoucher != null) {
            getActions().merge(amountState.selectedVoucher.actions);
        }
    }

    public final PayActions getActions() {
        // Creates the PayActions on the listener when missing, so merges always have a target. The
        // same object is then passed to channels as payExtra.
        if (balanceListener.actions == null) {
            balanceListener.actions = new PayActions();
        }
        return balanceListener.actions;
    }

    public interface Callback {
        public void onConfirm();

        public void onVoucherSelected(Voucher voucher);
    }
}
