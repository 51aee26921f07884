/*
 * A MainThreadTask whose start and error hooks are left to subclasses, while its complete and
 * cleanup hooks are fixed. Both fixed hooks set up the passport SDK: they register a global
 * callback and then initialise the SDK from the product-line info found in ProtocolContext. Passed
 * to AccountFacade.runInitializer, it becomes a LoginTask's owner.
 */
package com.baidu.platformsdk.account3;

import android.content.Context;

import com.baidu.platformsdk.passport.ProductLineInfo;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.utils.LogUtils;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.callback.GlobalCallback;

public abstract class AccountSdkInitializer extends MainThreadTask {

	public AccountSdkInitializer(Context context) {
		super(context);
	}

	@Override
	protected abstract void onStart(Context context);

	@Override
	protected abstract void onError(Context context, int resultCode, String resultDesc);

	/**
	 * Final, so every subclass sets up the SDK both after a guest login and on the cleanup path
	 * that LoginTask takes when no login is needed.
	 */
	@Override
	protected final void onComplete(Context context) {
		initAccountSdk(context);
	}

	@Override
	protected final void onCleanup(Context context) {
		initAccountSdk(context);
	}

	/**
	 * Empty, so LoginTask.cancel's forward to owner.cancel() has no effect here. Only the
	 * LoginTask's own flag stops the work.
	 */
	@Override
	public final void cancel() {
	}

	/**
	 * 初始化 passport SDK
	 */
	public static void initAccountSdk(final Context context) {
		// The global callback holds the context and runs initPassport again whenever the SDK
		// reports onNeedInitPassSdk.
		SapiAccountManager.setGlobalCallback(new GlobalCallback() {

			@Override
			public void onLoginStatusChange() {
			}

			@Override
			public void onLogoutSuccess(SapiAccount account) {
				super.onLogoutSuccess(account);
			}

			@Override
			public void onNeedInitPassSdk() {
				initPassport(context);
			}
		});

		initPassport(context);
	}

	/**
	 * When ProtocolContext has no ProductLineInfo, the failure is logged and a built-in default
	 * info is used, so the SDK is still initialised.
	 */
	public static void initPassport(Context context) {
		ProductLineInfo info = ProtocolContext.getInstance().getAccountCallback();
		if (info == null) {
			LogUtils.debug("BaiduPlatformSDK", "baidu passport init failed");

			info = new ProductLineInfo();
			info.appId = "1";
			info.appKey = "YOUR_APP_SIGN_KEY";
			info.template = "gamesdk";
		}

		LogUtils.debug("BaiduPlatformSDK", "baidu passport init");
		SapiConfiguration configuration = new SapiConfiguration.Builder(context)
				.setProductLineInfo(info.template, info.appId,
						info.appKey)
				.sofireSdkConfig("YOUR_SOFIRE_APP_ID", "YOUR_SOFIRE_SECRET_KEY", 1)
				.oneKeyLoginConfig("YOUR_ONEKEY_APP_ID", "YOUR_ONEKEY_APP_KEY")
				.wxAppID("YOUR_WX_APP_ID").qqAppID("YOUR_QQ_APP_ID").debug(true)
				.setSupportFaceLogin(false).build();
		SapiAccountManager.getInstance().init(configuration);
	}
}
