/*
 * Shows a loading indicator that cannot be cancelled and counts overlapping show and hide calls,
 * staying up until every show has been matched by a hide. The count and the shown state change
 * under one lock. A label set before the view exists is held until inflation.
 */
package com.baidu.platformsdk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ContextUtils;

public class LoadingDialog extends BaseDialog {

    private TextView txtDes;
    private int loadingCount;
    private Object sync = new Object();
    private String des;

    public LoadingDialog(Context context) {
        super(context, ResIdUtils.getResId(context, "bdp_loading_dialog_style", "style"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        super.show();
        // Each show resizes the window to a 150dp square after the base show has run.
        getWindow().setLayout(ContextUtils.dipToPx(context, 150.0F), ContextUtils.dipToPx(context, 150.0F));
    }

    @Override
    protected View onInflateView(LayoutInflater inflater) {
        View v = inflater.inflate(ResIdUtils.getResId(getContext(), "bdp_dialog_loading", "layout"), null);
        txtDes = (TextView) v.findViewById(ResIdUtils.getResId(getContext(), "txtDes", "id"));
        // The held label is applied once and then cleared, so a later inflation does not reuse it.
        if (!TextUtils.isEmpty(des)) {
            txtDes.setText(des);
            des = null;
        }
        return v;
    }

    @Override
    public void onBackPressed() {
    }

    private void setDescribeText(String des) {
        this.des = des;
        if (txtDes != null) {
            txtDes.setText(des);
        }
    }

    private void setDescribeText(int resId) {
        setDescribeText(getContext().getString(resId));
    }

    /**
     * For example, two calls raise the count to 2 and show the dialog once. The first
     * loadStatusHide leaves 1 and keeps it visible, and the second reaches 0 and dismisses it. An
     * empty label falls back to the default loading string.
     */
    public final void loadStatusShow(String label) {
        synchronized (sync) {
            loadingCount++;
            if (loadingCount > 0) {
                if (TextUtils.isEmpty(label)) {
                    setDescribeText(ResIdUtils.getResId(getContext(), "bdp_dialog_loading", "string"));
                } else {
                    setDescribeText(label);
                }
                //避免重复show
                if (!isShowing()) {
                    show();
                }
            }
        }
    }

    public final void loadStatusShow(int resId) {
        // A resource id of 0 becomes null, which selects the default text.
        loadStatusShow(resId != 0 ? getContext().getString(resId) : null);
    }

    public final void loadStatusHide() {
        synchronized (sync) {
            loadingCount--;
            // Extra hides are clamped at zero, so an unmatched hide does not make a later show
            // need two hides.
            if (loadingCount < 0) {
                loadingCount = 0;
            }
            if (loadingCount == 0 && isShowing()) {
                dismiss();
            }
        }
    }
}
