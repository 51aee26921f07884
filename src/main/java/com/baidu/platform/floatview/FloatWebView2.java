/*
 * Hosts a web page inside an in-game floating view and wires it to the native SDK. init inflates a
 * landscape or portrait layout, configures the WebView and loads the given URL with Referer and
 * optional Gray headers. The WebViewClient sends same-origin http(s) links back into the view,
 * sends other origins to the browser, and opens other schemes only when they are on a whitelist.
 * Load failures and an 8-second timeout swap the page for a retry panel. JsBridge lets page script
 * drive toasts, the title, payment and account flows, and APK downloads finish through
 * DownloadCompleteReceiver, which shares a SharedPreferences file with ApkDownloadListener.
 */
package com.baidu.platform.floatview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.IResponse;
import com.baidu.platform.EventDispatcher;
import com.baidu.platform.MessageCenter;
import com.baidu.platform.PlatformCore;
import com.baidu.platform.common.CommonInfo;
import com.baidu.platform.common.EventCodes;
import com.baidu.platform.statistics.StatisticsAgent;
import com.baidu.platform.util.FloatViewConfig;
import com.baidu.platformsdk.utils.ParamEncoder;
import com.baidu.platform.util.PathConfig;
import com.baidu.platformsdk.utils.DeviceUtils;
import com.baidu.platformsdk.utils.DownloadUtils;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platform.view.BaseFloatView;
import com.baidu.platformsdk.widget.LoadingDialog;
import com.baidu.platform.ui.FullWebViewActivity;
import com.baidu.platform.ui.loginad.LoginAdDialog;
import com.baidu.platformsdk.ChannelUtils;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.realname2.RealNameInfo;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.protocol.Config;
import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.performance.PerformanceTag;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.StatTracker;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏中的悬浮窗口
 */
@SuppressLint({"SetJavaScriptEnabled", "HandlerLeak"})
public final class FloatWebView2 extends BaseFloatView {

    // Used for inflation, system services and starting activities. closeProgressView and pay cast
    // it to Activity, so those bridge calls need an Activity context.
    private Context context;
    private LayoutInflater inflater;
    private View toastView;
    private View loadingView;
    // Created on the first showToast and reused afterwards, so later messages only replace the
    // text in toastView.
    private Toast toast;
    private TextView toastText;

    // The page URL passed to init. It is also the base origin that shouldOverrideUrlLoading
    // compares links against.
    private String url;
    // The public parameter string from CommonInfo, encoded once in init and handed to the page by
    // getPublicParameter.
    private String publicParams;
    // The last failing URL. The WebViewClient error callback and the bridge's onNetError set it,
    // and the retry button reloads it.
    String errorUrl = null;
    public ScrollView scrollView;
    WebView webView;
    View netErrorView = null;
    private View progressView = null;
    // bd_common_progress_small
    private LoadingDialog progressDialog = null;
    private TextView progressTextView = null;

    private LinearLayout titleLayout = null;
    private TextView titleView = null;
    private ImageView closeButton = null;
    private ImageView backButton = null;
    private Button retryButton = null;
    // Set on a load error and cleared by retry. While true, onProgressChanged keeps the WebView
    // hidden even when progress reaches 100.
    boolean hasError = false;

    // Visible display height from the previous layout pass. Zero means nothing has been measured
    // yet, so the first pass only records a baseline.
    private int lastKeyboardHeight;
    // Copied from the layout choice in init so the keyboard listener picks the matching margin
    // dimensions.
    private boolean landscape = true;

    // Registered in the constructor and unregistered in release, so the two calls must come in
    // pairs.
    DownloadCompleteReceiver receiver;

