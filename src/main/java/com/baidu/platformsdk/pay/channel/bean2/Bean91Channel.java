/*
 * Runs the payment flow for a balance channel in three stages. startPay queries the user's balance
 * and, if it covers the order, shows a KubiPayPage whose amount callback leads to startPay2. If
 * the account has a payment password, a password dialog runs first. startPay2 sends the actual pay
 * request and hands the outcome to startPayment. State carries across the asynchronous callbacks
 * through payWindow, balanceInfo, findPwdUrl and payResult, so startPay must have run before
 * startPay2. Each network step is sent only for a logged-in non-guest user; otherwise the loading
 * indicator is hidden and a request-failed toast is shown.
 */
package com.baidu.platformsdk.pay.channel.bean2;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.baidu.platformsdk.CallbackWrapper;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.WebActivity;
import com.baidu.platformsdk.account.ConfigManager;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.account3.LoginTask;
import com.baidu.platformsdk.account3.PayRequests;
import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.performance.PerformanceTag;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.pay.channel.base.NamedChannelFlow;
import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.common.PayTip;
import com.baidu.platformsdk.pay.common.PayCodeUtils;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.result.PayResultStatus;
import com.baidu.platformsdk.pay.flow.BalanceListener;
import com.baidu.platformsdk.pay.order.BalanceInfo;
import com.baidu.platformsdk.pay.order.BalanceQueryResult;
import com.baidu.platformsdk.pay.order.BalanceRequest;
import com.baidu.platformsdk.pay.order.PayBaseRequest;
import com.baidu.platformsdk.pay.order.PayPasswordRequest;
import com.baidu.platformsdk.pay.order.PayRequest;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ResourceUtils;

// 处理91豆支付
public final class Bean91Channel extends NamedChannelFlow {
    /**
     * A new page is built on every startPay call; all later callbacks and startPay2 read this
     * field.
     */
    KubiPayPage payWindow;

    /**
     * Set only by a successful balance query; its passwordSet flag and discount value are read
     * once the amount is confirmed and when the page is filled.
     */
    BalanceQueryResult balanceInfo;

    /**
     * Written only when a pay request returns code 0; its cashOrderSerial is passed on to
     * startPayment.
     */
    BalanceInfo payResult;

    /**
     * Fetched lazily the first time the password dialog opens while this is empty; once set, later
     * dialogs skip the fetch.
     */
    String findPwdUrl;

    public Bean91Channel() {
        super("Bean91");
    }

