/*
 * Non-cancelable dialog that shows a payment outcome. onInflateView picks the title by status and
 * chooses between the tip text and the activity text. The back button runs the listener the caller
 * passes, which in PayResultController finishes the pay screen. The back key does nothing, and on
 * an orientation change the window is set to 278 dp wide.
 */
package com.baidu.platformsdk.pay.result;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.performance.PerformanceTag;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ContextUtils;
import com.baidu.platformsdk.widget.BaseDialog;

/**
 * 支付结果对话框
 */
public final class PayResultDialog extends BaseDialog {

    private PayResultStatus status;
    private Spannable tipText;
    private View.OnClickListener clickListener;
    private String activityText;

    private TextView titleView;
    private TextView tipView;
    private TextView activityView;

    private Button backButton;

    /**
     * activityTip, when non-empty, takes the place of the tip for success and submit; it is not
     * used for the failure statuses.
     */
    public PayResultDialog(Context context, PayResultStatus status, Spannable tip, String activityTip, View.OnClickListener clickListener) {
        super(context, ResIdUtils.getResId(context, "bdp_pay_result_dialog_style", "style"));
        this.status = status;
        this.tipText = tip;
        this.activityText = activityTip;
        this.clickListener = clickListener;
        // Together with the empty onBackPressed, this leaves the button as the only way to close
        // the dialog.
        setCancelable(false);
    }

    @Override
    public final View onInflateView(LayoutInflater inflater) {
        View view = inflater.inflate(ResIdUtils.getResId(context, "bdp_dialog_pay_result_notify", "layout"), null);
        titleView = (TextView) view.findViewById(ResIdUtils.getResId(context, "txt_type", "id"));
        tipView = (TextView) view.findViewById(ResIdUtils.getResId(context, "txt_tip", "id"));
        activityView = (TextView) view.findViewById(ResIdUtils.getResId(context, "txt_activity", "id"));

        backButton = (Button) view.findViewById(ResIdUtils.getResId(context, "btn_back", "id"));

        switch (status) {
            case success:
                titleView.setTextColor(Color.parseColor("#ff333333"));
                titleView.setText(ResIdUtils.getResId(context, "bdp_paycenter_pay_result_notify_success", "string"));

                // Without activity text the caller's tip is shown. With it, tag 42 is reported and
                // the activity text is shown instead of the tip.
                if (TextUtils.isEmpty(activityText)) {
                    tipView.setVisibility(View.VISIBLE);
                    activityView.setVisibility(View.GONE);
                    tipView.setText(tipText);
                } else {
                    PerformanceReporter.reportTag(getContext(), PerformanceTag.create(42));
                    tipView.setVisibility(View.GONE);
                    activityView.setVisibility(View.VISIBLE);
                    activityView.setText(activityText);
                }

                break;
            case fail:
            case cancel:
            case notSupport:
                // For fail, cancel and notSupport the caller's tip is set and the activity text is
                // not used. View visibility is left as the layout defines it.
                titleView.setTextColor(Color.parseColor("#ff333333"));
                titleView.setText(ResIdUtils.getResId(context, "bdp_paycenter_pay_result_notify_fail", "string"));
                tipView.setText(tipText);
                break;
            // For submit the caller's tip is never shown. The tip view gets a fixed resource
            // string, or, when activity text is present, that text replaces it under a different
            // title.
            case submit:
                titleView.setTextColor(Color.parseColor("#ff333333"));

                if (TextUtils.isEmpty(activityText)) {
                    titleView.setText(ResIdUtils.getResId(context, "bdp_paycenter_pay_result_notify_submit", "string"));
                    tipView.setVisibility(View.VISIBLE);
                    activityView.setVisibility(View.GONE);

                    tipView.setText(ResIdUtils.getResId(context, "bdp_paycenter_pay_result_notify_submit_tip", "string"));
                } else {
                    PerformanceReporter.reportTag(getContext(), PerformanceTag.create(42));
                    titleView.setText(ResIdUtils.getResId(context, "bdp_paycenter_pay_result_notify_submit_activity", "string"));
                    tipView.setVisibility(View.GONE);
                    activityView.setVisibility(View.VISIBLE);
                    activityView.setText(activityText);
                }
                break;
        }

        // The listener is the only way out, since cancel and back are disabled.
        backButton.setOnClickListener(clickListener);

        return view;
    }

    @Override
    public final void onBackPressed() {
        //do nothing
    }

    @Override
    public final void onScreenOrientationChanged() {
        // The width is 278 dp converted to pixels for the current density, and the height wraps
        // the content.
        getWindow().setLayout(ContextUtils.dipToPx(context, 278.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
