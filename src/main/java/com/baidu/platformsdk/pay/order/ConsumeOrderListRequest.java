/*
 * Fetches one page of consumption orders (action 303, encryption type 4) and turns the reply into
 * a ConsumeOrderPage. createConsumeOrderList stores the token, order type, order time and page
 * index in fields, buildRequestBody copies them into the JSON body, and handleResult checks the
 * reply. The check is all-or-nothing: TotalPage and OrderList must be present and each entry must
 * carry all nine non-empty fields, or no page is produced and result.first names the first field
 * found missing.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConsumeOrderListRequest extends BaseRequest<ConsumeOrderPage> {

    /**
     * This is sent as AccessToken; if it is null, JSONObject.put removes the key instead of
     * storing a value.
     */
    private String accessToken;

    private String orderType;

    private String orderTime;
    private int pageSize;
    private int pageIndex;

    private ConsumeOrderListRequest(Context context, String url, ProtocolContext ipc) {
        super(context, url, ipc);
    }

    public static ConsumeOrderListRequest createConsumeOrderList(Context ctx, String accessToken, String orderType, String orderTime, int pageIndex) {
        ConsumeOrderListRequest req = new ConsumeOrderListRequest(ctx, ApiConfig.URL, ProtocolContext.getInstance());
        req.setEncryptType(4);
        req.actionType = 303;
        req.accessToken = accessToken;
        req.orderType = orderType;
        req.orderTime = orderTime;
        // Page size is fixed at 20, so callers choose only the page index.
        req.pageSize = 20;
        req.pageIndex = pageIndex;
        return req;
    }

    @Override
    public final String getUrl() {
        if (!TextUtils.isEmpty(ApiConfig.URL)) {
            return ApiConfig.URL;
        }
        return super.getUrl();
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext ipc) throws JSONException {
        JSONObject body = new JSONObject();

        body.put("AccessToken", accessToken);
        body.put("OrderType", orderType);
        body.put("OrderTime", orderTime);
        body.put("PageSize", pageSize);
        body.put("PageIndex", pageIndex);

        return body;
    }

    @Override
    public final boolean handleResult(ProtocolContext ipc, int resultCode, Pair2<String, ConsumeOrderPage> result, JSONObject data) {
        if (resultCode != 0) {
            return true;
        }

        // TotalPage is read as a Number, so an integer or a decimal both pass this check.
        Number totalPage = JsonUtils.getNumber(data, "TotalPage");
        if (totalPage == null) {
            result.first = getAbsentMessage("TotalPage");
            return false;
        }

        JSONArray orderList = JsonUtils.getJSONArray(data, "OrderList");
        if (orderList == null) {
            result.first = getAbsentMessage("OrderList");
            return false;
        }

        // The list stays empty when OrderList is an empty array, and the reply still yields a
        // valid page with that total.
        List<ConsumeOrder> consumeOrderList = new ArrayList();

        if (orderList.length() > 0) {
            for (int i = 0; i < orderList.length(); ++i) {
                try {
                    // getJSONObject throws when an element is not an object, and the catch below
                    // reports that as a format error on OrderList.
                    JSONObject obj = orderList.getJSONObject(i);

                    // Fields are checked in this order, and the first empty one aborts the whole
                    // page, throwing away entries already parsed. For example, if the fifth entry
                    // lacks StateMsg, the reply yields no orders at all.
                    String appName = JsonUtils.getString(obj, "AppName");
                    if (TextUtils.isEmpty(appName)) {
                        result.first = getAbsentMessage("AppName");
                        return false;
                    }
                    String orderType = JsonUtils.getString(obj, "OrderType");
                    if (TextUtils.isEmpty(orderType)) {
                        result.first = getAbsentMessage("OrderType");
                        return false;
                    }
                    String cashOrderSerial = JsonUtils.getString(obj, "CashOrderSerial");
                    if (TextUtils.isEmpty(cashOrderSerial)) {
                        result.first = getAbsentMessage("CashOrderSerial");
                        return false;
                    }
                    String itemName = JsonUtils.getString(obj, "ItemName");
                    if (TextUtils.isEmpty(itemName)) {
                        result.first = getAbsentMessage("ItemName");
                        return false;
                    }
                    String amount = JsonUtils.getString(obj, "Amount");
                    if (TextUtils.isEmpty(amount)) {
                        result.first = getAbsentMessage("Amount");
                        return false;
                    }
                    String startDateTime = JsonUtils.getString(obj, "StartDateTime");
                    if (TextUtils.isEmpty(startDateTime)) {
                        result.first = getAbsentMessage("StartDateTime");
                        return false;
                    }
                    String orderStatus = JsonUtils.getString(obj, "OrderStatus");
                    if (TextUtils.isEmpty(orderStatus)) {
                        result.first = getAbsentMessage("OrderStatus");
                        return false;
                    }
                    String stateMsg = JsonUtils.getString(obj, "StateMsg");
                    if (TextUtils.isEmpty(stateMsg)) {
                        result.first = getAbsentMessage("StateMsg");
                        return false;
                    }
                    String payName = JsonUtils.getString(obj, "PayName");
                    if (TextUtils.isEmpty(payName)) {
                        result.first = getAbsentMessage("PayName");
                        return false;
                    }

                    // The argument order matches ConsumeOrder's constructor, so each value lands
                    // in the matching field.
                    consumeOrderList.add(new ConsumeOrder(appName, orderType, cashOrderSerial, itemName, amount, startDateTime, orderStatus, stateMsg, payName));
                } catch (JSONException e) {
                    result.first = getFormatMessage("OrderList");
                    return false;
                }
            }
        }

        // intValue truncates, so a TotalPage of 3.9 becomes 3.
        result.second = new ConsumeOrderPage(consumeOrderList, totalPage.intValue());
        return true;
    }
}
