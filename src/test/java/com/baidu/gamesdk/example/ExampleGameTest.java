/*
 * Plays the SDK's public calls end to end as a game would, in one JUnit test under Robolectric.
 * play() first seeds the server state, then runs init, login, payment, phone binding, real-name
 * query, float view, update check, anti-addiction, tagging, settings and exit in a fixed order.
 * Each step hands the SDK a listener that adds the step's name to the shared answered list, and
 * await() pumps the main looper until that name appears. Later steps depend on earlier ones:
 * init() sets activity, and the pay step looks up the account by the login token.
 */
package com.baidu.gamesdk.example;

import static com.baidu.platformsdk.server.TestPlatform.id;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.gamesdk.OnGameExitListener;
import com.baidu.platform.storage.PreferenceStore;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.OrderStatus;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.pay.PayActivity;
import com.baidu.platformsdk.pay.result.PayResultDialog;
import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.server.GameHandlers;
import com.baidu.platformsdk.server.PlatformServer;
import com.baidu.platformsdk.server.PlatformState;
import com.baidu.platformsdk.server.TestPlatform;
import com.baidu.platformsdk.update.GameUpdateModel;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The README's example: a small game that plays the game's part against the platform server
 * stand-in and prints each answer the SDK gives it. One method per step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGameTest.GameApplication.class)
public class ExampleGameTest {
    /**
     * The same app ID and key are registered with the server in platform() and given to the SDK in
     * GameActivity.
     */
    static final int APP_ID = 10001;
    static final String APP_KEY = "example-app-key";
    /** The steps that have been answered. */
    static final List<String> answered = new CopyOnWriteArrayList<String>();

