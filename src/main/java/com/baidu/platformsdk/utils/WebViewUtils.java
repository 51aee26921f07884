/*
 * Applies settings and a WebViewClient to one WebView; the client keeps the activity so it can
 * launch links that are not web pages.
 */
package com.baidu.platformsdk.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sets up a WebView for the SDK's H5 pages: JavaScript and DOM storage on, web links open in the
 * view, other schemes (pay or store apps) go to the apps that handle them.
 */
public final class WebViewUtils {

    private WebViewUtils() {
    }

    public static void setup(final Activity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load http and https pages itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                // True even on failure, so the WebView never tries to load a scheme it cannot
                // show.
                return true;
            }
        });
    }
}
