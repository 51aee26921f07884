/*
 * Drives game-card payment. It creates the primary and secondary GameCardPanel, which share this
 * presenter, and answers their per-channel queries from items and balances. balances holds each
 * channel's card values by amount index, and balance is the amount the card must cover.
 * showPayDialog shows a confirm dialog or a fail dialog depending on whether the rate-adjusted
 * card value reaches balance. Both dialogs get the same pay button, which forwards through
 * notifyPay to listener. On first visibility, onPayFinished starts loading when items and
 * payConfig are both set; otherwise it toasts and goes back.
 */
package com.baidu.platformsdk.pay.channel.gamecard;

import android.os.Bundle;
import android.view.View;

import com.baidu.platformsdk.controller.ChildController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.paycenter.ExtendDialog;
import com.baidu.platformsdk.pay.paycenter.PayPresenter;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public final class GameCardChannel extends PayPresenter {
    List<ChannelOption<?>> items;
    List<ChannelOption<?>> affordableItems;

    List<List<Long>> balances;

    GameCardListener listener;
    OrderInfo payConfig;

    long balance;

    boolean pendingRefresh;

    public GameCardChannel(ControllerHost routingHost) {
        super(routingHost);
    }

    /**
     * Returns 0 when the channel's list is null or amountIndex is past its end. For example, with
     * list [1000, 5000] and amountIndex 2 it returns 0. index itself must be valid for balances.
     */
    private long getBalanceAt(int index, int amountIndex) {
        List<Long> bl = balances.get(index);
        return bl == null || amountIndex >= bl.size() ? 0 : bl.get(amountIndex);
    }

    private boolean isReady() {
        return items != null && payConfig != null;
    }

    private String buildExchangeTip(int index) {
        double rate = getRate(index);
        // Both figures are truncated to whole numbers by intValue and shown with a percent sign.
        int cardLoseRate = MoneyUtils.multiply2(MoneyUtils.subtract2(1.0, rate).doubleValue(), 100.0).intValue();
        int companyReceiveRate = MoneyUtils.multiply2(rate, 100.0).intValue();
        return String.format(ResourceUtils.getString(getContext(), "bdp_paycenter_tip_pay_dialog_exchange_tips"),
                cardLoseRate + "%", companyReceiveRate + "%");
    }

    private double getRate(int index) {
        return getItem(index).payload.ratio;
    }

    @Override
    public final ChildController createSecondaryController(ControllerHost childHost) {
        final GameCardPanel panel = new GameCardPanel(childHost, this);
        panel.useAltLayout = true;
        panel.contentStyle = ResIdUtils.getResId(context, "bdp_paycenter_layout_paymode_game_card_land", "layout");
        panel.contentLayoutRes = ResIdUtils.getResId(context, "bdp_paycenter_paycontent_card_game", "layout");
        return panel;
    }

    /**
     * Keeps, in their original order, the amounts whose value times the card ratio reaches
     * balance. With amounts [1000, 5000], ratio 0.8 and balance 3000, 800 fails and 4000 passes,
     * giving [5000]. The result is empty when none qualify.
     */
    final List<Long> filterAffordable(ChannelOption<?> o) {
        List<Long> aforded = new ArrayList<Long>();
        GameCardConfig ci = (GameCardConfig) o.payload;
        List<Long> amounts = ci.amounts;
        for (int i = 0; i < amounts.size(); ++i) {
            if (amounts.get(i) * ci.ratio >= balance) {
                aforded.add(amounts.get(i));
            }
        }
        return aforded;
    }

    final void showPayDialog(final int channelIndex,
                             final int amountIndex, final String gameCardNumber, final String gameCardPwd) {
        long fullValue = getBalanceAt(channelIndex, amountIndex);
        View.OnClickListener pl = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissExtendDialog();
                notifyPay(channelIndex, amountIndex, gameCardNumber, gameCardPwd);
            }
        };
        View.OnClickListener cl = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissExtendDialog();
            }
        };
        // The cast truncates toward zero. With fullValue 5000 and rate 0.8, realValue is 4000;
        // with balance 3000 the confirm dialog shows a difference of 1000.
        long realValue = (long) (fullValue * getRate(channelIndex));
        if (realValue >= balance) {
            long desc = realValue - balance;
            showExtendDialog(ExtendDialog.CardType.GAME, MoneyUtils.formatCent(fullValue), MoneyUtils.formatCent(balance),
                    MoneyUtils.formatCent(desc), buildExchangeTip(channelIndex),
                    pl, cl);
        } else {
            // Computed the same way as realValue, so the fail dialog shows what the card would
            // actually yield.
            long fixed = (long) (fullValue * getRate(channelIndex));
            showFailDialog(ExtendDialog.CardType.GAME, MoneyUtils.formatCent(fullValue), MoneyUtils.formatCent(balance),
                    MoneyUtils.formatCent(fixed), buildExchangeTip(channelIndex), pl, cl);
        }
    }

    @Override
    public final void onVisibilityChanged(boolean first, Bundle bundle) {
        super.onVisibilityChanged(first, bundle);
        // Readiness is checked only on the first show; later visibility changes leave the state
        // alone.
        if (first) {
            onPayFinished();
        }
    }

    @Override
    public final ChildController createPrimaryController(ControllerHost childHost) {
        final GameCardPanel panel = new GameCardPanel(childHost, this);
        panel.useAltLayout = false;
        panel.contentStyle = ResIdUtils.getResId(context, "bdp_paycenter_layout_paymode_game_card", "layout");
        panel.contentLayoutRes = ResIdUtils.getResId(context, "bdp_paycenter_paycontent_card_game", "layout");
        return panel;
    }

    final ChannelOption<GameCardConfig> getItem(int i) {
        // The cast is unchecked. A payload of another type only fails later, when payload fields
        // are read as GameCardConfig.
        return (ChannelOption<GameCardConfig>) items.get(i);
    }

    final void notifyPay(int index, int amountIndex, String cardNumber, String gamePassword) {
        if (listener != null) {
            listener.onPay(getItem(index), getBalanceAt(index, amountIndex), cardNumber, gamePassword);
        }
    }

    public final List<Integer> getGifts(int index) {
        return getItem(index).payload.pwdLengths;
    }

    public final List<Integer> getChoices(int index) {
        return getItem(index).payload.numberLengths;
    }

    /**
     * Compares the raw card value with balance without applying the rate, unlike filterAffordable
     * and showPayDialog.
     */
    public final boolean isAffordable(int index, int amountIndex) {
        return getBalanceAt(index, amountIndex) >= balance;
    }

    public final String getTitle(int index) {
        return getItem(index).value;
    }

    @Override
    public final void onPayFinished() {
        // Both items and payConfig must be set beforehand; otherwise this screen shows an error
        // toast and navigates back.
        if (isReady()) {
            startLoading();
        } else {
            PayViewHelper.showResourceToast(host.activity, "bdp_paycenter_tips_paychannel_error");
            host.goBack();
        }
    }
}
