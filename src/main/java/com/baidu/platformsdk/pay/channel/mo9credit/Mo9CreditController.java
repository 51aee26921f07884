/*
 * Presenter for Mo9Credit amount selection. It builds a MoneyAmountPage for both the primary and
 * the secondary slot; the two differ only in useAltLayout and the name-style layout. It holds the
 * amounts and listener that Mo9CreditChannel fills before showing it. Each time it becomes visible
 * it runs onPayFinished, which starts loading when amount labels exist and otherwise shows a
 * channel-error toast and goes back.
 */
package com.baidu.platformsdk.pay.channel.mo9credit;

import android.os.Bundle;

import com.baidu.platformsdk.controller.ChildController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.pay.channel.page.AmountSelectListener;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.paycenter.PayPresenter;

import java.util.List;

public final class Mo9CreditController extends PayPresenter {
    /**
     * Set by the channel; the page passes it the chosen amount in cents and skips the call when it
     * is null.
     */
    AmountSelectListener listener;

    /**
     * amountCents and amountLabels are index-aligned, since the labels are MoneyUtils.formatAll of
     * the cents and the page reads both with the same selected index.
     */
    List<Long> amountCents;
    String[] amountLabels;
    long defaultCents;
    long maxCents;

    OrderInfo payParams;

    public Mo9CreditController(ControllerHost host) {
        super(host);
    }

    @Override
    public ChildController createSecondaryController(ControllerHost host) {

        MoneyAmountPage moneyAmountPage = new MoneyAmountPage(host, this);
        moneyAmountPage.useAltLayout = true;
        moneyAmountPage.contentStyle = ResIdUtils.getResId(context, "bdp_paycenter_layout_paymode_name_other_land", "layout");
        moneyAmountPage.contentLayoutRes = ResIdUtils.getResId(context, "bdp_paycenter_paycontent_card_other", "layout");
        return moneyAmountPage;
    }

    @Override
    public void onVisibilityChanged(boolean visible, Bundle data) {
        super.onVisibilityChanged(visible, data);
        if (visible) {
            onPayFinished();
        }
    }

    @Override
    public ChildController createPrimaryController(ControllerHost host) {

        MoneyAmountPage moneyAmountPage = new MoneyAmountPage(host, this);
        moneyAmountPage.useAltLayout = false;
        moneyAmountPage.contentStyle = ResIdUtils.getResId(context, "bdp_paycenter_layout_paymode_name_other", "layout");
        moneyAmountPage.contentLayoutRes = ResIdUtils.getResId(context, "bdp_paycenter_paycontent_card_other", "layout");
        return moneyAmountPage;
    }

    @Override
    public void onPayFinished() {
        // amountLabels is assigned only in the non-confirm branch of Mo9CreditChannel.startPay;
        // without it the page has no amounts to show.
        if (amountLabels != null) {
            startLoading();
        } else {
            PayViewHelper.showResourceToast(host.activity, "bdp_paycenter_tips_paychannel_error");
            host.goBack();
        }
    }
}
