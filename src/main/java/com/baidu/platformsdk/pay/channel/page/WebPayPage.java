/*
 * Hosts a WebView that loads a payment page and turns a special result URL into a callback. payUrl
 * and payListener are public and set from outside; payUrl is read once in onViewCreated, so it
 * must be set before the view is created. createView inflates the layout and binds the WebView and
 * loading view, and onViewCreated configures settings, installs the download, chrome and view
 * clients plus a retry handler, then loads payUrl. loadPayUrl runs the URL through UrlUtils and
 * stores the result in currentUrl for retries. PayWebViewClient stops the load of any URL that
 * contains the action marker, parses its action and parameters, and reports a "BDPPayResult"
 * action to payListener. PayWebChromeClient switches between the loading view and the WebView as
 * progress changes. The loading view's errorShown flag is shared between the two clients. A back
 * press reports cancel code 1000.
 */
package com.baidu.platformsdk.pay.channel.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.pay.result.PayListener;
import com.baidu.platformsdk.pay.widget.PayCenterLoadingView;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.platformsdk.utils.ResourceUtils;
import com.baidu.platformsdk.utils.UrlUtils;

import java.net.URLDecoder;
import java.util.HashMap;

@SuppressLint({"SetJavaScriptEnabled"})
public final class WebPayPage extends BaseController {
    // The last URL handed to the WebView after building; the retry handler loads it again.
    private String currentUrl;
    private PayCenterLoadingView loadingView;
    // May be null; results and cancellations are then dropped.
    public PayListener payListener;
    public String payUrl;
    private WebView webView;

    final class PayWebViewClient extends WebViewClient {
        private PayWebViewClient() {
        }

        PayWebViewClient(byte b) {
            this();
        }

        @Override
        public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
            super.onPageStarted(webView, str, bitmap);
        }

        @Override
        public final void onReceivedError(WebView webView, int i, String str, String str2) {
            super.onReceivedError(webView, i, str, str2);
            // After an error the WebView is hidden and blanked. While loadingView.errorShown is
            // true, the progress handler leaves the views alone.
            WebPayPage.this.loadingView.showError();
            WebPayPage.this.webView.setVisibility(View.GONE);
            WebPayPage.this.webView.clearView();
            WebPayPage.this.webView.loadUrl("about:blank");
        }

