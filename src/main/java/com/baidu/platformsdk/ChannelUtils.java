/*
 * Holds the SDK's process-wide state in one static instance: the application context, the game's
 * AppConfig, the channel store and the anti-addiction listeners. The game reaches that state
 * through static methods. init and initSdk must run before the rest, and most methods read the
 * login from SessionManager and give up when no token is present. Screens that answer go through
 * startForResult, which parks an ActivityInvoker in AssistActivity's single slot. Online-time
 * answers come back through expiryDispatcher, which fans out to the subscriber and any pending
 * queries.
 */
package com.baidu.platformsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.platform.container.ViewType;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platformsdk.account.GuestLogin;
import com.baidu.platformsdk.account.JsonFileHelper;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.account3.AccountFacade;
import com.baidu.platformsdk.pay.PayActivity;
import com.baidu.platformsdk.pay.order.OrderStatusRequest;
import com.baidu.platformsdk.pay.order.OrderDetail;
import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.ChannelStore;
import com.baidu.platformsdk.protocol.Config;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.protocol.HeartbeatManager;
import com.baidu.platformsdk.protocol.OnlineTimeRequest;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.realname2.RealNameInfo;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.utils.JsonUtils;
import com.baidu.platformsdk.utils.StatTracker;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform SDK's entry for the game-facing facade: login state, the SDK's screens (login,
 * guest upgrade, bind phone, pay center ...) and the requests behind the game's calls. Screens
 * that answer are started through AssistActivity, which turns their result into the callback.
 */
public final class ChannelUtils {
    private static final String VERSION = "1.6.0";
    /**
     * Created eagerly; getInstance and every static method work on this one object.
     */
    private static final ChannelUtils instance = new ChannelUtils();

    /**
     * Package-private so ChannelCallback can pass it to login; null until init or initSdk runs.
     */
    Context appContext;
    private AppConfig appConfig;
    private EventCallback eventCallback;
    private final ChannelStore channelStore = new ChannelStore();
    /** The game's anti-addiction listener and the one-shot queries still waiting. */
    private ICallback<Long> timeSubscriber;
    /**
     * Each pending queryServerTime callback stays here until the dispatcher or the request's own
     * answer removes it.
     */
    private final List<ICallback<Long>> timeQueries = new ArrayList<ICallback<Long>>();

    /** Set as SessionManager.expiryCallback: the server's online time goes to every listener. */
    private final ICallback<Long> expiryDispatcher = new ICallback<Long>() {
        @Override
        public void onCallback(int resultCode, String resultDesc, Long onlineTime) {
            if (timeSubscriber != null) {
                timeSubscriber.onCallback(resultCode, resultDesc, onlineTime);
            }
            // Copied and cleared before the calls, so a query that calls queryServerTime again
            // lands in the new list and is not answered by this round.
            List<ICallback<Long>> waiting = new ArrayList<ICallback<Long>>(timeQueries);
            timeQueries.clear();
            for (ICallback<Long> query : waiting) {
                query.onCallback(resultCode, resultDesc, onlineTime);
            }
        }
    };

    private ChannelUtils() {
    }

    public static ChannelUtils getInstance() {
        return instance;
    }

    public static void init(Application application) {
        // The application context, so the stored reference outlives any Activity.
        instance.appContext = application.getApplicationContext();
        instance.channelStore.initChannel(instance.appContext);
    }

    /** Sets the protocol up for the game: its app id and key, the SDK version and the environment. */
    public static void initSdk(Context context, AppConfig config) {
        instance.appConfig = config;
        // Filled only when init did not run; a context set earlier by init is kept.
        if (instance.appContext == null) {
            instance.appContext = context.getApplicationContext();
        }
        ProtocolContext protocol = ProtocolContext.getInstance();
        protocol.init(context, config.appId, config.appKey);
        protocol.sdkVersion = VERSION;
        // DEBUG picks the debug domain; RELEASE and a null env both pick the release domain.
        ApiConfig.domain = config.env == AppConfig.Env.DEBUG ? SdkSettings.Domain.DEBUG : SdkSettings.Domain.RELEASE;
    }

