/*
 * Holds an auth API object, a request Bundle and a Context; its override of a() calls authApi.a
 * with the Bundle and a new AuthTaskCallback constructed with this task.
 */
package com.baidu.sso.token;

import android.content.Context;
import android.os.Bundle;

/**
 * 认证请求任务
 */
final class AuthTask extends com.cmic.sso.sdk.utils.u.a {

    final com.cmic.sso.sdk.auth.a authApi;
    final Bundle params;
    final Context context;

    AuthTask(com.cmic.sso.sdk.auth.a authApi, Bundle params, Context context) {
        this.authApi = authApi;
        this.params = params;
        this.context = context;
    }

    @Override
    protected void a() {
        authApi.a(params, new AuthTaskCallback(this));
    }
}
