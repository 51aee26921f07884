/*
 * Static facade over PlatformCore: init and initPlatform fill in its context, activity and config,
 * and a non-null config is what lets register answer. Callbacks registered too early wait in a
 * list until a successful initPlatform replays them on the main thread, right after the init
 * answer. The float view and the unread count live here, so each new float view starts from the
 * latest count. Changes reach views that are already running as in-package broadcasts from
 * sendAction.
 */
package com.baidu.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.common.CommonInfo;
import com.baidu.platform.common.EventCodes;
import com.baidu.platform.floatview.FloatView;
import com.baidu.platform.model.FloatInfo;
import com.baidu.platform.storage.PreferenceStore;
import com.baidu.platformsdk.ChannelUtils;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.JsonFileHelper;
import com.baidu.platformsdk.account3.PayRequests;
import com.baidu.platformsdk.pay.order.Announcement;
import com.baidu.platformsdk.res.ResIdUtils;
import com.baidu.platformsdk.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The game side's entry to the H5 platform: starts it (init, initPlatform answer
 * {"init_state":1}), shows and removes the float view, keeps its message data (the message-center
 * page and the unread count), holds the game side's callbacks for platform events (EventDispatcher)
 * and answers a registered suspend-window callback with {"state_code":1021} once the platform is
 * up for the logged-in user.
 */
public final class MessageCenter {
    /** The platform's message-center (profile) page, shown from the float view. */
    private static final String MESSAGE_PAGE = "https://mg.baidu.com/static/profile.html";

    static BaseCallback suspendCallback;
    static BaseCallback listener;
    /**
     * Drained only by a successful initPlatform; a callback registered twice before then is queued
     * twice.
     */
    private static final List<BaseCallback> waiting = new ArrayList<BaseCallback>();
    private static FloatView floatView;
    private static int unreadCount;

    private MessageCenter() {
    }

    public static String getVersion() {
        return ChannelUtils.getVersion();
    }

    public static void init(Context context) {
        // The application context is kept rather than the caller's, so a passed Activity is not
        // held by the singleton.
        PlatformCore.getInstance().appContext = context.getApplicationContext();
        EventDispatcher.init();
    }

