/*
 * Requests payment parameters for a channel and order using the unchanged shared pay body. A
 * successful response must contain both CashOrderSerial and Parameter, which are returned together
 * in a PayParameterResult.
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

public final class PayParameterRequest extends PayBaseRequest<PayParameterResult> {
    private PayParameterRequest(Context context, ChannelOption<?> payChannel, OrderInfo payInfo) {
        super(context, payChannel, payInfo);
    }

    public static PayParameterRequest create(Context context, ChannelOption<?> payChannel, OrderInfo payInfo) {
        PayParameterRequest result = new PayParameterRequest(context, payChannel, payInfo);
        result.actionType = 352;
        result.setEncryptType(4);
        // The base onResult uses this value for the loading notice it posts after a successful
        // call.
        result.loadingType = 4;

        return result;
    }

    @Override
    public boolean handleResult(ProtocolContext protocolContext, int resultCode, Pair2<String, PayParameterResult> resultObject, JSONObject json) {
        // A missing CashOrderSerial is reported before Parameter is checked. Either one missing
        // returns false with the field named in first, and non-zero codes return true without a
        // result.
        if (resultCode == 0) {
            String cashOrderSerial = JsonUtils.getString(json, "CashOrderSerial");
            if (TextUtils.isEmpty(cashOrderSerial)) {
                resultObject.first = getAbsentMessage("CashOrderSerial");
                return false;
            }

            String parameter = JsonUtils.getString(json, "Parameter");
            if (TextUtils.isEmpty(parameter)) {
                resultObject.first = getAbsentMessage("Parameter");
                return false;
            }

            PayParameterResult result = new PayParameterResult();
            result.cashOrderSerial = cashOrderSerial;
            result.parameter = parameter;

            resultObject.second = result;
        }

        return true;
    }
}
