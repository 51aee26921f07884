// Stand-in for the operator login SDK's internal auth call (com.cmic.sso.sdk.auth.a). There is
// no carrier login on this device, so every auth request is answered with a failure.
package com.cmic.sso.sdk.auth;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class a {
    public interface Callback {
        void onResult(JSONObject result);
    }

    public void a(Bundle params, Callback callback) {
        try {
            callback.onResult(new JSONObject().put("success", false).put("desc", "no carrier login"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