    /**
     * Takes the game's settings; the platform is ready once they carry the app key. The answer
     * comes on the main thread after the caller returns.
     */
    public static void initPlatform(Context context, SdkConfig config, final BaseCallback callback) {
        PlatformCore core = PlatformCore.getInstance();
        // A context from an earlier init is kept; this only fills the gap when init was skipped.
        if (core.appContext == null) {
            core.appContext = context.getApplicationContext();
        }
        if (context instanceof Activity) {
            core.gameActivity = (Activity) context;
        }
        // A rejected config leaves any config accepted earlier in place, so isReady can stay true
        // after a failed call.
        final boolean ready = config != null && !TextUtils.isEmpty(config.appKey);
        if (ready) {
            core.config = config;
        }
        // The answer is posted whether or not the config was accepted, so a failed call hears
        // {"init_state":0} rather than nothing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult("{\"init_state\":" + (ready ? 1 : 0) + "}");
                // When not ready, the waiting list is left as it is for a later successful call.
                if (ready) {
                    // Copying and then clearing replays each waiting callback once. With config
                    // set, register now answers instead of queueing again, so each callback hears
                    // 1021 after the game heard init_state.
                    List<BaseCallback> registered = new ArrayList<BaseCallback>(waiting);
                    waiting.clear();
                    for (BaseCallback each : registered) {
                        register(each);
                    }
                }
            }
        });
    }

    /**
     * The login changed: the float view shows the new user, and the callback hears 1021. Before
     * the platform is ready the callback waits for initPlatform.
     */
    public static void register(BaseCallback callback) {
        if (!PlatformCore.getInstance().isReady()) {
            waiting.add(callback);
            return;
        }
        // No unreadCount extra goes with this broadcast. Without a context the broadcast is
        // skipped, but the callback still hears 1021, synchronously on the caller's thread.
        sendAction("com.baidu.ACTION_VISITOR_UPDATE", null);
        callback.onResult(EventCodes.of(1021));
    }

    /** The game's handler of platform operations (change account, 2005); null removes it. */
    public static void setSuspendCallback(BaseCallback callback) {
        suspendCallback = callback;
    }

    /** The game side's listener of platform state (login needed, 1004); null removes it. */
    public static void setListener(BaseCallback callback) {
        listener = callback;
    }

    public static void clearListener() {
        listener = null;
    }

    public static void showFloatView(Activity activity) {
        // The activity is recorded first; hideFloatView then destroys any older view, so only one
        // exists at a time.
        PlatformCore.getInstance().gameActivity = activity;
        hideFloatView();
        FloatInfo info = new FloatInfo();
        info.url = MESSAGE_PAGE;
        info.unreadCount = unreadCount;
        // The info reaches the new view through the static FloatView.sdkConfig, which is assigned
        // before construction.
        FloatView.sdkConfig = info;
        floatView = new FloatView(activity);
    }

    public static void hideFloatView() {
        if (floatView != null) {
            floatView.destroy();
            floatView = null;
        }
    }

    /** The number of unread messages changed (push or the message page): the float view shows it. */
    public static void updateUnreadCount(int count) {
        // The count is stored before the broadcast: a float view created later starts from it, and
        // running views learn it from the broadcast extra.
        unreadCount = count;
        sendAction("com.baidu.ACTION_MESSAGE_REFRESH", Integer.valueOf(count));
    }

    /** The game's role data (a JSON object): handed to the platform's pages with their parameters. */
    public static void reportUserData(String json) {
        try {
            // Input that is not a JSON object is logged and leaves params unchanged.
            JSONObject data = new JSONObject(json);
            JSONObject params = CommonInfo.getInstance().params;
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Same-named keys already in params are replaced and all others stay, so repeated
                // reports accumulate.
                params.put(key, data.get(key));
            }
        } catch (JSONException e) {
            Log.e("Platform", "reportUserData: not a JSON object", e);
        }
    }

    /**
     * Fetches the announcements; the first active one becomes the notice the float view shows
     * when it next comes up (bdp_actionanno_* prefs).
     */
    public static void loadAnnouncements() {
        final Context context = PlatformCore.getInstance().appContext;
        PayRequests.queryAnnounceInterval(context, new ICallback<List<Announcement>>() {
            @Override
            public void onCallback(int resultCode, String resultDesc, List<Announcement> list) {
                // A failure, a null list or an empty list writes nothing, so the last stored
                // notice stays; of a longer list only the first entry is used.
                if (resultCode == 0 && list != null && !list.isEmpty()) {
                    Announcement announcement = list.get(0);
                    PreferenceStore prefs = PreferenceStore.getInstance(context);
                    prefs.putString("bdp_actionanno_content", announcement.content);
                    // A null link is stored as "", the same value PreferenceStore gives for an
                    // absent key.
                    prefs.putString("bdp_actionanno_link", announcement.url == null ? "" : announcement.url);
                    // the float view shows '#' as '-'
                    SimpleDateFormat format = new SimpleDateFormat("yyyy#MM#dd HH:mm");
                    // Times are epoch milliseconds, formatted in the default time zone and stored
                    // as "yyyy#MM#dd HH:mm ~ yyyy#MM#dd HH:mm".
                    prefs.putString("bdp_actionanno_time", format.format(new Date(announcement.beginTime)) + " ~ "
                            + format.format(new Date(announcement.endTime)));
                    prefs.putString("bdp_actionanno_title", context.getString(ResIdUtils.getStringId(context, "bd_actionnotice_title")));
                    prefs.putString("bdp_actionanno_actiontype", "1");
                }
            }
        });
    }

    /** The ad place id of the type, from the platform config; null unless the game enabled ads. */
    public static String getAdPlaceId(BDGameSDK.AdPlaceIdType type) {
        PlatformCore core = PlatformCore.getInstance();
        // Before a successful initPlatform, or with ads off, the answer is null and the file is
        // not read.
        if (core.config == null || !core.config.enableAds) {
            return null;
        }
        JSONObject basic = JsonFileHelper.loadJson(core.appContext, "bdp_basic");
        // The key is "AdPlaceId_" followed by the enum constant's name; a missing bdp_basic file
        // also gives null.
        return basic == null ? null : JsonUtils.getString(basic, "AdPlaceId_" + type.name());
    }

    private static void sendAction(String action, Integer unread) {
        Context context = PlatformCore.getInstance().appContext;
        // Before init or initPlatform there is no context, and the broadcast is silently dropped.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        if (unread != null) {
            intent.putExtra("unreadCount", unread.intValue());
        }
        context.sendBroadcast(intent);
    }
}
