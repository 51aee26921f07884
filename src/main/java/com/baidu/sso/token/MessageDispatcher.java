/*
 * Singleton Handler on the main looper that turns delayed messages into login timeouts: a step
 * posts its message with sendMessage and calls cancel when it ends in time. Any message that fires
 * is passed to ResultDispatcher as a failed result.
 */
package com.baidu.sso.token;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Timeouts of login steps: a message (what = login id, arg1 = operator, arg2 = step) still queued
 * when its delay ends answers the login with "server req timeout." (status 4, code 2005).
 */
public class MessageDispatcher extends Handler {
    private static final MessageDispatcher instance = new MessageDispatcher();

    private MessageDispatcher() {
        super(Looper.getMainLooper());
    }

    public static MessageDispatcher getInstance() {
        return instance;
    }

    public void sendMessage(Message message, long delay) {
        sendMessageDelayed(message, delay);
    }

    public void cancel(int id) {
        // Removes every pending message whose what is this id, so all pending step timeouts for
        // that login are dropped together.
        removeMessages(id);
    }

    @Override
    public void handleMessage(Message msg) {
        ResponseData data = new ResponseData();
        // The step number is passed on as the ResponseData type.
        data.type = msg.arg2;
        ResultDispatcher.getInstance().dispatch(msg.what, 4, 2005, msg.arg1, "server req timeout.", data, true);
    }
}
