package com.baidu.platformsdk.pay.paycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.res.ResIdUtils;

public final class CloseConfirmDialog extends BaseDialog2
{
    /**
     * Chaining only forwards to the wrapped dialog. The finished dialog is taken from the dialog
     * field.
     */
    public static final class Builder
    {

        CloseConfirmDialog dialog;

        public final Builder setCancelListener(android.view.View.OnClickListener onclicklistener)
        {
            dialog.setCancelListener(onclicklistener);
            return this;
        }

        public final Builder setEnsureListener(android.view.View.OnClickListener onclicklistener)
        {
            dialog.setEnsureListener(onclicklistener);
            return this;
        }

        public Builder(Context context)
        {
            dialog = new CloseConfirmDialog(context);
        }
    }


    private View cancelButton;
    private View.OnClickListener cancelListener;
    private String tipText;
    private TextView tipTextView;
    private String giveUpText;
    private TextView giveUpTextView;
    private View ensureButton;
    private View.OnClickListener ensureListener;

    public CloseConfirmDialog(Context context)
    {
        super(context);
    }

    @Override
    protected final View createView(LayoutInflater layoutinflater)
    {
        // The layout is inflated without a parent. The base onCreate then installs it with
        // setContentView.
        View view = layoutinflater.inflate(ResIdUtils.getResId(context, "bdp_paycenter_layout_dialog_close", "layout"), null);
        tipTextView = (TextView)view.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_tv_dialog_tip_tip", "id"));
        giveUpTextView = (TextView)view.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_tv_dialog_is_give_up_pay", "id"));
        ensureButton = view.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_btn_dialog_ensure", "id"));
        cancelButton = view.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_btn_dialog_cancel", "id"));
        // While these text fields are null, the text views keep whatever text the layout gives
        // them.
        if (tipText != null)
        {
            tipTextView.setText(tipText);
        }
        if (giveUpText != null)
        {
            giveUpTextView.setText(giveUpText);
        }
        // A listener set before inflation is attached here. If it is null, the button gets no
        // click handler.
        if (ensureListener != null)
        {
            ensureButton.setOnClickListener(ensureListener);
        }
        if (cancelListener != null)
        {
            cancelButton.setOnClickListener(cancelListener);
        }
        return view;
    }

    @Override
    protected final boolean isFixedWidth()
    {
        return true;
    }

    /**
     * Before onCreate, cancelButton is still null, so the listener is only stored and createView
     * attaches it later.
     */
    public final void setCancelListener(android.view.View.OnClickListener onclicklistener)
    {
        cancelListener = onclicklistener;
        if (cancelButton != null)
        {
            cancelButton.setOnClickListener(cancelListener);
        }
    }

    public final void setEnsureListener(android.view.View.OnClickListener onclicklistener)
    {
        ensureListener = onclicklistener;
        if (ensureButton != null)
        {
            ensureButton.setOnClickListener(ensureListener);
        }
    }
}
