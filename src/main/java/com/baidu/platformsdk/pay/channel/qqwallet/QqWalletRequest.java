/*
 * Only create builds a request, so every instance carries action 389 and encrypt type 4.
 * handleResult fills the result only when the result code is 0.
 */
package com.baidu.platformsdk.pay.channel.qqwallet;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.order.PayBaseRequest;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONObject;

/**
 * Creates a QQ wallet order (action 389) with the common pay body; the server answers its serial
 * and the QQ pay link, both required.
 */
public final class QqWalletRequest extends PayBaseRequest<QqWalletResult> {

    private QqWalletRequest(Context context, ChannelOption<?> payChannel, OrderInfo payInfo) {
        super(context, payChannel, payInfo);
    }

    /**
     * Action and encrypt type are set here rather than in the constructor, which is private so no
     * request can skip them.
     */
    public static QqWalletRequest create(Context context, ChannelOption<?> payChannel, OrderInfo payInfo) {
        QqWalletRequest request = new QqWalletRequest(context, payChannel, payInfo);
        request.actionType = 389;
        request.setEncryptType(4);
        return request;
    }

    @Override
    public boolean handleResult(ProtocolContext protocolContext, int resultCode, Pair2<String, QqWalletResult> resultObject, JSONObject json) {
        // A non-zero result code returns true and leaves resultObject.second unset, so its own
        // code and message are what the caller reports.
        if (resultCode == 0) {
            QqWalletResult result = new QqWalletResult();
            result.cashOrderSerial = JsonUtils.getString(json, "CashOrderSerial");
            if (TextUtils.isEmpty(result.cashOrderSerial)) {
                // The serial is checked before the link, so an answer missing both reports
                // CashOrderSerial; returning false marks the answer as unusable.
                resultObject.first = getAbsentMessage("CashOrderSerial");
                return false;
            }
            result.jumpUrl = JsonUtils.getString(json, "JumpURL");
            if (TextUtils.isEmpty(result.jumpUrl)) {
                resultObject.first = getAbsentMessage("JumpURL");
                return false;
            }
            // The result is stored only after both fields pass, so a partial result is never
            // handed on.
            resultObject.second = result;
        }
        return true;
    }
}
