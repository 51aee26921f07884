/*
 * Submits an order through PayBaseRequest (action 354, encryption type 4, loading type 7) and
 * returns the reply's cash order serial and jump URL as a PayOrderResult. A success reply is
 * accepted only when both values are non-empty.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

public final class PayJumpRequest extends PayBaseRequest<PayOrderResult> {
    private PayJumpRequest(Context context, ChannelOption<?> option, com.baidu.platformsdk.pay.common.OrderInfo payOrder) {
        super(context, option, payOrder);
    }

    public static PayJumpRequest createPayJump(Context ctx, ChannelOption<?> option, com.baidu.platformsdk.pay.common.OrderInfo payOrder) {
        PayJumpRequest req = new PayJumpRequest(ctx, option, payOrder);
        req.actionType = 354;
        req.setEncryptType(4);
        req.loadingType = 7;
        return req;
    }

    @Override
    public final boolean handleResult(ProtocolContext ipc, int resultCode, Pair2<String, PayOrderResult> result, JSONObject data) {
        // A non-zero code returns true and sets no result, so the field checks run only on
        // success.
        if (resultCode != 0) {
            return true;
        }

        String cashOrderSerial = JsonUtils.getString(data, "CashOrderSerial");
        // The serial is checked before the URL, so a reply that lacks both reports only
        // CashOrderSerial.
        if (TextUtils.isEmpty(cashOrderSerial)) {
            result.first = getAbsentMessage("CashOrderSerial");
            return false;
        }

        String jumpUrl = JsonUtils.getString(data, "JumpURL");
        if (TextUtils.isEmpty(jumpUrl)) {
            result.first = getAbsentMessage("JumpURL");
            return false;
        }

        PayOrderResult info = new PayOrderResult();
        info.cashOrderSerial = cashOrderSerial;
        info.jumpUrl = jumpUrl;
        result.second = info;

        return true;
    }
}
