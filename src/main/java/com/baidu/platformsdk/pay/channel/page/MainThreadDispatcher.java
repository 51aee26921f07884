/*
 * Delivers results, plain messages and a run signal to subclass hooks on the Android main thread.
 * Each public method checks the calling thread. On the main looper it calls the hook directly and
 * synchronously; from any other thread it posts a Message to a Handler bound to the main looper,
 * so the hook runs later in queue order. The message codes tie each public method to one hook: 1
 * for dispatchMessage and onMessage, 2 for runOnMain and onRun, 3 for dispatchResult and onResult.
 * Exceptions thrown by hooks on the posted path are printed and swallowed, while direct calls let
 * them propagate to the caller.
 */
package com.baidu.platformsdk.pay.channel.page;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.platformsdk.pay.result.PayResultStatus;

public abstract class MainThreadDispatcher<T> {
    @SuppressLint({"HandlerLeak"})
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            try {
                switch (message.what) {
                    case 1:
                        MainThreadDispatcher.this.onMessage((String) message.obj);
                        break;
                    case 2:
                        MainThreadDispatcher.this.onRun();
                        break;
                    case 3:
                        // Status and value travel as a two-element array in that order, packed by
                        // dispatchResult below.
                        Object[] objArr = (Object[]) message.obj;
                        MainThreadDispatcher.this.onResult((PayResultStatus) objArr[0], (T) objArr[1]);
                        break;
                }
                super.handleMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    protected void onRun() {
    }

    protected abstract void onResult(PayResultStatus payResultStatus, T t);

    protected void onMessage(String str) {
    }

    public final void runOnMain() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onRun();
            return;
        }
        Message message = new Message();
        message.what = 2;
        this.mainHandler.sendMessage(message);
    }

    public final void dispatchResult(PayResultStatus payResultStatus, T t) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onResult(payResultStatus, t);
            return;
        }
        Message message = new Message();
        message.what = 3;
        // Order must match the unpacking in case 3: status first, value second.
        message.obj = new Object[]{payResultStatus, t};
        this.mainHandler.sendMessage(message);
    }

    public final void dispatchMessage(String str) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onMessage(str);
            return;
        }
        Message message = new Message();
        message.what = 1;
        message.obj = str;
        this.mainHandler.sendMessage(message);
    }
}
