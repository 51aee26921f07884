/*
 * Keeps one ActivityInvoker in a static slot guarded by the class lock. onCreate starts that
 * invoker's screen with request code 1, unless the Activity was recreated or the slot is empty.
 * onActivityResult finishes, empties the slot and delivers the result.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * An invisible Activity that can be started from any context (even without an Activity): it runs
 * the ActivityInvoker set just before, waits for that Activity's result, hands it to the
 * invoker's callback and closes.
 */
public class AssistActivity extends Activity {
    /**
     * One slot shared by every start: the last setInvoker before onCreate or onActivityResult is
     * the one used.
     */
    private static ActivityInvoker invoker;

    public static synchronized void setInvoker(ActivityInvoker activityInvoker) {
        invoker = activityInvoker;
    }

    private static synchronized ActivityInvoker takeInvoker() {
        ActivityInvoker taken = invoker;
        invoker = null;
        return taken;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // recreated while waiting: the started Activity is still there
            return;
        }
        // Locked so setInvoker cannot swap the invoker between the null check and start; the
        // invoker stays in the slot until the result comes back.
        synchronized (AssistActivity.class) {
            if (invoker == null) {
                finish();
                return;
            }
            invoker.start(this, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
        // takeInvoker empties the slot, so a later result finds null and nothing is delivered
        // twice.
        ActivityInvoker done = takeInvoker();
        if (done != null) {
            done.deliver(data);
        }
    }
}