    public static boolean isReady() {
        // True once initSdk has run; init alone does not count.
        return instance.appConfig != null;
    }

    /** The game's orientation (an ActivityInfo.SCREEN_ORIENTATION_* value), unspecified before init. */
    public static int getOrientation() {
        return instance.appConfig == null ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : instance.appConfig.getOrientation();
    }

    public static String getVersion() {
        return VERSION;
    }

    public static String getSdkInfo() {
        return VERSION + "_" + instance.channelStore.getChannel();
    }

    public static void setEventCallback(EventCallback callback) {
        instance.eventCallback = callback;
    }

    /**
     * The context argument is not used; the channel comes from the store set up in init.
     */
    public static String getChannel(Context context) {
        return instance.channelStore.getChannel();
    }

    public static BDPlatformUser getCurrentUser(Context context) {
        return AccountManager.Holder.instance.getCurrentUser();
    }

    public static boolean isLoggedIn() {
        return SessionManager.InstanceHolder.instance.isLoggedIn();
    }

    /** The game's access token; null when nobody is logged in. */
    public static String getSessionToken() {
        return SessionManager.InstanceHolder.instance.getAccountName();
    }

    public static String getUid() {
        UserSession session = SessionManager.InstanceHolder.instance.getLoginUser();
        // Null when there is no session or it carries no credential; otherwise the credential's
        // uid, not the one in BDPlatformUser.
        return session == null || session.credential == null ? null : session.credential.uid;
    }

    /** Whether the logged-in account has a bound phone. */
    public static boolean isSandbox() {
        return AccountFacade.hasSession();
    }

    /**
     * Type 1 is the game's login screen. Types 2 (float view) and 3 (pay) ask a logged-in guest
     * to upgrade the guest account instead; with no guest they show the login screen too.
     */
    public static void login(Context context, ICallback callback, int type) {
        Bundle extras = new Bundle();
        BDPlatformUser user = getCurrentUser(context);
        // Example: type 3 with a guest logged in opens VisitorBindActivity with UPGRADE_TYPE 3.
        // Type 3 with a non-guest or nobody logged in, or type 1 in any case, opens the login
        // container.
        if (type != 1 && user != null && user.isGuest()) {
            extras.putInt("UPGRADE_TYPE", type);
            startForResult(context, VisitorBindActivity.class, extras, callback);
        } else {
            extras.putInt("sdk_view_id", ViewType.VT_BDUserLoginView.viewId);
            // Only the login path is wrapped in RealNameCheck; the upgrade path answers the caller
            // directly.
            startForResult(context, BDContainerActivity.class, extras, new RealNameCheck(context, callback));
        }
    }

    /**
     * When the platform switches the real-name check on, a login passes it before the caller hears
     * of it: the check has a container of its own, whose answer is the login's answer.
     */
    private static final class RealNameCheck implements ICallback {
        private final Context context;
        private final ICallback callback;

        RealNameCheck(Context context, ICallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onCallback(int resultCode, String resultDesc, Object data) {
            // A failed login, or a game config with the check switched off, goes straight to the
            // caller; code 0 with realNameAuthOpen true opens the check.
            if (resultCode != 0 || !Config.GameConfigHolder.instance.realNameAuthOpen) {
                callback.onCallback(resultCode, resultDesc, data);
                return;
            }
            Bundle extras = new Bundle();
            extras.putBoolean("real_name_auth", true);
            // The login's own data is not passed on; the caller gets the check container's code,
            // text and data instead.
            startForResult(context, BDContainerActivity.class, extras, callback);
        }
    }

    /** Weak-network mode: logs in as the local guest without the server. */
    public static void loginLocal(Context context, ICallback callback) {
        GuestLogin.loginAsGuest(context);
        // Answered at once on the calling thread, with code 0 and no user data.
        callback.onCallback(0, "", null);
    }

