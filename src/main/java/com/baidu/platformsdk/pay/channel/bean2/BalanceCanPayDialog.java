/*
 * Shows a small dialog with one balance tip text and a close button that dismisses it. The tip can
 * be supplied before or after the view exists. setTips stores it and writes it into the view once
 * createView has built it, and createView applies any tip stored earlier.
 */
package com.baidu.platformsdk.pay.channel.bean2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.pay.paycenter.BaseDialog2;

// 显示余额提示的dialog
public final class BalanceCanPayDialog  extends BaseDialog2 {
    private TextView tipsView;
    private View closeButton;

    private String tips;
    private String subtitle;

    public BalanceCanPayDialog(Context context) {
        super(context);
    }

    @Override
    public View createView(LayoutInflater layoutInflater) {
        View layout = layoutInflater.inflate(
                ResIdUtils.getResId(context, "bdp_paycenter_layout_dialog_balance_can_pay", "layout"), null);
        closeButton = layout.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_btn_dialog_close", "id"));
        tipsView = (TextView) layout.findViewById(ResIdUtils.getResId(context, "bdp_paycenter_layout_balance_tips", "id"));

        // The dialog is its own click listener, so the close button ends up in onClick and
        // dismisses the dialog.
        closeButton.setOnClickListener(this);

        // When no tip has been set yet, the layout keeps its own text until a later setTips call
        // fills it.
        if (null != tips) {
            tipsView.setText(tips);
        }
        return layout;
    }

    @Override
    public boolean isFixedWidth() {
        return true;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    public void setTips(String subtitle, String tips) {
        this.tips = tips;
        this.subtitle = subtitle;

        // Before createView runs, the view is null and the tip is only stored, to be applied at
        // inflation.
        if (null != tipsView) {
            tipsView.setText(this.tips);
        }
    }
}
