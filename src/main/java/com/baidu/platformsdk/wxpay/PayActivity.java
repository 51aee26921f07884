/*
 * Runs a WeChat payment as a short-lived activity. pay stores the callback in a static field and
 * starts this activity with the order link, onCreate passes the link to whatever app handles it,
 * and the first return from there finishes this activity and reports once through finishWith. Only
 * one payment can be pending, since a second pay call replaces the stored callback.
 */
package com.baidu.platformsdk.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Hands a WeChat order (the server's Parameter, a link the WeChat app opens) to WeChat and reports
 * when the user is back: 2 (fail) when no WeChat app takes the link, else 1 (submitted), since
 * only the server's order status tells whether the money went through.
 */
public class PayActivity extends Activity {

    private static final int REQUEST_PAY = 1;

    private static WxPayCallback pendingCallback;

    public static void pay(Activity activity, String parameter, WxPayCallback callback) {
        pendingCallback = callback;
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("parameter", parameter);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        // The parameter is opened as a URI with ACTION_VIEW, so it reaches whichever installed app
        // declares that link.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("parameter")));
        if (intent.resolveActivity(getPackageManager()) == null) {
            finishWith(2);
        } else {
            // Started for a result so that onActivityResult fires when the user comes back.
            startActivityForResult(intent, REQUEST_PAY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data are not read; every return reports 1.
        finishWith(1);
    }

    private void finishWith(int payStatus) {
        WxPayCallback callback = pendingCallback;
        // Cleared before the callback runs, so a later finishWith reports nothing more.
        pendingCallback = null;
        finish();
        if (callback != null) {
            callback.onResult(payStatus, null);
        }
    }
}
