/*
 * Answers the operator SDK's auth call by clearing the China Mobile flag in LoginStateManager.
 */
package com.baidu.sso.token;

import com.baidu.sso.login.LoginStateManager;

import org.json.JSONObject;

/**
 * Hears the operator SDK's auth answer for an AuthTask: the China Mobile step is over.
 */
final class AuthTaskCallback implements com.cmic.sso.sdk.auth.a.Callback {
    final AuthTask task;

    AuthTaskCallback(AuthTask task) {
        this.task = task;
    }

    @Override
    public void onResult(JSONObject result) {
        // The result JSON is not read; every answer, good or bad, only calls setCm(false).
        LoginStateManager.getInstance().setCm(false);
    }
}
