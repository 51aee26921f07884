/*
 * Drives the result stage of a payment. begin first hands the host a provisional submitted result
 * (-3003). PollHandler then queries the order status server with doubling delays until the order
 * settles or the time budget runs out. finish turns the outcome into a result code and a styled
 * tip, records channel success statistics, shows a PayResultDialog whose close button finishes the
 * host, replaces the host result and hides the loading dialog. The controller and its handler
 * share loadingDialog, timeoutMillis, status and hint, and a fail, cancel or notSupport status on
 * the controller overrides whatever the server later reports.
 */
package com.baidu.platformsdk.pay.result;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.baidu.platformsdk.CallbackWrapper;
import com.baidu.platformsdk.CancelableCallback;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.base.BasePayFlow;
import com.baidu.platformsdk.pay.order.OrderDetail;
import com.baidu.platformsdk.pay.order.OrderStatusRequest;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.StatTracker;
import com.baidu.platformsdk.widget.LoadingDialog;

/**
 * 支付结果控制类
 */
public final class PayResultController {

    /**
     * Message-driven poll loop: each message with what 0 issues one status query, and each pending
     * answer schedules the next message.
     */
    static final class PollHandler extends Handler {

        private PayResultController owner;
        private String orderNo;
        private long startTimeMillis;
        /**
         * Delay before the next query, doubled after each pending answer (2000, 4000, 8000 ms and
         * so on) but never longer than the time left.
         */
        private long retryDelayMillis = 2000;
        /**
         * Status to report when time runs out on a still pending order. Only begin's short-poll
         * branch sets it; otherwise it stays null and a timeout falls back to submit.
         */
        public PayResultStatus status;

        public PollHandler(PayResultController payResultController, String orderNo) {
            this.owner = payResultController;
            this.orderNo = orderNo;
        }

        /**
         * remark becomes the tip text. activity, when non-empty, is passed to the dialog, which
         * shows it in place of the tip.
         */
        private void finish(PayResultStatus status, String remark, String activity) {
            int resultCode;
            CharSequence tip;

            final Context context = owner.payHost.activity;

            // A failed, cancelled or unsupported status given to the controller wins over the
            // server's answer, and the controller's hint replaces remark. Even a server status of
            // 1 therefore ends with that status.
            if (owner.status == PayResultStatus.fail || owner.status == PayResultStatus.cancel || owner.status == PayResultStatus.notSupport) {
                status = owner.status;
                remark = owner.hint;
            }

            switch (status) {
                case success:
                    // Statistics are recorded only when a channel was given; the success result
                    // itself does not depend on it.
                    if (owner.channel != null) {

                        //渠道支付成功统计
                        StatTracker.getInstance(owner.payHost.activity).track("pay_success");
                        if ("AliPay".equals(owner.channel.code)) {

                            // payMode 1 counts as fast and 0 as quick. The constructor without
                            // payMode leaves it at 0.
                            if (owner.payMode == 1) {
                                StatTracker.getInstance(owner.payHost.activity).track("pay_alipayfast_success");
                            } else if (owner.payMode == 0) {
                                StatTracker.getInstance(owner.payHost.activity).track("pay_alipayquick_success");
                            }

                        } else if ("WeixinWallet".equals(owner.channel.code)) {
                            StatTracker.getInstance(owner.payHost.activity).track("pay_wechat_success");
                        } else if ("BaiduBeanPay".equals(owner.channel.code)) {
                            StatTracker.getInstance(owner.payHost.activity).track("pay_baidu_coin_success");
                        } else if ("VoucherPay".equals(owner.channel.code)) {
                            StatTracker.getInstance(owner.payHost.activity).track("pay_voucher_success");
                        }

                        if (owner.channelCallback != null) {

                            //渠道支付成功 使用优惠券
                            if (owner.channelCallback.payExtra != null) {
                                StatTracker.getInstance(owner.payHost.activity).track("pay_voucher");
                            }

                            //渠道支付成功 使用百度币
                            if (owner.channelCallback.payParams != null) {
                                StatTracker.getInstance(owner.payHost.activity).track("pay_baidu_coin");
                            }
                        }

                    }

                    // 0 is the success result code handed to the host.
                    resultCode = 0;
                    
                    if (TextUtils.isEmpty(remark)) {
                        remark = owner.payHost.activity.getString(ResIdUtils.getResId(owner.payHost.activity, "bdp_passport_pay", "string"));
                    }
                    
                    final String productName = owner.orderInfo.productName;
                    
                    if (!TextUtils.isEmpty(productName)) {
                        // The template is filled with the product name, and the remark is appended
                        // after a comma. indexOf finds the first occurrence, so an earlier match
                        // of the name inside the template text is the one that gets colored.
                        final String content = context.getString(ResIdUtils.getResId(owner.payHost.activity, "bdp_paycenter_pay_result_notify_success_tip", "string"), productName) + ", " + remark;
                        final int index = content.indexOf(productName);
                        
                        tip = new SpannableString(content);
                        
                        // index is -1 when the filled template does not contain the name, and the
                        // text is then shown uncolored.
                        if (index != -1) {
                            ((Spannable) tip).setSpan(
                                    new ForegroundColorSpan(context.getResources().getColor(ResIdUtils.getResId(context, "bdp_orange", "color"))),
                                    index,
                                    index + productName.length(),
                                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        tip = new SpannableString(remark);
                    }

                    break;

                case fail:
                case cancel:
                case notSupport:
                    
                    // Failure, cancel and unsupported share the result code -3002.
                    resultCode = -3002;
                    
                    if (TextUtils.isEmpty(remark)) {
                        remark = owner.payHost.activity.getString(ResIdUtils.getResId(owner.payHost.activity, "bdp_passport_pay_fail", "string"));
                    }
                    
                    tip = new SpannableString(remark);
                    
                    break;

                case submit:
                default:
                    // -3003 means the order was submitted but its outcome is unknown;
                    // notifySubmitted sets the same code at the start.
                    resultCode = -3003;
                    
                    if (TextUtils.isEmpty(remark)) {
                        remark = owner.payHost.activity.getString(ResIdUtils.getResId(owner.payHost.activity, "bdp_passport_pay_submit", "string"));
                    }
                    
                    tip = new SpannableString(remark);
                    
                    break;
            }

            // tip is a SpannableString on every branch, so the Spannable cast holds.
            PayResultDialog dialog = new PayResultDialog(
                                                    owner.payHost.activity, 
                                                    status, 
                                                    (Spannable) tip,
                                                    activity,
                                                    new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            //点击关闭按钮
                                                            owner.payHost.finish();
                                                        }
                                                    });
            
            dialog.show();
            
            // The host result carries the order parcel that the pay screen received under the
            // "order" extra.
            final Intent intent = owner.payHost.activity.getIntent();
            final PayOrderInfo order = intent.getParcelableExtra("order");
            
            // Replaces the provisional -3003 result from notifySubmitted with the final code.
            owner.payHost.setResult(resultCode, remark, order);
            owner.loadingDialog.loadStatusHide();
        }

