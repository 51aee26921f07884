/*
 * Holds extra actions attached to a payment and serializes them into a JSON array. merge copies
 * over only the non-empty values of another instance. toString emits one object per value that is
 * present, in a fixed order.
 */
package com.baidu.platformsdk.pay.common;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付附加动作数据类
 */
public final class PayActions {

    /**动作信息（ActionType 1）*/
    public String actionInfo;
    /** 页面信息（ActionType 2） */
    public String pageInfo;
    /** 返回页面信息（ActionType 2） */
    public String returnInfo;
    /**扩展数据*/
    public JSONObject extraData;

    /**
     * A null argument or empty fields leave the current values in place, and extraData is replaced
     * by reference. The method returns this so calls can be chained.
     */
    public PayActions merge(PayActions actions) {
        if (actions != null) {
            if (!TextUtils.isEmpty(actions.actionInfo)) {
                actionInfo = actions.actionInfo;
            }
            if (!TextUtils.isEmpty(actions.pageInfo)) {
                pageInfo = actions.pageInfo;
            }
            if (!TextUtils.isEmpty(actions.returnInfo)) {
                returnInfo = actions.returnInfo;
            }
            if (actions.extraData != null) {
                extraData = actions.extraData;
            }
        }
        return this;
    }

    @Override
    public String toString() {
        // Objects are added in this order: actionInfo as ActionType "1", then pageInfo and
        // returnInfo both as ActionType "2", then extraData appended as is.
        final JSONArray actionsArray = new JSONArray();
        if (!TextUtils.isEmpty(actionInfo)) {
            final JSONObject s1 = new JSONObject();
            try {
                s1.put("ActionType", "1");
                s1.put("ActionInfo", actionInfo);
            } catch (JSONException e) {
                // The object is still appended after a caught JSONException, carrying whatever
                // keys were set before it.
                e.printStackTrace();
            }
            actionsArray.put(s1);
        }
        if (!TextUtils.isEmpty(pageInfo)) {
            final JSONObject s2 = new JSONObject();
            try {
                s2.put("ActionType", "2");
                s2.put("ActionInfo", pageInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            actionsArray.put(s2);
        }
        if (!TextUtils.isEmpty(returnInfo)) {
            final JSONObject s3 = new JSONObject();
            try {
                s3.put("ActionType", "2");
                s3.put("ActionInfo", returnInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            actionsArray.put(s3);
        }
        if (extraData != null) {
            actionsArray.put(extraData);
        }
        // With nothing set, the result is an empty string rather than "[]".
        return actionsArray.length() > 0 ? actionsArray.toString() : "";
    }

}
