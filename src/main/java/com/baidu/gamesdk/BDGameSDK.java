/*
 * Static entry point for the game SDK, where most calls go to a bound remote service while
 * mIService is non-null and otherwise run in process through SdkFacade and related helpers. The
 * required order is initApplication from the Application, then init from an Activity, then login
 * and the other calls; init, and the no-service branch of conn, throw a RuntimeException until
 * initApplication has run. State is shared through the static fields here and through
 * SdkStateHolder.Holder.INSTANCE, whose context, appKey and listeners several methods read. The
 * conn callbacks set or clear the service proxy. Replies from the service for init, pay and the
 * auth query arrive as ServiceResponse callbacks; pay and the auth query post theirs to
 * currentActivity's UI thread before calling the caller's listener.
 */
package com.baidu.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;

import com.baidu.android.common.util.DeviceId;
import com.baidu.gamesdk.facade.CallBackActivity;
import com.baidu.gamesdk.facade.PlatformLauncher;
import com.baidu.gamesdk.facade.SdkFacade;
import com.baidu.gamesdk.facade.SdkStateHolder;
import com.baidu.platform.MessageCenter;
import com.baidu.platform.util.PathConfig;
import com.baidu.platform.storage.PreferenceStore;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ChannelUtils;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.OrderStatus;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.account3.AccountSdkInitializer;
import com.baidu.platformsdk.exit.ExitHelper;
import com.baidu.platformsdk.remote.AppInfo;
import com.baidu.platformsdk.remote.RemoteService;
import com.baidu.platformsdk.remote.ServiceMessage;
import com.baidu.platformsdk.remote.ServiceResponse;
import com.baidu.platformsdk.remote.TaskRecord;
import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.performance.PerformanceTag;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.utils.StatTracker;
import com.baidu.platformsdk.utils.update.UpdateActivityCallback;
import com.baidu.platformsdk.widget.AppForceCloseDialog;
import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The private constructor leaves the class usable only through its static members.
 */
public final class BDGameSDK {

    /**
     * Remote service proxy; a non-null value sends most calls below through the service. It is set
     * in conn.onServiceConnected and cleared in onServiceDisconnected, after which those calls
     * fall back to the in-process path.
     */
    public static RemoteService mIService = null;
    /**
     * Set only by initApplication; init and the no-service branch of conn check it before touching
     * the platform.
     */
    private static boolean appInitialized = false;
    /**
     * Set true when conn connects; nothing in this class sets it back to false.
     */
    public static boolean isConnected = false;
    /**
     * Set true once the service-side login has answered through serviceLoginResponse.
     */
    public static boolean isServiceConnected = false;
    /**
     * Host activity stored by init; login, loginLocal and the UI-thread posting of remote replies
     * use it, so it is null until init has run.
     */
    private static Activity currentActivity;
    /**
     * Stored by init; conn reads app id, key, domain and orientation from it, so init must run
     * before the service connects.
     */
    private static BDGameSDKSetting setting;
    private static IResponse<Void> initResponse;
    /**
     * Last listener given to login or loginLocal; serviceLoginResponse forwards the service login
     * result to it.
     */
    private static IResponse<Void> loginResponse;

    /**
     * Defaults to true until setHorizontalLogin changes it.
     */
    public static boolean horizontalLogin = true;
    /**
     * Empty until the identifier callback registered in init reports a supported supplier; it is
     * filled in asynchronously, so reads right after init may still see the empty value.
     */
    public static String oaid = "";

    /**
     * Initializes JLibrary with the given context; initApplication also calls this as its last
     * step.
     */
    public static void attachBaseContext(Context base) {
        JLibrary.InitEntry(base);
    }

    private BDGameSDK() {
    }

    public static void setHorizontalLogin(boolean horizontalLogin) {
        BDGameSDK.horizontalLogin = horizontalLogin;
    }

    /**
     * 检测游戏更新接口
     */
    public static boolean queryGameUpdateInfo(Activity activity) {
        Log.d("BDGameSDKLog", "游戏升级检测");
        // Obtains the ChannelUtils singleton before the static update check; the returned instance
        // itself is not kept.
        ChannelUtils.getInstance();
        // The result of checkGameUpdate is returned as is, and UpdateActivityCallback wraps the
        // activity to receive the outcome.
        return ChannelUtils.checkGameUpdate(activity, new UpdateActivityCallback(activity));
    }

