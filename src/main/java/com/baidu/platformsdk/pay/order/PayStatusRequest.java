/*
 * Queries the status of a payment with the shared pay body and wraps the reply in a
 * PayStatusResult. Only Status is required; the serial, parameter and jump info are copied as
 * given and may be empty.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

public final class PayStatusRequest extends PayBaseRequest<PayStatusResult> {
    private PayStatusRequest(Context context, ChannelOption<?> payChannel, OrderInfo payInfo) {
        super(context, payChannel, payInfo);
    }

    public static PayStatusRequest create(Context context, ChannelOption<?> payChannel, OrderInfo payInfo) {
        PayStatusRequest request = new PayStatusRequest(context, payChannel, payInfo);
        request.setEncryptType(4);
        // loadingType stays at its default of 0, so the base onResult posts no loading notice for
        // status checks.
        request.actionType = 388;

        return request;
    }

    @Override
    public boolean handleResult(ProtocolContext protocolContext, int resultCode, Pair2<String, PayStatusResult> resultObject, JSONObject json) {
        if (resultCode == 0) {
            // A missing Status is reported through getFormatMessage rather than getAbsentMessage,
            // unlike the other pay requests.
            Number statusNum = JsonUtils.getNumber(json, "Status");
            if (statusNum == null) {
                resultObject.first = getFormatMessage("Status");
                return false;
            }

            String cashOrderSerial = JsonUtils.getString(json, "CashOrderSerial");
            String parameter = JsonUtils.getString(json, "Parameter");
            String jumpInfo = JsonUtils.getString(json, "JumpInfo");

            // The serial and parameter are nested in a PayParameterResult, so status replies have
            // the same shape as PayParameterRequest results even when the values are empty.
            PayParameterResult baseResult = new PayParameterResult();
            baseResult.cashOrderSerial = cashOrderSerial;
            baseResult.parameter = parameter;

            PayStatusResult result = new PayStatusResult();
            // intValue truncates a fractional status toward zero, so 1.9 becomes 1.
            result.status = statusNum.intValue();
            result.jumpInfo = jumpInfo;
            result.parameterResult = baseResult;
            resultObject.second = result;

        }

        return true;
    }
}