        /**
         * Resets the backoff and the start time, so the time budget counts from the latest call.
         */
        public final void startPolling() {
            //开始轮询时显示等待结果的状态弹框
            owner.loadingDialog.loadStatusShow(ResIdUtils.getResId(owner.payHost.activity, "bdp_dialog_loading_pay_result", "string"));
            retryDelayMillis = 2000L;
            startTimeMillis = SystemClock.elapsedRealtime();
            // The first query goes out at once; later ones are delayed.
            sendEmptyMessage(0);
        }

        @Override
        public final void handleMessage(Message msg) {
            // The pay screen was closed while the poll waited: no new query, no dialog on it.
            if (owner.payHost.activity.isFinishing()) {
                return;
            }
            // Wrapped so the host can cancel it through cancelables.
            final CancelableCallback task = CancelableCallback.create(new ICallback() {
                @Override
                public void onCallback(int resultCode, String resultDesc, Object extraData) {
                    OrderDetail orderInfo = (OrderDetail) extraData;

                    // A failed request or a missing body is not treated as a payment failure; the
                    // order ends as submitted with an unknown outcome.
                    if (0 != resultCode || orderInfo == null) {
                        finish(PayResultStatus.submit, null, null);
                    } else {
                        final int result = orderInfo.status;
                        
                        if (result == 0) {
                            
                            // Remaining budget, read from the controller on every answer so that
                            // begin's 3000 ms override applies. With a 10000 ms budget, pending
                            // answers at about 0, 2000 and 6000 ms give delays of 2000, 4000 and
                            // then 4000 (capped from 8000), and the answer at about 10000 ms
                            // finishes.
                            final long t = owner.timeoutMillis - (SystemClock.elapsedRealtime() - startTimeMillis);
                            PollHandler.this.getClass().getSimpleName();
                            LogUtils.log();
                            
                            if (t <= 0) {
                                // When begin set a status, a still pending order ends with that
                                // status and the controller's hint.
                                if (status != null) {
                                    finish(status, owner.hint, null);
                                } else {
                                    // Without such a status the order ends as submitted, and the
                                    // server's remark is shown as activity text.
                                    finish(PayResultStatus.submit, null, orderInfo.remark);
                                }
                            } else {
                                sendEmptyMessageDelayed(0, t > retryDelayMillis ? retryDelayMillis : t);
                                retryDelayMillis *= 2;
                            }
                        } else if (result == 1) {
                            // Status 1 is success: the server's name becomes the tip remark and
                            // its remark becomes the activity text.
                            finish(PayResultStatus.success, orderInfo.name, orderInfo.remark);
                        } else {
                            // Any status other than 0 or 1 ends as a failure, with the server's
                            // name as the remark.
                            finish(PayResultStatus.fail, orderInfo.name, null);
                        }
                    }
                }
            });

            final Activity activity = owner.payHost.activity;
            final boolean hasAccount = SessionManager.InstanceHolder.instance.getLoginUser() == null ? false : true;

            // Without a logged-in user no query is made, and the result ends as submitted right
            // away.
            if (!hasAccount) {
                finish(PayResultStatus.submit, null, null);
            } else {
                final String userName = SessionManager.InstanceHolder.instance.getAccountName();
                final OrderStatusRequest request = OrderStatusRequest.newCashOrderRequest(activity, userName, orderNo);
                ExecutorPool.createInstance().send(request, CallbackWrapper.wrap(task));
                // Registered so the host can cancel a pending answer.
                owner.payHost.cancelables.add(task);
            }
        }
    }

