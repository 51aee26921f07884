/*
 * Holds the data for choosing a payment amount and hands the chosen amount back to a listener.
 * setAmounts stores the preset cent values, their display strings and the lower and clamped upper
 * limits. Both controllers this presenter creates are AmountInputPage instances that read those
 * fields and exchangeInfo directly, and they differ only in useAltLayout and the style layout.
 * Whichever page is active calls notifyAmount with cents, which is forwarded to callback. When the
 * presenter becomes visible, onPayFinished starts loading if presets exist; otherwise it shows an
 * error toast and navigates back.
 */
package com.baidu.platformsdk.pay.channel.page;

import android.os.Bundle;

import com.baidu.platformsdk.controller.ChildController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.paycenter.PayPresenter;
import com.baidu.platformsdk.res.ResIdUtils;

import java.util.List;

public final class AmountPaymentPage extends PayPresenter {
    /**
     * May be null; notifyAmount then drops the amount without reporting anything.
     */
    public AmountSelectListener callback;
    long lowerLimit;
    List<Long> amountList;
    String[] amountStrings;
    public String statusMessage;
    long upperLimit;
    /**
     * AmountInputPage reads its count and productName when it fills its content, so this field
     * must be set by then.
     */
    public OrderInfo exchangeInfo;

    public AmountPaymentPage(ControllerHost controllerHost) {
        super(controllerHost);
    }

    @Override
    public final ChildController createSecondaryController(ControllerHost controllerHost) {
        AmountInputPage amountInputPage = new AmountInputPage(controllerHost, this);
        // The secondary page uses the alternate tip layout; createPrimaryController below builds
        // the same page with useAltLayout false.
        amountInputPage.useAltLayout = true;
        amountInputPage.contentStyle = ResIdUtils.getResId(getActivity(), "bdp_paycenter_layout_paymode_name_other_land", "layout");
        amountInputPage.contentLayoutRes = ResIdUtils.getResId(getActivity(), "bdp_paycenter_paycontent_card_other", "layout");
        return amountInputPage;
    }

    /**
     * j is in cents: either a preset from amountList or a typed value that passed the limit
     * checks.
     */
    public final void notifyAmount(long j) {
        if (callback != null) {
            callback.onAmountSelected(j);
        }
    }

    /**
     * amountStrings is formatted from the same list, so index i names amountList's entry i. j is
     * the lower limit in cents; j2 is the upper limit, passed through clampAmount before it is
     * stored.
     */
    public final void setAmounts(List<Long> list, long j, long j2) {
        this.amountList = list;
        this.amountStrings = MoneyUtils.formatAll(list);
        this.lowerLimit = j;
        this.upperLimit = MoneyUtils.clampAmount(j2);
    }

    @Override
    public final void onVisibilityChanged(boolean z, Bundle bundle) {
        super.onVisibilityChanged(z, bundle);
        // Only a change to visible triggers the check; hiding the presenter does nothing extra.
        if (z) {
            onPayFinished();
        }
    }

    @Override
    public final ChildController createPrimaryController(ControllerHost controllerHost) {
        AmountInputPage amountInputPage = new AmountInputPage(controllerHost, this);
        amountInputPage.useAltLayout = false;
        amountInputPage.contentStyle = ResIdUtils.getResId(getActivity(), "bdp_paycenter_layout_paymode_name_other", "layout");
        amountInputPage.contentLayoutRes = ResIdUtils.getResId(getActivity(), "bdp_paycenter_paycontent_card_other", "layout");
        return amountInputPage;
    }

    @Override
    public final void onPayFinished() {
        // A null list means setAmounts has not supplied presets, which is treated as a channel
        // error.
        if (this.amountList != null) {
            startLoading();
        } else {
            PayViewHelper.showResourceToast(this.host.activity, "bdp_paycenter_tips_paychannel_error");
            this.host.goBack();
        }
    }
}
