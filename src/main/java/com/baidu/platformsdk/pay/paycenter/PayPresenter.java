package com.baidu.platformsdk.pay.paycenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.controller.OrientationController;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.StatTracker;

public abstract class PayPresenter extends OrientationController
{

    private Activity activity;
    private CloseConfirmDialog closeDialog;
    protected Context context;
    private ExtendDialog extendDialog;
    private Handler handler;
    /**
     * Only startLoading sets this true here. PayCenterFrame.onViewCreated reads it to choose
     * between onPayFinished and onLoadFinished.
     */
    boolean isLoading;
    /**
     * Cleared by ContentPage.onLoadFinished after it shows the tip.
     */
    boolean showTip;
    String tipText;

    public PayPresenter(ControllerHost controllerhost)
    {
        super(controllerhost);
        isLoading = false;
        showTip = false;
        activity = controllerhost.activity;
        context = activity;
        handler = new Handler(getContext().getMainLooper());
    }

    private void postToMain(Runnable runnable)
    {
        handler.post(runnable);
    }

    /**
     * An empty argument skips its setter, so text from an earlier call stays on the reused dialog.
     * Both listeners are always replaced, even with null. The show is posted to the main handler
     * rather than run on the calling thread.
     */
    protected final void showExtendDialog(int i, String s, String s1, String s2, String s3, android.view.View.OnClickListener onclicklistener, 
            android.view.View.OnClickListener onclicklistener1)
    {
        if (extendDialog == null)
        {
            extendDialog = (new ExtendDialog.Builder(host.activity)).dialog;
        }
        if (!TextUtils.isEmpty(s))
        {
            extendDialog.setAmount(i, s);
        }
        if (!TextUtils.isEmpty(s1))
        {
            extendDialog.setPrice(s1);
        }
        if (!TextUtils.isEmpty(s2))
        {
            extendDialog.setBeanSave(s2);
        }
        if (!TextUtils.isEmpty(s3))
        {
            extendDialog.setExchangeTip(s3);
        }
        extendDialog.setEnsureListener(onclicklistener);
        extendDialog.setCancelListener(onclicklistener1);
        handler.post(new Runnable()
        {

            @Override
            public final void run()
            {
                extendDialog.show();
            }

        });
    }

    @Override
    public void onOrientationChanged()
    {
        super.onOrientationChanged();
        // Only a dialog that is currently showing is resized. The next show resizes the other one
        // anyway.
        if (extendDialog != null && extendDialog.isShowing())
        {
            extendDialog.resizeWindow();
        }
        if (closeDialog != null && closeDialog.isShowing())
        {
            closeDialog.resizeWindow();
        }
    }

    /**
     * Same flow as showExtendDialog, but the bean line uses the failed-payment text. Because the
     * dialog is shared, that text replaces any saved-bean text in the same view.
     */
    protected final void showFailDialog(int i, String s, String s1, String s2, String s3, android.view.View.OnClickListener onclicklistener, 
            android.view.View.OnClickListener onclicklistener1)
    {
        if (extendDialog == null)
        {
            extendDialog = (new ExtendDialog.Builder(host.activity)).dialog;
        }
        if (!TextUtils.isEmpty(s))
        {
            extendDialog.setAmount(i, s);
        }
        if (!TextUtils.isEmpty(s1))
        {
            extendDialog.setPrice(s1);
        }
        if (!TextUtils.isEmpty(s2))
        {
            extendDialog.setFailBean(s2);
        }
        if (!TextUtils.isEmpty(s3))
        {
            extendDialog.setExchangeTip(s3);
        }
        extendDialog.setEnsureListener(onclicklistener);
        extendDialog.setCancelListener(onclicklistener1);
        handler.post(new Runnable()
        {

            @Override
            public final void run()
            {
                extendDialog.show();
            }

        });
    }

    public final void showBackTip(String s)
    {
        showTip = true;
        tipText = s;
        dispatchResult(1);
    }

    public final void showCloseConfirm()
    {
        // Built once. Later calls reuse the same dialog and listeners.
        if (closeDialog == null)
        {
            closeDialog = (new CloseConfirmDialog.Builder(activity)).setEnsureListener(new android.view.View.OnClickListener() {

                @Override
                public final void onClick(View view)
                {
                    StatTracker.getInstance(getContext()).track("cashier_close");
                    // Subclasses are notified before the host finishes.
                    notifyClosed();
                    host.finish();
                    closeDialog.dismiss();
                }

            }).setCancelListener(new android.view.View.OnClickListener() {

                @Override
                public final void onClick(View view)
                {
                    closeDialog.dismiss();
                }

            }).dialog;
        }
        // Unlike the extend dialog, this is shown directly on the calling thread.
        closeDialog.show();
    }

    public final void showErrorTip(String s)
    {
        showTip = true;
        tipText = s;
        dispatchResult(0);
    }

    public final void showLoadingTip()
    {
        showLoading(ResourceUtils.getString(activity, "bdp_dialog_loading_paycenter_tips"));
    }

    protected abstract void onPayFinished();

    public final void refreshContent()
    {
        postToMain(new Runnable() {

            @Override
            public final void run()
            {
                hideLoading();
            }

        });
    }

    public void retry()
    {
    }

    /**
     * Called when the user confirms closing the pay center, just before the host finishes.
     */
    public void notifyClosed()
    {
    }

    public final void dismissExtendDialog()
    {
        // Posting keeps this in order after any show already queued on the same handler.
        handler.post(new Runnable() {

            @Override
            public final void run()
            {
                if (extendDialog != null)
                {
                    extendDialog.dismiss();
                }
            }

        });
    }

    /**
     * The active child is notified before isLoading becomes true.
     */
    protected final synchronized <T> void startLoading()
    {
        notifyActiveChild();
        isLoading = true;
    }
}
