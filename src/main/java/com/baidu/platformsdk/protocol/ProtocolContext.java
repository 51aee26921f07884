/*
 * Holds process-wide protocol state in one lazily created singleton. This state covers the app id
 * and key, the session manager used as platformChannel, the request cache that supplies a fallback
 * session id, and the current session, access token and account callback. init must run first,
 * because most methods call platformChannel directly and would throw while it is null; only
 * getPlatformType and onLoginStateInvalid cope with a null channel. The session, token and
 * callback accessors synchronize on the instance.
 */
package com.baidu.platformsdk.protocol;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.platform.storage.PreferenceStore;
import com.baidu.platformsdk.account.PassportInfo;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account2.Token;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.pay.channel.ChannelLoader;
import com.baidu.platformsdk.passport.ProductLineInfo;
import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.performance.PerformanceTag;
import com.baidu.platformsdk.utils.LogUtils;

public final class ProtocolContext {
	
	private ProtocolContext() {
	}
	
	public String sdkVersion;
	public int platformType;
	public String appKey;
	public Config gameConfig;
	public String sessionId;

	public long appId;
	/**
	 * Created with the instance but given its channel only in init; getSessionId falls back to it.
	 */
	public ChannelStore requestCache = new ChannelStore();
	public SessionManager platformChannel;
	private SessionToken session;
	// 账号回调
	private ProductLineInfo accountCallback;
	// access token
	private String accessToken = "";
	
	/**
	 * 用当前服务器时间更新账号
	 * @param context Android Context
	 * @param token 账号token
	 */
	public final void startPay(Context context, Token token) {
	    platformChannel.updateAccount(context, token, ServerTime.getServerTime());
	}
	
	/**
	 * 登录后启动心跳并设置登录用户
	 * @param context Android Context
	 * @param session The user session
	 */
	public final void startKeepAlive(Context context, UserSession session) {
		// Heartbeat start and the first-login report happen only for a non-null session, but
		// setLoginUser below runs either way, so a null session also reaches the session manager.
		if (null != session) {
			String TAG = ProtocolContext.class.getSimpleName();
			LogUtils.d(TAG, "start keep alive:" + SystemClock.elapsedRealtime());

			// 启动心跳包
			HeartbeatManager.startHeartbeat(context);

			// The performance tag is reported only while the LoginBefore flag is unset, and the
			// flag is then set, so later logins skip the report.
			if (!PreferenceStore.getInstance(context).getBoolean(
					"LoginBefore")) {// 是否已经登陆过
				PerformanceReporter.reportTag(context, PerformanceTag.create(74));
				PreferenceStore
						.getInstance(context)
						.putBoolean(
								"LoginBefore",
								true);
			}
		}
		platformChannel.setLoginUser(context, session);
	}
	
	/**
	 * 返回静态单例
	 * @return The unique-instance
	 */
	public static ProtocolContext getInstance() {
		// Created once, when SingletonHolder is first loaded; the JVM does this lazily and
		// thread-safely.
		return SingletonHolder.instance;
	}

	/**
	 * Takes the game's settings at SDK start (ChannelUtils.initSdk): the app id written into every
	 * packet, the app key the session step sends, the session manager and the channel id.
	 */
	public final void init(Context context, long appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
		platformChannel = SessionManager.InstanceHolder.instance;
		requestCache.initChannel(context);
	}
	
	/**
	 * 保存登陆用户信息
	 * @param context Android Context
	 * @param user The user
	 */
	public final void saveLoginUser(Context context, UserSession user) {
	    platformChannel.saveLoginUser(context, user);
	}
	
	/**
	 * 提交同步任务
	 * @param context Android Context
	 */
	static void scheduleSync(Context context) {
		AsyncTaskHolder task = new AsyncTaskHolder();
		task.scheduleSync(context);
	}
	
	/**
	 * 设置账号回调
	 * @param callback 账号回调
	 */
	public final synchronized void setAccountCallback(ProductLineInfo callback) {
		accountCallback = callback;
	}
	
	/**
	 * 设置当前会话
	 * @param session 当前会话
	 */
	public final synchronized void setSession(SessionToken session) {
		this.session = session;
	}
	
	/**
	 * 设置当前的access token
	 */
	final synchronized void setAccessToken(String token) {
		accessToken = token;
	}
	
	/**
	 * 获取用户PassportInfo
	 * @param context Android Context
	 * @param token Account token after logged in
	 */
	public final PassportInfo getPayChannel(Context context, Token token) {
	    return platformChannel.loadPassport(context, token);
	}

	/**
	 * 获取账号回调
	 * @return 当前设置的账号回调
	 */
	public final synchronized ProductLineInfo getAccountCallback() {
		return accountCallback;
	}

	/**
	 * 登出
	 * @param context Android Context
	 */
	final void logout(Context context) {
		// Order: stop the heartbeat, clear the session so isLoggedOut becomes true, then tell the
		// session manager to log out.
		HeartbeatManager.cancelHeartbeat(context);
		setSession(null);
		destroyChannel(context);
	}
	
	/**
	 * 是否没有当前会话
	 * @return 是否已经登出
	 */
	public final synchronized boolean isLoggedOut() {
		return session == null;
	}
	
	/**
	 * 获取会话ID，未设置时由请求缓存生成
	 * @return 会话ID
	 */
	public final String getSessionId() {
		// An explicitly set sessionId wins; a null or empty one falls back to the request cache's
		// channel value.
		if (!TextUtils.isEmpty(sessionId))
			return sessionId;
			
		return requestCache.getChannel();
	}
	
	/**
	 * 通知渠道登出
     */
	final void destroyChannel(Context context) {
	   platformChannel.logout(context);
	}
	
	/**
	 * 获取access token
	 * @return 当前的token
	 */
	public final synchronized String getAccessToken() {
		return accessToken;
	}
	
	/**
	 * 登陆状态无效
	 * @param context Android Context
     */
	final void onLoginStateInvalid(final Context context) {
		Log.i("GameService", "ProtocolContext LoginStateInvalid");
		if (null != platformChannel) {
			platformChannel.notifyLoginStateInvalid(context);
		}
	}
	
	public final int getPlatformType() {
		// Unlike most methods, this one recovers when init has not run: it takes the shared
		// session manager and resets its session first.
		if (platformChannel == null) {
			platformChannel = SessionManager.InstanceHolder.instance;
			platformChannel.resetSession();
		}
		// refreshSessionState is called twice, once for the log and once for the result, so the
		// two values come from separate calls; platformType itself is only logged.
		Log.i("BDPlaform", "BDPlatformType: " + this.platformType+"_"+platformChannel.refreshSessionState());
		return platformChannel.refreshSessionState();
	}
	
	final static class SingletonHolder {
		static ProtocolContext instance = new ProtocolContext();
	}

	public final synchronized SessionToken getSession() {
		return session;
	}

	/**
	 * 获取错误码对应的消息
	 * @param context android context
	 * @param errorCode 错误码
     */
	static Pair2<Integer, String> getErrorMessage(Context context, int errorCode) {
		new ErrorDescProvider();
		return ErrorDescProvider.getErrorDesc(context, errorCode);
	}


	// 显示消息提示
	static void showMessage(Context context, String errorCode) {
		new ErrorDescProvider().checkErrorDescVersion(context, errorCode);
	}

	static void showChannelMessage(Context context, String errorMsg) {
		new ChannelLoader().refreshChannels(context, errorMsg);
	}
}
