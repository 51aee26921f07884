/*
 * Pays an order through the Weixin app, or through a web page when the server marks the order as
 * H5. startPay either charges the already confirmed amount at once or shows an amount page whose
 * selection triggers startWalletPay. startWalletPay checks Weixin support and sends the channel
 * order request with the app id, the Weixin version and the support code. Its callback routes the
 * reply: a normal order goes to the app or to WebPayDialog, code 386101 opens an install-or-update
 * dialog handled by CancelInstallListener and InstallConfirmListener, 386102 shows the server
 * message, and other codes end as a failure or a network toast. weixinOrder is shared with those
 * listeners and holds the latest reply.
 */
package com.baidu.platformsdk.pay.channel.wallet;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account3.PayRequests;
import com.baidu.platformsdk.pay.channel.base.NamedChannelFlow;
import com.baidu.platformsdk.pay.channel.page.AmountPaymentPage;
import com.baidu.platformsdk.pay.channel.page.AmountSelectListener;
import com.baidu.platformsdk.pay.common.PayCodeUtils;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.performance.DeviceStateTag;
import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.StatTracker;
import com.baidu.platformsdk.utils.ToastUtil;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.wxpay.PayActivity;
import com.baidu.platformsdk.wxpay.WxPayCallback;
import com.baidu.platformsdk.wxpay.WxPayStatus;
import com.baidu.platformsdk.wxpay.status.WxStatusChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weixin Wallet Pay Channel
 * <p>
 * Pays through the Weixin app, or through a web page for H5 orders.
 * </p>
 */
public class WeixinWalletChannel extends NamedChannelFlow {

    /** Payment page. */
    AmountPaymentPage payPage;
    /** Weixin pay order. */
    WeixinOrder weixinOrder;

    public WeixinWalletChannel() {
        super("WeixinWallet");
    }

    @Override
    public final void startPay() {
        StatTracker.getInstance(payContext.activity).track("pay_wechat");

        // A new page is created on every call, and startWalletPay reads its context, so startPay
        // must run before startWalletPay.
        payPage = new AmountPaymentPage(payContext);

        // With needConfirm the amount is already fixed, so the page is never shown and payment
        // starts right away; otherwise the user picks the amount first.
        if (payState.needConfirm){
            WeixinWalletChannel.class.getSimpleName();
            LogUtils.log();

            syncMoney();
            startWalletPay();
        } else {
            WeixinWalletChannel.class.getSimpleName();
            LogUtils.log();

            WeixinWalletChannel.class.getSimpleName();
            LogUtils.log();
            payPage.callback = new AmountSelectListener() {

                @Override
                public void onAmountSelected(long amountCent) {
                    // The picked amount becomes the order total and what the channel charges.
                    payState.channelPayCent = payState.totalPriceCent = amountCent;
                    startWalletPay();
                }
            };

            //amount choices.
            payPage.setAmounts(selectedChannel.timestamps,
                    selectedChannel.startTime, selectedChannel.expireTime);
            payPage.exchangeInfo = this.payState;
            payPage.statusMessage = channelGroup.description;
            // The page replaces the current controller; CancelInstallListener and the 386102
            // branch pop it again only in this mode.
            payContext.replaceController(payPage, null);
        }
    }

