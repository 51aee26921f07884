package com.baidu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.server.PlatformServer;
import com.baidu.platformsdk.server.TestPlatform;
import com.baidu.platformsdk.server.TestPlatform.Answer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BDGameSDKStartTest {

    @Test
    public void initAnswersTheGameAndItsTagsReachTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformServer server = PlatformServer.start();
        server.state.addGame(TestPlatform.APP_ID, TestPlatform.APP_KEY);
        ApiConfig.setBaseUrl(server.url());
        ProtocolContext.getInstance().setSession(null);

        // before initApplication (a fresh process): init throws
        Field initialized = BDGameSDK.class.getDeclaredField("appInitialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        try {
            BDGameSDK.init(activity, setting(TestPlatform.APP_KEY), new Answer<Void>()::onCallback);
            fail("init ran before initApplication");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("initApplication"));
        }

        BDGameSDK.initApplication(app);
        Answer<Void> noKey = new Answer<Void>();
        BDGameSDK.init(activity, setting(""), noKey::onCallback);
        assertEquals(-10, noKey.await().code);
        assertEquals("Init failed", noKey.desc);

        Answer<Void> init = new Answer<Void>();
        BDGameSDK.init(activity, setting(TestPlatform.APP_KEY), init::onCallback);
        assertEquals(0, init.await().code);
        assertEquals("Init succeeded", init.desc);

        // the tags wait for a session; once the session step ran they go with the next report
        List<Integer> tags = server.state.tags;
        int before = tags.size();
        Answer<Object> session = new Answer<Object>();
        Thread step = new Thread(() -> ExecutorPool.fetchWithRetry(app, session));
        step.start();
        step.join();
        PerformanceReporter.report(app);
        TestPlatform.runUntil(() -> {
            synchronized (server.state) {
                return tags.subList(before, tags.size()).containsAll(Arrays.asList(1, 73));
            }
        });
    }

    private static BDGameSDKSetting setting(String appKey) {
        BDGameSDKSetting setting = new BDGameSDKSetting();
        setting.setAppID(TestPlatform.APP_ID);
        setting.setAppKey(appKey);
        setting.setDomain(BDGameSDKSetting.Domain.RELEASE);
        setting.setOrientation(BDGameSDKSetting.Orientation.LANDSCAPE);
        setting.setMode(BDGameSDKSetting.SDKMode.ONLINE);
        return setting;
    }
}
