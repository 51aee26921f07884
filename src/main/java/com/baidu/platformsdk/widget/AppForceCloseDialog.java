/*
 * Shows a dialog that cannot be cancelled by the back key or an outside touch; its one button
 * appears only when a click listener was supplied.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.platformsdk.res.ResIdUtils;

public class AppForceCloseDialog extends BaseDialog {

    private View installBtn;
    private View.OnClickListener listener;
    private String apkSize;

    public AppForceCloseDialog(Context context) {
        super(context);
        setCancelable(false);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(ResIdUtils.getResId(context, "bdp_dialog_app_force_close", "layout"), null);
        installBtn = view.findViewById(ResIdUtils.getResId(context, "close_btn", "id"));

        // listener is read only here, during inflation, so setButtonA must be called before the
        // view is inflated; otherwise the button keeps its layout visibility and has no handler.
        if (listener != null) {
            installBtn.setOnClickListener(listener);
            installBtn.setVisibility(View.VISIBLE);
        }
        return view;
    }

    public AppForceCloseDialog setButtonA(View.OnClickListener listener) {
        this.listener = listener;
        return this;
    }
}
