/*
 * Connects the game-facing facade to the MessageCenter platform. It turns BDGameSDKSetting into an
 * SdkConfig, starts platform initialisation, and registers callbacks that parse the platform's
 * JSON replies and turn them into IResponse codes. An init_state of 1 triggers SdkFacade.init and
 * turns on a new state monitor. The login and suspend-window paths register a
 * SuspendWindowCallback, and its state_code decides whether the wrapped response hears success or
 * failure. LoginResponseHandler converts that outcome into login success or -21, and can
 * re-initialise the channel platform on failure.
 */
package com.baidu.gamesdk.facade;

import android.content.Context;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platform.BaseCallback;
import com.baidu.platform.MessageCenter;
import com.baidu.platform.SdkConfig;
import com.baidu.platformsdk.utils.ResourceUtils;

import org.json.JSONObject;

public final class PlatformLauncher {
	/**
	 * Any mode other than ONLINE becomes SINGLE, and any orientation other than PORTRAIT becomes
	 * LANDSCAPE, so enum values added later fall into those defaults.
	 */
	private static SdkConfig buildConfig(BDGameSDKSetting setting) {
		SdkConfig config = new SdkConfig();

		SdkConfig.Mode mode;
		if (setting.getMode() == BDGameSDKSetting.SDKMode.ONLINE) {
			mode = SdkConfig.Mode.ONLINE;
		} else {
			mode = SdkConfig.Mode.SINGLE;
		}
		config.mode = mode;

		// The app id is numeric in the setting and is turned into a string for the platform
		// config.
		config.appId = String.valueOf(setting.getAppID());
		config.appKey = setting.getAppKey();
		config.enableAds = setting.isEnableAds();

		BDGameSDKSetting.Orientation orientation = setting.getOrientation();
		switch (orientation) {
		case PORTRAIT:
			config.orientation = SdkConfig.PORTRAIT;
			break;
		default:
			config.orientation = SdkConfig.LANDSCAPE;
			break;
		}
		return config;
	}

	/**
	 * When logged in, the silent handler tells no caller about success and skips re-initialisation
	 * on failure. When not logged in, the window is registered with no response at all.
	 */
	public static void showSuspendWindow(Context context) {
		if (SdkFacade.isLoggedIn()) {
			IResponse<Void> response = LoginResponseHandler.createSilent(context);
			startSuspendWindow(context, response);
		} else {
			startSuspendWindow(context, null);
			SdkFacade.clearListener();
		}
	}

	/**
	 * Each call registers a new SuspendWindowCallback with MessageCenter. Its onResult later
	 * carries the outcome back to response, which may be null.
	 */
	private static void startSuspendWindow(Context context,
			IResponse<Void> response) {
		SuspendWindowCallback callback = SuspendWindowCallback.create(context,
				response);
		MessageCenter.register(callback);
	}

	public static void showLogin(Context context, IResponse<Void> response) {

		// When the user is already logged in, the caller hears nothing until the suspend-window
		// result has passed through LoginResponseHandler. That handler was made with create, so a
		// failure also re-runs initPlatform.
		if (SdkFacade.isLoggedIn()) {
			Log.i("login", "synchronous load SuspendWindonw");
			IResponse<Void> responseHandler = LoginResponseHandler.create(
					context, response);
			startSuspendWindow(context, responseHandler);
		} else {
			Log.i("login", "asynchronous load SuspendWindonw");

			startSuspendWindow(context, null);
			SdkFacade.clearListener();
			// This branch reports success to the caller straight away with the localized
			// bd_game_login_success text, without waiting for the suspend-window result.
			if (response != null) {
				String loginSuccess = ResourceUtils.getString(context,
						"bd_game_login_success");
				response.onResponse(0, loginSuccess,
						null);
			}
		}
	}

