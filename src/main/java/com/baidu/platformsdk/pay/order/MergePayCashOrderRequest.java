/*
 * Creates a cash order with no payment channel, so the base body leaves out PayType and PayID. It
 * overwrites the MergePayment and CpRate values the base sets, and expects a CashOrderSerial back
 * in a MergeCashOrderResult.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class MergePayCashOrderRequest extends PayBaseRequest<MergeCashOrderResult> {

    private MergePayCashOrderRequest(Context context, OrderInfo payInfo) {
        super(context, null, payInfo);
    }

    public static MergePayCashOrderRequest create(Context context, OrderInfo payInfo) {
        MergePayCashOrderRequest request = new MergePayCashOrderRequest(context, payInfo);
        request.actionType = 369;
        request.setEncryptType(4);
        // Zero means the base onResult posts no loading notice for this call.
        request.loadingType = 0;

        return request;
    }

    @Override
    public JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        // super runs first, so its MergePayment and CpRate entries already exist. The puts below
        // replace them, so this request never sends the mergePayment field or the order's cpRate.
        // The base still logs its stat events.
        JSONObject data = super.buildRequestBody(protocolContext);

        data.put("MergePayment", "");

        data.put("CpRate", "0");

        return data;
    }

    @Override
    public boolean handleResult(ProtocolContext protocolContext, int resultCode, Pair2<String, MergeCashOrderResult> resultObject, JSONObject json) {
        // A missing CashOrderSerial on success returns false with its name in first; other codes
        // return true.
        if (resultCode == 0) {
            String cashOrderSerial = JsonUtils.getString(json, "CashOrderSerial");
            if (TextUtils.isEmpty(cashOrderSerial)) {
                resultObject.first = getAbsentMessage("CashOrderSerial");
                return false;
            }

            MergeCashOrderResult result = new MergeCashOrderResult();
            result.cashOrderSerial = cashOrderSerial;

            resultObject.second = result;
        }

        return true;
    }
}
