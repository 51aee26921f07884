/*
 * Sends a card payment for a channel configured with GameCardConfig. The payload's cardName goes
 * out as BankId, together with the card number and password, on top of the shared pay body. On
 * success the response must hold CashOrderSerial, which is stored in a CardPayResult.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.channel.gamecard.GameCardConfig;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class BankCardPayRequest extends PayBaseRequest<CardPayResult> {
    private String bankId;

    /**
     * Public and not set by create; assign them before the body is built, because org.json drops
     * null values from the body.
     */
    public String cardNo;
    public String cardPwd;

    private BankCardPayRequest(Context context, ChannelOption<?> payChannel, OrderInfo payInfo) {
        super(context, payChannel, payInfo);
    }

    public static BankCardPayRequest create(Context context, ChannelOption<GameCardConfig> payChannel, OrderInfo payInfo) {
        BankCardPayRequest request = new BankCardPayRequest(context, payChannel, payInfo);
        request.actionType = 362;
        request.setEncryptType(4);
        // BankId carries the payload's cardName, so the payload must be non-null when create is
        // called.
        request.bankId = payChannel.payload.cardName;
        request.loadingType = 2;
        return request;
    }

    @Override
    public JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        // The base body is reused so the token, order and channel fields stay; the card entries
        // are appended to it.
        JSONObject data = super.buildRequestBody(protocolContext);

        data.put("BankId", bankId);

        data.put("CardNo", cardNo);
        data.put("CardPwd", cardPwd);

        return data;
    }

    @Override
    public boolean handleResult(ProtocolContext protocolContext, int resultCode, Pair2<String, CardPayResult> resultObject, JSONObject json) {
        // A missing CashOrderSerial on success returns false with its name in first. Any non-zero
        // code returns true without a result.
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