    /**
     * Shared with PollHandler, which shows it when polling starts and hides it in finish.
     */
    LoadingDialog loadingDialog;
    /**
     * Poll budget in milliseconds, capped at 180000. A value of 0 makes begin switch to a 3000 ms
     * poll.
     */
    long timeoutMillis;
    /**
     * Status reported by the pay channel; fail, cancel and notSupport override the polled result
     * in finish.
     */
    public PayResultStatus status;
    private com.baidu.platformsdk.pay.common.OrderInfo orderInfo;
    private PollHandler pollHandler;
    ControllerHost payHost;
    /**
     * Caller-supplied message, used as the tip for overriding and submitted results.
     */
    String hint;

    private PayChannel channel;
    private BasePayFlow channelCallback;

    /** 支付模式 快捷 极速*/
    private int payMode;

    public PayResultController(BasePayFlow channelPayFlow, ControllerHost host, PayResultStatus status, com.baidu.platformsdk.pay.common.OrderInfo orderInfo, PayChannel channel, int timeoutSeconds, String hint, String orderNo) {
        this.payHost = host;
        this.status = status;
        this.orderInfo = orderInfo;

        // Caps the wait at 180 seconds, so 300 becomes 180 and timeoutMillis becomes 180000.
        timeoutSeconds = timeoutSeconds > 180 ? 180 : timeoutSeconds;
        this.timeoutMillis = timeoutSeconds * 1000;

        this.hint = hint;
        this.channel = channel;
        this.pollHandler = new PollHandler(this, orderNo);
        this.loadingDialog = new LoadingDialog(host.activity);
        this.channelCallback = channelPayFlow;
    }

    /**
     * Same as the other constructor but also records payMode for the Alipay statistics.
     */
    public PayResultController(BasePayFlow channelPayFlow, ControllerHost host, PayResultStatus status, com.baidu.platformsdk.pay.common.OrderInfo orderInfo, PayChannel channel, int timeoutSeconds, String hint, String orderNo, int payMode) {
        this.payHost = host;
        this.status = status;
        this.orderInfo = orderInfo;

        timeoutSeconds = timeoutSeconds > 180 ? 180 : timeoutSeconds;
        this.timeoutMillis = timeoutSeconds * 1000;

        this.hint = hint;
        this.channel = channel;
        this.pollHandler = new PollHandler(this, orderNo);
        this.loadingDialog = new LoadingDialog(host.activity);
        this.channelCallback = channelPayFlow;
        this.payMode = payMode;
    }

    /**
     * Sets a provisional submitted result before polling, using hint or the default submit text.
     * If the screen closes mid-poll, handleMessage returns without calling finish, so this result
     * stays on the host.
     */
    private void notifySubmitted() {
        final Intent intent = payHost.activity.getIntent();
        final PayOrderInfo order = intent.getParcelableExtra("order");
        
        String msg = hint;

        if (TextUtils.isEmpty(msg)) {
            msg = payHost.activity.getString(ResIdUtils.getResId(payHost.activity, "bdp_passport_pay_submit", "string"));
        }

        payHost.setResult(-3003, msg, order);
    }

    public final void begin() {
        // A zero budget or an already final status still polls, but only for 3000 ms. The
        // handler's status then makes an order that is still pending end with that status.
        if (timeoutMillis == 0 || status == PayResultStatus.fail || status == PayResultStatus.cancel || status == PayResultStatus.notSupport) {
            notifySubmitted();
            //仅在3秒内查询结果
            timeoutMillis = 3000;
            pollHandler.status = status;
            pollHandler.startPolling();
        } else {
            // In this branch the handler's status stays null, so a timeout ends as submitted.
            notifySubmitted();
            pollHandler.startPolling();
        }
    }

    /**
     * Shows the submitted dialog and sets the result directly, with no polling. A default hint is
     * stored back into the hint field.
     */
    public final void showSubmitDialog() {
        if (TextUtils.isEmpty(hint)) {
            hint = payHost.activity.getString(ResIdUtils.getResId(payHost.activity, "bdp_passport_pay_submit", "string"));
        }

        PayResultDialog dialog = new PayResultDialog(
                                                payHost.activity, 
                                                PayResultStatus.submit, 
                                                new SpannableString(hint), 
                                                null,
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        payHost.finish();
                                                    }
                                                });
        dialog.show();
        
        final Intent intent = payHost.activity.getIntent();
        final PayOrderInfo order = intent.getParcelableExtra("order");
        payHost.setResult(-3003, hint, order);
    }

}
