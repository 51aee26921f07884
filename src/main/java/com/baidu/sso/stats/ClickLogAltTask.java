/*
 * Task that packs one click record into a single-element JSON array under numeric keys and passes
 * it to StatsManager with module id 1077123 and flag 2. It differs from ClickLogTask only in
 * sending TokenRequest.fetchEndSeconds and in that module id.
 */
package com.baidu.sso.stats;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.sso.task.Task;
import com.baidu.sso.token.TokenRequest;
import com.baidu.sso.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

final class ClickLogAltTask extends Task {
    final Context context;
    final int extra;
    final String label;
    final int sequence;
    final int subId;
    final int typeId;

    /**
     * EventDispatcher.logAltClick passes its third and fourth ints as typeId and subId, and its
     * first two as sequence and extra.
     */
    ClickLogAltTask(int i, int i2, String str, int i3, int i4, Context context) {
        super();
        this.typeId = i;
        this.subId = i2;
        this.label = str;
        this.sequence = i3;
        this.extra = i4;
        this.context = context;
    }

    @Override
    public void execute() {
        try {
            JSONArray jSONArray = new JSONArray();
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("0", System.currentTimeMillis());
            jSONObject.put("1", this.sequence);
            jSONObject.put("2", this.typeId);
            // A subId of -1 means absent, so key 3 is left out; key 4 is likewise omitted for a
            // null or empty label.
            if (this.subId != -1) {
                jSONObject.put("3", this.subId);
            }
            if (!TextUtils.isEmpty(this.label)) {
                jSONObject.put("4", this.label);
            }
            jSONObject.put("5", 1);
            jSONObject.put("6", TokenRequest.fetchEndSeconds);
            jSONObject.put("7", this.extra);
            jSONObject.put("8", "1");
            jSONArray.put(jSONObject);
            // StatsManager builds the stored event around this array; any failure while building
            // is only logged and the record is dropped.
            StatsManager.getInstance(this.context).logEvent(jSONArray.toString(), "1077123", 2);
        } catch (Throwable th) {
            CommonUtil.logError(th);
        }
    }
}