    /**
     * Requires payPage from startPay; it is called directly when needConfirm is set, or otherwise
     * from the amount selection callback.
     */
    final void startWalletPay() {
        Context context = payPage.getContext();
        //Check WeiXin Status
        if(WxStatusChecker.getStatus(context).supportCode == 0){
            Toast.makeText(context,
                    context.getString(ResIdUtils.getResId(context, "bdp_plugin_wx_not_support", "string")),
                    Toast.LENGTH_LONG).show();
        } else {
            payPage.showLoadingTip();

            // Log the amounts being paid
            PayViewHelper.logPayAmounts(this.getClass(), payState);

            final WxPayStatus status = WxStatusChecker.getStatus(payPage.getContext());
            // The numbers are turned into strings by concatenation; for example, a versionCode of
            // 0 becomes "0".
            String appID = "" + status.appId;
            String weixinVersion = "" + status.versionCode;
            String plugInSupport = "" + status.supportCode;

            boolean started = PayRequests.startChannelPay(payPage.getContext(),
                    selectedChannel, payParams, payData, payExtra, payState,
                    appID, weixinVersion, plugInSupport, new ICallback() {

                        @Override
                        public void onCallback(final int statusCode, final String message,
                                Object data) {
                            WeixinOrder orderResult = (WeixinOrder) data;
                            WeixinWalletChannel.class.getSimpleName();
                            LogUtils.log();
                            payPage.refreshContent();
                            // Stored before the status check, so a failed reply also replaces any
                            // earlier order; the install listeners read this value.
                            weixinOrder = orderResult;
                            // Normal order
                            if (statusCode == 0) {
                                // An H5 order is paid in a web dialog; any other order needs a
                                // non-empty parameter to pass to the Weixin app, and fails without
                                // one.
                                if (weixinOrder != null && weixinOrder.isH5) {
                                    startPayWithH5();
                                } else {
                                    WeixinWalletChannel.class.getSimpleName();
                                    LogUtils.log();
                                    if (weixinOrder != null
                                            && !TextUtils.isEmpty(weixinOrder.parameter)) {
                                        // PayActivity receives the raw parameter string from the
                                        // order and reports back through the callback.
                                        PayActivity.pay(payPage.host.activity, weixinOrder.parameter,
                                                new WxPayCallback() {
                                                    @Override
                                                    public void onResult(int payStatus, String message) {
                                                        // The app's status is mapped by mapResultCode; for
                                                        // example, 3 becomes cancel.
                                                        startPayment(mapResultCode(payStatus), message,
                                                                weixinOrder == null ? "" : weixinOrder.serial);
                                                    }
                                                });
                                    } else {
                                        startPayment(PayResultStatus.fail, null,
                                                weixinOrder == null ? "" : weixinOrder.serial);
                                    }
                                }
                            } else if (statusCode == 386101) {
                                Context context = payPage.getContext();
                                String content;
                                String buttonText;
                                // A version code above 0 is taken to mean an installed but
                                // outdated app, so the texts offer an update; otherwise they offer
                                // an install.
                                if (status.versionCode > 0) {
                                    // WeiXin Old Version
                                    content = ResourceUtils.getString(context,
                                            "bdp_paycenter_weixin_app_need_update");
                                    buttonText = ResourceUtils.getString(context,
                                            "bdp_paycenter_weixin_app_update");
                                } else {
                                    content = ResourceUtils.getString(context,
                                            "bdp_paycenter_weixin_app_not_installed");
                                    buttonText = ResourceUtils.getString(context,
                                            "bdp_paycenter_weixin_app_install");
                                }
                                // install or update weixin
                                ConfirmDialog dialog = new ConfirmDialog(payPage.host.activity);
                                StatTracker tracker = StatTracker.getInstance(payContext.activity);
                                tracker.track("pay_wechat_install");

                                // Button A offers paying by other means and button B the install
                                // or update action; each listener decides itself when to dismiss
                                // the dialog.
                                dialog.setButtonA(ResourceUtils
                                                .getString(context,
                                                        "bdp_paycenter_weixin_pay_by_others"),
                                        new CancelInstallListener(
                                                WeixinWalletChannel.this, dialog), ConfirmDialog.ButtonType.notSuggestion)
                                        .setButtonB(
                                                buttonText,
                                                new InstallConfirmListener(
                                                        WeixinWalletChannel.this, dialog))
                                        .setContent(content);
                                dialog.show();
                                // Tag 214 is reported with state false for the install dialog, the
                                // 386102 case and network errors, but not for a failure with a
                                // valid code.
                                PerformanceReporter.reportTag(
                                        payPage.getContext(),
                                        DeviceStateTag.create2(214)
                                                .withState(false));
                            } else if (statusCode == 386102) {
                                // The server message is shown as it is, and the amount page is
                                // left only when startPay pushed it.
                                ToastUtil.show(payPage.getContext(), message);
                                if (!payState.needConfirm){
                                    payPage.host.popController();
                                }

                                PerformanceReporter.reportTag(
                                        payPage.getContext(),
                                        DeviceStateTag.create2(214)
                                                .withState(false));
                            } else if (PayCodeUtils.isValidCode(statusCode)) {
                                // Codes accepted by PayCodeUtils end the flow as failed, with the
                                // server message; all other codes are treated as network errors
                                // and the flow stays on the page.
                                startPayment(PayResultStatus.fail, message,
                                        weixinOrder == null ? "" : weixinOrder.serial);
                            } else {
                                PayViewHelper
                                        .showResourceToast(payPage.getContext(),
                                                "bdp_paycenter_tip_payment_network_error");
                                PerformanceReporter.reportTag(
                                        payPage.getContext(),
                                        DeviceStateTag.create2(214)
                                                .withState(false));
                            }
                        }
                    });

            // When the request was not sent, the page is restored and a request-failure toast is
            // shown; the success tag is reported only otherwise.
            if(!started){
                payPage.refreshContent();
                PayViewHelper.showResourceToast(payPage.getContext(),
                        "bdp_paycenter_tips_request_fali");
            } else {
                PerformanceReporter.reportTag(payPage.getContext(),
                        DeviceStateTag.create2(213)
                                .withState(true));
            }
        }
    }

    /**
     * Pays the order in a web page, using the url from the order parameter.
     */
    private void startPayWithH5(){
        Activity activity = payPage.host.activity;
        WeixinWalletChannel.class.getSimpleName();
        LogUtils.log();
        if (weixinOrder != null && !TextUtils.isEmpty(weixinOrder.parameter)) {
            String parameter = weixinOrder.parameter;
            try {
                // The parameter must be a JSON object with a url field. A parse failure or a
                // missing url is only printed, and the flow then neither shows the dialog nor
                // calls startPayment.
                JSONObject json = new JSONObject(parameter);
                new WebPayDialog(activity, json.getString("url"),
                        new WxPayCallback() {
                            @Override
                            public void onResult(int payStatus, String message) {
                                startPayment(mapResultCode(payStatus), message,
                                        weixinOrder == null ? "" : weixinOrder.serial);
                            }
                        }).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Without a parameter no url can be read, so the flow ends as failed with the order
            // serial, or with an empty one.
            startPayment(PayResultStatus.fail, null,
                    weixinOrder == null ? "" : weixinOrder.serial);
        }
    }

    /**
     * Maps a Weixin pay status to a result: 0 becomes success, 2 fail, 3 cancel, and any other
     * code, such as 1, submit. WebPayDialog sends only 0 and 2, so its answers become success and
     * fail.
     */
    protected static PayResultStatus mapResultCode(int code) {
        switch (code){
        case 0:
            return PayResultStatus.success;

        case 2:
            return PayResultStatus.fail;

        case 3:
            return PayResultStatus.cancel;

        default:
            return PayResultStatus.submit;
        }
    }

}
