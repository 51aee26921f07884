/*
 * Submits a payment through PayBaseRequest and reads back the cash order serial and account money
 * as a BalanceInfo. Each factory builds an anonymous subclass whose adjustDiscount sets rate 1.0
 * and a fixed level: 0 for action 350, 2 for 365 and 1 for 366. handleResult calls that hook and
 * then turns the money string into an integer amount plus a divisor of 100, 10 or 1, with trailing
 * zeros stripped.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.common.PayDiscount;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRequest extends PayBaseRequest<BalanceInfo> {
    /**
     * This is sent as PayPassword only when non-empty; otherwise the base body goes out unchanged.
     */
    private String password;

    /**
     * The constructor is private, so instances come only from the factories below and their
     * anonymous subclasses.
     */
    private PayRequest(Context context, ChannelOption<?> option, com.baidu.platformsdk.pay.common.OrderInfo payOrder) {
        super(context, option, payOrder);
    }

    public static PayRequest createRequestType0(Context ctx, ChannelOption<?> option, com.baidu.platformsdk.pay.common.OrderInfo payOrder) {
        PayRequest req = new PayRequest(ctx, option, payOrder) {
            @Override
            protected final void adjustDiscount(PayDiscount discount) {
                discount.rate = 1.0F;
                discount.level = 0;
            }
        };
        req.actionType = 350;
        req.setEncryptType(4);
        req.loadingType = 11;
        return req;
    }

    public static PayRequest createRequestType2(Context ctx, ChannelOption<?> option, com.baidu.platformsdk.pay.common.OrderInfo payOrder) {
        PayRequest req = new PayRequest(ctx, option, payOrder) {
            @Override
            protected final void adjustDiscount(PayDiscount discount) {
                discount.rate = 1.0F;
                discount.level = 2;
            }
        };
        req.actionType = 365;
        req.setEncryptType(4);
        req.loadingType = 10;
        return req;
    }

    public static PayRequest createRequestType1(Context ctx, ChannelOption<?> option, com.baidu.platformsdk.pay.common.OrderInfo payOrder) {
        PayRequest req = new PayRequest(ctx, option, payOrder) {
            @Override
            protected final void adjustDiscount(PayDiscount discount) {
                discount.rate = 1.0F;
                discount.level = 1;
            }
        };
        req.actionType = 366;
        req.setEncryptType(4);
        req.loadingType = 1;
        return req;
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext ipc) throws JSONException {
        // Starts from PayBaseRequest's body, so the order fields are kept and only the password is
        // added.
        JSONObject body = super.buildRequestBody(ipc);

        if (!TextUtils.isEmpty(password)) {
            body.put("PayPassword", password);
        }

        return body;
    }

    /**
     * This is the hook the factories override; the base version leaves the new PayDiscount as
     * constructed.
     */
    protected void adjustDiscount(PayDiscount discount) {}

    @Override
    public final boolean handleResult(ProtocolContext ipc, int resultCode, Pair2<String, BalanceInfo> result, JSONObject data) {
        if (resultCode != 0) {
            return true;
        }

        String cashOrderSerial = JsonUtils.getString(data, "CashOrderSerial");
        if (TextUtils.isEmpty(cashOrderSerial)) {
            result.first = getAbsentMessage("CashOrderSerial");
            return false;
        }

        String accountMoney = JsonUtils.getString(data, "AccountMoney");
        if (TextUtils.isEmpty(accountMoney)) {
            result.first = getAbsentMessage("AccountMoney");
            return false;
        }

        // Trimming lets padded values such as " 12.30 " parse.
        accountMoney = accountMoney.trim();

        BalanceInfo balanceInfo = new BalanceInfo();

        balanceInfo.cashOrderSerial = cashOrderSerial;

        PayDiscount discount = new PayDiscount();
        // The hook runs before amountCent and divisor are assigned below, so any values it sets
        // for those two fields are overwritten.
        adjustDiscount(discount);

        /* 去掉分值末尾的零，同时相应缩小除数 */
        int divisor = 100;
        // If MoneyUtils.toCents returns 1230, one pass gives 123 with divisor 10. For 1000, two
        // passes give 10 with divisor 1, and the break stops the divisor from reaching 0. For 0,
        // the loop is skipped and the divisor stays 100.
        try {
            double value = Double.parseDouble(accountMoney);
            long amountCent = MoneyUtils.toCents(value);
            while (amountCent != 0 && (amountCent % 10 == 0)) {
                amountCent = amountCent / 10;
                divisor = divisor / 10;
                if (divisor == 1) {
                    break;
                }
            }
            discount.amountCent = amountCent;
            discount.divisor = divisor;
        } catch (Exception e) {
            result.first = getFormatMessage("AccountMoney");
            return false;
        }

        balanceInfo.discount = discount;

        result.second = balanceInfo;
        return true;
    }
}