    // Closes the whole floating container by finishing its activity. Any exception, such as a
    // missing container, is printed and ignored.
    private View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                PlatformCore.getInstance().containerLauncher.containerActivity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    private View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            goBack();
        }

    };


    // Walks back through the WebView history when possible. At the first page it behaves like the
    // close button, so hardware back and the title back arrow both end in closing the container.
    public void goBack() {
        if (null != webView) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                closeButton.performClick();
            }
        }
    }

    // Holds the script callback name passed to the most recent uploadImage call.
    private String uploadCallback;

    // Bound to the looper of the thread that constructs the view. Bridge methods run on a WebView
    // background thread and post UI changes here: what 1 shows the back arrow, 0 hides it, and 2
    // swaps the page for the error panel.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && backButton != null) {
                backButton.setVisibility(View.VISIBLE);
            } else if (msg.what == 0 && backButton != null) {
                backButton.setVisibility(View.INVISIBLE);
            } else if (msg.what == 2) {
                // Same effect as a WebViewClient error: drop the cache, hide the page and show the
                // retry panel.
                if (webView != null) {
                    webView.clearCache(true);
                    webView.setVisibility(View.GONE);

                }
                if (netErrorView != null &&
                        netErrorView.getVisibility() != View.VISIBLE) {
                    netErrorView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    // Registers for download-complete broadcasts at construction, before init, so downloads
    // started from the page are seen for as long as the view lives.
    public FloatWebView2(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (this.context != null) {
            receiver = new DownloadCompleteReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            this.context.registerReceiver(receiver, filter);
        }
    }

    // Builds the view tree. Views, listeners and the WebView are set up in this order because the
    // retry button, the WebViewClient and the bridge all reference fields assigned here.
    @SuppressLint(value = {"NewApi"})
    @Override
    public void init(Object obj) {
        if (obj != null) {
            // The argument must be a String URL. A null argument keeps any earlier url, and an
            // empty one skips the initial load below.
            url = (String) obj;
        }

        publicParams = CommonInfo.getInstance().
                getPublicParameter();
        // The encoded form is cached for getPublicParameter, so later changes in CommonInfo are
        // not seen once init has run.
        publicParams = new ParamEncoder().encode(publicParams);
        // 判断当前屏幕
        boolean isLandscape;
        // The landscape layout needs both a landscape platform and screenMode 1. Every other case,
        // including landscape with another mode, uses the portrait layout.
        if (PlatformCore.getInstance().isLandscape() && FloatViewConfig.screenMode == 1) {
            rootView = (ViewGroup) View.inflate(context, ResIdUtils.
                    getLayoutId(context, "bd_floatview_landscape_h5"), null);
            isLandscape = true;
        } else {
            rootView = (ViewGroup) View.inflate(context, ResIdUtils.
                    getLayoutId(context, "bd_floatview_h5"), null);
            isLandscape = false;
        }
        this.landscape = isLandscape;

        // 监听软键盘
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Measures the window's visible height on every layout pass. A shrink or
                        // growth of more than 200 pixels is read as the soft keyboard opening or
                        // closing.
                        Rect s = new Rect();
                        rootView.getWindowVisibleDisplayFrame(s);
                        int hei = s.height();
                        View contentView = rootView;
                        if (lastKeyboardHeight == 0) {
                            lastKeyboardHeight = hei;
                        } else if (lastKeyboardHeight != hei) {
                            // Example in landscape: the baseline is 1080, and the keyboard brings
                            // the height to 500. The drop is 580, which is over 200, and 500 is
                            // under 600, so the header gets the keyboard top margin. Changes of
                            // 200 or less leave the baseline unchanged.
                            if (lastKeyboardHeight - hei > 200) {  // 弹出软件盘
                                // Only short screens, under 600 in landscape or under 1000 in
                                // portrait, move the header. On taller screens the baseline is
                                // still updated.
                                if ((landscape && hei < 600) ||
                                        (!landscape && hei < 1000)) {
                                    try {
                                        LinearLayout titlelayout = (LinearLayout)
                                                contentView.findViewById(ResIdUtils.getResId(context,
                                                        "bd_layout_prefecture_header", "id"));
                                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)
                                                titlelayout.getLayoutParams();
                                        param.topMargin = landscape ? (int) context.getResources().getDimension(
                                                ResIdUtils.getResId(context, "bd_op_land_margin_keyboard_top", "dimen")) :
                                                (int) context.getResources().getDimension(ResIdUtils.getResId(context,
                                                        "bd_op_portrait_keyboard_top", "dimen"));
                                        titlelayout.setLayoutParams(param);
                                    } catch (Resources.NotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                                lastKeyboardHeight = hei;
                            } else if (hei - lastKeyboardHeight > 200) {   // 收起软键盘
                                try {
                                    LinearLayout titlelayout = (LinearLayout)
                                            contentView.findViewById(ResIdUtils.getResId(context,
                                                    "bd_layout_prefecture_header", "id"));
                                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)
                                            titlelayout.getLayoutParams();
                                    param.topMargin = landscape ? (int) context.getResources().getDimension(
                                            ResIdUtils.getResId(context, "bd_op_land_margin_top", "dimen")) :
                                            (int) context.getResources().getDimension(ResIdUtils.getResId(context,
                                                    "bd_op_portrait_top", "dimen"));
                                    titlelayout.setLayoutParams(param);
                                } catch (Resources.NotFoundException e) {
                                    e.printStackTrace();
                                }
                                lastKeyboardHeight = hei;
                            }
                        }
                    }
                });

        // 标题栏
        titleLayout = (LinearLayout) findView(ResIdUtils.getId(context,
                "bd_layout_prefecture_header"));
        titleView = (TextView) titleLayout.findViewById(ResIdUtils.getId(context,
                "bd_tv_title"));
        titleView.setText(getResString("bd_float_view_title"));
        closeButton = (ImageView) titleLayout.findViewById(ResIdUtils.getId(context,
                "bd_web_iv_close"));
        // 关闭按钮
        closeButton.setOnClickListener(closeListener);
        backButton = (ImageView) titleLayout.findViewById(ResIdUtils.getId(context,
                "bd_iv_web_back"));
        backButton.setOnClickListener(backListener);

        // 加载data页面
        loadingView = findView(ResIdUtils.getId(context, "float_web_view_loading"));

        // 进度条
        progressView = inflater.inflate(ResIdUtils.getLayoutId(context, "bd_common_progress_small"), null);
        progressTextView = (TextView) progressView.findViewById(ResIdUtils.getId(context, "tv_progress_small_title"));
        // 这个容器
        scrollView = (ScrollView) findView(ResIdUtils.getId(context, "bd_scrollview"));
        // 自定义toast
        toastView = inflater.inflate(ResIdUtils.getLayoutId(context, "bd_floatview_custom_toast"), null);
        toastText = (TextView) toastView.findViewById(ResIdUtils.getId(context, "textView"));
        // 异常页面
        netErrorView = (LinearLayout) findView(ResIdUtils
                .getId(context, "bd_layout_net_error"));
        retryButton = (Button) findView(ResIdUtils.getId(context, "bd_btn_retry"));
        // Retry hides the error panel and reloads the failed URL. The WebView itself stays hidden
        // until onProgressChanged sees 100 with hasError still false.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netErrorView.setVisibility(View.GONE);
                hasError = false;
			/* 当前有否错误信息 */
                if (errorUrl != null) {
                    webView.loadUrl(errorUrl);
                }
            }
        });
        // webview 设置
        webView = (WebView) findView(ResIdUtils.getId(context, "float_web_view"));
        final WebSettings settings = webView.getSettings();
        // JavaScript is required for the bridge. DOM storage and app cache let the page keep
        // state, and a text zoom of 100 stops the system font size from rescaling the page.
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setTextZoom(100);
        String userAgent = settings.getUserAgentString();
        // Appends an SDK tag to the default user agent. Its version matches what getSDKVersion
        // returns to script.
        settings.setUserAgentString(new StringBuffer(userAgent).append(" BaiduMgame/1.6.0").toString());
        userAgent = settings.getUserAgentString();
        final JsBridge jsBridge = new JsBridge();
        // Exposes JsBridge's annotated methods to every page this WebView loads, under this global
        // name.
        webView.addJavascriptInterface(jsBridge, "BaiduMobileGameJsBridge");
        // Any download the page triggers is handed to ApkDownloadListener, which treats it as an
        // APK.
        webView.setDownloadListener(new ApkDownloadListener());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        if (!TextUtils.isEmpty(url)) {
            try {
                Map<String,String> header = new HashMap<String, String>();
                // The Referer is the URL itself. The Gray header is sent only when the game config
                // has gray mode on, and the link handler below builds the same headers.
                header.put("Referer", url);
                if (Config.GameConfigHolder.instance.grayMode) {
                    header.put("Gray", "1");
                }

                webView.loadUrl(url, header);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 加载web
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The loading placeholder goes away once progress passes 85, before the page shows
                // at 100.
                if (newProgress > 85 && loadingView != null && loadingView.getVisibility() != View.GONE) {
                    loadingView.setVisibility(View.GONE);
                }
                if (newProgress == 100 && webView != null && webView.getVisibility() != View.VISIBLE
                        && !hasError) {
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (null != title) {
                    titleView.setText(title);
                }
            }

        });

        webView.setWebViewClient(new WebViewClient() {
            // Shared by every load in this client. onPageStarted clears it, and onPageFinished
            // sets it, which the timeout check reads.
            boolean pageFinished = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageFinished = true;
                String title = view.getTitle();
                if (title == null) {
                    title = "";
                }
                titleView.setText(title);
            }

            @Override
            public void onPageStarted(final WebView view, final String u, Bitmap favicon) {
                // Reads the cookies for the starting URL and discards the result.
                CookieManager.getInstance().getCookie(u);
                super.onPageStarted(view, u, favicon);
                PerformanceReporter.reportTag(context, PerformanceTag.create(76));
                // Each start clears the flag and arms an 8000 ms timer. If no finish arrives by
                // then, the runnable reports a failure with code 540, which shows the error panel
                // for that URL.
                pageFinished = false;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 8秒内未加载完成按超时处理
                        if (!pageFinished) {
                            onReceivedError(view, 540, "请求超时", u);
                            PerformanceReporter.reportTag(context, PerformanceTag.create(53));
                        }
                    }
                }, 8000L);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Only http and https URLs switch to the error panel. The "http" prefix test
                // already covers "https". Failures of other schemes are ignored here.
                errorUrl = failingUrl;
                if (errorUrl.startsWith("http") ||
                        errorUrl.startsWith("https")) {
                    hasError = true;
                    if (null != webView) {
                        webView.clearCache(true);
                    }
                    view.setVisibility(View.GONE);
                /* 异常页面 */
                    if (netErrorView != null &&
                            netErrorView.getVisibility() != View.VISIBLE) {
                        netErrorView.setVisibility(View.VISIBLE);
                    }
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // The returned flag is ignored, and the request falls through to the default
                // handling.
                handler.useHttpAuthUsernamePassword();
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @SuppressLint("NewApi")
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load, so such pages end as load failures
                // instead of being shown.
                if (handler != null) {
                    handler.cancel();  // 证书错误时不继续加载
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = false;
                if ((url.startsWith("http") || url.startsWith("https")) && !isSameOrigin(url, FloatWebView2.this.url)) {
                    // pages of another origin open in the browser, away from the page bridge
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    handled = true;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    Map<String,String> header = new HashMap<String, String>();
                    header.put("Referer", url);
                    if (Config.GameConfigHolder.instance.grayMode) {
                        header.put("Gray", "1");
                    }
                    view.loadUrl(url, header);
                    handled = true;
                } else {
                    // Case 3: other schemes. If no activity can handle the URL, a not-installed
                    // toast is posted and the navigation is consumed.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.
                                parse(url));
                        if (intent.resolveActivity(context.getPackageManager()) == null) {
                            view.post(new Runnable() {

                                @Override
                                public void run() {
                                    Toast.makeText(context, "应用未安装", Toast.LENGTH_SHORT).show();

                                }
                            });
                            handled = true;
                        } else {
                            // 只打开白名单中的scheme
                            String whiteListStr = ChannelUtils.getInstance().getSchemeWhiteList();
                            if (!TextUtils.isEmpty(whiteListStr)) {
                                String[] whiteList = whiteListStr.split("#");
                                if (whiteList != null && whiteList.length > 0) {
                                    for (int i = 0; i < whiteList.length; i++) {
                                        if (!TextUtils.isEmpty(whiteList[i]) && url.startsWith(whiteList[i])) {
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            context.startActivity(intent);
                                            handled = true;
                                            break;
                                        } else {
                                            handled = false;
                                        }
                                    }
                                }
                            }

                        }
                    } catch (Exception e) {
                        handled = false;
                    }
                }
                // True means the WebView does not load the URL. That holds for external opens,
                // same-origin reloads with headers, and the toast case.
                return handled;
            }

        });
    }


    @Override
    public void release() {
        if (progressDialog != null) {
            progressDialog = null;
        }

        if (receiver != null && context != null) {
            context.unregisterReceiver(receiver);
        }
    }

    @Override
    public void show() {
        if (webView != null) {
            if (!TextUtils.isEmpty(webView.getUrl()) && webView.getUrl().contains("certification")) {
                super.show();
            } else {
                super.show();
            }
        }
    }

    @SuppressLint("NewApi")
    public final class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            // The broadcast ID defaults to -1 and the stored ID to 0, so a broadcast without an ID
            // never matches a missing entry.
            long completeDownloadId = intent.getLongExtra(DownloadManager.
                    EXTRA_DOWNLOAD_ID, -1);
            SharedPreferences sp = context.getSharedPreferences("download_id_list", Context.MODE_PRIVATE);
            long downloadId = sp.getLong("download_id", 0);
            if (downloadId == completeDownloadId) {
                try {
                    // Reads back the "downloadId#apkName" pair written by ApkDownloadListener.
                    // Both parts must be present, and the ID must equal the stored download_id.
                    String download_install = sp.getString("download_install", null);
                    if (download_install != null) {
                        String[] ids = download_install.split("#");
                        if (ids != null && ids.length == 2) {
                            String previousDownloadId = ids[0];
                            String fileName = ids[1];
                            if (fileName != null && previousDownloadId.equals(String.
                                    valueOf(downloadId))) {
                                // If the named file exists in the download directory, it is
                                // installed through a content URI with read permission, and the
                                // fallback is skipped.
                                File file = new File(PathConfig.downloadPath + fileName);
                                if (file.exists()) {
                                    Intent install = new Intent();
                                    install.setAction(Intent.ACTION_VIEW);
                                    install.setDataAndType(DownloadUtils.getContentUri(FloatWebView2.this.context, file),
                                            "application/vnd.android.package-archive");
                                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    FloatWebView2.this.context.startActivity(install);
                                    return;
                                }
                            }
                        }
                    }

                    // Fallback: install from the URI that DownloadManager reports for the
                    // download, in a new task. Any failure, such as a null URI, is printed.
                    DownloadManager dManager = (DownloadManager) context.
                            getSystemService(Context.DOWNLOAD_SERVICE);
                    Intent install = new Intent(Intent.ACTION_VIEW);
                    install.
                            setDataAndType(dManager.getUriForDownloadedFile(downloadId),
                                    "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(install);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

    }

    @SuppressLint("SdCardPath")
    final class ApkDownloadListener implements DownloadListener {

        @SuppressLint("NewApi")
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            final Context context = FloatWebView2.this.context;

            try {

                if (null != context && null != url) {
                    DownloadManager downloadManager = (DownloadManager) FloatWebView2.this.context
                            .getSystemService(Context.DOWNLOAD_SERVICE);
                    Request request = new Request(Uri.parse(url));
                    request.setAllowedNetworkTypes(Request.NETWORK_WIFI
                            | Request.NETWORK_MOBILE);
                    if (Build.VERSION.SDK_INT >= 11) {
                        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE);
                        request.setNotificationVisibility(Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    }
                    request.setMimeType("application/vnd.android.package-archive");
                    request.allowScanningByMediaScanner();
                    request.setVisibleInDownloadsUi(true);

                    // 判断文件夹是否存在
                    File file = new File(PathConfig.downloadPath);
                    // Creates the target directory when it is missing, or when a plain file holds
                    // its path.
                    if (!file.exists() || !file.isDirectory()) {
                        file.mkdirs();
                    }

                    String downloadName = url;
                    int nLocationSpot = downloadName.lastIndexOf("apk");
                    String fileName = null;
                    String apkName = null;
                    int hierarchy = 0;
                    if (nLocationSpot != -1) {
                        fileName = downloadName.substring(0, nLocationSpot + 3);
                        hierarchy = fileName.lastIndexOf('/');
                    }

                    // hierarchy starts at 0, so a URL without "apk" keeps fileName null and
                    // reaches the else branch.
                    if (hierarchy != -1 && fileName != null) {
                        if (nLocationSpot != -1 && nLocationSpot > hierarchy) {
                            apkName = fileName.substring(hierarchy + 1, nLocationSpot + 3);
                        } else {
                            apkName = fileName.substring(hierarchy + 1);
                        }
                        if (apkName != null) {
                            File file1 = new File(PathConfig.downloadPath + apkName);
                            // An APK with the same name already in the directory is installed
                            // directly, and the download is not started again.
                            if (file1.exists()) {
                                Intent install = new Intent();
                                install.setAction(Intent.ACTION_VIEW);
                                install.setDataAndType(DownloadUtils.getContentUri(context, file1),
                                        "application/vnd.android.package-archive");
                                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(install);
                                return;
                            }
                            request.setDestinationInExternalPublicDir(PathConfig.downloadDirName, apkName);
                        }
                    } else {
                        request.setDestinationInExternalPublicDir(PathConfig.downloadDirName, fileName);
                    }

                    // Stores the new ID and the "id#apkName" pair. Each write replaces the
                    // previous one, so only the latest download is remembered for install.
                    long downloadId = downloadManager.enqueue(request);
                    SharedPreferences sp = FloatWebView2.this.context.
                            getSharedPreferences("download_id_list", Context.MODE_PRIVATE);
                    sp.edit().putLong("download_id", downloadId).commit();

                    StringBuffer buffer = new StringBuffer();
                    buffer.append(downloadId).append("#").append(apkName);
                    sp.edit().putString("download_install", buffer.toString().trim()).commit();
                }
            } catch (Exception e) {
            }
        }

    }


    // Scans every installed package for either of two messaging-app package names, ignoring case.
    // False on a null list or no match.
    public static boolean isQqInstalled(Context context) {
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        boolean isQqInstalled = false;
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                if (packageName.equalsIgnoreCase("com.tencent.qqlite") ||
                        packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
                    isQqInstalled = true;
                    break;
                }
            }
        }
        return isQqInstalled;
    }

    private static boolean isSameOrigin(String url, String pageUrl) {
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(pageUrl == null ? "" : pageUrl);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getPort() == page.getPort();
    }

    // True when the URL starts with any non-empty entry of the '#'-separated scheme whitelist. An
    // empty or null whitelist gives false.
    private static boolean isSchemeWhiteListed(String url) {
        String whiteListStr = ChannelUtils.getInstance().getSchemeWhiteList();
        if (!TextUtils.isEmpty(whiteListStr)) {
            for (String item : whiteListStr.split("#")) {
                if (!TextUtils.isEmpty(item) && url.startsWith(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Methods script can call. They run on a WebView background thread, so methods that touch
    // views post to handler. Most act on the game activity held by PlatformCore.
    public final class JsBridge {

        public JsBridge() {
        }


        /**
         * Empty messages are ignored. The text is set on the UI thread, and the shared toast is
         * re-centred and shown again for every call.
         */
        @JavascriptInterface
        public void showToast(final String msg) {
            if (!TextUtils.isEmpty(msg)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (toast == null) {
                            toast = new Toast(context);
                            toastText.setText(msg);
                            toast.setView(toastView);
                        } else {
                            toastText.setText(msg);
                        }
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                });
            }
        }

        @JavascriptInterface
        public synchronized void enterDownLoadManager() {
        }

        @JavascriptInterface
        public synchronized int getDownLoadNum() {
            return 0;
        }

        @JavascriptInterface
        public synchronized void downloadGame(String downloadUrl, String iconUrl,
                                              String gameName, String packageName, String gameId, String gameVersionCode, String yunYingGameId) {
        }

        /**
         * True when the package manager knows the package. A missing package gives false.
         */
        @JavascriptInterface
        public synchronized boolean isInstall(String packageName) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager().
                        getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {

            }
            return packageInfo == null ? false : true;
        }

        /**
         * Keeps the callback name and broadcasts an upload request, with the upload URL and JSON,
         * from the game activity.
         */
        @JavascriptInterface
        public synchronized void uploadImage(String uploadUrl, String json, String callbackName) {
            uploadCallback = callbackName;
            Intent intent = new Intent();
            intent.setAction("com.duoku.uploadimg");
            intent.putExtra("upload_url", uploadUrl);
            intent.putExtra("json", json);
            PlatformCore.getInstance().gameActivity.sendBroadcast(intent);
        }

        /**
         * Returns the same version string that init appends to the user agent.
         */
        @JavascriptInterface
        public String getSDKVersion() {
            return "1.6.0";
        }

        /**
         * Dismisses the progress dialog if it is showing and the activity is not finishing. Errors
         * are swallowed.
         */
        @JavascriptInterface
        public void closeProgressView() {
            Activity activity = (Activity) context;
            if (activity != null) {
                if (!activity.isFinishing()) {
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        /**
         * Creates the loading dialog on first use with progressView as content. Non-empty text
         * replaces the label before the dialog shows.
         */
        @JavascriptInterface
        public void showProgressView(String msg) {
            final String text = msg;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog(context);
                        progressDialog.setContentView(progressView);
                    }

                    if (null != progressTextView && !TextUtils.isEmpty(text)) {
                        progressTextView.setText(text);
                    }

                    progressDialog.loadStatusShow(text);
                }
            });
        }

        /**
         * Records a statistics event, then opens the change-number flow if a phone is already
         * bound, or the bind flow if not.
         */
        @JavascriptInterface
        public void bindPhoneNumber() {
            //统计增加账号安全，手机操作的统计
            StatisticsAgent.getInstance();
            StatisticsAgent.getInstance();
            StatisticsAgent.onEvent(context, "cp_account_bind_phonenumber");
            if (BDGameSDK.hasBindPhoneNum(PlatformCore.getInstance().gameActivity)) {
                BDGameSDK.changeBindPhoneNum(PlatformCore.getInstance().gameActivity);
            } else {
                BDGameSDK.bindPhoneNum(PlatformCore.getInstance().gameActivity);
            }
        }

        /**
         * Records a statistics event and opens the password change flow on the game activity.
         */
        @JavascriptInterface
        public void modifyPassword() {
            //统计增加账号安全，手机操作的统计
            StatisticsAgent.getInstance();
            StatisticsAgent.getInstance();
            StatisticsAgent.onEvent(context, "cp_account_modify_password");
            BDGameSDK.modifyPassword(PlatformCore.getInstance().gameActivity);
        }

        /**
         * Any exception from the SDK check is reported to script as false.
         */
        @JavascriptInterface
        public boolean hasBindPhoneNum() {
            try {
                return BDGameSDK.hasBindPhoneNum(PlatformCore.getInstance().gameActivity);
            } catch (Exception e) {

            }

            return false;
        }

        /**
         * Passes the page's unread count to the message center.
         */
        @JavascriptInterface
        public void refreshUnReadMessage(int num) {
            MessageCenter.updateUnreadCount(num);
        }

        /**
         * Opens the dialer with the number filled in and does not place the call.
         */
        @JavascriptInterface
        public void dial(String dialString) {
            Intent dialIntent = new Intent();
            dialIntent.setAction(Intent.ACTION_DIAL);
            dialIntent.setData(Uri.parse("tel:" + dialString));
            context.startActivity(dialIntent);
        }

        /**
         * Opens a chat with the given account through the messaging app's URI scheme. Without the
         * app, a localized not-installed toast is shown.
         */
        @JavascriptInterface
        public void openQQ(String qq) {
            if (isQqInstalled(context)) {
                qq = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                Intent activityIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(qq));
                context.startActivity(activityIntent);
            } else {
                showToast(context.getResources().getString(ResIdUtils.getStringId(context, "bd_opertioan_no_qq")));
            }
        }

        /**
         * Puts the text on the system clipboard as plain text.
         */
        @JavascriptInterface
        public void copy(String copyContent) {
            ClipboardManager cmb = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData baiduClip = ClipData.newPlainText("text", copyContent);
            cmb.setPrimaryClip(baiduClip);
        }

        /**
         * Launches the package's main activity. Packages without a launch intent are ignored.
         */
        @JavascriptInterface
        public void startApp(String packageName) {
            Intent activityIntent = context.getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            if (activityIntent != null) {
                context.startActivity(activityIntent);
            }
        }

        /**
         * Acts only when ResultCode is "0". It stores the response, plus the app version, under
         * the OAuth ID, then copies the real-name flag and any anti-addiction time into the
         * logged-in session. Malformed JSON is printed.
         */
        @JavascriptInterface
        public void onRealNameAuthResult(String res) {

            try {
                JSONObject jsonObject = new JSONObject(res);
                String resultCode = jsonObject.getString("ResultCode");
                if (resultCode.equals("0")) {
                    String oauthId = jsonObject.getString("BaiduOauthID");
                    jsonObject.put("realNameAuthVer", DeviceUtils.getAppVersion(context));
                    DeviceUtils.saveAuthInfo(context, oauthId, jsonObject.toString());

                    // update the login user's real name info
                    RealNameInfo info = RealNameInfo.parse(res);
                    UserSession userSession = SessionManager.InstanceHolder.instance.getLoginUser();
                    if (userSession != null) {
                        userSession.version = Integer.parseInt(info.isRealNameAuth);
                        if (!TextUtils.isEmpty(info.antiAddictionTime)) {
                            userSession.updateTime = Long.parseLong(info.antiAddictionTime);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Empty titles are ignored. The text is set on the UI thread.
         */
        @JavascriptInterface
        public void setTitle(String str) {
            if (!TextUtils.isEmpty(str)) {
                final String text = str;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (titleView != null) {
                            titleView.setText(text);
                        }
                    }
                });
            }
        }

        /**
         * true posts message 1, which shows the back arrow. false posts 0, which hides it.
         */
        @JavascriptInterface
        public void showBackButton(boolean value) {
            handler.sendEmptyMessage(value ? 1 : 0);
        }

        /**
         * Forwards a tag from the page to the stats tracker.
         */
        @JavascriptInterface
        public void onTag(String tag) {
            StatTracker.getInstance(context).track(tag);
        }

        /**
         * Builds an order with a ratio of 1 and the logged-in user ID. The price arrives as a
         * string of cents and must parse as a long, or the order is not sent. The result is
         * toasted and reported to script.
         */
        @JavascriptInterface
        public synchronized void pay(String cooperatorOrderNo, String productName, String totalPriceCent, String extInfo, boolean allowBaiduChargeType) {
            try {
                PayOrderInfo order = new PayOrderInfo();
                order.setCooperatorOrderSerial(cooperatorOrderNo);
                order.setProductName(productName);
                order.setTotalPriceCent(Long.parseLong(totalPriceCent));
                order.setRatio(1);
                order.setExtInfo(extInfo);
                order.setCpUid(BDGameSDK.getLoginUid());
                if (allowBaiduChargeType) {
                    order.isPurchaseBaiduGoods = "true";
                }

                BDGameSDK.pay((Activity) context, order, null, new IResponse() {
                    @Override
                    public void onResponse(int tag, String msg, Object object) {
                        // Maps result codes to messages: 0 success, -31 failure, -30 cancelled,
                        // and -32 or any other code means submitted with an unknown result.
                        switch (tag) {
                            case -32:
                                msg = "订单已经提交，支付结果未知";
                                break;

                            case 0:
                                msg = "支付成功:" + msg;
                                break;

                            case -31:
                                msg = "支付失败：" + msg;
                                break;

                            case -30:
                                msg = "取消支付";
                                break;

                            default:
                                msg = "订单已经提交，支付结果未知";
                                break;
                        }
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                        // Calls the page's androidPayCallback with the raw result code, so script
                        // sees the same code the toast was chosen from.
                        webView.loadUrl("javascript:androidPayCallback(" + tag + ")");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Opens URLs that start with "http" or match the scheme whitelist. Others, and empty ones,
         * are dropped.
         */
        @JavascriptInterface
        public synchronized void startH5Game(String url) {
            if (!TextUtils.isEmpty(url)) {
                if (!url.startsWith("http") && !isSchemeWhiteListed(url)) {
                    return;
                }
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        }

        /**
         * Both open the URL in a full-screen web activity. This one passes true for the portrait
         * variant.
         */
        @JavascriptInterface
        public void openFullPortraitWebView(String url) {
            FullWebViewActivity.show(context, url, true);
        }

        @JavascriptInterface
        public void openFullWebView(String url) {
            FullWebViewActivity.show(context, url);
        }

        /**
         * Records a statistics event, closes the floating container, then dispatches event 2005.
         */
        @JavascriptInterface
        public void changeAccount() {
            //统计增加账号安全，手机操作的统计
            StatisticsAgent.getInstance();
            StatisticsAgent.getInstance();
            StatisticsAgent.onEvent(context, "cp_account_change_accountid");
            PlatformCore.getInstance().containerLauncher.containerActivity.finish();
            CommonInfo.getInstance();
            EventDispatcher.dispatch(EventCodes.of(2005));
        }

        @JavascriptInterface
        public void h5GuideInstall() {
        }

        @JavascriptInterface
        public void getRechargeHistory() {
            if (PlatformCore.getInstance().gameActivity != null) {
                BDGameSDK.enterRechargeHistory(PlatformCore.getInstance().gameActivity);
            }
        }

        /**
         * Hands the current login access token to page script.
         */
        @JavascriptInterface
        public String getAccessToken() {
            return BDGameSDK.getLoginAccessToken();
        }

        /**
         * Prefers the encoded copy from init. If init has not run, the raw value from CommonInfo
         * is returned.
         */
        @JavascriptInterface
        public String getPublicParameter() {
            if (publicParams != null) {
                return publicParams;
            } else {
                return CommonInfo.getInstance().getPublicParameter();
            }
        }

        /**
         * Closes the floating container the same way the close button does.
         */
        @JavascriptInterface
        public void closeFloatView() {
            PlatformCore.getInstance().containerLauncher.containerActivity.finish();
        }

        @JavascriptInterface
        public boolean isHorizontalScreen() {
            return PlatformCore.getInstance().isLandscape();
        }

        @JavascriptInterface
        public boolean isGrayMode() {
            return Config.GameConfigHolder.instance.grayMode;
        }

        /**
         * Script reports a failure itself. For http(s) URLs it sets the error state and posts
         * message 2, so the page is swapped for the retry panel on the handler's thread.
         */
        @JavascriptInterface
        public void onNetError(String errorUrl) {
            FloatWebView2.this.errorUrl = errorUrl;
            if (errorUrl.startsWith("http") ||
                    errorUrl.startsWith("https")) {
                hasError = true;
                handler.sendEmptyMessage(2);
            }
        }

        /**
         * Points the login dialog at the container activity, dispatches event 1004, then closes
         * the platform through that dialog.
         */
        @JavascriptInterface
        public void sessionFailedCallBack() {
            LoginAdDialog.getInstance2().activity = PlatformCore.getInstance().containerLauncher.containerActivity;
            LoginAdDialog loginAdDialog = LoginAdDialog.getInstance2();
            CommonInfo.getInstance();
            EventDispatcher.dispatch(EventCodes.of(1004));
            loginAdDialog.closePlatform();
        }

    }

}
