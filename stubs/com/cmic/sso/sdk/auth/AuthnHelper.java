// Stand-in for the operator login SDK's AuthnHelper (China Mobile one-key login). It answers as a
// device with no carrier login: the real network type, and operator type 0 (none).
package com.cmic.sso.sdk.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthnHelper {
    private static AuthnHelper instance;

    public static synchronized AuthnHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AuthnHelper();
        }
        return instance;
    }

    /** "networkType": 0 none, 1 mobile data, 2 wifi; "operatorType": 0. */
    public JSONObject getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        int networkType = info == null || !info.isConnected() ? 0
                : info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
        try {
            return new JSONObject().put("networkType", String.valueOf(networkType)).put("operatorType", "0");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
