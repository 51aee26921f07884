/*
 * Chains a preceding step into the fetch step: when the received JSON has status 0 under key "0",
 * it calls request.startFetch with the stored context, type and timeout. Any other status, a
 * missing key (read as -1) or text that fails to parse forwards the raw string unchanged to
 * fallbackListener when one is set, then clears the pending flag in LoginStateManager, ending the
 * attempt.
 */
package com.baidu.sso.token;

import android.content.Context;

import com.baidu.sso.SSOManager;
import com.baidu.sso.login.LoginStateManager;

import org.json.JSONObject;

class FetchStepListener implements SSOManager.ISSOLoginListener {

    final ResultDispatcher dispatcher;
    final TokenRequest request;
    final Context context;
    final int type;
    final long timeout;
    final SSOManager.ISSOLoginListener fallbackListener;

    FetchStepListener(ResultDispatcher dispatcher, TokenRequest request, Context context, int type,
                      long timeout, SSOManager.ISSOLoginListener fallbackListener) {
        this.dispatcher = dispatcher;
        this.request = request;
        this.context = context;
        this.type = type;
        this.timeout = timeout;
        this.fallbackListener = fallbackListener;
    }

    @Override
    public void onFinish(String s) {
        try {
            JSONObject result = new JSONObject(s);
            int code = result.optInt("0", -1);
            if (code == 0) {
                this.request.startFetch(this.context, this.type, this.timeout);
            } else {
                if (null != this.fallbackListener) {
                    this.fallbackListener.onFinish(s);
                }
                LoginStateManager.getInstance().setPending(false);
            }
        } catch (Throwable e) {
            if (null != this.fallbackListener) {
                this.fallbackListener.onFinish(s);
            }
            LoginStateManager.getInstance().setPending(false);
        }
    }
}
