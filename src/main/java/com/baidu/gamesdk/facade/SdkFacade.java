/*
 * Static facade over ChannelUtils and the account classes. Each public method fetches the
 * ChannelUtils singleton and forwards to its static methods, wrapping the caller's IResponse in a
 * small ICallback adapter that changes the channel's result codes. The adapters lead back into
 * PlatformLauncher: a successful login, logout, account switch or exit continues into showLogin
 * and the suspend-window flow before the caller hears success. Payment reads the game config to
 * decide whether a guest must log in first. init builds the AppConfig passed to
 * ChannelUtils.initSdk, and PlatformLauncher calls it once platform initialisation reports
 * success.
 */
package com.baidu.gamesdk.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platform.MessageCenter;
import com.baidu.platform.util.PathConfig;
import com.baidu.platformsdk.AccountCallback;
import com.baidu.platformsdk.AccountManager;
import com.baidu.platformsdk.AppConfig;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ChannelCallback;
import com.baidu.platformsdk.ChannelUtils;
import com.baidu.platformsdk.EventCallback;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.SessionInvalidListener;
import com.baidu.platformsdk.OrderStatus;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.protocol.Config;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.utils.ResourceUtils;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public final class SdkFacade {
	public static boolean enabled = true;
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	static Intent pendingIntent = null;

	/**
	 * Unlike the other getters, this one goes to MessageCenter rather than ChannelUtils.
	 */
	public static String getAdPlaceId(BDGameSDK.AdPlaceIdType adPlaceId) {
		return MessageCenter.getAdPlaceId(adPlaceId);
	}

	/**
	 * Returns true when a login was started for a guest; otherwise returns whatever
	 * ChannelUtils.pay returns.
	 */
	public static boolean pay(Context context, PayOrderInfo payOrderInfo,
			String reservedParams, IResponse<PayOrderInfo> response) {
		boolean result = false;
		// getInstance is called before every static ChannelUtils call in this class, but its
		// return value is used only in bindActivityCallback.
		ChannelUtils.getInstance();
		BDPlatformUser user = ChannelUtils.getCurrentUser(context);
		String guestPay;
		// allowGuestPay falls back to "1" when it is null or empty. Guest payment is therefore
		// allowed unless the config sets exactly "0".
		Config config = Config.GameConfigHolder.instance;
		guestPay = !TextUtils.isEmpty(config.allowGuestPay) ? config.allowGuestPay
				: "1";
		// guests have to log in first when guest payment is switched off
		if (guestPay.equals("0") && user != null && user.isGuest()) {
			ChannelUtils.getInstance();
			// PayConfirmCallback carries the order and reserved params, so the same payment can go
			// ahead once this login reports 0.
			ChannelUtils.login(context, new PayConfirmCallback(context,
					payOrderInfo, reservedParams, response), 3);
			// Here true means only that the login step was started; the payment outcome arrives
			// later through the callback.
			result = true;
		} else {
			ChannelUtils.getInstance();
			result = ChannelUtils.pay(context, payOrderInfo, reservedParams,
					PayResultCallback.create(response));
		}
		return result;
	}

	/**
	 * LoginResultCallback passes the code and message through unchanged, with the data typed as
	 * OrderStatus.
	 */
	public static boolean fetchUserInfo(Context context, String param,
			IResponse<OrderStatus> response) {
		ChannelUtils.getInstance();
		boolean result = ChannelUtils.fetchUserInfo(context, param,
				LoginResultCallback.create(response));
		return result;
	}

	public static boolean queryAuthState(Context context,
			IResponse<Integer> response) {
		ChannelUtils.getInstance();
		boolean result = ChannelUtils.queryAuthState(context,
				ResponseCallback.forResponse(response));
		return result;
	}

	/**
	 * ResponseCallback passes code, message and data through unchanged. A null response is
	 * accepted and simply not called.
	 */
	public static boolean queryServerTime(IResponse<Long> response) {
		ChannelUtils.getInstance();
		boolean result = ChannelUtils.queryServerTime(new ResponseCallback(
				response));
		return result;
	}

	/**
	 * Builds a chain of callbacks. The ActivityCallback at its centre calls
	 * PlatformLauncher.showLogin for this activity only when it receives code 0.
	 */
	public static void bindActivityCallback(Activity activity,
			IResponse<Void> response) {
		ChannelUtils instance = ChannelUtils.getInstance();
		ActivityCallback callback = ActivityCallback.create(activity, response);
		AccountManager manager = AccountManager.Holder.instance;
		ChannelCallback channelCallback = new ChannelCallback(instance,
				callback);

		SessionManager sessionManager = SessionManager.InstanceHolder.instance;
		// The chain is stored as the session manager's single logoutCallback, replacing any
		// earlier binding.
		sessionManager.logoutCallback = new AccountCallback(manager, channelCallback);
	}

	public static String getLoginUid() {
		ChannelUtils.getInstance();
		return ChannelUtils.getUid();
	}

	/**
	 * LoginCallback maps the result: 0 leads to showLogin, -1002 becomes -20, and -1001 becomes
	 * -21.
	 */
	public static void login(Activity activity, IResponse<Void> response) {
		ChannelUtils.getInstance();
		ChannelUtils.login(activity, LoginCallback.create(activity, response), 1);
	}

	/**
	 * Uses the same LoginCallback mapping as login.
	 */
	public static void loginLocal(Activity activity, IResponse<Void> response) {
		ChannelUtils.getInstance();
		ChannelUtils.loginLocal(activity, LoginCallback.create(activity, response));
	}

	public static boolean isSdkReady() {
		ChannelUtils.getInstance();
		boolean isReady = ChannelUtils.isReady();
		return isReady;
	}

	/**
	 * The exit result goes through AuthCallback, so a 0 from the channel continues into showLogin
	 * instead of being reported directly.
	 */
	public static void exitGame(Context context, IResponse<Void> response) {
		ChannelUtils.getInstance();
		ChannelUtils.exit(context, AuthCallback.create(context, response));
	}

	public static void initPlatform(Context context) {
		ChannelUtils.getInstance();
		ChannelUtils.initPlatform(context);
	}

	/**
	 * The app id, key, path, environment and orientation are all put into the config before
	 * ChannelUtils.initSdk receives it.
	 */
	public static void init(Context context, BDGameSDKSetting setting) {
		ChannelUtils.getInstance();
		Log.i("OPlatform", "Version: " + ChannelUtils.getVersion());

		ChannelUtils.getInstance();
		AppConfig config = new AppConfig();
		config.appId = setting.getAppID();
		config.appKey = setting.getAppKey();
		config.path = PathConfig.getPath();

		BDGameSDKSetting.Domain domain = setting.getDomain();
		// Only DEBUG selects the debug environment; any other domain, including null, gives
		// RELEASE.
		if (BDGameSDKSetting.Domain.DEBUG.equals(domain)) {
			config.env = AppConfig.Env.DEBUG;
		} else {
			config.env = AppConfig.Env.RELEASE;
		}

		BDGameSDKSetting.Orientation orientation = setting.getOrientation();
		// Only PORTRAIT gives portrait; any other value, including null, gives landscape.
		if (BDGameSDKSetting.Orientation.PORTRAIT.equals(orientation)) {
			config.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			config.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// The event callback is set only after initSdk, on the same ChannelUtils singleton.
		ChannelUtils.initSdk(context, config);
		ChannelUtils.getInstance();
		ChannelUtils.setEventCallback(new EventCallback() {
			@Override
			public void onEvent(int eventAction, String content) {
				Hashtable<String, String> data = new Hashtable<String, String>();
				data.put("act", String.valueOf(eventAction));
				data.put("url", content);
			}
		});

	}

	public static void showFloatView(Context context) {
		ChannelUtils.getInstance();
		ChannelUtils.showFloatView(context);
	}

	public static void trackEvent(Context context, String eventId, Map<String, String> map) {
		// A non-empty eventId and map are turned into a JSONObject and sent. Any exception during
		// that step is logged under bdp_ontag and not thrown on.
		if (!TextUtils.isEmpty(eventId) && !map.isEmpty() && map.size() != 0) {
			try {
				JSONObject jsonObject = new JSONObject(map);
				ChannelUtils.getInstance();
				ChannelUtils.trackEvent(context, eventId, jsonObject);
			} catch (Exception e) {
				Log.e("bdp_ontag", "Exception: eventId or map is error", e);
			}
		} else {
			// An empty eventId or empty map sends nothing. A new exception is thrown and caught
			// here only so that the log line carries a stack trace.
			try {
				Exception exception = new Exception();
				throw exception;
			} catch (Exception e) {
				Log.e("bdp_ontag", "Exception: eventId or map is empty", e);
			}
		}

	}

	public static String getVersion() {
		ChannelUtils.getInstance();
		String version = ChannelUtils.getVersion();
		return version;
	}

	public static boolean isSandbox() {
		ChannelUtils.getInstance();
		boolean isSandbox = ChannelUtils.isSandbox();
		return isSandbox;
	}

	public static String getChannel(Context context) {
		ChannelUtils.getInstance();
		String channel = ChannelUtils.getChannel(context);
		return channel;
	}

	public static BDPlatformUser getCurrentUser(Context context) {
		ChannelUtils.getInstance();
		BDPlatformUser user = ChannelUtils.getCurrentUser(context);
		return user;
	}

	public static String getSessionToken() {
		ChannelUtils.getInstance();
		String sessionToken = ChannelUtils.getSessionToken();
		return sessionToken;
	}

	public static String getSdkInfo() {
		ChannelUtils.getInstance();
		String sdkInfo = ChannelUtils.getSdkInfo();
		return sdkInfo;
	}

	public static boolean isLoggedIn() {
		ChannelUtils.getInstance();
		boolean isLoggedIn = ChannelUtils.isLoggedIn();
		return isLoggedIn;
	}

	/**
	 * The lifecycle methods pass the given context straight to the matching ChannelUtils hook.
	 * SuspendWindowCallback's final failure path also calls onDestroy here.
	 */
	public static void onStart(Context context) {
		ChannelUtils.getInstance();
		ChannelUtils.onStart(context);
	}

	public static void onResume(Context context) {
		ChannelUtils.getInstance();
		ChannelUtils.onResume(context);
	}

	public static void onPause(Context context) {
		ChannelUtils.getInstance();
		ChannelUtils.onPause(context);
	}

	public static void onStop(Context context) {
		ChannelUtils.getInstance();
		ChannelUtils.onStop(context);
	}

	public static void onDestroy(Context context) {
		ChannelUtils.getInstance();
		ChannelUtils.onDestroy(context);
	}

	/**
	 * Logout and switchAccount reuse LoginCallback, so their results map the same way as login: 0
	 * leads to showLogin, -1002 becomes -20, and -1001 becomes -21.
	 */
	public static void logout(Context context, IResponse<Void> response) {
		ChannelUtils.getInstance();
		ChannelUtils.logout(context, LoginCallback.create(context, response));
	}

	public static void switchAccount(Context context, IResponse<Void> response) {
		ChannelUtils.getInstance();
		ChannelUtils.switchAccount(context, LoginCallback.create(context,
				response));
	}

	public static void showUserCenter(Context context) {
		ChannelUtils.getInstance();
		ChannelUtils.showUserCenter(context);
	}

	public static void subscribeServerTime(IResponse<Long> response) {
		ChannelUtils.getInstance();
		ChannelUtils.subscribeServerTime(new ResponseCallback(response));
	}

	public static void clearListener() {

	}

	/**
	 * Detects the ad library by loading one of its classes by name. A missing class returns false
	 * instead of throwing.
	 */
	public static boolean isAdSdkPresent() {
		boolean present = false;
		try {
			Class.forName("com.baidu.mobads.AdView");
			present = true;
		} catch (ClassNotFoundException ignored) {
		}
		return present;
	}

	public static void preloadAdSdk() {
		SdkStateHolder stateHolder = SdkStateHolder.Holder.INSTANCE;
	}

	public static void preloadAds() {
		SdkStateHolder stateHolder = SdkStateHolder.Holder.INSTANCE;
	}

	/**
	 * The constructor fixes mode at 1. On failure this means the caller hears -21 only when msg
	 * equals the localized bdp_account_authenticate_failed text; other failures stay silent. Any
	 * exception raised inside onCallback is printed and swallowed.
	 */
	static final class AuthCallback implements ICallback {
		private Context context;
		private int mode;
		private IResponse<Void> response;

		private AuthCallback(Context context, IResponse<Void> response) {
			this.response = response;
			this.context = context;
			this.mode = 1;
		}

		public static AuthCallback create(Context context,
				IResponse<Void> response) {
			AuthCallback callback = new AuthCallback(context, response);
			return callback;
		}

		@Override
		public final void onCallback(int code, String msg, Object data) {
			try {
				Log.i("Changer", "onCallback arg0 :" + code);
				// Success continues into showLogin with the same response, so the caller's final
				// answer comes from the login flow.
				if (code == 0) {
					PlatformLauncher.showLogin(this.context, this.response);
				} else {
					if (this.mode == 1) {
						if ((msg
								.equals(ResourceUtils
										.getString(this.context,
												"bdp_account_authenticate_failed")))
								&& (this.response != null)) {
							this.response.onResponse(
									-21, msg, null);
						}
					} else if (this.mode == 2) {
						SdkFacade.initPlatform(this.context);
						if (this.response != null) {
							this.response
									.onResponse(
											-21,
											ResourceUtils
													.getString(
															this.context,
															"bd_game_login_user_cancel"),
											null);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only code 0 has any effect. Failures are dropped without the response being told.
	 */
	static final class ActivityCallback implements ICallback {
		private Activity activity;
		private IResponse<Void> response;

		private ActivityCallback(Activity activity, IResponse<Void> response) {
			this.activity = activity;
			this.response = response;
		}

		public static ActivityCallback create(Activity activity,
				IResponse<Void> response) {
			ActivityCallback callback = new ActivityCallback(activity, response);
			return callback;
		}

		@Override
		public final void onCallback(int code, String msg, Object data) {
			Log.i("Changer", "onCallback arg0 :" + code);
			if (code == 0) {
				PlatformLauncher.showLogin(this.activity, this.response);
			}
		}
	}

	/**
	 * Any failure code other than -1001 and -1002 is not reported to the caller.
	 */
	static final class LoginCallback implements ICallback {
		private Context context;
		private IResponse<Void> response;

		private LoginCallback(Context context, IResponse<Void> response) {
			this.response = response;
			this.context = context;
		}

		public static LoginCallback create(Context context,
				IResponse<Void> response) {
			LoginCallback callback = new LoginCallback(context, response);
			return callback;
		}

		@Override
		public final void onCallback(int code, String msg, Object data) {
			if (code == 0) {
				PlatformLauncher.showLogin(this.context, this.response);
			} else {
				// For example, a channel code of -1002 reaches the caller as -20, with the
				// channel's own message kept.
				if (code == -1002) {
					if (this.response != null) {
						this.response.onResponse(
								-20, msg, null);
					}
				} else if ((code == -1001)
						&& (this.response != null)) {
					this.response.onResponse(-21,
							msg, null);
				}
			}
		}
	}

	/**
	 * Both arms of the switch forward code and message unchanged. Data is cast to OrderStatus
	 * before the response is checked for null.
	 */
	static final class LoginResultCallback implements ICallback {
		private IResponse<OrderStatus> response;

		private LoginResultCallback(IResponse<OrderStatus> response) {
			this.response = response;
		}

		public static LoginResultCallback create(IResponse<OrderStatus> response) {
			LoginResultCallback callback = new LoginResultCallback(response);
			return callback;
		}

		@Override
		public final void onCallback(int code, String msg, Object data) {
			OrderStatus result = (OrderStatus) data;
			if (this.response != null) {
				switch (code) {
				case 0:
					this.response.onResponse(0, msg,
							result);
					break;
				default:
					this.response.onResponse(code, msg, result);
					break;
				}
			}
		}
	}

	/**
	 * Runs after the login that pay forces on guests. On 0 it shows the suspend window and then
	 * pays with the original order and reserved params.
	 */
	static final class PayConfirmCallback implements ICallback {
		private Context context;
		private PayOrderInfo orderInfo;
		private String extra;
		private IResponse<PayOrderInfo> response;

		PayConfirmCallback(Context context, PayOrderInfo payOrderInfo,
				String reservedParams, IResponse<PayOrderInfo> response) {
			this.context = context;
			this.orderInfo = payOrderInfo;
			this.extra = reservedParams;
			this.response = response;
		}

		@Override
		public final void onCallback(int code, String msg, Object data) {
			// Login failure gives the caller -30 together with the original order, the same code
			// PayResultCallback gives for -3001.
			if (code == 0) {
				PlatformLauncher.showSuspendWindow(this.context);
				ChannelUtils.getInstance();
				ChannelUtils.pay(this.context, this.orderInfo, this.extra,
						PayResultCallback.create(this.response));
			} else {
				if (this.response != null) {
					this.response.onResponse(-30, msg,
							orderInfo);
				}
			}
		}
	}

	/**
	 * Changes the pay codes: -3002 becomes -31, -3001 becomes -30, 0 stays 0, and any other code
	 * becomes -32. Data is always cast to PayOrderInfo.
	 */
	static final class PayResultCallback implements ICallback {
		private IResponse<PayOrderInfo> response;

		private PayResultCallback(IResponse<PayOrderInfo> response) {
			this.response = response;
		}

		public static PayResultCallback create(IResponse<PayOrderInfo> response) {
			PayResultCallback callback = new PayResultCallback(response);
			return callback;
		}

		/**
		 * For example, a channel code of -5 falls to the default arm and reaches the caller as
		 * -32, with the message unchanged.
		 */
		@Override
		public final void onCallback(int code, String msg, Object data) {
			PayOrderInfo result = (PayOrderInfo) data;
			if (this.response != null) {
				switch (code) {
				case -3002: {
					this.response.onResponse(-31,
							msg, result);
					break;
				}
				case -3001: {
					this.response.onResponse(-30, msg,
							result);
					break;
				}
				case 0: {
					this.response.onResponse(0, msg,
							result);
					break;
				}
				default: {
					this.response.onResponse(-32,
							msg, result);
					break;
				}
				}
			}
		}

	}

	/**
	 * Hook for invalid sessions. When the channel reports an invalid session, the LoginHandler is
	 * asked to log in again with this listener as the argument.
	 */
	public static final class PlatformListener implements SdkEventListener,
			SessionInvalidListener {
		private Context context;
		private LoginHandler listener;

		public PlatformListener(Context context, LoginHandler listener) {
			this.context = context;
			this.listener = listener;
		}

		/**
		 * Uses the context passed to this method, not the stored field.
		 */
		@Override
		public final void onInvalid(Context context) {
			if (this.listener != null) {
				this.listener.login(context, this);
			}
		}

		@Override
		public final String getTag() {
			return "91";
		}

		@Override
		public final void setListening(boolean listening) {
			// Passing null clears the channel's invalid-session listener, whatever listener it
			// holds.
			if (listening) {
				ChannelUtils.getInstance();
				ChannelUtils.setInvalidListener(this);
			} else {
				ChannelUtils.getInstance();
				ChannelUtils.setInvalidListener(null);
			}
		}

		@Override
		public final void onReset() {
			ChannelUtils.getInstance();
			ChannelUtils.clearListener();
		}
	}

	/**
	 * Adapter that passes everything through. The null check lets callers supply no response.
	 */
	static final class ResponseCallback<T> implements ICallback<T> {
		private IResponse<T> response;

		private ResponseCallback(IResponse<T> response) {
			this.response = response;
		}

		/**
		 * Builds an adapter typed for Integer results, which is the type queryAuthState uses.
		 */
		public static ICallback<Integer> forResponse(IResponse<Integer> response) {
			return new ResponseCallback<Integer>(response);
		}

		@Override
		public final void onCallback(int code, String msg, T data) {
			if (this.response != null) {
				this.response.onResponse(code, msg, data);
			}
		}
	}
}