	public static void initPlatform(Context context,
			BDGameSDKSetting gameSDKSetting, IResponse<Void> response) {
		Log.i("Platform", "Version: " + MessageCenter.getVersion());
		SdkConfig sdkConfig = buildConfig(gameSDKSetting);
		// The callback keeps the context and the setting so that SdkFacade.init can be run with
		// them once the platform reports success.
		MessageCenter.initPlatform(context, sdkConfig, InitCallback.create(
				context, gameSDKSetting, response));
	}

	/**
	 * The result JSON must carry an integer init_state. Unparsable JSON, a missing key, or any
	 * value other than 1 all go to onInitFail, which reports -10 with the localized
	 * bd_game_init_fail text.
	 */
	static final class InitCallback extends BaseCallback {
		private Context context;
		private BDGameSDKSetting setting;
		private IResponse<Void> response;

		private InitCallback(Context context, BDGameSDKSetting setting,
				IResponse<Void> response) {
			this.setting = setting;
			this.response = response;
			this.context = context;
		}

		public static InitCallback create(Context context,
				BDGameSDKSetting setting, IResponse<Void> response) {
			InitCallback callback = new InitCallback(context, setting, response);
			return callback;
		}

		@Override
		public final void onResult(String result) {
			int code;
			try {
				JSONObject json = new JSONObject(result);
				code = json.getInt("init_state");
			} catch (Exception e) {
				this.onInitFail();
				return;
			}
			switch (code) {
			case 1: {
				SdkFacade.init(this.context, this.setting);
				this.onInitSuccess();
				break;
			}
			default: {
				this.onInitFail();
				break;
			}
			}
		}

		private void onInitSuccess() {
			SdkStateHolder state = SdkStateHolder.Holder.INSTANCE;
			// state.new creates the inner listener bound to the singleton holder. Every successful
			// init creates a fresh monitor, enables it, and replaces whatever monitor was stored
			// before.
			state.statusMonitor = state.new StateListenerImpl();
			state.statusMonitor.setEnabled(true);
			if (this.response != null) {
				String initSuccess = ResourceUtils.getString(this.context,
						"bd_game_init_success");
				this.response.onResponse(0,
						initSuccess, null);
			}
		}

		private void onInitFail() {
			if (this.response != null) {
				String initFail = ResourceUtils.getString(this.context,
						"bd_game_init_fail");
				this.response.onResponse(-10,
						initFail, null);
			}
		}
	}

	/**
	 * Converts a suspend-window outcome into the caller's login result. Code 0 becomes 0 with the
	 * localized login success text. Any other code becomes -21 and keeps the original message. It
	 * implements the raw IResponse type, so data arrives as Object and is ignored.
	 */
	public static final class LoginResponseHandler implements IResponse {
		private Context context;
		private boolean cleanupOnFail = true;
		private IResponse<Void> response;

		private LoginResponseHandler(Context context, boolean cleanupOnFail,
				IResponse<Void> response) {
			this.response = response;
			this.context = context;
			this.cleanupOnFail = cleanupOnFail;
		}

		public static IResponse<Void> createSilent(Context context) {
			return new LoginResponseHandler(context, false, null);
		}

		public static IResponse<Void> create(Context context,
				IResponse<Void> response) {
			return new LoginResponseHandler(context, true, response);
		}

		@Override
		public final void onResponse(int code, String msg, Object data) {
			if (code == 0) {
				SdkFacade.clearListener();
				if (this.response != null) {
					String loginSuccess = ResourceUtils.getString(
							this.context, "bd_game_login_success");
					this.response.onResponse(0,
							loginSuccess, null);
				}
			} else {
				// Only handlers built by create re-run SdkFacade.initPlatform on failure; handlers
				// from createSilent skip it.
				if (this.cleanupOnFail) {
					SdkFacade.initPlatform(context);
				}
				if (this.response != null) {
					this.response.onResponse(-21,
							msg, null);
				}
			}
		}
	}

