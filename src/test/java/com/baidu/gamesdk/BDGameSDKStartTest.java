/*
 * Checks the startup order and the first reports: init throws until initApplication has run, an
 * empty app key makes init answer -10, and a good setting answers 0. After init, the tags wait for
 * a session; the test runs the session step and a performance report, then waits until the server
 * has recorded both expected tags.
 */
package com.baidu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;

import com.baidu.platformsdk.performance.PerformanceReporter;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.server.PlatformServer;
import com.baidu.platformsdk.server.TestPlatform;
import com.baidu.platformsdk.server.TestPlatform.Answer;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BDGameSDKStartTest {

    @Test
    public void initAnswersTheGameAndItsTagsReachTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlatformServer server = TestPlatform.setUp();

        // before initApplication (a fresh process): init throws
        ReflectionHelpers.setStaticField(BDGameSDK.class, "appInitialized", false);
        try {
            BDGameSDK.init(activity, TestPlatform.setting(), new Answer<Void>()::onCallback);
            fail("init ran before initApplication");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("initApplication"));
        }

        BDGameSDK.initApplication(app);
        BDGameSDKSetting setting = TestPlatform.setting();
        // Only the app key is blanked, so the -10 answer comes from that key alone.
        setting.setAppKey("");
        Answer<Void> noKey = new Answer<Void>();
        BDGameSDK.init(activity, setting, noKey::onCallback);
        assertEquals(-10, noKey.await().code);
        assertEquals("Init failed", noKey.desc);

        Answer<Void> init = new Answer<Void>();
        BDGameSDK.init(activity, TestPlatform.setting(), init::onCallback);
        assertEquals(0, init.await().code);
        assertEquals("Init succeeded", init.desc);

        // the tags wait for a session; once the session step ran they go with the next report
        List<Integer> tags = server.state.tags;
        // Only the tags added after this point are checked, so tags sent by earlier steps cannot
        // make the wait pass.
        int before = tags.size();
        Answer<Object> session = new Answer<Object>();
        // The session step runs on a thread of its own, and the join makes sure it has finished
        // before the report is sent.
        Thread step = new Thread(() -> ExecutorPool.fetchWithRetry(app, session));
        step.start();
        step.join();
        PerformanceReporter.report(app);
        TestPlatform.runUntil(() -> {
            // The server adds tags from its own thread, so the list is read under the same lock on
            // server.state; runUntil polls until both tags appear.
            synchronized (server.state) {
                return tags.subList(before, tags.size()).containsAll(Arrays.asList(1, 73));
            }
        });
    }
}
