/*
 * Shared base for payment calls to the order server. The constructor captures the session account
 * name as the token, plus the chosen channel and order. Subclasses set actionType, encryption and
 * loadingType in their factories, may fill the public actionInfo, mergePayment and callbackInfo
 * before sending, and extend buildRequestBody. onResult is final; after a successful call it posts
 * a loading notice on the main thread and records a one-time first-payment performance tag.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.platform.storage.PreferenceStore;
import com.baidu.platformsdk.ChannelUtils;
import com.baidu.platformsdk.SdkSettings;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.common.PayActions;
import com.baidu.platformsdk.pay.common.PayChannelInfo;
import com.baidu.platformsdk.pay.common.PayGoods;
import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.performance.PerformanceTag;
import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.StatTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class PayBaseRequest<T> extends BaseRequest<T> {
    /**
     * Context passed to StatTracker when the body is built.
     */
    private Context context2;
    private String accessToken;

    private OrderInfo payInfo;
    private ChannelOption<?> payChannel;

    /**
     * These public inputs are read only when the body is built, so set them before the request is
     * sent; null sends empty-string placeholders.
     */
    public PayActions actionInfo;
    public PayChannelInfo mergePayment;

    public PayGoods callbackInfo;

    /**
     * Zero turns off the loading notice in onResult; subclasses pick the value in create.
     */
    public int loadingType = 0;

    protected PayBaseRequest(Context context, ChannelOption<?> payChannel, OrderInfo payInfo) {
        super(context, ApiConfig.orderUrl, ProtocolContext.getInstance());
        // The token is the account name read at construction, so a later session change does not
        // reach this request.
        this.accessToken = SessionManager.InstanceHolder.instance.getAccountName();
        this.payChannel = payChannel;
        this.payInfo = payInfo;
        this.context2 = context;
    }

    /* 等同 ApiConfig.orderUrl */
    @Override
    public final String getUrl() {
        String orderUrl = ApiConfig.orderUrl;
        if (!TextUtils.isEmpty(orderUrl)) {
            return orderUrl;
        } else {
            return super.getUrl();
        }
    }


    @Override
    public JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject data = new JSONObject();

        data.put("AccessToken", accessToken);

        // With no channel, PayType and PayID are left out entirely.
        if (payChannel != null) {
            data.put("PayType", payChannel.name);
            data.put("PayID", payChannel.summary);
        }

        // Amounts are sent as decimal strings, so totalPriceCent 600 becomes "600". With no order,
        // only an empty CpUid is sent.
        if (payInfo != null) {
            data.put("CooperatorOrderSerial", payInfo.orderNo);
            data.put("MerchandiseName", payInfo.productName);
            data.put("TotalAmount", String.valueOf(payInfo.totalPriceCent));
            data.put("BankAmount", String.valueOf(payInfo.channelPayCent));
            data.put("CpRate", String.valueOf(payInfo.cpRate));
            data.put("CpUid", payInfo.cpUid);
        } else {
            data.put("CpUid", "");
        }

        ChannelUtils.getInstance();
        data.put("Uid", ChannelUtils.getUid());

        // ActionInfo is sent as the string form of actionInfo rather than as a nested object, and
        // every body build logs a stat event.
        if (actionInfo != null) {
            data.put("ActionInfo", actionInfo.toString());
            StatTracker.getInstance(context2).track("pay_voucher");
        } else {
            data.put("ActionInfo", "");
        }

        // MergePayment is a nested object with Ver, PayID and Money when set, and an empty string
        // otherwise, so the key is always present.
        if (mergePayment != null) {
            JSONObject mergePaymentJSON = new JSONObject();
            mergePaymentJSON.put("Ver", mergePayment.version);
            mergePaymentJSON.put("PayID", mergePayment.channel);
            mergePaymentJSON.put("Money", mergePayment.amount);
            data.put("MergePayment", mergePaymentJSON);
            StatTracker.getInstance(context2).track("pay_baidu_coin");
        } else {
            data.put("MergePayment", "");
        }

        if (callbackInfo != null) {
            // the client-supplied callback URL is only sent in the debug domain
            if (ApiConfig.domain == SdkSettings.Domain.DEBUG) {
                String callbackUrl = callbackInfo.callbackUrl;
                if (TextUtils.isEmpty(callbackUrl)) {
                    data.put("CallbackURL", "");
                } else {
                    data.put("CallbackURL", callbackUrl);
                }
            } else {
                data.put("CallbackURL", "");
            }

            // ExtInfo is sent in every domain; an empty or null value becomes an empty string.
            if (!TextUtils.isEmpty(callbackInfo.extInfo)) {
                data.put("ExtInfo", callbackInfo.extInfo);
            } else {
                data.put("ExtInfo", "");
            }
        } else {
            data.put("CallbackURL", "");
            data.put("ExtInfo", "");
        }

        // The flag is added only when payChannelName is exactly the string "true"; otherwise the
        // key is absent.
        if (payInfo != null && "true".equals(payInfo.payChannelName)) {
            data.put("isPurchaseBaiduGoods", "true");
        }

        // These stat events, chosen by the channel summary, fire on every body build in addition
        // to any logged above for actionInfo or mergePayment.
        if (this.payChannel != null) {
            if ("1101".equals(this.payChannel.summary)) {
                StatTracker.getInstance(context2).track("pay_baidu_coin");
            } else if ("1145".equals(this.payChannel.summary)) {
                StatTracker.getInstance(context2).track("pay_voucher");
            }
        }

        return data;
    }

    @Override
    public final void onResult(int resultCode, String resultMessage, T resultObject) {
        // The base handling runs first, and the extra work below happens only for result code 0.
        super.onResult(resultCode, resultMessage, resultObject);
        if (resultCode == 0) {
            if (this.loadingType != 0) {
                // Posting to the main looper runs the notice on the UI thread, whatever thread
                // delivered the result.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        PayLoadingNotifier.getInstance().notifyLoading(true, loadingType);
                    }
                });
            }

            // The PayBefore flag makes the performance tag fire only on the first successful
            // payment call recorded in this preference store; once it is written true, this branch
            // is skipped.
            if (!PreferenceStore.getInstance(this.context).getBoolean("PayBefore")) {
                PerformanceReporter.reportTag(this.context, PerformanceTag.create(75));

                PreferenceStore.getInstance(this.context).putBoolean("PayBefore", true);
            }
        }
    }
}
