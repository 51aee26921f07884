/*
 * Holds the shared state and steps of one payment flow, and expects payContext, payState and
 * channelGroup to be set before begin(). begin() calls checkChannel() and calls startPay() only
 * when that check passes. Flows that pay through another app use startAppPay(): it either keeps
 * the confirmed amount or shows an amount page, then calls sendAppOrder(), whose answer comes back
 * to onAppOrder(). onAppOrder() opens the pay link and passes the outcome to startPayment(). Each
 * startPayment() overload builds a PayResultController to query the order result, starts it, and
 * reports a performance tag through sendResult().
 */
package com.baidu.platformsdk.pay.channel.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.performance.PerformanceTag;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.PayChannel;
import com.baidu.platformsdk.pay.channel.page.AmountPaymentPage;
import com.baidu.platformsdk.pay.channel.page.AmountSelectListener;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayActions;
import com.baidu.platformsdk.pay.common.PayChannelInfo;
import com.baidu.platformsdk.pay.common.PayCodeUtils;
import com.baidu.platformsdk.pay.common.PayGoods;
import com.baidu.platformsdk.pay.common.PayViewHelper;
import com.baidu.platformsdk.pay.result.PayResultController;
import com.baidu.platformsdk.pay.result.PayResultStatus;

import java.util.List;

public abstract class BasePayFlow {

    /**
     * 与PayController通信的接口
     */
    public ControllerHost payContext;

    public ChannelManager channelManager;

    /**
     * 订单信息
     */
    public OrderInfo payState;

    /**
     * 设置的渠道集合抽象
     */
    protected PayChannel channelGroup;

    /**
     * The channel chosen for this payment. The first two startPayment overloads read its status
     * and summary, so it must be set before them, for example by checkChannel or by a subclass.
     */
    public ChannelOption<?> selectedChannel;

    /**
     * 充值金额
     */
    protected long moneyCent;

    /**
     * Goes into a card pay request as its callback info.
     */
    public PayGoods payData;

    /**
     * Goes into a card pay request as its action info.
     */
    public PayActions payExtra;

    /**
     * 合并支付的相关参数
     */
    public PayChannelInfo payParams;

    /** Whether the cashier pays part of the order with Baidu beans, and that part. */
    public boolean useBaiduBean;

    public PayChannelInfo beanPayInfo;

    public boolean submitted;

    /**
     * The result query started by the latest startPayment call; each call replaces the previous
     * one.
     */
    protected PayResultController payTask;

    public BasePayFlow() {
    }

    /**
     * Runs the channel's payment; begin() calls it only after checkChannel() has returned true.
     */
    protected abstract void startPay();

    /**
     * Returns whether this flow can run with channelGroup; false makes begin() show a toast
     * instead of paying.
     */
    protected abstract boolean checkChannel();

    public final void setMoneyCent(long moneyCent) {
        this.moneyCent = moneyCent;
    }

    /**
     * 设置PayController管理的渠道组
     */
    public final void setChannelGroup(PayChannel group) {
        channelGroup = group;
    }

    /**
     * 根据KEY值 匹配  回冲渠道
     */
    protected final ChannelOption<?> findChannel(String payName) {
        // A linear search that returns the first option whose key equals payName, or null when the
        // list is empty or nothing matches. A null payName throws once the list has any option,
        // because equals is called on it.
        List<ChannelOption<?>> channels = channelGroup.options;
        if (channels.size() == 0) {
            return null;
        }

        ChannelOption<?> channel = null;

        for (int i = 0; i < channels.size(); i++) {
            if (payName.equals(channels.get(i).key)) {
                channel = channels.get(i);
                break;
            }
        }
        return channel;
    }

    protected final void sendResult(PayResultStatus status, String tips, String type) {
        // The tag type depends only on needConfirm; the status, tips and channel type are attached
        // to the tag.
        int perforType = payState.needConfirm
                ? 57
                : 58;
        PerformanceTag tag = PerformanceTag.create(perforType).withStatus(status, tips, type);
        PerformanceReporter.reportTag(payContext.activity, tag);
    }

    /**
     * 启动任务查单
     */
    public final void startPayment(PayResultStatus status, String tips, String errors) {
        // Reads the selected channel's status, so selectedChannel must not be null here.
        payTask = new PayResultController(this, payContext, status, payState,
                channelGroup, selectedChannel.status, tips, errors);
        payTask.begin();
        sendResult(status, tips, selectedChannel.summary);
    }

    /**
     * 启动任务查单
     */
    public final void startPayment(PayResultStatus status, String tips, String errors, int limit) {
        // Like the overload above but also passes limit; the app-pay path passes payMode here.
        payTask = new PayResultController(this, payContext, status, payState,
                channelGroup, selectedChannel.status, tips, errors, limit);
        payTask.begin();
        sendResult(status, tips, selectedChannel.summary);
    }

