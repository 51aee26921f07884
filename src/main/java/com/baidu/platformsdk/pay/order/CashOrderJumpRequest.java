/*
 * Creates a cash order using the unchanged shared pay body from PayBaseRequest. The response must
 * give both a CashOrderSerial and a JumpURL, which are returned together in a CashOrderResult.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

public final class CashOrderJumpRequest extends PayBaseRequest<CashOrderResult> {
    private CashOrderJumpRequest(Context context, ChannelOption<?> payChannel, OrderInfo payInfo) {
        super(context, payChannel, payInfo);
    }

    public static CashOrderJumpRequest create(Context context, ChannelOption<?> payChannel, OrderInfo payInfo) {
        CashOrderJumpRequest request = new CashOrderJumpRequest(context, payChannel, payInfo);
        request.actionType = 355;
        request.setEncryptType(4);
        // Because this is non-zero, the base onResult posts a loading notice with this value after
        // a successful call.
        request.loadingType = 6;

        return request;
    }

    @Override
    public boolean handleResult(ProtocolContext protocolContext, int resultCode, Pair2<String, CashOrderResult> resultObject, JSONObject json) {
        // The fields are checked in order: a missing CashOrderSerial is reported before JumpURL is
        // looked at. Either absence returns false with its field name in first, and non-zero codes
        // return true untouched.
        if (resultCode == 0) {
            String cashOrderSerial = JsonUtils.getString(json, "CashOrderSerial");
            if (TextUtils.isEmpty(cashOrderSerial)) {
                resultObject.first = getAbsentMessage("CashOrderSerial");
                return false;
            }

            String jumpURL = JsonUtils.getString(json, "JumpURL");
            if (TextUtils.isEmpty(jumpURL)) {
                resultObject.first = getAbsentMessage("JumpURL");
                return false;
            }

            CashOrderResult result = new CashOrderResult();
            result.cashOrderSerial = cashOrderSerial;
            result.jumpUrl = jumpURL;

            resultObject.second = result;
        }

        return true;
    }
}
