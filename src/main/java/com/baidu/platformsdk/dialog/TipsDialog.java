/*
 * Shows a tips dialog with a content text and OK and cancel buttons, all looked up by resource
 * name at runtime through ResIdUtils. Clicks on either button go to the listener if one is set;
 * the click handler itself does not dismiss the dialog. The window width is fixed when shown.
 */
package com.baidu.platformsdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ContextUtils;

/**
 * 通用的tips提示框
 */
public final class TipsDialog extends Dialog implements View.OnClickListener {

    public TextView contentText;

    private View cancelButton;
    private View okButton;

    public TipsDialogListener listener;

    public TipsDialog(Context context) {
        super(context, ResIdUtils.getResId(context, "bdp_dialog_style", "style"));
        View contentView = LayoutInflater.from(context).inflate(ResIdUtils.getResId(context, "bdp_tips_dialog", "layout"), null);
        contentText = (TextView) contentView.findViewById(ResIdUtils.getResId(context, "bdpContentText", "id"));
        cancelButton = contentView.findViewById(ResIdUtils.getResId(context, "btnCancel", "id"));
        cancelButton.setOnClickListener(this);
        okButton = contentView.findViewById(ResIdUtils.getResId(context, "bdpOk", "id"));
        okButton.setOnClickListener(this);
        setContentView(contentView);
    }

    @Override
    public final void onClick(View view) {
        if (listener != null) {
            if (view == cancelButton) {
                listener.onCancel();
            } else if (view == okButton) {
                listener.onOk();
            }
        }
    }

    @Override
    public final void show() {
        // The window width is set to 278 dp after super.show so it applies to the window as shown;
        // the height wraps the content.
        super.show();
        getWindow().setLayout(ContextUtils.dipToPx(getContext(), 278f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface TipsDialogListener {
        void onOk();

        void onCancel();
    }
}
