package com.baidu.platformsdk.server;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.baidu.platformsdk.AppConfig;
import com.baidu.platformsdk.ChannelUtils;
import com.baidu.platformsdk.ICallback;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up of tests that talk to the platform server stand-in.
 */
public final class TestPlatform {
    public static final int APP_ID = 1234567;
    public static final String APP_KEY = "test-app-key";

    /**
     * Starts the stand-in (once per JVM) with the test game, points ApiConfig at it and starts the SDK
     * as the game's initApplication and init do; the client holds no session and no user.
     */
    public static PlatformServer setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlatformServer server = PlatformServer.start();
        server.state.addGame(APP_ID, APP_KEY);
        ApiConfig.setBaseUrl(server.url());
        AppConfig config = new AppConfig();
        config.appId = APP_ID;
        config.appKey = APP_KEY;
        config.env = AppConfig.Env.RELEASE;
        ChannelUtils.init(app);
        ChannelUtils.initSdk(app, config);
        ProtocolContext.getInstance().setSession(null);
        SessionManager.InstanceHolder.instance.clearLoginUser();
        return server;
    }

    /** Runs the main looper until condition holds (fails after 10 s). */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /** A callback that keeps its answer. */
    public static final class Answer<T> implements ICallback<T> {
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
            runUntil(() -> done);
            return this;
        }
    }
}