    /**
     * 启动任务查单
     */
    public final void startPayment(PayResultStatus status, String tips, String errors,
            String payChannel) {
        // For a flow with no selected channel: it passes null and the fixed value 30 where the
        // other overloads pass channelGroup and the channel status. It reports the caller's
        // payChannel as the tag's type.
        payTask = new PayResultController(this, payContext, status, payState, null,
                30,
                tips, errors);
        payTask.begin();
        sendResult(status, tips, payChannel);

    }

    protected final void syncMoney() {
        // Copies the amount given to setMoneyCent into the order as the part this channel pays.
        payState.channelPayCent = moneyCent;
    }

    public final void begin() {
        if (!checkChannel()) {
            Toast
                    .makeText(payContext.activity,
                            ResIdUtils.getResId(payContext.activity, "bdp_paycenter_channel_check_fail", "string"),
                            Toast.LENGTH_SHORT)
                    .show();
        } else {
            startPay();
        }
    }

    /** The amount page of a channel whose app pays (Alipay, QQ wallet). */
    protected AmountPaymentPage payPage;

    /** Alipay's pay mode (1 fast, 0 quick), which the result's statistics tell apart. */
    protected int payMode;

    /**
     * Serial from the last successful order answer; a later failed answer reports it, so it stays
     * empty until some order succeeds.
     */
    private String appOrderSerial = "";

    /** Asks for the amount unless the order fixes it, then sends the channel's order (sendAppOrder). */
    protected final void startAppPay() {
        payPage = new AmountPaymentPage(payContext);
        // A confirmed order keeps its amount, so the order is sent at once. Otherwise the amount
        // page is shown and the order is sent from its callback.
        if (payState.needConfirm) {
            syncMoney();
            requestAppOrder();
        } else {
            payPage.callback = new AmountSelectListener() {
                @Override
                public void onAmountSelected(long amountCent) {
                    // The chosen amount becomes both the order's total and the channel's part.
                    payState.totalPriceCent = amountCent;
                    payState.channelPayCent = amountCent;
                    requestAppOrder();
                }
            };
            payPage.setAmounts(selectedChannel.timestamps, selectedChannel.startTime, selectedChannel.expireTime);
            payPage.exchangeInfo = payState;
            payContext.replaceController(payPage, null);
        }
    }

    private void requestAppOrder() {
        // Relies on payPage, which startAppPay creates before either path. When sendAppOrder
        // returns false the page is refreshed and a request-failed toast appears, because no
        // answer will reach onAppOrder.
        payPage.showLoadingTip();
        PayViewHelper.logPayAmounts(getClass(), payState);
        if (!sendAppOrder(payPage.getContext())) {
            payPage.refreshContent();
            PayViewHelper.showResourceToast(payPage.getContext(), "bdp_paycenter_tips_request_fali");
        }
    }

    /** Sends the channel's order request, whose answer goes to onAppOrder; false when it was not sent. */
    protected boolean sendAppOrder(Context context) {
        // The default sends nothing and returns false, so a subclass that uses startAppPay must
        // override it.
        return false;
    }

    /** The order's answer: its app opens the link (submitted); without the app the payment is not supported. */
    protected final void onAppOrder(int code, String msg, boolean ordered, String serial, String link) {
        // Three cases. Code 0 with an order made opens the link and reports submit, or notSupport
        // when no app takes the link. A code that isValidCode accepts reports fail with the last
        // good serial. Any other code only shows a network-error toast and starts no result query.
        payPage.refreshContent();
        if (code == 0 && ordered) {
            appOrderSerial = serial;
            if (openPayApp(link)) {
                startPayment(PayResultStatus.submit, msg, serial, payMode);
            } else {
                startPayment(PayResultStatus.notSupport, null, serial, payMode);
            }
        } else if (PayCodeUtils.isValidCode(code)) {
            startPayment(PayResultStatus.fail, msg, appOrderSerial, payMode);
        } else {
            PayViewHelper.showResourceToast(payPage.getContext(), "bdp_paycenter_tip_payment_network_error");
        }
    }

    /**
     * Hands a pay link to the app that opens it (Alipay, QQ). False when no such app is on the
     * device; after a true the server's order status tells how the payment ended.
     */
    protected final boolean openPayApp(String link) {
        // An empty or null link cannot be opened, so it is treated the same as having no app.
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // resolveActivity confirms that an installed activity handles the link, so startActivity
        // is only called when something can open it.
        if (intent.resolveActivity(payContext.activity.getPackageManager()) == null) {
            return false;
        }
        payContext.activity.startActivity(intent);
        return true;
    }

    protected final void notifySubmitError() {
        // Reads the PayOrderInfo the activity was started with under the "order" extra. It reports
        // that order through payContext.setResult with the fixed code -3003 and the submit-failure
        // string.
        Intent intent = payContext.activity.getIntent();
        PayOrderInfo orderInfo = intent.getParcelableExtra("order");
        String failure = payContext.activity.getString(ResIdUtils.getResId(payContext.activity, "bdp_passport_pay_submit", "string"));
        payContext.setResult(-3003, failure, orderInfo);
    }
}
