/*
 * A holder for real-name data that converts to and from a JSON string. parse and toJsonString use
 * the same keys, so a value written by toJsonString can be read back by parse. Both return null
 * rather than throwing when the input or state is not usable.
 */
package com.baidu.platformsdk.realname2;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名制信息
 */
public final class RealNameInfo {
    public String oauthId; // baidu oauth id
    public int realNameAuthVer; // 实名认证版本号
    public String isRealNameAuth; // 实名认证状态
    public String isEnterCashier; // 是否进入收银台
    public String realNameAuthUrl; // 实名认证地址
    public String authInfo; // 认证信息
    public String antiAddictionTime; // 防沉迷时间

    /**
     * 从字符串解析出实名制信息
     */
    public static RealNameInfo parse(String realNameStr) {
        // Empty input returns null. BaiduOauthID uses getString, so a missing key throws, is
        // printed, and gives null. The other keys use opt methods, which fall back to "" or 0.
        RealNameInfo info = null;
        try {
            if (TextUtils.isEmpty(realNameStr)) {
                return null;
            }
            JSONObject data = new JSONObject(realNameStr);
            RealNameInfo realNameInfo = new RealNameInfo();
            realNameInfo.oauthId = data.getString("BaiduOauthID");
            realNameInfo.realNameAuthVer = data.optInt("realNameAuthVer");
            realNameInfo.isRealNameAuth = data.optString("IsRealNameAuth");
            realNameInfo.isEnterCashier = data.optString("IsEnterCashier");
            realNameInfo.realNameAuthUrl = data.optString("RealNameAuthUrl");
            realNameInfo.authInfo = data.optString("AuthInfo");
            realNameInfo.antiAddictionTime = data.optString("AntiAddictionTime");
            info = realNameInfo;
        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }

        return info;
    }

    /**
     * 将实名制信息转成字符串
     */
    public final String toJsonString() {
        // Returns null when isRealNameAuth is empty. Any null field is left out of the JSON, so
        // parse later reads it back as "" and not null.
        if (!TextUtils.isEmpty(this.isRealNameAuth)) {
            try {
                JSONObject t = new JSONObject();
                t.put("BaiduOauthID", this.oauthId);
                t.put("realNameAuthVer", this.realNameAuthVer);
                t.put("IsRealNameAuth", this.isRealNameAuth);
                t.put("IsEnterCashier", this.isEnterCashier);
                t.put("RealNameAuthUrl", this.realNameAuthUrl);
                t.put("AuthInfo", this.authInfo);
                t.put("AntiAddictionTime", this.antiAddictionTime);
                return t.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
