/*
 * Turns a finished login step into a LoginResult for that login's listener, and passes the
 * network-restored signal on to the stats flusher. dispatch removes the listener from
 * LoginStateManager in the same call that fetches it, so only the first answer for an id reaches
 * LoginResultNotifier. retry only chooses between an immediate and a scheduled StatsManager flush.
 */
package com.baidu.sso.token;

import android.content.Context;

import com.baidu.sso.login.LoginStateManager;
import com.baidu.sso.stats.StatsManager;

/**
 * Answers each login once, and retries owed network work.
 */
public class ResultDispatcher {
    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final ResultDispatcher instance = new ResultDispatcher();

    public static ResultDispatcher getInstance() {
        return instance;
    }

    /**
     * The login's listener is unregistered (its timeout cancelled) and told the result on a new
     * thread; the step flag data.type names is reset when unRegister is set. A login that was
     * already answered gets nothing.
     */
    public void dispatch(int id, int status, int code, int operator, String message, ResponseData data,
                         boolean unRegister) {
        LoginResult result = new LoginResult();
        result.status = status;
        result.errorCode = code;
        result.operator = operator;
        result.message = message;
        // data is read for its type before the notifier runs, so a null data throws
        // NullPointerException and no listener is told.
        LoginResultNotifier.notifyListener(LoginStateManager.getInstance().unregisterListener(id).second,
                result, data.type, unRegister);
    }

    /** Network is back: the stats flush runs now (flushAll) or when due. */
    public void retry(Context context, boolean flushAll) {
        if (flushAll) {
            StatsManager.getInstance(context).flushNow();
        } else {
            StatsManager.getInstance(context).scheduleFlush();
        }
    }
}
