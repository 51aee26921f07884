/*
 * One shared params object that other classes write into. getPublicParameter returns a copy with
 * version and device fields added, and params itself stays unchanged.
 */
package com.baidu.platform.common;

import android.os.Build;

import com.baidu.platformsdk.ChannelUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common parameters of the platform's H5 pages, as JSON: the SDK and device fields, plus the
 * game's values (app id, user, session ...) that the platform puts into params once it has them.
 */
public final class CommonInfo {
    private static final CommonInfo INSTANCE = new CommonInfo();
    public final JSONObject params = new JSONObject();

    private CommonInfo() {
    }

    public static CommonInfo getInstance() {
        return INSTANCE;
    }

    public String getPublicParameter() {
        try {
            // The toString round trip makes a separate copy, so the three added keys never enter
            // the shared params. In the output they override same-named keys from params.
            return new JSONObject(params.toString()).put("sDKVersion", ChannelUtils.getVersion())
                    .put("fWVersion", Build.VERSION.RELEASE).put("phoneType", Build.MODEL).toString();
        } catch (JSONException e) {
            // The fallback returns params without the SDK and device fields.
            return params.toString();
        }
    }

    /** The same parameters, handed with showFloatView to the platform's service app. */
    public String getGameInfo() {
        return getPublicParameter();
    }
}
