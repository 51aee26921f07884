/*
 * Fetches the status of one order, looked up either by cash-order serial (action 304) or by
 * cooperator-order serial (action 305). The factory picks the JSON key sent with the serial, and
 * buildRequestBody sends that pair with the access token. handleResult checks the reply field by
 * field and fails on the first field that is missing or malformed. It packs the data into an
 * OrderDetail whose fields are reused: serial, url, timestamp, status, name and remark.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * 说明：查询订单状态
 */
public final class OrderStatusRequest extends BaseRequest<OrderDetail> {

	/**
	 * The JSON key under which serialValue is sent; the factory sets it to CashOrderSerial or
	 * CooperatorOrderSerial.
	 */
	private String serialKey;
	private String serialValue;
	private String accessToken;

	private OrderStatusRequest(Context context, String url, ProtocolContext parameter) {
		super(context, url, parameter);
	}

	public static OrderStatusRequest newCashOrderRequest(Context context, String accessToken, String serialValue) {
		OrderStatusRequest request = new OrderStatusRequest(context, ApiConfig.payUrl, ProtocolContext.getInstance());
		request.setEncryptType(4);
		request.actionType = 304;
		request.serialKey = "CashOrderSerial";
		request.serialValue = serialValue;
		request.accessToken = accessToken;
		return request;
	}

	public static OrderStatusRequest newCooperatorOrderRequest(Context context, String accessToken, String serialValue) {
		OrderStatusRequest request = new OrderStatusRequest(context, ApiConfig.payUrl, ProtocolContext.getInstance());
		request.setEncryptType(4);
		request.actionType = 305;
		request.serialKey = "CooperatorOrderSerial";
		request.serialValue = serialValue;
		request.accessToken = accessToken;
		return request;
	}

	/**
	 * A non-empty ApiConfig.payUrl wins over the base URL, read at each call.
	 */
	@Override
	public String getUrl() {
		if (!TextUtils.isEmpty(ApiConfig.payUrl)) {
			return ApiConfig.payUrl;
		}

		return super.getUrl();
	}

	@Override
	public JSONObject buildRequestBody(ProtocolContext parameter) throws JSONException {
		JSONObject object = new JSONObject();

		object.put(serialKey, serialValue);
		object.put("AccessToken", accessToken);

		return object;
	}

	@Override
	public boolean handleResult(ProtocolContext parameter, int errCode,
			Pair2<String, OrderDetail> result,
			JSONObject object) {

		// A non-zero errCode returns true without building an OrderDetail.
		if (errCode == 0) {
			OrderDetail orderInfo = new OrderDetail();
			
			// Both serials are required in the reply, whichever one was used for the lookup.
			String cashOrderSerial = JsonUtils.getString(object, "CashOrderSerial");
			if(TextUtils.isEmpty(cashOrderSerial)) {
				result.first = getAbsentMessage("CashOrderSerial");
				return false;
			}
			
			orderInfo.serial = cashOrderSerial;
			
			String cooperatorOrderSerial = JsonUtils.getString(object,
				  "CooperatorOrderSerial");
			
			if(TextUtils.isEmpty(cooperatorOrderSerial)) {
				result.first = getAbsentMessage("CooperatorOrderSerial");
				return false;
			}
			
			// The cooperator serial is stored in the url field; the fields of OrderDetail
			// are reused for other data.
			orderInfo.url = cooperatorOrderSerial;
			
			String orderMoney = JsonUtils.getString(object, "OrderMoney");
			
			if(TextUtils.isEmpty(orderMoney)) {
				result.first = getAbsentMessage("OrderMoney");
				return false;
			}
    		
    		// Surrounding spaces are trimmed before BigDecimal parsing, which would throw on them.
    		orderMoney = orderMoney.trim();
    		
    		try {
				// OrderMoney is turned into hundredths and stored in timestamp, and the value is
				// cut off, not rounded. For example, "12.34" gives 1234.
				orderInfo.timestamp = new BigDecimal(orderMoney).multiply(BigDecimal.valueOf(100)).longValue();
			} catch (Exception e) {
				result.first = getFormatMessage("OrderStatus");
				return false;
			}
			
			String orderStatus = JsonUtils.getString(object, "OrderStatus");
			if(TextUtils.isEmpty(orderStatus)) {
				result.first = getAbsentMessage("OrderStatus");
				return false;
			}
			

			try {
				// The status is trimmed and parsed; only 0, 1 and 2 are kept, and any other number
				// or non-number fails with a format message.
				int statusType = Integer.parseInt(orderStatus.trim());
				switch (statusType) {
				case 0:
				case 1:
				case 2:
					orderInfo.status = statusType;
					break;
				default:
					result.first = getFormatMessage("OrderStatus");
					return false;
				}
			} catch (Exception e) {
				result.first = getFormatMessage("OrderStatus");
				return false;
			}
			
			
			String statusMsg = JsonUtils.getString(object, "StatusMsg");
			if(TextUtils.isEmpty(statusMsg)) {
				result.first = getAbsentMessage("StatusMsg");
				return false;
			}
			
			// name holds the status message, which is required.
			orderInfo.name = statusMsg;
			
			// ActivityInfo is optional; remark is set only when it is non-empty.
			String action = JsonUtils.getString(object, "ActivityInfo");
			if(!TextUtils.isEmpty(action)) {
				orderInfo.remark = action;
			}
			
			result.second = orderInfo;
		}

		return true;
	}

}
