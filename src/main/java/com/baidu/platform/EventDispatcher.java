/*
 * Holds one main-looper Handler, created on first need, and posts each event string to both
 * game-side callbacks. Because of the post, callbacks always run on the main thread and only after
 * dispatch has returned, whatever thread called it.
 */
package com.baidu.platform;

import android.os.Handler;
import android.os.Looper;

/**
 * Delivers platform events (EventCodes, e.g. 2005 change account, 1004 login needed) to the
 * callbacks the game side set on MessageCenter, on the main thread: events also come from the H5
 * pages' JS bridge thread.
 */
public final class EventDispatcher {
    private static Handler handler;

    private EventDispatcher() {
    }

    /**
     * Synchronized and idempotent, so concurrent first calls still share one Handler.
     */
    public static synchronized void init() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
    }

    public static void dispatch(final String event) {
        // Lets dispatch work even if nothing called init beforehand.
        init();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Both fields are read when the runnable runs, not when dispatch was called, so a
                // callback set or cleared in between decides who hears the event. The suspend
                // callback always hears it first.
                BaseCallback suspendCallback = MessageCenter.suspendCallback;
                if (suspendCallback != null) {
                    suspendCallback.onResult(event);
                }
                BaseCallback listener = MessageCenter.listener;
                if (listener != null) {
                    listener.onResult(event);
                }
            }
        });
    }
}
