/*
 * Shows the real-name page in a WebView inside a controller screen and relays its outcome to a
 * ViewListener. createView inflates the layout, configures the WebView, registers a JavaScript
 * bridge that the page calls back into, and resizes the content on every layout pass.
 * onViewCreated then builds an encoded parameter blob from the current login session and loads the
 * page URL with it. The close button and the back key both report cancel, and the bridge reports
 * success only when the page returns ResultCode "0". createView must run before onViewCreated,
 * because the latter uses closeButton and webView.
 */
package com.baidu.platformsdk.realname;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.realname2.RealNameInfo;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.controller.BaseController;
import com.baidu.platformsdk.controller.ControllerHost;
import com.baidu.platformsdk.protocol.BaseRequest;
import com.baidu.platformsdk.protocol.Config;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.ContextUtils;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.ParamEncoder;
import com.baidu.platformsdk.utils.StatTracker;
import com.baidu.platformsdk.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class RealNameAuthView extends BaseController implements View.OnClickListener {
    /**
     * 关闭按钮
     */
    private ImageView closeButton;

    /**
     * Created in createView; every later method assumes it is non-null.
     */
    private WebView webView;
    /**
     * 网络错误布局容器
     */
    private LinearLayout errorLayout;

    private LinearLayout titleLayout;

    private TextView loadingText;

    private String accessToken;

    private String fromSource;

    private String url;

    /**
     * Stays null when no user is logged in or the JSON cannot be built, and the URL is then loaded
     * without a query string.
     */
    private String encodedParams;

    private ViewListener listener;

    /**
     * Visible window height seen on an earlier layout pass, used to detect the soft keyboard; zero
     * means no pass has been recorded yet.
     */
    private int lastLayoutHeight;


    /**
     * Only stores the page URL, token, source flag and listener; nothing is loaded until
     * onViewCreated runs.
     */
    public RealNameAuthView(
            ControllerHost host, String url, String accessToken, String fromSource, ViewListener listener) {
        super(host);
        this.accessToken = accessToken;
        this.fromSource = fromSource;
        this.url = url;
        this.listener = listener;
    }

    /**
     * 创建view
     */
    @Override
    public final View createView(Activity activity) {
        // Layouts and views are looked up by resource name through ResIdUtils rather than through
        // generated ids.
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(
                ResIdUtils.getResId(activity, "bdp_view_controller_account_authenticate_h5", "layout"),
                null);
        closeButton = (ImageView) view.findViewById(ResIdUtils.getResId(activity, "imgClose", "id"));
        webView = (WebView) view.findViewById(ResIdUtils.getResId(activity, "webView", "id"));
        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        errorLayout = (LinearLayout)view.findViewById(ResIdUtils.getResId(activity, "bdp_layout_net_error", "id"));
        titleLayout = (LinearLayout)view.findViewById(ResIdUtils.getResId(activity, "auth_h5_title", "id"));
        loadingText = (TextView)view.findViewById(ResIdUtils.getResId(activity, "bdp_web_view_loading", "id"));
        WebSettings settings = webView.getSettings();
        // JavaScript must stay enabled for the page to reach the JsBridge methods.
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        JsBridge jsBridge = new JsBridge();

        // The page reaches JsBridge under the global name BaiDuMobileGameJsBridge, so renaming it
        // breaks every callback from the page.
        webView.addJavascriptInterface(jsBridge, "BaiDuMobileGameJsBridge");
        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Hides the loading text once progress passes 85 rather than waiting for 100; the
                // visibility check avoids repeated setVisibility calls on later progress events.
                if (newProgress > 85) {
                    if (null != loadingText && loadingText.getVisibility() != View.GONE) {
                        loadingText.setVisibility(View.GONE);
                    }
                }
            }
        };
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http") && !url.startsWith("https")) {
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading text is shown again only when an https page starts.
                if (url.startsWith("http") && url.startsWith("https")) {
                    super.onPageStarted(view, url, favicon);
                    loadingText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the page is swapped for the error layout. The retry listener is
                // replaced on each error, so it always reloads the most recent failing URL.
                errorLayout.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                Button retry = (Button) errorLayout.findViewById(
                        ResIdUtils.getResId(activity, "bdp_btn_retry", "id"));
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        errorLayout.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(failingUrl);
                    }
                });
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host,
                    String realm) {
                handler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            @SuppressLint("NewApi")
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // Any certificate error cancels the load instead of proceeding.
                if (handler != null) {
                    handler.cancel();
                }
            }
        });
        // Runs on every global layout pass. It sizes the error, web and loading views to one
        // shared content height, then compares the visible window height with the last one to
        // shift the content for the soft keyboard.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int titileHeight = titleLayout.getMeasuredHeight();
                // Content height is the screen height less 94 dp, cut to 70% in portrait, and the
                // title height is subtracted below. For example, a 2000 px screen at density 3
                // gives 2000 − 282 = 1718, and 1202 in portrait.
                int contentHeight = ContextUtils.getScreenHeight(activity) - ContextUtils.dipToPx(activity, 94);
                if (activity.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT) {
                    contentHeight = (int)(contentHeight * 0.7);
                }
                ViewGroup.LayoutParams layoutErrorParams = errorLayout.getLayoutParams();
                layoutErrorParams.height = contentHeight - titileHeight;
                errorLayout.setLayoutParams(layoutErrorParams);
                ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                layoutParams.height = contentHeight - titileHeight;
                webView.setLayoutParams(layoutParams);
                ViewGroup.LayoutParams layoutParamsLoad = loadingText.getLayoutParams();
                layoutParamsLoad.height = contentHeight - titileHeight;
                loadingText.setLayoutParams(layoutParamsLoad);
                Rect rect = new Rect();
                view.getWindowVisibleDisplayFrame(rect);
                // 获取窗口可见区域的高度
                int measuredHeight = rect.height();
                // The first pass only records the baseline height; later passes compare against
                // it.
                if (0 == lastLayoutHeight) {
                    lastLayoutHeight = measuredHeight;
                } else {
                    //前后layout的高度不一致，则说明软键盘弹出了或者回退了
                    if (lastLayoutHeight != measuredHeight) {
                        // Only a change of more than 200 px counts, and smaller changes leave the
                        // baseline as it is, so small changes add up. For example, with a baseline
                        // of 1800, a height of 1700 is ignored, but a later 1550 is a 250 px
                        // shrink and counts as the keyboard opening.
                        if ((lastLayoutHeight - measuredHeight) > 200) {    //软键盘弹出了
                            //设置margin值使conten向上偏移
                            LinearLayout contentK = (LinearLayout)view.findViewById(
                                    ResIdUtils.getResId(host.activity, "ll_content", "id"));
                            LinearLayout.LayoutParams params
                                    = (LinearLayout.LayoutParams)contentK.getLayoutParams();
                            // Lifts ll_content by 48 dp with a negative top margin so the page
                            // stays visible above the keyboard.
                            params.topMargin = -ContextUtils.dipToPx(getActivity(), 48);
                            contentK.setLayoutParams(params);
                            //记录改变后的高度
                            lastLayoutHeight = measuredHeight;
                        } else if ((measuredHeight - lastLayoutHeight) > 200) {    //软键盘收起了
                            //恢复margin值
                            LinearLayout contentK = (LinearLayout)view.findViewById(
                                    ResIdUtils.getResId(host.activity, "ll_content", "id"));
                            LinearLayout.LayoutParams params
                                    = (LinearLayout.LayoutParams)contentK.getLayoutParams();
                            // A growth of more than 200 px is taken as the keyboard closing, so
                            // the margin goes back to zero and the new height becomes the
                            // baseline.
                            params.topMargin = 0;
                            contentK.setLayoutParams(params);
                            //并把当前的高度设置为软键盘显示前的高度
                            lastLayoutHeight = measuredHeight;
                        }
                    }
                }

            }
        });
        return view;
    }

    @Override
    public final void onViewCreated(Activity activity, View view) {
        // Records the view-show event first, then builds the page parameters from the logged-in
        // session.
        StatTracker.getInstance(host.activity).track("authenticate_view_show");
        closeButton.setOnClickListener(this);
        try {
            UserSession loginUser;
            loginUser = SessionManager.InstanceHolder.instance.getLoginUser();
            if (loginUser != null) {
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                String username = loginUser.baiduOAuthUid;
                // Guest users are sent as "guest_" followed by their userType instead of the OAuth
                // uid.
                if (loginUser.isGuest) {
                    username = "guest_" + loginUser.userType;
                }
                // The JSON carries session, app and device fields. network is "1" when Wi-Fi is
                // available and "0" otherwise, and resolution is width by height in pixels, for
                // example "1080x2340".
                JSONObject obj = new JSONObject().put("accessToken", accessToken)
                        .put("bdUid", username)
                        .put("bdUss", loginUser.baiduBduss)
                        .put("from", fromSource)
                        .put("sessionID", ProtocolContext.getInstance().getSession())
                        .put("appId", ProtocolContext.getInstance().appId)
                        .put("sDKVersion", "1.6.0")
                        .put("fWVersion", Build.VERSION.RELEASE)
                        .put("phoneType", Build.MODEL)
                        .put("resolution", dm.widthPixels + "x" +  dm.heightPixels)
                        .put("network", String.valueOf(BaseRequest.isWifiAvailable(activity) ? 1 : 0));
                BaseRequest.needsAuth();
                encodedParams = obj.put("jailbreak", "0")
                        .put("channelID", ProtocolContext.getInstance().getSessionId()).toString();
                // The JSON text goes through ParamEncoder before it is URL-encoded into the single
                // param query value.
                encodedParams = new ParamEncoder().encode(encodedParams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringBuffer urlBuffer = new StringBuffer(url);
        try {
            if (encodedParams != null) {
                // URL-encoding keeps the encoded blob intact as one query value. UTF-8 support is
                // guaranteed by Java, so the catch below does not fire in practice.
                urlBuffer.append("?param=" + URLEncoder.encode(encodedParams, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        webView.loadUrl(urlBuffer.toString());
    }

    @Override
    public final boolean canGoBack() {
        listener.onCancel();
        StatTracker.getInstance(host.activity).track("authenticate_close_click");
        return false;
    }

    @Override
    public final void onClick(View v) {
        // Only the close button is handled; any other view routed here is ignored.
        if (v == closeButton) {
            listener.onCancel();
            StatTracker.getInstance(host.activity).track("authenticate_close_click");
        }
    }

    /**
     * Receives the page's outcome; RealNameAuthenticator supplies AuthResultCallback as its
     * implementation.
     */
    public interface ViewListener {
        void onCancel();

        void onAuthSuccess(RealNameInfo realNameInfo);
    }

    /**
     * Only the methods annotated with JavascriptInterface are callable from the page's script.
     * They run on a WebView background thread rather than the UI thread, which is why showToast
     * posts its work to the UI thread.
     */
    public final class JsBridge {

        /**
         * 返回未实名认证落地页是否展示屏幕灰度模式
         *
         * @return true/false
         */
        @JavascriptInterface
        public final boolean isGrayMode() {
            // Reads grayMode from the global game config at the moment the page asks.
            return Config.GameConfigHolder.instance.grayMode;
        }

        @JavascriptInterface
        public final void onRealNameAuthResult(String result) {
            try {
                // Any ResultCode other than "0" is ignored, and malformed JSON is caught below. In
                // both cases neither success nor cancel is reported to the listener.
                if (new JSONObject(result).getString("ResultCode").equals("0")) {
                    StatTracker.getInstance(host.activity).track("authenticate_sucess");

                    RealNameInfo info = RealNameInfo.parse(result);
                    // 设置 realNameAuthVer 为应用版本号
                    info.realNameAuthVer = DeviceUtils.getAppVersion(host.activity);

                    // Runs on the JavaScript bridge thread, not the UI thread.
                    listener.onAuthSuccess(info);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public final void showToast(final String msg) {
            // Empty or null messages are dropped without showing anything.
            if (!TextUtils.isEmpty(msg)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(getActivity(), msg);
                    }
                });
            }
        }
    }
}
