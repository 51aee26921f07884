/*
 * Parses a JSON array string of objects into the non-empty PayChannelId values, kept in array
 * order. Empty input or JSON that fails to parse as an array leaves channelIds null, while a valid
 * empty array gives an empty list.
 */
package com.baidu.platformsdk.pay.activity;

import android.text.TextUtils;

import com.baidu.platformsdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动支付渠道id列表解析类
 */
public final class ChannelIdList {
    /**
     * Null unless the constructor got a non-empty string that parsed as a JSON array; callers must
     * check for null before iterating.
     */
    public List<String> channelIds;

    /**
     * json字符串数组解析
     *
     * @param json [{"PayChannelId":"KubiPay"}]
     */
    public ChannelIdList(String json) {
        parseChannelIds(json);
    }

    /**
     * 解析支付渠道列表
     *
     * @param array json字符串数组
     */
    private void parseChannelIds(String array) {
        if (!TextUtils.isEmpty(array)) {
            try {
                JSONArray json = new JSONArray(array);
                if (!JSONObject.NULL.equals(json)) {
                    channelIds = new ArrayList<String>();
                    for (int i = 0; i < json.length(); i++) {
                        JSONObject jb = json.optJSONObject(i);
                        // 若channelId为空,跳过此项
                        String id = JsonUtils.getString(jb, "PayChannelId");
                        // Entries whose PayChannelId is missing or empty add nothing, and
                        // duplicate ids are kept as separate entries.
                        if (!TextUtils.isEmpty(id)) {
                            channelIds.add(id);
                        }
                    }
                }
            } catch (JSONException e) {
                // do nothing
            }
        }
    }
}
