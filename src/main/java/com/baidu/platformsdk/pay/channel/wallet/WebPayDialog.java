/*
 * Runs an H5 payment in a WebView dialog and then asks the user whether the payment completed.
 * onInflateView loads the url with an extra Referer header. show shrinks the window to one pixel
 * and, a second later on the main thread, opens a confirm dialog; each of its two answers and its
 * cancel goes through finishPay. finishPay always reports to the callback and dismisses this
 * dialog if it is still showing.
 */
package com.baidu.platformsdk.pay.channel.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.baidu.platformsdk.utils.WebViewUtils;
import com.baidu.platformsdk.widget.BaseDialog;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.platformsdk.wxpay.WxPayCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 移动H5支付弹出框
 */
public final class WebPayDialog extends BaseDialog {

    String url;
    WxPayCallback callback;

    public WebPayDialog(Context context, String url,
            WxPayCallback callback) {
        super(context);
        this.url = url;
        this.callback = callback;
    }

    /**
     * payStatus is passed through unchanged: the confirm dialog sends 0 for completed, and 2 for
     * not completed or cancelled.
     */
    public void finishPay(int payStatus, String message) {
        callback.onResult(payStatus, message);
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public View onInflateView(LayoutInflater inflater) {
        WebView webView = new WebView(context);

        // With an empty url no view is returned and nothing is loaded.
        if (TextUtils.isEmpty(url)) {
            webView = null;
        } else {
            // The context must be an Activity here, or this cast throws ClassCastException.
            Activity activity = (Activity) context;
            WebViewUtils.setup(activity, webView);
            Map<String, String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer", "http://games.example");
            webView.loadUrl(url, extraHeaders);
        }
        return webView;
    }

    @Override
    public void show() {
        super.show();

        try {
            // A 1 by 1 layout keeps the dialog window, and the WebView inside it, effectively
            // invisible while the page loads.
            this.getWindow().setLayout(1, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Handler handler = new Handler(Looper.getMainLooper());
        // Posted with a 1000 ms delay, so the confirm dialog appears about a second after show;
        // nothing here cancels the post.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                final ConfirmDialog dialog = new ConfirmDialog(getContext());
                dialog.setContent("请确认支付完成情况");
                dialog.setButtonB("支付完成", new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        finishPay(0, "支付成功");
                        dialog.dismiss();
                    }
                });

                dialog.setButtonA("支付未完成", new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        finishPay(2, "支付未完成");
                        dialog.dismiss();
                    }
                },ConfirmDialog.ButtonType.notSuggestion);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finishPay(2, "支付未完成");
                    }
                });
                dialog.show();
            }
        }, 1000);

    }

}
