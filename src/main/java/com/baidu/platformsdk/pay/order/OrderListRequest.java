/*
 * Fetches one page of the user's order history from the order server and parses it into an
 * OrderPage. create stores the token and the type, time and paging filters as strings, and
 * buildRequestBody sends them unchanged. handleResult checks the page count and every order before
 * building the result, and one bad order fails the whole page.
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

public final class OrderListRequest extends BaseRequest<OrderPage> {
    /**
     * All filters are kept as strings and sent without checks; a null value is dropped from the
     * body by org.json.
     */
    private String accessToken;
    private String orderType;
    private String orderTime;
    private String pageSize;
    private String pageIndex;

    private OrderListRequest(Context context, String apiUrl, ProtocolContext protocolContext) {
        super(context, apiUrl, protocolContext);
    }

    /**
     * The arguments are passed straight through, with no range check on page size or page index.
     */
    public static OrderListRequest create(Context context, String token, String orderType, String orderTime, String pageSize, String pageIndex) {
        ProtocolContext protocolContext = ProtocolContext.getInstance();
        String orderUrl = ApiConfig.orderUrl;
        OrderListRequest request = new OrderListRequest(context, orderUrl, protocolContext);
        request.setEncryptType(4);

        request.actionType = 302;
        request.accessToken = token;
        request.orderType = orderType;
        request.orderTime = orderTime;
        request.pageSize = pageSize;
        request.pageIndex = pageIndex;

        return request;
    }

    /* 等同 ApiConfig.orderUrl */
    @Override
    public String getUrl() {
        // Read on every call, so a URL set after create is used; an empty value falls back to the
        // URL held by the base.
        String orderUrl = ApiConfig.orderUrl;
        if (!TextUtils.isEmpty(orderUrl)) {
            return orderUrl;
        } else {
            return super.getUrl();
        }
    }


    @Override
    public JSONObject buildRequestBody(ProtocolContext protocolContext) throws JSONException {
        JSONObject data = new JSONObject();

        data.put("AccessToken", accessToken);
        data.put("OrderType", orderType);
        data.put("OrderTime", orderTime);
        data.put("PageSize", pageSize);
        data.put("PageIndex", pageIndex);

        return data;
    }

    @Override
    public boolean handleResult(ProtocolContext protocolContext, int resultCode, Pair2<String, OrderPage> resultObject, JSONObject json) {
        // TotalPage and OrderList are required on success. Either one missing returns false with
        // its name in first, before any order is read.
        if (resultCode == 0) {
            Number totalPageNum = JsonUtils.getNumber(json, "TotalPage");
            if (totalPageNum == null) {
                resultObject.first = getAbsentMessage("TotalPage");
                return false;
            }

            JSONArray orderListJSON = JsonUtils.getJSONArray(json, "OrderList");
            if (orderListJSON == null) {
                resultObject.first = getAbsentMessage("OrderList");
                return false;
            }

            final List<OrderItem> orderItems = new ArrayList<OrderItem>();
            // An empty OrderList skips the loop and yields a page with no items but the reported
            // total.
            if (orderListJSON.length() > 0) {
                for (int i = 0; i < orderListJSON.length(); ++i) {
                    final JSONObject data;
                    try {
                        // getJSONObject throws for a non-object element, and the catch below
                        // reports that as a format error on OrderList rather than an absence.
                        data = orderListJSON.getJSONObject(i);

                        // OrderType, OrderSerial, Amount, StartDateTime and Channel are required
                        // for each order and are checked in this order. The first missing one
                        // stops parsing and discards the orders already read.
                        Number orderTypeNum = JsonUtils.getNumber(data, "OrderType");
                        if (orderTypeNum == null) {
                            resultObject.first = getAbsentMessage("OrderType");
                            return false;
                        }
                        // intValue truncates, so a type sent as 2.7 becomes 2.
                        int orderType = orderTypeNum.intValue();

                        String orderSerial = JsonUtils.getString(data, "OrderSerial");
                        if (TextUtils.isEmpty(orderSerial)) {
                            resultObject.first = getAbsentMessage("OrderSerial");
                            return false;
                        }

                        String amount = JsonUtils.getString(data, "Amount");
                        if (TextUtils.isEmpty(amount)) {
                            resultObject.first = getAbsentMessage("Amount");
                            return false;
                        }

                        String startDateTime = JsonUtils.getString(data, "StartDateTime");
                        if (TextUtils.isEmpty(startDateTime)) {
                            resultObject.first = getAbsentMessage("StartDateTime");
                            return false;
                        }

                        String channel = JsonUtils.getString(data, "Channel");
                        if (TextUtils.isEmpty(channel)) {
                            resultObject.first = getAbsentMessage("Channel");
                            return false;
                        }

                        // OrderMoney and ItemName are optional and may be empty.
                        String orderMoney = JsonUtils.getString(data, "OrderMoney");
                        String itemName = JsonUtils.getString(data, "ItemName");

                        OrderItem orderItem = new OrderItem(orderType, orderSerial, amount,
                                startDateTime, channel, orderMoney, itemName);
                        orderItems.add(orderItem);
                    } catch (JSONException e) {
                        resultObject.first = getFormatMessage("OrderList");
                        return false;
                    }
                }
            }

            // The page count comes from TotalPage, is truncated to int the same way, and is not
            // compared with the number of items.
            OrderPage result = new OrderPage(orderItems, totalPageNum.intValue());
            resultObject.second = result;
        }

        // Returns true both for a parsed page and for any non-zero code; in the latter case second
        // stays unset.
        return true;
    }
}
