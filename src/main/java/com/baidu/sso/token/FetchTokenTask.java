/*
 * Background task that runs CuTokenRequest.fetchToken for one login id; anything thrown is logged
 * and reported through dispatchSuccess with 3 and 2009, so a result is still dispatched.
 */
package com.baidu.sso.token;

import com.baidu.sso.task.Task;
import com.baidu.sso.util.CommonUtil;

/**
 * 网络请求任务
 */
class FetchTokenTask extends Task {

    final CuTokenRequest owner;
    final int type;

    FetchTokenTask(CuTokenRequest owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void execute() {
        try {
            this.owner.fetchToken(this.type);
        } catch (Throwable e) {
            CommonUtil.logError(e);
            this.owner.dispatchSuccess(this.type, 3, 2009,
                    this.owner.operator, "cu on getToken unknown error.");
        }
    }
}
