/*
 * Pairs a target Activity class with the callback waiting on it. start launches the target from a
 * host Activity, and deliver reads the result Intent the host later receives and calls the
 * callback once.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an Activity for its result and hands that result to an ICallback: the code, text and
 * data the Activity put into the extras "intent_key_callback_result_code" / "_desc" /
 * "_extradata" (ControllerHost.setResult). An Activity that set no result answers
 * Integer.MIN_VALUE. AssistActivity runs it.
 */
public class ActivityInvoker {
    private final ICallback callback;
    private final Class<? extends Activity> activityClass;

    public ActivityInvoker(ICallback callback, Class<? extends Activity> activityClass) {
        this.callback = callback;
        this.activityClass = activityClass;
    }

    /** Starts the Activity from host, with the extras host was started with. */
    final void start(Activity host, int requestCode) {
        Intent intent = new Intent(host, activityClass);
        // The target sees the host's extras, so the Bundle given to AssistActivity reaches the
        // real screen.
        if (host.getIntent().getExtras() != null) {
            intent.putExtras(host.getIntent().getExtras());
        }
        host.startActivityForResult(intent, requestCode);
    }

    @SuppressWarnings("unchecked")
    final void deliver(Intent data) {
        // A screen closed without a result gives null data or no code; the callback still fires,
        // so the caller is not left waiting.
        if (data == null || !data.hasExtra("intent_key_callback_result_code")) {
            callback.onCallback(Integer.MIN_VALUE, null, null);
            return;
        }
        callback.onCallback(data.getIntExtra("intent_key_callback_result_code", Integer.MIN_VALUE),
                data.getStringExtra("intent_key_callback_result_desc"),
                data.getParcelableExtra("intent_key_callback_extradata"));
    }
}