        @Override
        public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            // An SSL error always cancels the load; it never proceeds.
            sslErrorHandler.cancel();
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
            // A URL carrying the marker is consumed here and never loaded, whatever its action.
            if (handleResultUrl(str)) {
                return true;
            }
            return super.shouldOverrideUrlLoading(webView, str);
        }

        private boolean handleResultUrl(String url) {
            boolean hasMarker;
            if (url.indexOf("BDP_91_SDK_ACTION=") != -1) {
                url = url.substring(url.indexOf("BDP_91_SDK_ACTION="));
                hasMarker = true;
            } else {
                hasMarker = false;
            }
            if (!hasMarker) {
                return false;
            }
            // strip the 18-character action marker, then read "action&key=value&..."
            String[] split = new StringBuffer(url).delete(0, 18).toString().split("&");
            HashMap hashMap = new HashMap(2);
            String action = "";
            if (split.length > 0) {
                action = split[0];
                for (int i = 1; i < split.length; i++) {
                    // Splitting with a limit of 2 keeps any '=' inside a value. Parts with no '='
                    // are skipped, and a repeated key keeps its last value.
                    String[] keyValue = split[i].split("=", 2);
                    if (keyValue.length == 2) {
                        hashMap.put(URLDecoder.decode(keyValue[0]), URLDecoder.decode(keyValue[1]));
                    }
                }
            }
            Pair pair = new Pair(action, hashMap);
            // Only this action is reported; any other marked action is still swallowed by
            // returning true.
            if (((String) pair.first).equals("BDPPayResult")) {
                String resultText = (String) ((HashMap) pair.second).get("Result");
                String message = (String) ((HashMap) pair.second).get("Message");
                try {
                    getClass().getSimpleName();
                    LogUtils.logCall();
                    // A missing or non-numeric Result throws NumberFormatException, which is
                    // caught, so nothing is reported. Message may be null.
                    int intValue = Integer.valueOf(resultText).intValue();
                    if (WebPayPage.this.payListener != null) {
                        WebPayPage.this.payListener.notifyResult(intValue, message);
                    }
                } catch (NumberFormatException unused) {
                }
                return true;
            }
            return true;
        }
    }

    final class PayWebChromeClient extends WebChromeClient {
        private PayWebChromeClient() {
        }

        PayWebChromeClient(byte b) {
            this();
        }

        @Override
        public final void onProgressChanged(WebView webView, int i) {
            if (!WebPayPage.this.loadingView.errorShown) {
                // Progress 1 to 99 shows loading; 100 hides it and shows the page; 0 changes
                // nothing.
                if (i > 0 && i < 100) {
                    WebPayPage.this.loadingView.showLoading();
                } else if (i == 100) {
                    WebPayPage.this.loadingView.setVisibility(View.GONE);
                    WebPayPage.this.webView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public final boolean onJsAlert(WebView webView, String str, String str2, JsResult jsResult) {
            return super.onJsAlert(webView, str, str2, jsResult);
        }

        @Override
        public final boolean onJsConfirm(WebView webView, String str, String str2, JsResult jsResult) {
            return super.onJsConfirm(webView, str, str2, jsResult);
        }

        @Override
        public final boolean onJsPrompt(WebView webView, String str, String str2, String str3, JsPromptResult jsPromptResult) {
            return super.onJsPrompt(webView, str, str2, str3, jsPromptResult);
        }

        @Override
        public final void onReceivedIcon(WebView webView, Bitmap bitmap) {
            super.onReceivedIcon(webView, bitmap);
        }

        @Override
        public final void onReceivedTitle(WebView webView, String str) {
            super.onReceivedTitle(webView, str);
        }

        @Override
        public final void onReceivedTouchIconUrl(WebView webView, String str, boolean z) {
            super.onReceivedTouchIconUrl(webView, str, z);
        }
    }

    public WebPayPage(ControllerHost controllerHost) {
        super(controllerHost);
    }

    private void loadPayUrl(String str) {
        getActivity();
        String buildUrl = UrlUtils.buildUrl(str);
        getClass().getSimpleName();
        LogUtils.logCall();
        // Before createView has bound the WebView, nothing loads and currentUrl is left unchanged.
        if (this.webView != null) {
            this.currentUrl = buildUrl;
            this.webView.loadUrl(buildUrl);
        }
    }

    @Override
    public final View createView(Activity activity) {
        View inflate = LayoutInflater.from(activity).inflate(ResIdUtils.getResId(activity, "bdp_paycenter_layout_webpay", "layout"), null);
        this.webView = (WebView) inflate.findViewById(ResIdUtils.getResId(activity, "bdp_paycenter_layout_web", "id"));
        this.loadingView = (PayCenterLoadingView) inflate.findViewById(ResIdUtils.getResId(activity, "bdp_paycenter_loading_bar", "id"));
        return inflate;
    }

    @Override
    public final void onViewCreated(Activity activity, View view) {
        super.onViewCreated(activity, view);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        // All clients are installed before the first load at the end of this method, so the first
        // page is already subject to marker interception and error handling.
        this.webView.setDownloadListener(new DownloadStarter(this));
        this.webView.setHorizontalScrollBarEnabled(true);
        this.webView.setVerticalScrollBarEnabled(true);
        this.webView.setWebChromeClient(new PayWebChromeClient((byte) 0));
        this.webView.setWebViewClient(new PayWebViewClient((byte) 0));
        this.webView.requestFocus();
        this.loadingView.setOnRetryListener(new PayCenterLoadingView.OnRetryListener() {
            @Override
            public final void onRetry() {
                // Retry reloads currentUrl and shows the WebView at once; progress callbacks then
                // bring the loading view back.
                WebPayPage.this.loadPayUrl(WebPayPage.this.currentUrl);
                WebPayPage.this.loadingView.setVisibility(View.GONE);
                WebPayPage.this.webView.setVisibility(View.VISIBLE);
            }
        });
        loadPayUrl(this.payUrl);
    }

    @Override
    public final boolean canGoBack() {
        // Every back press reports cancel code 1000 with the cancel text, then allows leaving,
        // since this always returns true; pressing back twice reports twice.
        if (this.payListener != null) {
            this.payListener.notifyResult(1000, ResourceUtils.getString(getActivity(), "bdp_passport_pay_cancel"));
        }
        return true;
    }
}
