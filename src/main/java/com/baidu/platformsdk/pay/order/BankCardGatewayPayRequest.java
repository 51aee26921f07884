/*
 * Submits a card number and password for a card-gateway payment, adding to the shared pay request
 * the bank id taken from the chosen channel's RechargeCardInfo payload. A successful response must
 * carry CashOrderSerial, which becomes the CardPayResult.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.card.RechargeCardInfo;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class BankCardGatewayPayRequest extends PayBaseRequest<CardPayResult> {
    private String bankId;

    /**
     * The card fields are public and create does not set them; assign them before the body is
     * built, or org.json drops the null keys from the body.
     */
    public String cardNo;
    public String cardPwd;

    private BankCardGatewayPayRequest(Context context, ChannelOption<?> payChannel, OrderInfo payInfo) {
        super(context, payChannel, payInfo);
    }

    public static BankCardGatewayPayRequest create(Context context, ChannelOption<RechargeCardInfo> payChannel, OrderInfo payInfo) {
        BankCardGatewayPayRequest request = new BankCardGatewayPayRequest(context, payChannel, payInfo);
        request.actionType = 361;
        request.setEncryptType(4);
        // Read once here, so the channel payload must be non-null when create runs; later changes
        // to the payload are not seen.
        request.bankId = payChannel.payload.bankId;
        request.loadingType = 3;

        return request;
    }

    @Override
    public JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        // The base body comes first, so the token, order and channel fields are kept, and the card
        // fields are added on top.
        JSONObject data = super.buildRequestBody(protocolContext);

        data.put("BankId", bankId);

        data.put("CardNo", cardNo);
        data.put("CardPwd", cardPwd);

        return data;
    }

    @Override
    public boolean handleResult(ProtocolContext protocolContext, int resultCode, Pair2<String, CardPayResult> resultObject, JSONObject json) {
        // On a success code, an empty or missing CashOrderSerial returns false with an absence
        // message in first. Non-zero codes return true and leave second unset.
        if (resultCode == 0) {
            String cashOrderSerial = JsonUtils.getString(json, "CashOrderSerial");
            if (TextUtils.isEmpty(cashOrderSerial)) {
                resultObject.first = getAbsentMessage("CashOrderSerial");

                return false;
            }

            CardPayResult result = new CardPayResult();
            result.cashOrderSerial = cashOrderSerial;

            resultObject.second = result;

        }

        return true;
    }
}
