/*
 * TokenRequest variant whose fetch and submit steps each post a timeout message and then run the
 * network call on TaskExecutor, plus expiry checks for the cached token and ticket. The type
 * argument serves as the login id: it becomes the message's what and the id passed to fetchToken
 * or submitToken.
 */
package com.baidu.sso.token;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.sso.task.TaskExecutor;
import com.baidu.sso.util.Constants;

public class CuTokenRequest extends TokenRequest {

    public CuTokenRequest(Context context) {
        super(context);
    }

    @Override
    public void startFetch(Context context, int type, long timeoutMillis) {
        super.startFetch(context, type, timeoutMillis);
        // Posted after super.startFetch so the timeout message uses the timeout just stored; step
        // 2 marks the fetch phase.
        sendMessage(type, 2);
        TaskExecutor.getInstance().submit(new FetchTokenTask(this, type));
    }

    @Override
    public void startSubmit(Context context, int type, long timeoutMillis) {
        // super.startSubmit does not change timeoutMillis, so this step-4 message uses the value
        // left by the last startFetch or the 8000 ms default.
        super.startSubmit(context, type, timeoutMillis);
        sendMessage(type, 4);
        TaskExecutor.getInstance().submit(new SubmitTokenTask(this, type));
    }

    @Override
    protected boolean needsAuthRefresh() {
        boolean needs = false;
        if (TextUtils.isEmpty(this.authToken)) {
            this.authUserInfo = null;
            this.authTokenTime = 0;
            needs = true;
        } else {
            long current = System.currentTimeMillis();
            // Asks for a refresh when less than EXPIRE_THRESHOLD milliseconds remain before
            // authTokenTime, which includes a time already passed or left at 0; the cached user
            // info and time are then cleared.
            if ((this.authTokenTime - current) < Constants.EXPIRE_THRESHOLD) {
                this.authUserInfo = null;
                this.authTokenTime = 0;
                needs = true;
            }
        }
        return needs;
    }

    @Override
    protected boolean needsTicketRefresh() {
        boolean needs = false;
        if (TextUtils.isEmpty(this.ticket)) {
            this.ticketTime = 0;
            needs = true;
        } else {
            long current = System.currentTimeMillis();
            // Same remaining-time rule as needsAuthRefresh, applied to ticketTime.
            if ((this.ticketTime - current) < Constants.EXPIRE_THRESHOLD) {
                this.ticketTime = 0;
                needs = true;
            }
        }
        return needs;
    }
}
