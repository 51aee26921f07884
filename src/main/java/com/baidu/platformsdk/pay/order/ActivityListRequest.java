/*
 * Builds and parses the order-server call that fetches activity announcements for one access
 * token. create sets the action type and encryption mode, and buildRequestBody sends only the
 * token. handleResult turns a successful response into an ActivityListResult holding the
 * announcement list and the raw ActivityInfo object. getUrl resolves the endpoint from ApiConfig
 * each time it is called.
 */
package com.baidu.platformsdk.pay.order;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.platformsdk.pay.common.PayActions;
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

public final class ActivityListRequest extends BaseRequest<ActivityListResult> {
    /**
     * Sent as AccessToken; it can only be set through create, since the constructor is private.
     */
    private String accessToken;

    private ActivityListRequest(Context context, String apiUrl, ProtocolContext protocolContext) {
        super(context, apiUrl, protocolContext);
    }

    /**
     * ApiConfig.orderUrl is read once here for the base constructor, and getUrl reads it again
     * later.
     */
    public static ActivityListRequest create(Context context, String accessToken) {
        ProtocolContext protocolContext = ProtocolContext.getInstance();
        String orderUrl = ApiConfig.orderUrl;
        ActivityListRequest request = new ActivityListRequest(context, orderUrl, protocolContext);
        request.setEncryptType(4);

        request.actionType = 374;
        request.accessToken = accessToken;
        return request;
    }

    /* 等同 ApiConfig.orderUrl */
    @Override
    public String getUrl() {
        // The static field is read on every call rather than cached, so a URL set after create is
        // used; an empty value falls back to the URL the base holds.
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

        return data;
    }

    @Override
    public boolean handleResult(ProtocolContext protocolContext, int resultCode, Pair2<String, ActivityListResult> resultObject, JSONObject json) {
        // Any non-zero code returns true without setting resultObject.second, so the response body
        // is not parsed.
        if (resultCode == 0) {
            // 获取活动列表
            ActivityListResult result = new ActivityListResult();

            JSONArray array = JsonUtils.getJSONArray(json, "ActivityList");

            // When ActivityList is absent the announcements field is never assigned; an empty
            // array gives an empty list.
            if (array != null){
                List<ActivityAnnouncement> list = new ArrayList<ActivityAnnouncement>();

                for (int i = 0; i < array.length(); i++){
                    JSONObject obj = array.optJSONObject(i);

                    // Elements that are not objects, or whose ActivityId is empty or missing, are
                    // skipped without failing the response; message and URL may be empty.
                    if (obj != null) {
                        String activityId = JsonUtils.getString(obj, "ActivityId");
                        if (!TextUtils.isEmpty(activityId)) {
                            String activityMsg = JsonUtils.getString(obj, "ActivityMsg");
                            String activityUrl = JsonUtils.getString(obj, "ActivityUrl");

                            ActivityAnnouncement activityItem = new ActivityAnnouncement();
                            activityItem.id = activityId;
                            activityItem.content = activityMsg;
                            activityItem.url = activityUrl;

                            list.add(activityItem);
                        }
                    }
                }

                result.announcements = list;
            }

            JSONObject obj = null;

            // Only a JSONObject value is kept; an absent key, JSON null, or any other type such as
            // a string leaves extraData null.
            Object objObj = json.opt("ActivityInfo");

            if (objObj == null || JSONObject.NULL.equals(objObj)){
                obj = null;
            } else if (objObj instanceof JSONObject){
                obj = (JSONObject)objObj;
            } else{
                obj = null;
            }

            // payActions is set even when ActivityInfo is missing, so callers get a non-null
            // holder whose extraData may be null.
            PayActions activityInfo = new PayActions();
            activityInfo.extraData = obj;

            result.payActions = activityInfo;

            resultObject.second = result;
        }

        // Returns true on every path; this parser never reports a format error.
        return true;
    }
}
