package com.baidu.platform.ui.loginad;

import android.content.Context;
import android.content.DialogInterface;

import com.baidu.platform.floatview.FloatView;
import com.baidu.platform.storage.PreferenceStore;

/**
 * Dismiss listener that clears the six cached action-announcement preference keys, so the same
 * announcement does not show again, then reports completion.
 */
public final class LoginAdDialog$3 implements DialogInterface.OnDismissListener {
    final LoginAdDialog loginAdDialog;
    final Context context;
    final FloatView.ActionCallback callback;

    public LoginAdDialog$3(LoginAdDialog paramLoginAdDialog, Context paramContext,FloatView.ActionCallback paramActionCallback) {
        loginAdDialog = paramLoginAdDialog;
        context = paramContext;
        callback = paramActionCallback;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        PreferenceStore.getInstance(context).remove("bdp_actionanno_time");
        PreferenceStore.getInstance(context).remove("bdp_actionanno_title");
        PreferenceStore.getInstance(context).remove("bdp_actionanno_content");
        PreferenceStore.getInstance(context).remove("bdp_actionanno_link");
        PreferenceStore.getInstance(context).remove("bdp_actionanno_actionnoticeurl");
        PreferenceStore.getInstance(context).remove("bdp_actionanno_actiontype");
        // The callback is optional. With null, only the keys are removed.
        if (callback != null) {
            callback.onDone();
        }
    }
}