	/**
	 * Uses MessageCenter's single listener slot. A state_code of 1004, with a non-null handler,
	 * makes the LoginHandler log in again with this listener passed as the argument. Parse
	 * failures are printed and otherwise ignored.
	 */
	public static final class StateListener extends BaseCallback implements
			SdkEventListener {
		private Context context;
		private LoginHandler listener;

		public StateListener(Context context, LoginHandler listener) {
			this.context = context;
			this.listener = listener;
		}

		@Override
		public final void onResult(String resultJson) {
			int result;
			try {
				JSONObject json = new JSONObject(resultJson);
				result = json.getInt("state_code");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (result == 1004 && this.listener != null) {
				this.listener.login(this.context, this);
			}
		}

		@Override
		public final String getTag() {
			return "OPlatform";
		}

		@Override
		public final void setListening(boolean listening) {
			// Passing null clears the slot outright, whichever listener it held, rather than
			// removing only this instance.
			if (listening) {
				MessageCenter.setListener(this);
			} else {
				MessageCenter.setListener(null);
			}
		}

		@Override
		public final void onReset() {
			MessageCenter.clearListener();
		}
	}

	/**
	 * Success means state_code 1021 only. Any other code, and any unparsable JSON, goes to
	 * onSuspendWindowFail with the localized bd_game_login_suspend_window_fail text.
	 */
	static final class SuspendWindowCallback extends BaseCallback {
		private Context context;
		private IResponse<Void> response;
		private int retryCount = 0;

		private SuspendWindowCallback(Context context, IResponse<Void> response) {
			this.context = context;
			this.response = response;
		}

		@Override
		public final void onResult(String result) {
			int code;
			try {
				JSONObject json = new JSONObject(result);
				code = json.getInt("state_code");
			} catch (Exception e) {
				e.printStackTrace();
				String suspendWindowFail = ResourceUtils
						.getString(this.context,
								"bd_game_login_suspend_window_fail");
				this.onSuspendWindowFail(suspendWindowFail);
				return;
			}
			if (code == 1021) {
				Log.i("BDGameSDK", "ShowSuspendWindonw Success");
				if (this.response != null) {
					// On success the caller gets code 0 with a null message, not a localized text.
					this.response.onResponse(0, null,
							null);
				}
			} else {
				String suspendWindowFail = ResourceUtils.getString(
						this.context,
						"bd_game_login_suspend_window_fail");
				this.onSuspendWindowFail(suspendWindowFail);
			}
		}

		private void onSuspendWindowFail(String msg) {
			++this.retryCount;
			Log.i("BDGameSDK", "ShowSuspendWindonw Fail " + this.retryCount);
			// the count is raised first, so the retry branch is never taken
			boolean restart = this.response != null && this.retryCount <= 0 ? true
					: false;
			// On this path the caller, if present, gets -10, and SdkFacade.onDestroy then passes
			// the destroy event for this context on to the channel.
			if (!restart) {
				if (response != null) {
					response.onResponse(-10,
							msg, null);
				}
				SdkFacade.onDestroy(this.context);
			} else {
				MessageCenter.register(this);
			}
		}

		public static SuspendWindowCallback create(Context context,
				IResponse<Void> response) {
			SuspendWindowCallback callback = new SuspendWindowCallback(context,
					response);
			return callback;
		}
	}

	/**
	 * state_code 2005 starts SdkFacade.exitGame with the stored response. Other codes are only
	 * logged, and parse errors are printed and dropped, so in those cases the response is never
	 * called.
	 */
	public static final class OpCallback extends BaseCallback {
		private IResponse<Void> response;
		private Context context;

		public OpCallback(Context context, IResponse<Void> response) {
			this.context = context;
			this.response = response;
		}

		@Override
		public final void onResult(String result) {
			int code;
			try {
				JSONObject json = new JSONObject(result);
				code = json.getInt("state_code");
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			if (code == 2005) {
				SdkFacade.exitGame(this.context, this.response);
			} else {
				Log.e("op sdk", "IOPSDKCallBack response code is : "
						+ String.valueOf(code));
			}
		}
	}
}
