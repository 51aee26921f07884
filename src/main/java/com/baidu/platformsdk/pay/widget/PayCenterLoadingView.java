/*
 * Spinner or tip-and-button area: all three views are built once, and show switches between the
 * two states. The button clears errorShown and calls the retry listener, and the tip and its text
 * can be replaced for other uses.
 */
package com.baidu.platformsdk.pay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.platformsdk.utils.ResourceUtils;

/**
 * The pay center's loading area: a spinner while loading, or a tip with a button (retry by
 * default) after an error. errorShown is true while the tip is up.
 */
public class PayCenterLoadingView extends LinearLayout {
    public boolean errorShown;
    private final ProgressBar progressBar;
    private final TextView tipView;
    private final Button button;
    private OnRetryListener retryListener;

    public interface OnRetryListener {
        void onRetry();
    }

    public PayCenterLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        tipView = new TextView(context);
        tipView.setGravity(Gravity.CENTER);
        button = new Button(context);
        button.setText(ResourceUtils.getString(context, "bdp_paycenter_retry"));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the listener runs, so the listener sees the error state as over.
                errorShown = false;
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        addView(progressBar);
        addView(tipView);
        addView(button);
        // The view starts out in the loading state.
        showLoading();
    }

    public void showLoading() {
        show(false, null);
    }

    public void showError() {
        show(true, ResourceUtils.getString(getContext(), "bdp_paycenter_tip_payment_network_error"));
    }

    public void showTip(String tip) {
        show(true, tip);
    }

    public void setBtnText(String text) {
        button.setText(text);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        retryListener = listener;
    }

    private void show(boolean error, String tip) {
        errorShown = error;
        setVisibility(VISIBLE);
        progressBar.setVisibility(error ? GONE : VISIBLE);
        tipView.setVisibility(error ? VISIBLE : GONE);
        // In the loading state the tip text is set to null, clearing it.
        tipView.setText(tip);
        button.setVisibility(error ? VISIBLE : GONE);
    }
}