    @Override
    public final void startPay() {
        payWindow = new KubiPayPage(payContext);
        PerformanceTag performanceTag = PerformanceTag.create(38);
        PerformanceReporter.reportTag(payWindow.getContext(), performanceTag);

        ICallback balanceCbk = new ICallback() {

            @Override
            public void onCallback(int resultCode, String msg, Object result) {
                final BalanceQueryResult qr = (BalanceQueryResult) result;
                payWindow.hideLoading();
                // A successful query needs both a zero code and a non-null result; anything else
                // falls through to the error toasts at the end of this callback.
                if (resultCode == 0 && qr != null) {
                    balanceInfo = qr;

                    // Payment is offered only when both checks pass. Otherwise the flow shows the
                    // balance-cannot-pay tip instead of the page.
                    final boolean canOp = MoneyUtils.hasEnoughBalance(qr.discount, payState.totalPriceCent) && MoneyUtils.computeDiscount(qr.discount) > 0;

                    if (canOp) {
                        // The amount callback is installed before the page is shown below, so a
                        // confirmation can only reach this code after the callback is in place.
                        payWindow.payCallback = new AmountPayCallback() {

                            @Override
                            public void onAmountConfirmed(long amount) {
                                LogUtils.flush();

                                PerformanceTag performanceTag = PerformanceTag.create(39);
                                PerformanceReporter.reportTag(payWindow.getContext(), performanceTag);

                                // With needConfirm, the confirmed amount is ignored and the
                                // channel pays the order total. Without it, the confirmed amount
                                // replaces both values: confirming 500 sets totalPriceCent and
                                // channelPayCent to 500.
                                if (payState.needConfirm) {
                                    payState.channelPayCent = payState.totalPriceCent;
                                } else {
                                    payState.channelPayCent = payState.totalPriceCent = amount;
                                }

                                // Any other selected channel key makes the confirmation a no-op.
                                if ("Bean91".equals(selectedChannel.key)) {
                                    // With a payment password, paying waits for the password
                                    // dialog; without one it goes straight to startPay2.
                                    if (balanceInfo.passwordSet) {
                                        payWindow.passwordListener = new PasswordListener() {

                                            @Override
                                            public void onPasswordEntered(String password) {
                                                // The dialog is dismissed while the request runs and
                                                // shown again on any failure, so the user can retry.
                                                if (payWindow.passwordDialog != null) {
                                                    payWindow.passwordDialog.dismiss();
                                                }

                                                // 验证支付密码
                                                payWindow.showLoading(null);
                                                Activity act = payContext.activity;

                                                ICallback cbk = new ICallback() {

                                                    @Override
                                                    public void onCallback(int resultCode, String msg, Object result) {
                                                        payWindow.hideLoading();
                                                        // Code 0 moves on to payment. A valid non-zero code
                                                        // is treated as a wrong password. Any other code
                                                        // gets the network-error toast, and the dialog tip
                                                        // is reset first.
                                                        if (resultCode == 0) {
                                                            startPay2();
                                                        } else {
                                                            payWindow.showPasswordDialog();
                                                            if (PayCodeUtils.isValidCode(resultCode)) {
                                                                PayViewHelper.showResourceToast(payWindow.getContext(),
                                                                        "bdp_paycenter_tips_pwd_error");
                                                            } else {
                                                                if (payWindow.passwordDialog != null) {
                                                                    PayPasswordDialog dialog = payWindow.passwordDialog;
                                                                    // The reset happens only when a default tip exists
                                                                    // and the tip view has been built.
                                                                    if (!TextUtils.isEmpty(dialog.defaultTip) && dialog.tipView != null) {
                                                                        dialog.tipView.setText(dialog.defaultTip);
                                                                    }
                                                                }
                                                                PayViewHelper.showResourceToast(payWindow.getContext(),
                                                                        "bdp_paycenter_tip_payment_network_error");
                                                            }
                                                        }
                                                    }
                                                };

                                                boolean success = false;

                                                UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();

                                                // For a guest or a missing session, success stays
                                                // false. The block below then undoes the loading
                                                // state and reopens the dialog.
                                                if (user != null && !user.isGuest) {
                                                    success = true;
                                                    PayPasswordRequest request = PayPasswordRequest.newSetPasswordRequest(act,
                                                            SessionManager.InstanceHolder.instance.getAccountName(), password);
                                                    ExecutorPool exec = ExecutorPool.createInstance();
                                                    exec.send(request, CallbackWrapper.wrap(cbk));
                                                }

                                                if (!success) {
                                                    payWindow.hideLoading();
                                                    payWindow.showPasswordDialog();
                                                    PayViewHelper.showResourceToast(payWindow.getContext(),
                                                            "bdp_paycenter_tips_request_fali");
                                                }
                                            }

                                            @Override
                                            public void onForgotPassword() {
                                                // The page opens with whatever findPwdUrl holds at
                                                // click time, which is empty until the URL fetch
                                                // below has succeeded.
                                                WebActivity.show(payWindow.host.activity,
                                                        ResourceUtils.getString(payWindow.getContext(), "bdp_account_login_find_pass"),
                                                        findPwdUrl);
                                            }
                                        };

                                        // The dialog appears at once; the find-password URL is
                                        // fetched alongside and enables its link when it arrives.
                                        payWindow.showPasswordDialog();

                                        if (TextUtils.isEmpty(findPwdUrl)) {
                                            Context context = payWindow.getContext();

                                            ICallback urlCbk = new ICallback() {

                                                @Override
                                                public void onCallback(int resultCode, String msg, Object result) {
                                                    String findPwd = (String) result;
                                                    new StringBuilder("getFindPwdUrl 91bean resultCode:").append(resultCode)
                                                            .append(", url :").append(findPwd);
                                                    LogUtils.flush();
                                                    // On success the URL is cached and the find-password
                                                    // link is enabled in two ways. The flag covers a
                                                    // dialog view not built yet, and setting visibility
                                                    // covers an existing view. On failure the link stays
                                                    // as it was and a later dialog retries the fetch.
                                                    if (resultCode == 0) {
                                                        findPwdUrl = findPwd;
                                                        if (payWindow.passwordDialog != null) {
                                                            PayPasswordDialog dialog = payWindow.passwordDialog;
                                                            dialog.showFindPwd = true;
                                                            if (dialog.findPwdView != null) {
                                                                dialog.findPwdView.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                    }
                                                }

                                            };

                                            ConfigManager cm = new ConfigManager();
                                            Context applicationContext = context.getApplicationContext();
                                            CallbackWrapper wrapper = CallbackWrapper.wrap(urlCbk);
                                            // Requests the config value keyed FindPayPwdUrl
                                            // through a LoginTask, using the application context.
                                            ConfigManager.BasicConfigTask request = cm.new BasicConfigTask(applicationContext, "FindPayPwdUrl", wrapper);
                                            new LoginTask(applicationContext, request).start();
                                        }
                                    } else {
                                        startPay2();
                                    }
                                }
                            }
                        };

                        payWindow.getContext();
                        PayTip accountInfo = PayRequests.getPayInfo();
                        // Without pay account info the page is never shown, and the amount
                        // callback installed above stays unused.
                        if (accountInfo == null) {
                            Toast.makeText(payWindow.getContext(),
                                    ResIdUtils.getResId(payWindow.getContext(), "bdp_paycenter_tips_unlogin", "string"),
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            payWindow.userName = accountInfo.getDisplayText();
                            // The page gets the order state and balance before replaceController
                            // shows it, so these fields must be set first.
                            payWindow.payOrder = payState;
                            payWindow.balance = balanceInfo.discount;
                            payWindow.payType = 1;
                            payContext.replaceController(payWindow, null);
                        }
                    } else {
                        String netBalanceName = ResourceUtils.getString(payWindow.getContext(), "bdp_paycenter_91_bean");
                        BalanceListener callback = null;
                        // The tip dialog needs a BalanceListener from channelManager. When there
                        // is none, nothing is shown, and the loading indicator has already been
                        // hidden.
                        if (channelManager != null) {
                            callback = channelManager.context;
                        }

                        if (callback != null) {
                            // Registers the page's dismiss callback with the listener before the
                            // tip appears.
                            callback.addListener(payWindow.dismissCallback);

                            String tipMsg = String.format(ResourceUtils.getString(payWindow.getContext(), "bdp_paycenter_tip_bean_pay_title"),
                                    netBalanceName);
                            // The message is filled with the channel name and the formatted
                            // computeDiscount value of the queried balance.
                            String content = String.format(ResourceUtils.getString(payWindow.getContext(), "bdp_paycenter_tip_balance_can_not_pay"), netBalanceName,
                                    MoneyUtils.formatCent(MoneyUtils.computeDiscount(balanceInfo.discount)));
                            payWindow.showTipDialog(tipMsg, content);
                        }
                    }
                } else {
                    // A valid error code shows the server's own message; other codes are treated
                    // as network failures.
                    if (PayCodeUtils.isValidCode(resultCode)) {
                        PayViewHelper.showToast(payWindow.getContext(), msg);
                    } else {
                        PayViewHelper.showResourceToast(payWindow.getContext(),
                                "bdp_paycenter_tip_payment_network_error");
                    }
                }
            }
        };

        // Every path through the balance callback starts by hiding this indicator, and the
        // not-sent branch below hides it too.
        payWindow.showLoading(ResourceUtils.getString(payWindow.getContext(), "bdp_paycenter_tips_query_balance"));

        Context context = payWindow.getContext();

        // The order total is sent with the balance query.
        long displayCent = payState.totalPriceCent;

        boolean success = false;

        UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();

        if (user != null && !user.isGuest) {
            success = true;
            BalanceRequest request = BalanceRequest.newBalanceQueryRequest(context,
                    SessionManager.InstanceHolder.instance.getAccountName(), displayCent);
            ExecutorPool exec = ExecutorPool.createInstance();
            // The raw callback is wrapped in PayRequests.BalanceCallback, not CallbackWrapper,
            // unlike the other requests here.
            exec.send(request, new PayRequests.BalanceCallback(balanceCbk));
        }

        if (!success) {
            payWindow.hideLoading();
            PayViewHelper.showResourceToast(payWindow.getContext(), "bdp_paycenter_tips_request_fali");
        }
    }

    /**
     * Sends the pay request for the selected channel and reports the result. It relies on
     * payWindow, so startPay must already have run.
     */
    final void startPay2() {
        payWindow.showLoading(null);
        PayViewHelper.logPayAmounts(getClass(), payState);
        Activity act = payContext.activity;

        ICallback cbk = new ICallback() {

            @Override
            public void onCallback(int resultCode, String msg, Object result) {
                BalanceInfo info = (BalanceInfo) result;
                payWindow.hideLoading();
                // Only code 0 and valid error codes reach startPayment. Other codes show just a
                // toast and leave the page open.
                if (resultCode == 0) {
                    payResult = info;
                    // payResult was just set from this response; a null result yields an empty
                    // serial.
                    startPayment(PayResultStatus.success, msg, payResult == null ? "" : payResult.cashOrderSerial);
                } else if (PayCodeUtils.isValidCode(resultCode)) {
                    // payResult is not updated on failure. It still holds an earlier success on
                    // this instance, or null, which gives an empty serial.
                    startPayment(PayResultStatus.fail, msg, payResult == null ? "" : payResult.cashOrderSerial);
                } else {
                    PayViewHelper.showResourceToast(payWindow.getContext(),
                            "bdp_paycenter_tip_payment_network_error");
                }
            }

        };

        boolean success = false;

        PayBaseRequest request = null;

        UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();

        if (user != null && !user.isGuest) {
            success = true;

            // Before the request is built, the channel amount is set back to the order total,
            // whichever branch set it earlier.
            payState.channelPayCent = payState.totalPriceCent;

            request = PayRequest.createRequestType2(act, selectedChannel, payState);
            // The request is built first and then given the channel's payExtra and payData before
            // it is sent.
            request.actionInfo = payExtra;
            request.callbackInfo = payData;

            ExecutorPool exec = ExecutorPool.createInstance();
            exec.send(request, CallbackWrapper.wrap(cbk));
        }

        if (!success) {
            payWindow.hideLoading();
            PayViewHelper.showResourceToast(payWindow.getContext(), "bdp_paycenter_tips_request_fali");
        }
    }
}
