/*
 * Opened through an intent that carries "url" and "portrait", and shows that page in a WebView
 * that fills the screen. The static show methods build the intent, so callers never deal with the
 * extra names. Navigation stays inside the WebView, and back walks its history before closing.
 */
package com.baidu.platform.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page over the whole screen, opened from the platform's pages; "portrait" keeps it upright.
 * Back goes back in the page's history first.
 */
public class FullWebViewActivity extends Activity {
    private WebView webView;

    public static void show(Context context, String url) {
        show(context, url, false);
    }

    public static void show(Context context, String url, boolean portrait) {
        Intent intent = new Intent(context, FullWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("portrait", portrait);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK. An
        // Activity context keeps the page in the caller's task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the flag, the orientation is left to the system.
        if (getIntent().getBooleanExtra("portrait", false)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Giving the WebView a client keeps link navigation inside this WebView instead of handing
        // links to a browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history first and only closes the activity when no history
        // is left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
