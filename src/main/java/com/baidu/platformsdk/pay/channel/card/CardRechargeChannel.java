package com.baidu.platformsdk.pay.channel.card;

import android.os.Bundle;
import android.view.View;

import com.baidu.platformsdk.controller.ChildController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.paycenter.ExtendDialog.CardType;
import com.baidu.platformsdk.pay.paycenter.PayPresenter;
import com.baidu.platformsdk.res.ResIdUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Game card recharge channel presenter.
 */
public final class CardRechargeChannel extends PayPresenter {

    /** Initialization indicator. */
    boolean initialized;
    /** Amount that a card has to cover. */
    long threshold;
    /**
     * Channel options indexed by group; getChannel casts each entry to a RechargeCardInfo option.
     */
    List<ChannelOption<?>> payItems;
    List<ChannelOption<?>> pendingItems;
    /**
     * Amounts per group, read by amountAt; a group here may be null.
     */
    List<List<Long>> denominations;

    OrderInfo payRequest;
    GameCardPayListener listener;

    /**
     * Stays uninitialized until payItems and payRequest are set; isReady checks only those two
     * fields.
     */
    public CardRechargeChannel(ControllerHost host) {
        super(host);
        this.initialized = false;
    }

    @Override
    public void onVisibilityChanged(boolean visible, Bundle bundle) {
        super.onVisibilityChanged(visible, bundle);
        // Re-running onPayFinished on every show means missing data sends the user back instead of
        // showing an empty page.
        if (visible) {
            onPayFinished();
        }
    }

    @Override
    public void onPayFinished() {
        // Shows a toast and leaves the page when payItems or payRequest is still null.
        if (isReady()) {
            startLoading();
        } else {
            PayViewHelper.showResourceToast(host.activity,
                    "bdp_paycenter_tips_paychannel_error");
            host.goBack();
        }
    }

    /**
     * Returns whether the price is enough.
     * @param group
     *          the index of channel group.
     * @param index
     *          the index of price.
     * @return whether enough.
     */
    public boolean isAmountEnough(int group, int index) {
        // An index outside the group's list gives 0, so it counts as enough only when threshold is
        // 0 or below.
        long price = amountAt(group, index);
        return price >= threshold;
    }

    public List<Integer> getCardNames(int group) {
        return getChannel(group).payload.pwdLengths;
    }

    public List<Integer> getCardIds(int group) {
        return getChannel(group).payload.numberLengths;
    }

    /**
     * Gets channel item about payment of specific group index.
     *
     * @param group
     *          the specific index of channels to find.
     * @return specific  payment channel.
     */
    @SuppressWarnings("unchecked")
    ChannelOption<RechargeCardInfo> getChannel(int group) {
        // Unchecked cast: every entry in payItems must carry a RechargeCardInfo payload, or
        // callers of payload fail with ClassCastException.
        return (ChannelOption<RechargeCardInfo>) payItems.get(group);
    }

    /**
     * Returns controller for alternate page.
     */
    @Override
    public ChildController createSecondaryController(ControllerHost host) {
        // Both pages share this presenter and the same content layout; only the outer style and
        // the alt-layout flag differ.
        GameCardPage child = new GameCardPage(host, this);
        child.useAltLayout = true;
        child.contentStyle = ResIdUtils.getResId(context,
                "bdp_paycenter_layout_paymode_czcard_land","layout");
        child.contentLayoutRes = ResIdUtils.getResId(context,
                "bdp_paycenter_paycontent_card_chongzhi", "layout");
        return child;
    }

    /**
     * Returns controller for primary page.
     */
    @Override
    public ChildController createPrimaryController(ControllerHost host) {
        GameCardPage child = new GameCardPage(host, this);
        child.useAltLayout = false;
        child.contentStyle = ResIdUtils.getResId(context,
                "bdp_paycenter_layout_paymode_czcard","layout");
        child.contentLayoutRes = ResIdUtils.getResId(context,
                "bdp_paycenter_paycontent_card_chongzhi","layout");
        return child;
    }

    /**
     * Returns whether prerequirements have been fulfilled.
     */
    private boolean isReady() {
        // Only these two fields are checked; denominations may still be null here.
        return this.payItems != null && this.payRequest != null;
    }

    /**
     * Returns the amounts of the given group that reach the threshold.
     *
     * @param group group index
     * @return list of amounts
     */
    List<Long> getAvailableAmounts(int group) {
        List<Long> list = new ArrayList<Long>();
        // Reads payload.amounts, while amountAt reads denominations, so the two lists must stay
        // aligned for indexes to match.
        List<Long> amounts = getChannel(group).payload.amounts;
        for (int i = 0; i < amounts.size(); i++) {
            // Amounts equal to the threshold are kept, matching the >= test in isAmountEnough.
            if (amounts.get(i) >= threshold) {
                list.add(amounts.get(i));
            }
        }
        return list;
    }

    /**
     * Returns price by group and index.
     *
     * @param group
     *          group index.
     * @param index
     *          price index.
     * @return corresponding price.
     */
    private long amountAt(int group, int index) {
        List<Long> amounts = this.denominations.get(group);
        // A null group list or an index past its end gives 0 instead of throwing; a negative index
        // still throws.
        if (amounts != null && index < amounts.size()) {
            return amounts.get(index);
        }
        return 0;
    }

    /**
     * Shows the confirm dialog for the selected amount.
     */
    void promptAmount(final int group, final int index,
                       final String cardNumber, final String cardPwd) {
        // Computed once when the dialog opens; submitPay looks the amount up again from group and
        // index.
        final long payable = amountAt(group, index);
        View.OnClickListener ensure = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before submitting, so a second tap cannot reach submitPay
                // through the same dialog.
                dismissExtendDialog();
                submitPay(group, index, cardNumber, cardPwd);
            }
        };
        View.OnClickListener cancel = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissExtendDialog();
            }
        };
        // The extend dialog shows the excess; for example, payable 5000 and threshold 3000 show a
        // warning of 2000 in formatted cents.
        if (payable >= this.threshold) {
            String warning = MoneyUtils.formatCent(payable - threshold);
            showExtendDialog(CardType.PHONE,
                             MoneyUtils.formatCent(payable),
                             MoneyUtils.formatCent(threshold),
                             warning, null, ensure, cancel);
        } else {
            // Below the threshold, the prompt dialog gets the card's full amount as its message.
            String message= MoneyUtils.formatCent(payable);
            showFailDialog(CardType.PHONE,
                             MoneyUtils.formatCent(payable),
                             MoneyUtils.formatCent(threshold),
                             message, null, ensure, cancel);
        }
    }

    /**
     * Submit order.
     */
    void submitPay(int group, int index,String cardNumber, String cardPwd) {
        // Without a listener, the confirmed submit is silently dropped.
        if (this.listener != null) {
            this.listener.onSubmit(getChannel(group),
                                   amountAt(group, index),
                                   cardNumber, cardPwd);
        }
    }
}
