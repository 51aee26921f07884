/*
 * Task that records a code pair as an event: execute runs an EventLogTask inline on the current
 * thread with no payload.
 */
package com.baidu.sso.stats;

import android.content.Context;

import com.baidu.sso.task.Task;

/**
 * A status is logged as a start-side event record without a payload.
 */
final class StatusLogTask extends Task {
    final int eventType;
    final int code;
    final int subCode;
    final Context context;

    StatusLogTask(int eventType, int code, int subCode, Context context) {
        this.eventType = eventType;
        this.code = code;
        this.subCode = subCode;
        this.context = context;
    }

    @Override
    public void execute() {
        // The argument order differs from this class's constructor: context comes second here.
        new EventLogTask(eventType, context, code, subCode, null).execute();
    }
}
