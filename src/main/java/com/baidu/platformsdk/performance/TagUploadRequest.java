/*
 * Uploads a batch of performance tags as one request, with a body holding a version string and a
 * TAGLIST array of per-tag JSON sorted by start time. PerformanceReporter creates it with the tags
 * it has drained, sends it blocking, and checks the stored result code. A result of 40100 clears
 * the stored session info and token.
 */
package com.baidu.platformsdk.performance;

import android.content.Context;

import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.Config;
import com.baidu.platformsdk.protocol.Pair2;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TagUploadRequest extends BaseRequest<Void> {
    private List<PerformanceTag> tags;

    private TagUploadRequest(Context ctx) {
        super(ctx, ApiConfig.tagUploadUrl, ProtocolContext.getInstance());
    }

    public static TagUploadRequest create(Context ctx, List<PerformanceTag> tags) {
        TagUploadRequest request = new TagUploadRequest(ctx);
        request.actionType = 40;
        request.setEncryptType(0);
        // The list is kept as given and is sorted in place when the body is built.
        request.tags = tags;
        return request;
    }

    @Override
    public final boolean handleResult(ProtocolContext vcontext, int resultCode, Pair2<String, Void> pair2, JSONObject json) {
        super.handleResult(vcontext, resultCode, pair2, json);
        // true is returned for every result code; the caller decides on retries from the result
        // code alone.
        if (resultCode == 0) {
            // 上报tag成功
            pair2.first = "ok";
        } else if (resultCode == 40100) {
            // 需要重新登录
            ApiConfig.sessionInfo = null;
            // Clearing these forces the session to be obtained again.
            SessionManager.InstanceHolder.instance.clearSessionToken();
        }
        return true;
    }

    @Override
    public final JSONObject buildRequestBody(ProtocolContext vcContext) throws JSONException {
        // Sorting uses PerformanceTag.compareTo, so TAGLIST runs from earliest to latest start
        // time.
        Collections.sort(tags);

        JSONObject root = new JSONObject();
        root.put("VER", "1.0.0");

        JSONArray arr = new JSONArray();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Device-state tags are sent only when this config flag is set; all other tags are always
        // sent.
        boolean hasDeviceState = Config.GameConfigHolder.instance.reportDeviceState;
        for (PerformanceTag tag : tags) {
            if (tag instanceof DeviceStateTag) {
                if (hasDeviceState) {
                    arr.put(tag.toJson(dateFormat));
                }
            } else {
                arr.put(tag.toJson(dateFormat));
            }
            // 记录上报的日志
            StringBuilder sb = new StringBuilder("tag in request. ");
            sb.append("PerformanceTag: " + (tag instanceof DeviceStateTag));
            sb.append(", ");
            String extentStr = "null";
            if (tag.extendJson != null) {
                extentStr = tag.extendJson.toString();
            }
            sb.append("id: " + tag.id + ", time: " + dateFormat.format(new Date(tag.wallTime)) + ", extend: " + extentStr);
            LogUtils.debug();
        }
        root.put("TAGLIST", arr);
        return root;
    }
}
