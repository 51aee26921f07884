/*
 * Wraps one callback so that results always reach it on the main looper. A call already on the
 * main thread runs at once, and calls from other threads are posted.
 */
package com.baidu.platformsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands a result to the wrapped callback on the main thread; a null callback is skipped.
 */
public class CallbackWrapper<T> implements ICallback<T> {

    /**
     * One Handler on the main Looper, shared by all wrappers; it can be created on any thread
     * because the Looper is given explicitly.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final ICallback<T> callback;

    public CallbackWrapper(ICallback<T> callback) {
        this.callback = callback;
    }

    public static <T> CallbackWrapper<T> wrap(ICallback<T> callback) {
        return new CallbackWrapper<T>(callback);
    }

    @Override
    public void onCallback(final int resultCode, final String resultDesc, final T extraData) {
        if (callback == null) {
            return;
        }
        // On the main thread the call runs before this method returns; from another thread it runs
        // later, after messages already queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onCallback(resultCode, resultDesc, extraData);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onCallback(resultCode, resultDesc, extraData);
                }
            });
        }
    }
}
