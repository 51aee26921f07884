/*
 * Builds a floating web panel that loads the URL from FloatView.sdkConfig and exposes a JavaScript
 * bridge to it. The WebView clients switch between a loading indicator, the page and a
 * network-error layout with a retry button. The shared fields errorShown and currentUrl carry the
 * error state between the WebView callbacks, the bridge and the retry button. The page URL
 * captured on each page start lets the bridge hand the login access token only to pages on the
 * configured origin. show must run before anything else, because it creates every view and
 * listener.
 */
package com.baidu.platform.floatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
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
import android.widget.Toast;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.PlatformCore;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platform.view.BaseFloatView;
import com.baidu.platform.ui.FullWebViewActivity;
import com.baidu.platformsdk.ChannelUtils;
import com.baidu.platformsdk.protocol.Config;
import com.baidu.platformsdk.utils.StatTracker;

import java.util.HashMap;
import java.util.Map;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public final class FloatWebView extends BaseFloatView {

	private Context context;
	private LayoutInflater inflater;
	public ImageView closeButton;
	public WebView webView;
	private View loadingView;
	// URL reloaded by the retry button; it is set only on a failure, so while it is null retry
	// just hides the error layout.
	String currentUrl = null;
	View errorLayout = null;
	private Button retryButton;

	// Set when a load fails and cleared by retry; while true, reaching 100% progress does not
	// re-show the page over the error layout.
	boolean errorShown = false;

	// 当前主框架页面URL
	private volatile String pageUrl = null;

	// Closes the panel by finishing the container activity held by PlatformCore; any exception
	// there, including a null activity, is only printed.
	private View.OnClickListener closeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				final PlatformCore core = PlatformCore.getInstance();
				core.containerLauncher.containerActivity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public FloatWebView(Context context) {
		super(context);
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final void show(Object object) {
		// With no config or an empty URL, nothing is inflated and rootView and the other view
		// fields stay unset.
		if (FloatView.sdkConfig == null || TextUtils.isEmpty(FloatView.sdkConfig.url)) {
			return;
		}

		// Views are looked up by resource name through ResIdUtils, so the layout must define every
		// one of these ids.
		rootView = (ViewGroup) View.inflate(context, ResIdUtils.getLayoutId(context, "bd_announce_view"), null);
		closeButton = (ImageView) findView(ResIdUtils.getId(context, "bd_web_iv_close"));
		closeButton.setOnClickListener(closeListener);

		loadingView = findView(ResIdUtils.getId(context, "float_web_view_loading"));

		errorLayout = (LinearLayout) findView(ResIdUtils.getId(context, "bd_layout_net_error"));
		retryButton = (Button) findView(ResIdUtils.getId(context, "bd_btn_retry"));

		retryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorLayout.setVisibility(View.GONE);
				errorShown = false;
				if (currentUrl != null) {
					webView.loadUrl(currentUrl);
				}
			}
		});

		webView = (WebView) findView(ResIdUtils.getId(context, "float_web_view"));

		// 获取设置
		WebSettings settings = webView.getSettings();

		// 激活JavaScript
		settings.setJavaScriptEnabled(true);
		// 启用应用缓存
		settings.setAppCacheEnabled(true);
		// 启用DOM存储
		settings.setDomStorageEnabled(true);
		// 可以有缓存
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// 设置useragent
		String userAgent = settings.getUserAgentString();
		// Appends an SDK marker to the default user agent so the server can recognise requests
		// from this panel.
		settings.setUserAgentString(new StringBuffer(userAgent).append(" BaiduMgame/1.6.0").toString());
		settings.getUserAgentString();

		// 添加js接口类
		JsBridge jsBridge = new JsBridge();
		// Pages reach the JsBridge methods through a global object with this name.
		webView.addJavascriptInterface(jsBridge, "BaiduMobileGameJsBridge");

		// 隐藏滚动条
		webView.setHorizontalScrollBarEnabled(false);// 水平不显示
		webView.setVerticalScrollBarEnabled(false); // 垂直不显示

		// 加载公告
		try {
			// The first load sends the configured URL as Referer, plus a "Gray" header only in
			// gray mode.
			Map<String, String> map = new HashMap<String, String>();
			map.put("Referer", FloatView.sdkConfig.url);
			if (Config.GameConfigHolder.instance.grayMode) {
				map.put("Gray", "1");
			}
			webView.loadUrl(FloatView.sdkConfig.url, map);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView webView, String title) {
				super.onReceivedTitle(webView, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The loading indicator hides once progress passes 85, before the page is made
				// visible at exactly 100.
				if (newProgress > 85) {
					if (loadingView != null && loadingView.getVisibility() != View.GONE) {
						loadingView.setVisibility(View.GONE);
					}
				}

				if (newProgress == 100) {
					if (webView != null && webView.getVisibility() != View.VISIBLE && !errorShown) {
						webView.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				// 页面加载完毕
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 页面开始加载时触发
				// 获取当前页面URL的Cookie信息
				CookieManager.getInstance().getCookie(url);
				// Written on the UI thread and read by bridge calls that WebView runs on a
				// background thread; this is why pageUrl is volatile.
				pageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returns true when the link is handled here and false when the WebView should
				// load it itself.
				boolean tempBool = true;
				// 点击页面链接的事件监听通知
				if (url.startsWith("http") || url.startsWith("https")) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("Referer", url);
					if (Config.GameConfigHolder.instance.grayMode) {
						map.put("Gray", "1");
					}
					view.loadUrl(url, map);
				} else {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						// When no installed app can open the scheme, a short toast is shown and
						// true is returned, so the WebView does not navigate.
						if (intent.resolveActivity(context.getPackageManager()) == null) {
							view.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context,
											"\u5e94\u7528\u672a\u5b89\u88c5",
											Toast.LENGTH_SHORT).show();
								}
							});
						} else {
							ChannelUtils.getInstance();
							// 白名单为以#分隔的url前缀，仅匹配时才跳转外部应用
							String whiteList = ChannelUtils.getSchemeWhiteList();
							if (!TextUtils.isEmpty(whiteList)) {
								String[] prefixes = whiteList.split("#");
								if (prefixes != null && prefixes.length > 0) {
									for (int i = 0; i < prefixes.length; i++) {
										String prefix = prefixes[i];
										if (!TextUtils.isEmpty(prefix) && url.startsWith(prefix)) {
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											context.startActivity(intent);
											return tempBool;
										}
									}
								}
							}
							// Any resolvable scheme that matches no prefix, or an empty whitelist,
							// returns false and leaves loading to the WebView.
							tempBool = false;
						}
					} catch (Exception e) {
						tempBool = false;
					}
				}
				return tempBool;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only http or https failures switch to the error layout; other schemes are
				// recorded in currentUrl but change nothing else.
				currentUrl = failingUrl;
				if (currentUrl.startsWith("http") || currentUrl.startsWith("https")) {
					errorShown = true;
					if (webView != null) {
						webView.clearCache(true);
					}

					view.setVisibility(View.GONE);

					if (errorLayout != null && errorLayout.getVisibility() != View.VISIBLE) {
						errorLayout.setVisibility(View.VISIBLE);
					}
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			}

			/**
			 * 设置http auth
			 */
			@Override
			public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
				// Answers auth challenges with the WebView's stored username and password.
				handler.useHttpAuthUsernamePassword();
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}

			@Override
			@SuppressLint("NewApi")
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// On any certificate error the load is cancelled, so the page fails instead of
				// loading.
				if (handler != null) {
					handler.cancel();
				}
			}
		});
	}

	private boolean isConfiguredOrigin(String url) {
		if (url == null || FloatView.sdkConfig == null || TextUtils.isEmpty(FloatView.sdkConfig.url)) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri base = Uri.parse(FloatView.sdkConfig.url);
		return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
				&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
				&& base.getPort() == page.getPort();
	}

	/**
	 * 提供webview js接口
	 * 
	 */
	public final class JsBridge {

		// 异步处理handler
		Handler messageHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Message 2 comes from onNetError; the view changes run here because bridge calls
				// arrive off the thread that created this Handler.
				if (msg.what == 2) {
					if (webView != null) {
						webView.clearCache(true);
						webView.setVisibility(View.GONE);
					}

					if (errorLayout != null && errorLayout.getVisibility() != View.VISIBLE) {
						errorLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		};

		/**
		 * 跳转页面
		 * 
		 * @param url
		 */
		@JavascriptInterface
		public void openFullWebView(String url) {
			// Opens the given URL in a separate full-screen web activity.
			FullWebViewActivity.show(context, url);
		}

		/**
		 * 网页加载错误处理
		 * 
		 * @param url
		 */
		@JavascriptInterface
		public void onNetError(String url) {
			// Lets page script report its own load failure, with the same http/https rule as
			// onReceivedError.
			currentUrl = url;
			if (currentUrl.startsWith("http") || currentUrl.startsWith("https")) {
				errorShown = true;
				messageHandler.sendEmptyMessage(2);
			}
		}

		/**
		 * 获取accessToken
		 */
		@JavascriptInterface
		public String getAccessToken() {
			// Returns null unless the current page's origin matches the configured URL, so pages
			// reached by following links do not receive the token.
			if (!isConfiguredOrigin(pageUrl)) {
				return null;
			}
			return BDGameSDK.getLoginAccessToken();
		}

		/**
		 * 调用SDK统计（打tag）接口
		 * 
		 * @param tag
		 */
		@JavascriptInterface
		public void onTag(String tag) {
			// Forwards a page-supplied tag to the SDK statistics tracker.
			StatTracker.getInstance(context).track(tag);
		}

		/**
		 * 获取sdk版本号
		 */
		@JavascriptInterface
		public String getSDKVersion() {
			return "1.6.0";
		}

		/**
		 * 是否是灰度版本
		 */
		@JavascriptInterface
		public boolean isGrayMode() {
			// Reports the same gray-mode flag that decides whether the "Gray" header is sent.
			return Config.GameConfigHolder.instance.grayMode;
		}
	}

}
