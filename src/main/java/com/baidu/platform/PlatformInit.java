/*
 * Copies the game's app id and the current uid into the shared CommonInfo.params, overwriting
 * earlier values on every run.
 */
package com.baidu.platform;

import com.baidu.platform.common.CommonInfo;
import com.baidu.platformsdk.ChannelUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Brings the H5 pages' public parameters (CommonInfo.params) up to date before a container view
 * is shown: the game's app id and the logged-in user's uid (absent when unknown).
 */
public final class PlatformInit {

    private PlatformInit() {
    }

    public static void init() {
        JSONObject params = CommonInfo.getInstance().params;
        SdkConfig config = PlatformCore.getInstance().config;
        try {
            // JSONObject.put with a null value removes the key, so a missing config leaves no
            // stale app id behind.
            params.put("appId", config == null ? null : config.appId);
            params.put("bdUid", ChannelUtils.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