    /**
     * 检测游戏更新接口
     *
     * @param updateModelCallback 回调
     */
    public static boolean queryGameUpdateInfo(Context context, ICallback<GameUpdateModel> updateModelCallback) {
        Log.d("BDGameSDKLog", "游戏升级检测");
        ChannelUtils.getInstance();
        return ChannelUtils.checkGameUpdate(context, updateModelCallback);
    }

    /**
     * 防沉迷相关逻辑
     */
    public static boolean queryAntiAddiction(Activity activity, IResponse<Long> listener) {
        // The activity argument is not used; the listener goes straight to the server-time query.
        return SdkFacade.queryServerTime(listener);
    }

    /**
     * 防沉迷相关逻辑
     */
    public static void setAntiAddictionListener(IResponse<Long> listener) {
        SdkFacade.subscribeServerTime(listener);
        Log.d("BDGameSDKLog", "接入防沉迷逻辑");
    }

    public static void reportUserData(String json) {
        MessageCenter.reportUserData(json);
    }

    /**
     * 是否支持广告
     */
    public static boolean isSupportMobAd() {
        return SdkFacade.isAdSdkPresent();
    }

    public static void isInstallGameHelp(Context context,IResponse<Void> response) {
    }

    /**
     * Passed to CallBackActivity.login when the remote init replies. It marks isServiceConnected,
     * forwards code and message to loginResponse with null data, then shows the login view on the
     * shared context, so loginResponse must already have been set by login or loginLocal.
     */
    private static IResponse<Void> serviceLoginResponse =
            new IResponse() {
                @Override
                public void onResponse(int i, String msg, Object obj) {
                    Log.i("Changer", "login 获取悬浮窗数据 ： iResponseGameService");
                    isServiceConnected = true;
                    loginResponse.onResponse(i, msg, null);
                    PlatformLauncher
                            .showLogin(
                                    SdkStateHolder.Holder.INSTANCE.context, null);
                }
            };

    /**
     * Connection used when binding the remote service. On connect it wraps the binder, and if the
     * proxy is non-null it sends a TaskRecord built from setting to the service; if it is null, it
     * runs the same in-process platform init that init performs.
     */
    public static ServiceConnection conn =
            new ServiceConnection() {

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    mIService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mIService = RemoteService.Stub.asInterface(service);
                    isConnected = true;
                    Log.i("GameService", "GameService init start");
                    if (mIService != null) {
                        Log.i("GameService", "GameService init start");
                        TaskRecord rec = new TaskRecord();
                        rec.appid = setting.getAppID();
                        rec.appkey = setting.getAppKey();
                        rec.from = PathConfig.getFrom();
                        rec.logPath = PathConfig.getLogPath();
                        // A RELEASE domain maps to ACTIVE and every other domain to PAUSED.
                        rec.mode =
                                setting.getDomain() == BDGameSDKSetting.Domain.RELEASE
                                        ? TaskRecord.Mode.ACTIVE
                                        : TaskRecord.Mode.PAUSED;
                        // PORTRAIT gives state 0; any other orientation gives 1.
                        rec.setState(setting.getOrientation() == BDGameSDKSetting.Orientation.PORTRAIT ? 0 : 1);
                        try {
                            // The service's reply arguments are ignored; any reply starts the
                            // client login with serviceLoginResponse as its listener.
                            mIService.init(
                                    rec,
                                    new ServiceResponse.ServiceResponseStub() {
                                        @Override
                                        public void onResult(int i, String s, String s1) {
                                            Log.i("GameService", "start client login");
                                            CallBackActivity.login(
                                                    currentActivity, "", serviceLoginResponse);
                                        }
                                    });

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.i("GameService", "init client native");
                        if (!appInitialized)
                            throw new RuntimeException(
                                    "please call initApplication method in you Application frist");
                        SdkStateHolder.Holder.INSTANCE.appKey = setting.getAppKey();
                        // Only fills the shared context when initApplication has not already set
                        // it.
                        if (SdkStateHolder.Holder.INSTANCE.context == null) {
                            SdkStateHolder.Holder.INSTANCE.context = currentActivity;
                        }
                        PlatformLauncher.initPlatform(currentActivity, setting, initResponse);
                    }
                }
            };

    /**
     * 获取BDGameSDKSetting设置.
     */
    public static BDGameSDKSetting getSetting() {
        return setting;
    }

