/*
 * Builds the Weixin order request and turns its JSON reply into a WeixinOrder. create fixes the
 * action type, the encryption type and the loading type, and stores the three version strings.
 * buildRequestBody adds those strings to the fields produced by the base request. handleResult
 * copies the serial, the parameter, the upgrade URL and version, and the H5 flag from the reply
 * into a new order, which it places in the result pair.
 */
package com.baidu.platformsdk.pay.channel.wallet;

import android.content.Context;

import com.baidu.platformsdk.pay.channel.ChannelOption;
import com.baidu.platformsdk.pay.common.OrderInfo;
import com.baidu.platformsdk.pay.order.PayBaseRequest;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles WeiXin's pay request and response.
 */
public final class WeixinPlugInRequest extends PayBaseRequest<WeixinOrder> {

    private String plugInSdkVersion;
    private String plugInVersion;
    private String weixinVersion;

    public static WeixinPlugInRequest create(Context context,
            ChannelOption<?> selectedMode, OrderInfo payState,
            String plugInSdkVersion, String plugInVersion, String weixinVersion) {
        WeixinPlugInRequest request = new WeixinPlugInRequest(context,
                selectedMode, payState);

        // These values are the same for every request of this type; the private constructor forces
        // creation through this method.
        request.actionType = 386;
        request.setEncryptType(4);
        request.loadingType = 0;
        request.plugInSdkVersion = plugInSdkVersion;
        request.plugInVersion = plugInVersion;
        request.weixinVersion = weixinVersion;
        return request;
    }

    private WeixinPlugInRequest(Context context,
            ChannelOption<?> selectedMode, OrderInfo payState) {
        super(context, selectedMode, payState);
    }

    @Override
    public JSONObject buildRequestBody(ProtocolContext ptlCtx) throws JSONException {
        JSONObject json;
        json = super.buildRequestBody(ptlCtx);
        json.put("WeiXinPlugInSDKVersion", plugInSdkVersion);
        json.put("WeiXinPlugInVersion", plugInVersion);
        json.put("WeiXinVersion", weixinVersion);
        return json;
    }

    @Override
    public boolean handleResult(ProtocolContext ctx, int status,
            Pair2<String, WeixinOrder> result, JSONObject json) {
        String parameter = JsonUtils.getString(json, "Parameter");
        String serial = JsonUtils.getString(json, "CashOrderSerial");
        String upgradeUrl = JsonUtils.getString(json, "UpgradeUrl");
        Number upgradeVersion = JsonUtils.getNumber(json, "UpgradeVersion");
        // isH5 may be absent; comparing with Boolean.TRUE turns both a missing value and a false
        // value into false.
        Boolean isH5 = JsonUtils.getBoolean(json, "isH5");

        WeixinOrder order = new WeixinOrder();
        order.serial = serial;
        order.parameter = parameter;
        order.upgradeUrl = upgradeUrl;
        order.isH5 = Boolean.TRUE.equals(isH5);
        // Without UpgradeVersion in the reply, the order keeps its default upgradeVersion.
        if (upgradeVersion != null) {
            order.upgradeVersion = upgradeVersion.intValue();
        }

        result.second = order;
        // Returns true for every reply; missing keys just leave the matching order fields as
        // JsonUtils yields them.
        return true;
    }

}
