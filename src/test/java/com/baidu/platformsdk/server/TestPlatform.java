/*
 * Helpers shared by the SDK tests. setUp brings the server, the SDK's statics and the login state
 * to a known start, and login and guest sign in through AccountFacade. next, runUntil, idle and
 * resultDialog drive Robolectric's main looper in real time until an asynchronous result shows up.
 * Answer is the ICallback the tests pass in; its await runs the looper until onCallback has been
 * called, so a test can call and then await. The id, view and text helpers find views by resource
 * id name at runtime.
 */
package com.baidu.platformsdk.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.platformsdk.AppConfig;
import com.baidu.platformsdk.ChannelUtils;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account3.AccountFacade;
import com.baidu.platformsdk.pay.result.PayResultDialog;
import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared set-up of tests that talk to the platform server stand-in.
 */
public final class TestPlatform {
    /**
     * Registered with the server in setUp and used both in AppConfig and in setting, so every path
     * signs in the same game.
     */
    public static final int APP_ID = 1234567;
    public static final String APP_KEY = "test-app-key";

    /**
     * Starts the stand-in (once per JVM) with the test game, points ApiConfig at it and starts the SDK
     * as the game's initApplication and init do; the client holds no session and no user, and the
     * platform offers no exit ads, no update and no play limit.
     */
    public static PlatformServer setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlatformServer server = PlatformServer.start();
        server.state.addGame(APP_ID, APP_KEY);
        ApiConfig.setBaseUrl(server.url());
        // GameHandlers' fields are static and outlive a test, so any value an earlier test raised
        // would otherwise carry into the next.
        GameHandlers.exitAdType = 0;
        GameHandlers.exitGames.clear();
        GameHandlers.newestVersion = GameHandlers.minVersion = 0;
        GameHandlers.playLimit = 0;
        AppConfig config = new AppConfig();
        config.appId = APP_ID;
        config.appKey = APP_KEY;
        config.env = AppConfig.Env.RELEASE;
        BDGameSDK.initApplication(app);
        ChannelUtils.initSdk(app, config);
        // Session and login user are cleared after the SDK init, so each test starts logged out
        // whatever the previous one left.
        ProtocolContext.getInstance().setSession(null);
        SessionManager.InstanceHolder.instance.clearLoginUser();
        return server;
    }

    /** The test game's setting: landscape, online, against the release domain. */
    public static BDGameSDKSetting setting() {
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(APP_ID);
        setting.setAppKey(APP_KEY);
        setting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        setting.setMode(BDGameSDKSetting.SDKMode.ONLINE);
        return setting;
    }

    /** The game's init from its first screen, answered with 0. */
    public static void init(Activity game, BDGameSDKSetting setting) throws InterruptedException {
        Answer<Void> init = new Answer<Void>();
        // The Answer's method reference adapts it to the callback type BDGameSDK.init takes.
        BDGameSDK.init(game, setting, init::onCallback);
        assertEquals(0, init.await().code);
    }

    /** Logs the stand-in's account in as the passport login does; the account. */
    public static PlatformState.Account login(PlatformState.Account account) throws InterruptedException {
        Answer<Object> login = new Answer<Object>();
        AccountFacade.loginWithBduss(RuntimeEnvironment.getApplication(), account.userName, account.bduss,
                account.passportUid, login);
        // The answer's desc is the assertion message, so a failed login shows the server's
        // description.
        assertEquals(login.await().desc, 0, login.code);
        return account;
    }

    /** Logs a new guest in; its uid. */
    public static String guest() throws InterruptedException {
        Answer<Object> login = new Answer<Object>();
        // queryGameInfo is the call that creates the guest login here; the uid is read from
        // ChannelUtils only after it answered 0.
        AccountFacade.queryGameInfo(RuntimeEnvironment.getApplication(), login);
        assertEquals(login.await().desc, 0, login.code);
        return ChannelUtils.getUid();
    }

    /** The id resource of the name. */
    public static int id(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // getIdentifier looks the name up in the app's own package and returns 0 when no id of
        // that name exists.
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    /** The view of the id name on the screen. */
    public static View view(Activity screen, String name) {
        return screen.findViewById(id(name));
    }

    /** The view of the id name in the dialog. */
    public static View view(Dialog dialog, String name) {
        return dialog.findViewById(id(name));
    }

    /** The text of the TextView of the id name on the screen. */
    public static String text(Activity screen, String name) {
        // Throws ClassCastException when the view is no TextView and NullPointerException when it
        // is not found.
        return ((TextView) view(screen, name)).getText().toString();
    }

    /** The text of the TextView of the id name in the dialog. */
    public static String text(Dialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }

    /** The screen started last, as the device shows it (Robolectric only records the start). */
    public static Activity next() throws Exception {
        // Starts are only recorded, so the looper runs until one is; getNextStartedActivity then
        // removes it, so successive calls return the starts in order.
        runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Builds the activity class named by the intent's component with that same intent and
        // takes it through setup so it is resumed and visible.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
    }

    /** Logs in on the passport's account and password form. */
    public static void passwordLogin(Activity passport, String name, String password) {
        // The form is the first child of the content view, with the name field at index 1, the
        // password at 2 and the button at 3; a change to that layout breaks this helper.
        ViewGroup form = (ViewGroup) ((ViewGroup) passport.findViewById(android.R.id.content)).getChildAt(0);
        ((TextView) form.getChildAt(1)).setText(name);
        ((TextView) form.getChildAt(2)).setText(password);
        form.getChildAt(3).performClick();
    }

    /** Runs the main looper until condition holds (fails after 10 s). */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // idle runs only what is due now without moving the clock; the 5 ms sleep gives other
        // threads time to post their results before the next pass.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** Runs the main looper: what is due now, then advancing the clock by millis. */
    public static void idle(long millis) throws InterruptedException {
        // Advances in 50 equal steps with integer division, e.g. 1000 ms gives 50 steps of 20 ms,
        // while 1020 ms also advances only 1000 ms and anything under 50 ms advances nothing.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 50));
            Thread.sleep(10);
        }
    }

    /** The game's order of 100 gems. */
    public static PayOrderInfo order(String serial, long cent) {
        PayOrderInfo order = new PayOrderInfo();
        order.setCooperatorOrderSerial(serial);
        order.setProductName("100 gems");
        order.setTotalPriceCent(cent);
        order.setRatio(10);
        return order;
    }

    /** The pay result dialog, once the pay center's polling (its clock advanced) showed it. */
    public static Dialog resultDialog() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Each pass advances the clock 500 ms so the polling's delayed tasks come due; unlike
        // runUntil it does not fail after 10 s but returns whatever dialog is latest, which may be
        // another dialog or null.
        while (!(ShadowDialog.getLatestDialog() instanceof PayResultDialog) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        return ShadowDialog.getLatestDialog();
    }

    /** A callback that keeps its answer. */
    public static final class Answer<T> implements ICallback<T> {
        /**
         * Volatile and written last in onCallback, so a thread that sees done true also sees the
         * code, desc and data written before it.
         */
        public volatile boolean done;
        public int code;
        public String desc;
        public T data;

        @Override
        public void onCallback(int code, String desc, T data) {
            this.code = code;
            this.desc = desc;
            this.data = data;
            done = true;
        }

        /** This answer, once it came. */
        public Answer<T> await() throws InterruptedException {
            // No timeout of its own; runUntil fails the test after 10 s.
            runUntil(() -> done);
            return this;
        }
    }
}