    public static void modifyPassword(Context context) {
        if (mIService != null) {
            Log.i("GameService", "start modifyPassword");
            try {
                mIService.modifyPassword();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("GameService", "modifyPassword  native");
            SdkFacade.showFloatView(context);
        }
    }

    public static String getMobAdPlaceId(AdPlaceIdType type) {
        return SdkFacade.getAdPlaceId(type);
    }

    /**
     * Returns "" only if the call yields it; a RemoteException returns the literal "loginUid
     * error" instead of throwing, so callers see a non-empty string on failure.
     */
    public static String getLoginUid() {
        String result = "";
        if (mIService != null) {
            Log.i("GameService", "start client getLoginUid");
            try {
                result = mIService.getLoginUid();
            } catch (RemoteException e) {
                result = "loginUid error";
                e.printStackTrace();
            }
        } else {
            result = SdkFacade.getLoginUid();
        }
        return result;
    }

    /**
     * On the remote path the service's AppInfo fields are copied into a new BDPlatformUser, and a
     * null AppInfo gives null. Because the user is created before the call, a RemoteException
     * returns a BDPlatformUser with no fields set rather than null.
     */
    public static BDPlatformUser getLoginUser(final Context context) {
        BDPlatformUser result = null;
        if (mIService != null) {
            result = new BDPlatformUser();
            try {
                AppInfo info = mIService.getLoginUser();
                if (info == null) {
                    result = null;
                } else {
                    result.setBaiduAccountName(info.description);
                    // A null extra becomes "" so the BDUSS field is never null on this path.
                    result.setBaiduBDUSS(info.extra == null ? "" : info.extra);
                    result.setBaiduOAuthAccessToken(info.url);
                    result.setBaiduOAuthUid(info.path);
                    result.setDisplayName(info.checksum);
                    result.setGuest(info.forced);
                    result.setThirdPartyUser(info.silent);
                    result.setUid(info.name);
                    BDPlatformUser.UserType type = BDPlatformUser.UserType.Unknown;
                    // Codes 0 to 3 map to Unknown, Baidu, Duoku and _91; any other code keeps
                    // Unknown, e.g. versionCode 2 gives Duoku and 7 gives Unknown.
                    switch (info.versionCode) {
                        case 0:
                            type = BDPlatformUser.UserType.Unknown;
                            break;
                        case 1:
                            type = BDPlatformUser.UserType.Baidu;
                            break;
                        case 2:
                            type = BDPlatformUser.UserType.Duoku;
                            break;
                        case 3:
                            type = BDPlatformUser.UserType._91;
                            break;
                        default:
                            break;
                    }
                    result.setUserType(type);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            result = SdkFacade.getCurrentUser(context);
        }
        return result;
    }

    /**
     * Like getLoginUid, a RemoteException yields the literal "AccessToken error" instead of an
     * exception.
     */
    public static String getLoginAccessToken() {
        String result = "";
        if (mIService != null) {
            Log.i("GameService", "start client getLoginAccessToken");
            try {
                result = mIService.getLoginAccessToken();
            } catch (RemoteException e) {
                result = "AccessToken error";
                e.printStackTrace();
            }
        } else {
            result = SdkFacade.getSessionToken();
        }
        return result;
    }

    /**
     * Stays false when the remote call throws.
     */
    public static boolean isLogined() {
        boolean result = false;
        if (mIService != null) {
            Log.i("GameService", "start client isLogined");
            try {
                result = mIService.isLogined();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            result = SdkFacade.isLoggedIn();
        }
        return result;
    }

    /**
     * Always logs in through SdkFacade, whether or not the service is bound. Storing lis in
     * loginResponse lets serviceLoginResponse forward a later service login result to the same
     * listener.
     */
    public static void login(IResponse<Void> lis) {
        StatTracker.getInstance(currentActivity).track("login");
        AccountSdkInitializer.initAccountSdk(currentActivity);
        loginResponse = lis;
        SdkFacade.login(currentActivity, lis);
    }

    /**
     * Does nothing, and never calls response, unless the setting's mode is WEAK_LINE; getSetting()
     * must already be non-null, so init has to run first.
     */
    public static void loginLocal(IResponse<Void> response) {
        if (getSetting().getMode() == null || getSetting().getMode() != BDGameSDKSetting.SDKMode.WEAK_LINE) {
            return;
        }
        loginResponse = response;
        SdkFacade.loginLocal(currentActivity, response);
    }

    /**
     * Without a service, logout runs SdkFacade.initPlatform on the shared context.
     */
    public static void logout() {
        if (mIService != null) {
            Log.i("GameService", "start client logout");
            try {
                mIService.logout();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            SdkFacade.initPlatform(SdkStateHolder.Holder.INSTANCE.context);
        }
    }

    @SuppressLint("NewApi")
    public static void onTag(String event, Map<String, String> attributes) {
        if (mIService != null) {
            Log.i("GameService", "start onTag");
            try {
                JSONArray array = new JSONArray();
                JSONObject jsonObject = null;
                for (String key : attributes.keySet()) {
                    jsonObject = new JSONObject();
                    jsonObject.put("key", key);
                    jsonObject.put("value", attributes.get(key));
                    array.put(jsonObject);
                }
                Log.i("GameService", "onTag json:" + array.toString());
                mIService.onTag(event, array.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.i("GameService", "onTag  native");
            SdkFacade.trackEvent(SdkStateHolder.Holder.INSTANCE.context, event, attributes);
        }
    }

    /**
     * In this method and the next three, the remote branch calls the service method of the same
     * name, while the in-process branch passes the context to the SdkFacade call shown, whose name
     * differs.
     */
    public static void bindPhoneNum(Context context) {
        if (mIService != null) {
            Log.i("GameService", "start bindPhoneNum");
            try {
                mIService.bindPhoneNum();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("GameService", "bindPhoneNum  native");
            SdkFacade.onPause(context);
        }
    }

    public static void changeBindPhoneNum(Context context) {
        if (mIService != null) {
            Log.i("GameService", "start changeBindPhoneNum");
            try {
                mIService.changeBindPhoneNum();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("GameService", "changeBindPhoneNum  native");
            SdkFacade.onResume(context);
        }
    }

    public static void enterRechargeHistory(Context context) {
        if (mIService != null) {
            Log.i("GameService", "start enterRechargeHistory");
            try {
                mIService.enterRechargeHistory();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("GameService", "enterRechargeHistory  native");
            SdkFacade.onStart(context);
        }
    }

    /**
     * Stays false when the remote call throws; without a service the answer comes from
     * SdkFacade.isSandbox.
     */
    public static boolean hasBindPhoneNum(Context context) {
        boolean result = false;
        if (mIService != null) {
            Log.i("GameService", "start hasBindPhoneNum");
            try {
                result = mIService.hasBindPhoneNum();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("GameService", "hasBindPhoneNum  native");
            result = SdkFacade.isSandbox();
        }
        return result;
    }

    /**
     * The remote path returns true even if the call throws, since result is set after the catch.
     * The reply is posted to the UI thread and s1 is parsed as an int there, so a non-numeric s1
     * throws a NumberFormatException on the UI thread.
     */
    public static boolean queryLoginUserAuthenticateState(Context context, final IResponse<Integer> listener) {
        boolean result;
        if (mIService != null) {
            Log.i("GameService", "start queryLoginUserAuthenticateState");
            try {
                mIService.queryLoginUserAuthenticateState(
                        new ServiceResponse.ServiceResponseStub() {
                            @Override
                            public void onResult(final int i, final String s, final String s1) {
                                currentActivity.runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                listener.onResponse(i, s, Integer.parseInt(s1));
                                            }
                                        });
                            }
                        });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            result = true;
        } else {
            Log.i("GameService", "queryLoginUserAuthenticateState  native");
            result = SdkFacade.queryAuthState(context, listener);
        }
        return result;
    }

    /**
     * Always answered in process; the service is never consulted.
     */
    public static String getChannel(Context context) {
        String result = "";
        Log.i("GameService", "getChannel  native");
        result = SdkFacade.getChannel(context);
        return result;
    }

    /**
     * Set by setSuspendWindowChangeAccountListener; until then changeAccount passes null to
     * exitGame.
     */
    private static IResponse<Void> changeAccountListener = null;

    public static void changeAccount() {
        SdkFacade.exitGame(SdkStateHolder.Holder.INSTANCE.context, changeAccountListener);
    }

    /**
     * The context is unused; announcements load through MessageCenter.
     */
    public static void getAnnouncementInfo(Context context) {
        Log.i("GameService", "getAnnouncementInfo  native");
        MessageCenter.loadAnnouncements();
    }

    public static void closeFloatView(Activity act) {
        MessageCenter.hideFloatView();
    }

    public static void showFloatView(Activity act) {
        MessageCenter.showFloatView(act);
    }

    /**
     * x, v and roleId are forwarded; the completion callback does nothing.
     */
    public static void showFloatView(Activity act, int x, String v, String roleId) {
        CallBackActivity.showFloatView(act, x, v, roleId, new IResponse() {
            @Override
            public void onResponse(int i, String s, Object o) {

            }
        });
    }

    /**
     * This overload always pays in process with the given activity, even when the service is
     * bound.
     */
    public static boolean pay(Activity activity, PayOrderInfo orderInfo, String reservedParams, IResponse<PayOrderInfo> listener) {
        return SdkFacade.pay(activity, orderInfo, reservedParams, listener);
    }

    /**
     * On the remote path the order fields are packed into ServiceMessage fields. Token carries the
     * order serial, name the product name, timestamp the price in cents, type the ratio, extra the
     * ext info and payload the cp uid.
     */
    public static boolean pay(PayOrderInfo orderInfo,
                              String reservedParams, final IResponse<PayOrderInfo> response) {
        if (mIService != null) {
            Log.i("pay=============", "start client pay");
            ServiceMessage message = new ServiceMessage();
            message.setToken(orderInfo.getCooperatorOrderSerial());
            message.name = orderInfo.getProductName();
            message.timestamp = orderInfo.getTotalPriceCent();
            message.type = orderInfo.getRatio();
            message.extra = orderInfo.getExtInfo();
            message.payload = orderInfo.getCpUid();
            try {
                mIService.pay(
                        message,
                        null,
                        new ServiceResponse.ServiceResponseStub() {
                            @Override
                            public void onResult(int i, String s, String s1) {
                                Log.i("pay=============", "pay onResponse");
                                currentActivity.runOnUiThread(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // The listener gets the service's code and message
                                                // but null data, not the order.
                                                response.onResponse(i, s, null);
                                            }
                                        });
                            }
                        });
            } catch (RemoteException e) {
                e.printStackTrace();
                // False is returned only when the remote call itself throws.
                return false;
            }
            // Returns true once the service has accepted the call. The response fires later on
            // the UI thread.
            return true;
        } else {
            // The in-process path uses the shared context from SdkStateHolder rather than an
            // activity.
            return SdkFacade.pay(SdkStateHolder.Holder.INSTANCE.context, orderInfo, reservedParams, response);
        }
    }

    /**
     * @param orderSerial 商户的订单号
     * @param listener    返回查询结果
     */
    public static boolean queryPayOrderStatus(String orderSerial, IResponse<OrderStatus> listener) {
        // Resolved through SdkFacade.fetchUserInfo on the shared context, with the merchant order
        // number passed through.
        return SdkFacade.fetchUserInfo(SdkStateHolder.Holder.INSTANCE.context, orderSerial, listener);
    }

    /**
     * The listener is kept in a static so changeAccount can reuse it, and is also registered with
     * MessageCenter's suspend callback and with SdkFacade for this activity.
     */
    public static void setSuspendWindowChangeAccountListener(
            Activity activity, IResponse<Void> changeAccountListener) {
        BDGameSDK.changeAccountListener = changeAccountListener;
        MessageCenter.setSuspendCallback(new PlatformLauncher.OpCallback(activity, changeAccountListener));
        SdkFacade.bindActivityCallback(activity, changeAccountListener);
    }

    /**
     * The activity, setting and response are stored before the appInitialized check, so they stay
     * set even when the RuntimeException is thrown. After the platform init it starts the session
     * manager, reports performance tags and starts reading the device identifier in the
     * background.
     */
    public static void init(final Activity activity,
                            BDGameSDKSetting setting,
                            IResponse<Void> initResponse) {
        Context ctx = activity.getApplicationContext();
        // Uses the application context so the account SDK does not hold the activity.
        AccountSdkInitializer.initAccountSdk(ctx);
        Log.i(
                "BDGameSDK",
                "Version: " + SdkFacade.getVersion());
        BDGameSDK.currentActivity = activity;
        BDGameSDK.setting = setting;
        BDGameSDK.initResponse = initResponse;
        if (!appInitialized)
            throw new RuntimeException("please call initApplication method in you Application first");
        SdkStateHolder.Holder.INSTANCE.appKey = setting.getAppKey();
        // Keeps a context already set by initApplication; only fills it when none is present.
        if (SdkStateHolder.Holder.INSTANCE.context == null) {
            SdkStateHolder.Holder.INSTANCE.context = activity;
        }
        PlatformLauncher.initPlatform(activity, setting, initResponse);
        SessionManager.getInstance().init(activity.getApplicationContext());
        // A JSONException is swallowed, and the tag is still reported with whichever of CUID and
        // AppId were stored.
        JSONObject extendJson = new JSONObject();
        try {
            extendJson.put("CUID", DeviceId.getCUID(activity));
            extendJson.put("AppId", setting.getAppID());
        } catch (JSONException e) {
        }
        // Tag 1 is reported on every init.
        PerformanceTag tag = PerformanceTag.create(1);
        tag.extendJson = extendJson;
        PerformanceReporter.reportTag(
                activity, tag);

        // Tag 73 is reported only while the stored InitBefore flag is not true; writing the flag
        // right after makes later inits skip it.
        boolean isInitBefore =
                PreferenceStore.getInstance(activity).getBoolean("InitBefore");
        if (!isInitBefore) {
            PerformanceReporter.reportTag(
                    activity, PerformanceTag.create(73));
            PreferenceStore.getInstance(activity).putBoolean("InitBefore", true);
        }

        try {
            // The listener may fire after init returns and only overwrites oaid when a supplier is
            // present and supported. Exceptions from starting the library are logged so init still
            // completes.
            MdidSdkHelper.InitSdk(ctx, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                    if (idSupplier != null && idSupplier.isSupported()) {
                        String getOAID = idSupplier.getOAID();
                        oaid = getOAID;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The shared context is set to the application context before anything else, so a later init
     * keeps it instead of storing an activity. appInitialized becomes true only after
     * MessageCenter and ChannelUtils are initialized.
     */
    public static void initApplication(Application context) {
        SdkStateHolder.Holder.INSTANCE.context = context.getApplicationContext();
        MessageCenter.init(context);
        com.baidu.platformsdk.ChannelUtils.getInstance();
        ChannelUtils.init(context);
        appInitialized = true;
        attachBaseContext(context);
    }

    public static void gameExit(final Activity activity, final OnGameExitListener listener) {
        ExitHelper.showExitDialog(activity, listener);
    }

    /**
     * The listener is wrapped in a SessionInvalidCallback; destroy disables and drops that
     * wrapper.
     */
    public static void setSessionInvalidListener(IResponse<Void> listener) {
        Log.i("GameService", "setSessionInvalidListener client  native");
        SdkStateHolder.Holder.INSTANCE.sessionListener = new SdkStateHolder.SessionInvalidCallback(listener);
    }

    /**
     * onPause and onResume ignore their activity and only trigger ad preloading.
     */
    public static void onPause(Activity arg0) {
        SdkFacade.preloadAdSdk();
    }

    public static void onResume(Activity arg0) {
        SdkFacade.preloadAds();
    }

    /**
     * Clears the suspend callback and float view, then switches off the session listener and
     * status monitor. Each is disabled before its reference is dropped, so the object itself is
     * marked off and not just unreferenced here.
     */
    public static void destroy() {
        MessageCenter.setSuspendCallback(null);
        MessageCenter.hideFloatView();
        SdkFacade.showUserCenter(SdkStateHolder.Holder.INSTANCE.context);
        SdkStateHolder holder = SdkStateHolder.Holder.INSTANCE;
        if (holder.sessionListener != null) {
            holder.sessionListener.enabled = false;
        }
        holder.sessionListener = null;
        if (holder.statusMonitor != null) {
            holder.statusMonitor.setEnabled(false);
        }
        holder.statusMonitor = null;
    }

    /**
     * The dialog is shown only after init has set currentActivity, but it uses the activity passed
     * in. Its button runs destroy, finishes that activity, kills the process and exits the VM;
     * exceptions while building or showing it are logged.
     */
    public static void forceCloseDialog(final Activity activity) {
        try {
            if (BDGameSDK.currentActivity != null) {
                AppForceCloseDialog appForceCloseDialog =
                        new AppForceCloseDialog(activity);
                appForceCloseDialog.setButtonA(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                destroy();
                                activity.finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        });
                appForceCloseDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ad slot kinds passed to getMobAdPlaceId.
     */
    public enum AdPlaceIdType {
        BANNER,
        INTERSTITIAL,
        REWARD
    }

}
