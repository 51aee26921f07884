package com.baidu.gamesdk.example;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.gamesdk.BDGameSDKSetting;
import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.server.PlatformServer;
import com.baidu.platformsdk.server.TestPlatform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The README's example: a small game that plays the game's part against the platform server
 * stand-in and prints each answer the SDK gives it. One method per step.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleGame.GameApplication.class)
public class ExampleGame {
    static final int APP_ID = 10001;
    static final String APP_KEY = "example-app-key";
    /** The steps that have been answered. */
    static final List<String> answered = new CopyOnWriteArrayList<String>();

    /** The game's Application: sets the SDK up first. */
    public static class GameApplication extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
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
            BDGameSDK.init(this, setting, print("init"));
        }
    }

    private Activity activity;

    @Test
    public void play() throws Exception {
        platform();
        init();
    }

    /** The game's setting for the platform server: here the stand-in on this machine. */
    private void platform() throws Exception {
        PlatformServer server = PlatformServer.start();
        server.state.addGame(APP_ID, APP_KEY);
        ApiConfig.setBaseUrl(server.url());
    }

    private void init() throws Exception {
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        await("init");
        System.out.println("oaid: \"" + BDGameSDK.oaid + "\" (empty: the device supplies none)");
    }

    /** A listener that prints the answer of the step. */
    static <T> IResponse<T> print(final String step) {
        return new IResponse<T>() {
            @Override
            public void onResponse(int code, String desc, T data) {
                System.out.println(step + ": " + code + " " + desc + (data == null ? "" : " " + data));
                answered.add(step);
            }
        };
    }

    /** Runs the game's main thread until the step is answered (10 s at most). */
    private static void await(String step) throws InterruptedException {
        TestPlatform.runUntil(() -> answered.contains(step));
    }
}