    /** Logs out: the stored token can no longer log in by itself, the platform ends the token, the session ends. */
    public static void logout(Context context, final ICallback<Void> callback) {
        // The application context, so the inner callback holds no Activity while the logout
        // request is out.
        final Context app = context.getApplicationContext();
        AccountFacade.logout(app, new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void data) {
                // The platform's result code is ignored: the local session is cleared and the
                // caller hears 0 either way.
                SessionManager.InstanceHolder.instance.reloginUser(app);
                SessionManager.InstanceHolder.instance.clearAll(app);
                if (callback != null) {
                    callback.onCallback(0, "", null);
                }
            }
        });
    }

    /** The logout job (BDGameSDK.logout). */
    public static void initPlatform(Context context) {
        logout(context, null);
    }

    /** Switch account: log out, then the login screen; the callback gets the new login. */
    public static void exit(final Context context, final ICallback callback) {
        // login starts only inside logout's callback, so the session is already cleared when the
        // login screen opens.
        logout(context, new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void data) {
                login(context, callback, 1);
            }
        });
    }

    public static void switchAccount(Context context, ICallback callback) {
        exit(context, callback);
    }

    /** The login could not be completed (the float view did not come up): log out again. */
    public static void onDestroy(Context context) {
        logout(context, null);
    }

    /** SDK teardown (BDGameSDK.destroy): stops the heartbeat and the online-time listeners. */
    public static void showUserCenter(Context context) {
        // Clearing expiryCallback also keeps pending queryServerTime callbacks from hearing a
        // time; they get only the request's own answer, with null.
        HeartbeatManager.cancelHeartbeat(context);
        instance.timeSubscriber = null;
        SessionManager.InstanceHolder.instance.expiryCallback = null;
    }

    /** The SDK holds nothing per game activity. */
    public static void onStop(Context context) {
    }

    /** The pay center; the callback gets the pay result and the order. */
    public static boolean pay(Context context, PayOrderInfo order, String reservedParams, ICallback callback) {
        // Returns false without starting anything when nobody is logged in; true means only that
        // the pay screen was started.
        if (!isLoggedIn()) {
            return false;
        }
        Bundle extras = new Bundle();
        // PayActivity finds these keys because AssistActivity's extras are copied into the screen
        // it starts.
        extras.putParcelable("order", order);
        extras.putString("callback_extra", reservedParams);
        startForResult(context, PayActivity.class, extras, callback);
        return true;
    }

    /** Recharge history: the pay center without an order shows the bean order history. */
    public static void onStart(Context context) {
        // No extras, and started without AssistActivity, so nothing reports back to the game.
        start(context, new Intent(context, PayActivity.class));
    }

    /** Change the bound phone: the bind-phone screen checks the old phone first. */
    public static void onResume(Context context) {
        openView(context, ViewType.VT_BDBindPhoneView);
    }

    /** Bind a phone. */
    public static void onPause(Context context) {
        openView(context, ViewType.VT_BDBindPhoneView);
    }

    /** Modify password. */
    public static void showFloatView(Context context) {
        openView(context, ViewType.VT_BDFixPswView);
    }

    /** The game's update check. */
    public static boolean checkGameUpdate(Context context, ICallback<GameUpdateModel> callback) {
        AccountFacade.checkUpdate(context, callback);
        return true;
    }

    /** The state of an order by the game's serial. */
    public static boolean fetchUserInfo(Context context, String orderSerial, final ICallback callback) {
        String token = getSessionToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        // An empty or null token returns false above and sends nothing, so the callback never
        // fires in that case.
        OrderStatusRequest request = OrderStatusRequest.newCooperatorOrderRequest(context, token, orderSerial);
        ExecutorPool.createInstance().send(request, new ICallback<OrderDetail>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, OrderDetail result) {
                // status stays null when the request returned no detail, and the caller still gets
                // the code and text.
                OrderStatus status = null;
                if (result != null) {
                    status = new OrderStatus();
                    status.orderSerial = result.serial;
                    status.cooperatorOrderSerial = result.url;
                    status.orderMoneyCent = result.timestamp;
                    status.status = result.status;
                    status.statusMsg = result.name;
                }
                callback.onCallback(resultCode, resultDesc, status);
            }
        });
        return true;
    }

    /** The real-name state of the logged-in user, as the server numbers it. */
    public static boolean queryAuthState(Context context, final ICallback<Integer> callback) {
        String token = getSessionToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        AccountFacade.realNameAuth(context, token, "0", new ICallback<RealNameInfo>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, RealNameInfo info) {
                // isRealNameAuth is boxed as the server gave it; a missing info gives null rather
                // than a number.
                callback.onCallback(resultCode, resultDesc, info == null ? null : Integer.valueOf(info.isRealNameAuth));
            }
        });
        return true;
    }

    /**
     * Anti-addiction, once: asks the server for the online time. The time comes back only when the
     * server wants the player to stop; otherwise the answer carries no time.
     */
    public static boolean queryServerTime(final ICallback<Long> callback) {
        String token = getSessionToken();
        if (TextUtils.isEmpty(token)) {
            return false;
        }
        // Queued before the request is sent, so a dispatcher call for this request already finds
        // it.
        instance.timeQueries.add(callback);
        // Installing the dispatcher here lets a one-shot query work without subscribeServerTime;
        // any other expiryCallback is replaced.
        SessionManager.InstanceHolder.instance.expiryCallback = instance.expiryDispatcher;
        ExecutorPool.createInstance().send(OnlineTimeRequest.create(instance.appContext, token), new ICallback<Void>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, Void data) {
                // remove returns false when the dispatcher already answered, so each query hears
                // at most once: either the time from the dispatcher or null here.
                if (instance.timeQueries.remove(callback)) {
                    callback.onCallback(resultCode, resultDesc, null);
                }
            }
        });
        return true;
    }

    /** Anti-addiction listener: told each time the server wants the player to stop. */
    public static void subscribeServerTime(ICallback<Long> callback) {
        // Only one subscriber: a second call replaces the first, and null stops the notices.
        instance.timeSubscriber = callback;
        SessionManager.InstanceHolder.instance.expiryCallback = instance.expiryDispatcher;
    }

    public static void setInvalidListener(SessionInvalidListener listener) {
        SessionManager.InstanceHolder.instance.setInvalidListener(listener);
    }

    public static void clearListener() {
        setInvalidListener(null);
    }

    /** The game's own statistics event with its attributes. */
    public static void trackEvent(Context context, String eventId, JSONObject attributes) {
        // The id and the attributes' JSON text are joined by one space into a single string; null
        // attributes give the text "null".
        StatTracker.getInstance(context).track(eventId + " " + attributes);
    }

    /** URL prefixes ('#'-separated) that a web page may open in another app: basic-config key. */
    public static String getSchemeWhiteList() {
        // Read from the stored bdp_basic file on each call; null when that file cannot be loaded.
        JSONObject basic = JsonFileHelper.loadJson(instance.appContext, "bdp_basic");
        return basic == null ? null : JsonUtils.getString(basic, "SchemeWhiteList");
    }

    /**
     * openView and the plain start give no callback; only startForResult reports back to the game.
     */
    private static void openView(Context context, ViewType viewType) {
        start(context, new Intent(context, BDContainerActivity.class).putExtra("sdk_view_id", viewType.viewId));
    }

    private static void startForResult(Context context, Class<? extends Activity> screen, Bundle extras,
            ICallback callback) {
        // The invoker must be in AssistActivity's slot before the start, because
        // AssistActivity.onCreate reads it and finishes at once if the slot is empty.
        AssistActivity.setInvoker(new ActivityInvoker(callback, screen));
        start(context, new Intent(context, AssistActivity.class).putExtras(extras));
    }

    private static void start(Context context, Intent intent) {
        // Starting from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