    /** The game's Application: sets the SDK up first. */
    public static class GameApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            // Robolectric creates this Application through @Config before any activity exists, so
            // initApplication always runs ahead of BDGameSDK.init in GameActivity.
            BDGameSDK.initApplication(this);
        }
    }

    /** The game's first screen: starts the SDK. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            BDGameSDKSetting setting = new BDGameSDKSetting();
            setting.setAppID(APP_ID);
            setting.setAppKey(APP_KEY);
            setting.setDomain(BDGameSDKSetting.Domain.RELEASE);
            setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
            setting.setMode(BDGameSDKSetting.SDKMode.ONLINE);
            // The answer goes to print("init"), which records "init"; the test's init() step
            // awaits that name rather than anything the activity does.
            BDGameSDK.init(this, setting, print("init"));
        }
    }

    /**
     * Set in init() and passed to the SDK by every later step, so init() must run before them.
     */
    private Activity activity;

    @Test
    public void play() throws Exception {
        // The order is load-bearing. platform() must point ApiConfig at the server before init,
        // and pay() finds the account through getLoginAccessToken, so login() has to come first.
        platform();
        init();
        login();
        pay();
        bindPhone();
        realName();
        floatView();
        gameUpdate();
        antiAddiction();
        onTag();
        settings();
        gameExit();
    }

    /** The game's setting for the platform server: here the stand-in on this machine. */
    private void platform() throws Exception {
        PlatformServer server = PlatformServer.start();
        // Registers the game with the key the SDK will send, then routes the SDK's requests to the
        // server's URL.
        server.state.addGame(APP_ID, APP_KEY);
        ApiConfig.setBaseUrl(server.url());
        // what the platform offers: a newer package of the game, and one game advertised on exit
        GameHandlers.newestVersion = 2;
        GameHandlers.apkUrl = server.url() + "game-v2.apk";
        // 52428800 bytes is 50 × 1024 × 1024, and queryInfoUpdate prints it back as apkSize.
        GameHandlers.apkSize = 52428800;
        GameHandlers.exitAdType = 1;
        GameHandlers.exitGames.add(new JSONObject().put("packageName", "other.g.baidu").put("appName", "Other Game")
                .put("gameDesc", "Another game on the platform").put("downloadUrl", "http://127.0.0.1/other.apk"));
        // The announcements list is edited while holding the state's monitor, the same lock
        // FloatViewTest takes around its edits.
        synchronized (server.state) {
            server.state.pay.announcements.put(new JSONObject().put("AnnounceId", "1")
                    .put("Content", "Double gems this week").put("BeginTime", "2000-01-01 00:00:00")
                    .put("EndTime", "2099-12-31 23:59:59"));
        }
    }

    private void init() throws Exception {
        // setup() takes GameActivity through create, start and resume, so BDGameSDK.init is called
        // inside this line. await then runs the looper until the init answer comes.
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        await("init");
        System.out.println("oaid: \"" + BDGameSDK.oaid + "\" (empty: the device supplies none)");
    }

    /** The player logs in on the SDK's login screen: "Baidu", then account and password. */
    private void login() throws Exception {
        // Adds the account whose name and password are typed into the form below.
        PlatformServer.start().state.addAccount("player", "secret", null);
        BDGameSDK.login(print("login"));
        // next() gives the activity the SDK started, here the one that waits for the login result.
        // The game activity's started intent is only peeked, not consumed, and is later paired
        // with the login screen's result.
        Activity assist = TestPlatform.next();
        Intent loginIntent = shadowOf(activity).peekNextStartedActivity();
        Activity loginScreen = TestPlatform.next();
        int baidu = id("sapi_login_normal");
        // The login buttons appear asynchronously, so the looper runs until the view exists before
        // it is clicked.
        TestPlatform.runUntil(() -> loginScreen.findViewById(baidu) != null);
        loginScreen.findViewById(baidu).performClick();
        // The form is the first child of the next activity's content root. Its children 1, 2 and 3
        // are used as account field, password field and submit button, so any change to that
        // layout's order breaks these indexes.
        ViewGroup form = (ViewGroup) ((ViewGroup) TestPlatform.next().findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(1)).setText("player");
        ((TextView) form.getChildAt(2)).setText("secret");
        form.getChildAt(3).performClick();
        // The login screen sets its result code and intent before it finishes, so waiting for
        // isFinishing waits for both.
        TestPlatform.runUntil(loginScreen::isFinishing);
        // Robolectric does not pass results between activities, so the login screen's result is
        // replayed to the waiting activity here. Without this the login listener is never
        // answered.
        shadowOf(assist).receiveResult(loginIntent, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());
        await("login");
        BDPlatformUser user = BDGameSDK.getLoginUser(activity);
        System.out.println("getLoginUser: " + user.getDisplayName() + (user.isGuest() ? " (guest)" : "") + ", getLoginUid: "
                + BDGameSDK.getLoginUid() + ", isLogined: " + BDGameSDK.isLogined());
    }

    /**
     * The player buys 100 gems (6 yuan) in the pay center with Baidu beans the platform credited. The platform
     * leaves the order unpaid, so after the pay center's query time the game hears "submitted"; once the
     * platform marks it paid, the order status says so.
     */
    private void pay() throws Exception {
        PlatformState state = PlatformServer.start().state;
        // Credits 1000 beans to the account that owns the current access token, so the pay center
        // has a balance.
        state.pay.addBeans(state.byToken(BDGameSDK.getLoginAccessToken()).accountId, 1000);
        PayOrderInfo order = new PayOrderInfo();
        order.setCooperatorOrderSerial("order-" + System.currentTimeMillis());
        order.setProductName("100 gems");
        // 600 cents is the javadoc's 6 yuan.
        order.setTotalPriceCent(600);
        order.setRatio(10);
        BDGameSDK.pay(activity, order, "level 3", print("pay"));
        Activity assist = TestPlatform.next();
        // The SDK starts the pay center for result from that activity, and Robolectric only
        // records the start. So PayActivity is built from the recorded intent.
        Intent payIntent = shadowOf(assist).getNextStartedActivityForResult().intent;
        Activity payCenter = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        TestPlatform.runUntil(() -> payCenter.findViewById(id("bdp_btn_pay")) != null);
        payCenter.findViewById(id("bdp_btn_pay")).performClick();
        // Advances the virtual clock one second per turn, with a short real sleep for background
        // threads, until the result dialog appears. The virtual seconds let the pay center's query
        // time run out.
        while (!(ShadowDialog.getLatestDialog() instanceof PayResultDialog)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(20);
        }
        // Backing out of the result dialog sets the pay center's result. That result is replayed
        // to the waiting activity as in login().
        ShadowDialog.getLatestDialog().findViewById(id("btn_back")).performClick();
        shadowOf(assist).receiveResult(payIntent, shadowOf(payCenter).getResultCode(), shadowOf(payCenter).getResultIntent());
        await("pay");
        // The order is marked paid only after the pay listener has answered, so the status query
        // below sees the paid state.
        state.pay.pay(order.getCooperatorOrderSerial());
        BDGameSDK.queryPayOrderStatus(order.getCooperatorOrderSerial(), new IResponse<OrderStatus>() {
            @Override
            public void onResponse(int code, String desc, OrderStatus status) {
                System.out.println("queryPayOrderStatus: " + code + " " + desc + ", status " + status.status + " "
                        + status.statusMsg + ", " + status.orderMoneyCent + " cents");
                answered.add("queryPayOrderStatus");
            }
        });
        await("queryPayOrderStatus");
    }

    /** The player binds a phone on the SDK's screen with the code sent to it; the success screen shows. */
    private void bindPhone() throws Exception {
        // Printed before and after binding so the change shows.
        System.out.println("hasBindPhoneNum: " + BDGameSDK.hasBindPhoneNum(activity));
        BDGameSDK.bindPhoneNum(activity);
        Activity screen = TestPlatform.next();
        ((TextView) screen.findViewById(id("edtPhoneNo"))).setText("13900000009");
        screen.findViewById(id("btnGetVerifycode")).performClick();
        PlatformState state = PlatformServer.start().state;
        // The server keeps the last code it sent to each number. The test polls for that code and
        // types it back instead of reading an SMS.
        TestPlatform.runUntil(() -> state.lastSmsCode("13900000009") != null);
        ((TextView) screen.findViewById(id("edtVerifycode"))).setText(state.lastSmsCode("13900000009"));
        screen.findViewById(id("btnSubmit")).performClick();
        // btnOk exists only once the success screen shows, so waiting for it waits for the bind to
        // finish.
        TestPlatform.runUntil(() -> screen.findViewById(id("btnOk")) != null);
        System.out.println("bindPhoneNum: " + ((TextView) screen.findViewById(id("txtTip"))).getText() + " "
                + ((TextView) screen.findViewById(id("txtAccount"))).getText() + ", hasBindPhoneNum: "
                + BDGameSDK.hasBindPhoneNum(activity));
        screen.findViewById(id("btnOk")).performClick();
    }

    private void realName() throws Exception {
        BDGameSDK.queryLoginUserAuthenticateState(activity, print("queryLoginUserAuthenticateState"));
        await("queryLoginUserAuthenticateState");
    }

    /** The platform's announcement comes up as a notice with the float button; then the button goes away. */
    private void floatView() throws Exception {
        // This call takes no listener, so completion is detected through the stored content
        // instead of await.
        BDGameSDK.getAnnouncementInfo(activity);
        // the announcement is in once the notice the float view shows has its text
        TestPlatform.runUntil(() -> !PreferenceStore.getInstance(activity).getString("bdp_actionanno_content")
                .isEmpty());
        // Counted before showing, so the difference counts only the float view's own windows.
        int before = windows();
        BDGameSDK.showFloatView(activity);
        Dialog notice = ShadowDialog.getLatestDialog();
        // The notice shows its content in a WebView loaded with data. The text is therefore read
        // from the shadow's last loaded data, not from a TextView.
        WebView text = (WebView) notice.findViewById(id("bd_actionnotice_actioncontent"));
        System.out.println("showFloatView: " + (windows() - before) + " windows over the game (button, close target,"
                + " notice), notice: " + shadowOf(text).getLastLoadData().data);
        // The notice is closed first, then closeFloatView. The second count shows how many of the
        // added windows remain.
        notice.findViewById(id("bd_ll_actionnotice_close")).performClick();
        BDGameSDK.closeFloatView(activity);
        System.out.println("closeFloatView: " + (windows() - before) + " windows left");
    }

    private int windows() {
        // Counts the views Robolectric's window manager holds for the activity, that is, every
        // window added over the game.
        return ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().size();
    }

    private void gameUpdate() throws Exception {
        BDGameSDK.queryGameUpdateInfo(activity, new ICallback<GameUpdateModel>() {
            @Override
            public void onCallback(int code, String desc, GameUpdateModel update) {
                // update can be null, so the URL, size and forced flag are printed only when it is
                // present.
                System.out.println("queryGameUpdateInfo: " + code + " " + desc + (update == null ? "" : " url "
                        + update.downloadUrl + ", " + update.apkSize + " bytes, forced " + update.forceUpdate));
                answered.add("update");
            }
        });
        await("update");
    }

    private void antiAddiction() throws Exception {
        BDGameSDK.setAntiAddictionListener(print("anti-addiction listener"));
        // queryAntiAddiction returns a boolean. await runs only when it is true, and on false the
        // step just prints.
        if (BDGameSDK.queryAntiAddiction(activity, print("queryAntiAddiction"))) {
            await("queryAntiAddiction");
        } else {
            System.out.println("queryAntiAddiction: false (nobody logged in)");
        }
    }

    private void onTag() {
        // onTag gives no answer, so this step adds nothing to answered and awaits nothing.
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("level", "3");
        BDGameSDK.onTag("level_up", attributes);
        System.out.println("onTag: level_up " + attributes + " recorded");
    }

    private void settings() {
        // These are synchronous getters read after init and login, so nothing is awaited.
        System.out.println("getChannel: " + BDGameSDK.getChannel(activity) + ", getSetting: app " + BDGameSDK.getSetting().getAppID()
                + ", isSupportMobAd: " + BDGameSDK.isSupportMobAd()
                + ", getMobAdPlaceId(BANNER): " + BDGameSDK.getMobAdPlaceId(BDGameSDK.AdPlaceIdType.BANNER));
    }

    /** The player leaves: the exit dialog (here with the advertised game) and its exit button. */
    private void gameExit() throws Exception {
        // OnGameExitListener is not an IResponse, so print() cannot serve here. The listener
        // records "exit" itself.
        BDGameSDK.gameExit(activity, new OnGameExitListener() {
            @Override
            public void onGameExit() {
                System.out.println("gameExit: the game heard the exit");
                answered.add("exit");
            }
        });
        // The exit dialog shows asynchronously, so the looper runs until the latest dialog reports
        // it is showing.
        TestPlatform.runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // game_name can be absent from the dialog, so it is null-checked before its text is read.
        TextView name = (TextView) dialog.findViewById(id("game_name"));
        System.out.println("gameExit: dialog shows " + (name == null ? "no game" : name.getText()));
        dialog.findViewById(id("btnA")).performClick();
        // Returns once the click has reached onGameExit.
        await("exit");
    }

    /** A listener that prints the answer of the step. */
    static <T> IResponse<T> print(final String step) {
        return new IResponse<T>() {
            @Override
            public void onResponse(int code, String desc, T data) {
                // A PayOrderInfo is shown by its cooperator order serial, anything else through
                // String.valueOf. The null check on the next line prints nothing for null data.
                String shown = data instanceof PayOrderInfo ? ((PayOrderInfo) data).getCooperatorOrderSerial() : String.valueOf(data);
                System.out.println(step + ": " + code + " " + desc + (data == null ? "" : " " + shown));
                // The step is recorded after printing, so when await returns the line is already
                // out.
                answered.add(step);
            }
        };
    }

    /** Runs the game's main thread until the step is answered (10 s at most). */
    private static void await(String step) throws InterruptedException {
        // Matches by step name only. A name added by any earlier answer satisfies the wait.
        TestPlatform.runUntil(() -> answered.contains(step));
    }
}
