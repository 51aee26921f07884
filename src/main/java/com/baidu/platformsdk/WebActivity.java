/*
 * Builds a vertical layout in code, with a padded title on top and a WebView taking all remaining
 * height below it. show packs the title and url into the intent and onCreate reads them back. Back
 * presses walk the page history before the screen closes.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.utils.ContextUtils;
import com.baidu.platformsdk.utils.WebViewUtils;

/**
 * Shows one web page under a title bar (payment notices, pay password recovery). Back goes back
 * in the page first.
 */
public class WebActivity extends Activity {

    private WebView webView;

    public static void show(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        // Starting an activity from a context that is not an Activity needs a new task, or Android
        // throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        int padding = ContextUtils.dipToPx(this, 12);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setText(getIntent().getStringExtra("title"));
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        webView = new WebView(this);
        WebViewUtils.setup(this, webView);
        // Zero height with weight 1 makes the WebView fill whatever height the title leaves.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        String url = getIntent().getStringExtra("url");
        // A missing url leaves the page blank instead of loading anything.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
