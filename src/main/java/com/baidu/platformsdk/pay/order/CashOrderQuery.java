/*
 * Queries the state of a cash order for a chosen pay channel and order, adding this app's package
 * name to the base request body. A successful reply becomes a CashOrderResult2 holding the numeric
 * status, the cash-order serial and the jump info.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class CashOrderQuery extends PayBaseRequest<CashOrderResult2> {

    private CashOrderQuery(Context context, ChannelOption<?> channel, OrderInfo orderInfo) {
        super(context, channel, orderInfo);
    }

    /**
     * Action type 387 with encryption type 4; with the constructor private, this is the only way
     * to create one.
     */
    public static CashOrderQuery newCashOrderQuery(Context context, ChannelOption<?> channel, OrderInfo orderInfo) {
    	CashOrderQuery request = new CashOrderQuery(context, channel, orderInfo);
        request.setEncryptType(4);
        request.actionType = 387;
        return request;
    }

    @Override
    public JSONObject buildRequestBody(ProtocolContext parameter) throws JSONException {

        // Starts from the body PayBaseRequest builds for the channel and order, then adds
        // SdkPackageName.
        JSONObject object = super.buildRequestBody(parameter);

        object.put("SdkPackageName", context.getPackageName());
        return object;
    }

    @Override
    public boolean handleResult(ProtocolContext parameter, int errCode,
                                   Pair2<String, CashOrderResult2> result, JSONObject object) {

        if (errCode == 0) {

            Number status = JsonUtils.getNumber(object, "Status");
            // Status is the only required field; when it is absent, the message is a format
            // message, not an absent-field one.
            if (status == null) {
            	result.first = getFormatMessage("Status");
                return false;
            }
            
            // Serial and jump info are optional and may be stored as null.
            String cashOrderSerial = JsonUtils.getString(object, "CashOrderSerial");
            String jumpInfo = JsonUtils.getString(object, "JumpInfo");
            
            CashOrderResult2 cashOrderResult = new CashOrderResult2();
            cashOrderResult.status = status.intValue();
            cashOrderResult.cashOrderSerial = cashOrderSerial;
            cashOrderResult.jumpInfo = jumpInfo;
            
            result.second = cashOrderResult;
        }

        // For a non-zero errCode no result is built, yet true is still returned.
        return true;

    }

}
