/*
 * Task that records one event result as a single-element JSON array, combining the caller's codes
 * with the start code and start info stored in TokenPrefs and with TokenRequest.fetchStartSeconds.
 * It then passes the array to StatsManager with module id 1077104 and flag 2; EventLogAltTask has
 * the same shape but uses the end values.
 */
package com.baidu.sso.stats;

import android.content.Context;

import com.baidu.sso.config.TokenPrefs;
import com.baidu.sso.task.Task;
import com.baidu.sso.token.TokenRequest;
import com.baidu.sso.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

final class EventLogTask extends Task {
    final int code;
    final Context context;
    final int eventType;
    final String payload;
    final int subCode;

    EventLogTask(int i, Context context, int i2, int i3, String str) {
        super();
        this.eventType = i;
        this.context = context;
        this.code = i2;
        this.subCode = i3;
        this.payload = str;
    }

    @Override
    public void execute() {
        try {
            JSONArray jSONArray = new JSONArray();
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("0", this.eventType);
            jSONObject.put("3", System.currentTimeMillis());
            int i = TokenPrefs.getInstance(this.context).getStartCode();
            // A stored start code of -1 marks none, so key 4 is left out; a subCode of -1 likewise
            // drops key 8.
            if (i != -1) {
                jSONObject.put("4", i);
            }
            jSONObject.put("5", TokenPrefs.getInstance(this.context).getStartInfo());
            jSONObject.put("7", this.code);
            if (this.subCode != -1) {
                jSONObject.put("8", this.subCode);
            }
            jSONObject.put("9", this.payload);
            jSONObject.put("10", 1);
            jSONObject.put("11", TokenRequest.fetchStartSeconds);
            jSONObject.put("12", "1");
            jSONArray.put(jSONObject);
            // StatsManager stores the event and may post a flush; failures anywhere in this method
            // are only logged.
            StatsManager.getInstance(this.context).logEvent(jSONArray.toString(), "1077104", 2);
        } catch (Throwable th) {
            CommonUtil.logError(th);
        }
    }
}
