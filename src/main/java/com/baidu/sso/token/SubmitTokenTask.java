/*
 * Background task that runs CuTokenRequest.submitToken for one login id with the owner's current
 * operator and ticket; anything thrown is logged and reported through dispatchFailure with 3 and
 * 2009.
 */
package com.baidu.sso.token;

import com.baidu.sso.task.Task;
import com.baidu.sso.util.CommonUtil;

/**
 * 校验Token任务
 */
class SubmitTokenTask extends Task {

    final CuTokenRequest owner;
    final int type;

    SubmitTokenTask(CuTokenRequest owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public void execute() {
        try {
            this.owner.submitToken(this.type, this.owner.operator, this.owner.ticket);
        } catch (Throwable e) {
            CommonUtil.logError(e);
            this.owner.dispatchFailure(this.type, 3, 2009,
                    this.owner.operator, "cu on getToken unknown error.");
        }
    }
}
