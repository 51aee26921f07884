/*
 * Tests the real-name flow through the SDK's public calls against PlatformServer: querying a
 * user's authentication state, and the real-name page that ChannelUtils.login opens after a login
 * when the guest config turns the check on and enforces it. Every test gets a fresh server setup
 * and a plain game Activity. checkAfterLogin drives the login screens until the page's WebView
 * exists. It stores the assist activity, its start intent and the page's screen in fields, which
 * close later uses to feed the screen's result back, so close must always follow checkAfterLogin.
 */
package com.baidu.platformsdk.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.ChannelUtils;
import com.baidu.platformsdk.server.PlatformServer;
import com.baidu.platformsdk.server.PlatformState.Account;
import com.baidu.platformsdk.server.TestPlatform;
import com.baidu.platformsdk.server.TestPlatform.Answer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {
    private PlatformServer server;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        server = TestPlatform.setUp();
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void queryLoginUserAuthenticateStateAnswersTheServersState() throws Exception {
        // With nobody logged in the query returns false and its callback is never awaited; after
        // the login it returns true and answers code 0 with state 0.
        assertFalse(BDGameSDK.queryLoginUserAuthenticateState(game, new Answer<Integer>()::onCallback));
        Account account = login("player1");
        Answer<Integer> before = new Answer<Integer>();
        assertTrue(BDGameSDK.queryLoginUserAuthenticateState(game, before::onCallback));
        assertEquals(0, before.await().code);
        assertEquals(Integer.valueOf(0), before.data);

        // Changing realName on the server's account, under the state's monitor, makes the next
        // query answer 1, which shows the value is fetched from the server on each query.
        synchronized (server.state) {
            account.realName = 1;
        }
        Answer<Integer> after = new Answer<Integer>();
        BDGameSDK.queryLoginUserAuthenticateState(game, after::onCallback);
        assertEquals(Integer.valueOf(1), after.await().data);
    }

    @Test
    public void aLoginPassesTheRealNameCheckWhenThePlatformAsksForIt() throws Exception {
        // Both flags at "1" make the login go on to the real-name page and make closing it fail
        // the login; the finally block puts them back to "0", because setUp never resets
        // guestConfig.
        server.state.guestConfig.put("realname_auth_open", "1").put("realname_auth_enforce", "1");
        // frames wait for the clock, that checkAfterLogin moves on
        ShadowChoreographer.setPaused(true);
        try {
            // verified on the page: the login's answer
            Account account = login("player2");
            Answer<Object> answer = new Answer<Object>();
            WebView page = checkAfterLogin(answer);
            // The page loads the server's realname path with the check's data in the param query.
            assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.url() + "realname?param="));
            // the page's secure links open in it
            assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://service.example/realname/next"));
            synchronized (server.state) {
                account.realName = 1;
            }
            // Calls the bridge as the page's script would, reporting result 0 and IsRealNameAuth 1
            // for this account's passport uid; the screen then finishes, which close asserts.
            bridge(page).onRealNameAuthResult("{\"ResultCode\":\"0\",\"BaiduOauthID\":\"" + account.passportUid
                    + "\",\"IsRealNameAuth\":\"1\",\"IsEnterCashier\":\"0\",\"AuthInfo\":\"ok\"}");
            close(answer);
            assertEquals(0, answer.code);
            // After a verified check the login stays in place.
            assertTrue(ChannelUtils.isLoggedIn());

            // the page closed while the check is enforced: the login fails and ends
            login("player3");
            answer = new Answer<Object>();
            page = checkAfterLogin(answer);
            // Closing the page unverified while enforce is "1" answers -1001 "Account check
            // failed"; the logout happens after the answer, so runUntil waits for it.
            page.getRootView().findViewById(TestPlatform.id("imgClose")).performClick();
            close(answer);
            assertEquals(-1001, answer.code);
            assertEquals("Account check failed", answer.desc);
            TestPlatform.runUntil(() -> !ChannelUtils.isLoggedIn());
        } finally {
            server.state.guestConfig.put("realname_auth_open", "0").put("realname_auth_enforce", "0");
        }
    }

    /**
     * Set by checkAfterLogin and read by close: the assist activity that started the real-name
     * screen, the intent it used, and the screen built from it.
     */
    private Activity assist;
    private Intent screenIntent;
    private Activity screen;

    /**
     * Adds an account with password "pw" to the server state and signs it in with its bduss
     * through TestPlatform.login, which asserts code 0.
     */
    private Account login(String name) throws Exception {
        return TestPlatform.login(server.state.addAccount(name, "pw", null));
    }

    /** ChannelUtils.login, its screen answering 0 (the login made): the real-name page that follows. */
    private WebView checkAfterLogin(Answer<Object> answer) throws Exception {
        ChannelUtils.login(game, answer, 1);
        // The first started activity is the login assist; its login screen's result is fed back as
        // RESULT_OK with code 0, which counts as a completed login.
        Activity loginAssist = TestPlatform.next();
        Intent loginScreen = shadowOf(loginAssist).getNextStartedActivity();
        shadowOf(loginAssist).receiveResult(loginScreen, Activity.RESULT_OK,
                new Intent().putExtra("intent_key_callback_result_code", 0).putExtra("intent_key_callback_result_desc", "ok"));
        // The login result leads to a second assist that starts the real-name screen; peek, not
        // get, leaves that start recorded so TestPlatform.next can still take and build it.
        assist = TestPlatform.next();
        screenIntent = shadowOf(assist).peekNextStartedActivity();
        screen = TestPlatform.next();
        int webView = TestPlatform.id("webView");
        // one frame at a time: the page's layout listener lays the page out again on every layout
        for (long end = System.currentTimeMillis() + 10000; screen.findViewById(webView) == null; Thread.sleep(1)) {
            assertTrue("no page within 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
        }
        return screen.findViewById(webView);
    }

    private static RealNameAuthView.JsBridge bridge(WebView page) {
        // Takes the object the page registered as its JavaScript interface under that name, so the
        // test calls it directly instead of running script.
        return (RealNameAuthView.JsBridge) shadowOf(page).getJavascriptInterface("BaiDuMobileGameJsBridge");
    }

    private void close(Answer<Object> answer) throws Exception {
        // The screen must already have finished itself, through the bridge result or the close
        // button.
        assertTrue(screen.isFinishing());
        // the finished screen goes away, and with it the frame its page waits for
        screen.getWindowManager().removeViewImmediate(screen.getWindow().getDecorView());
        // Hands the screen's result code and intent to the assist as its activity result, as the
        // system would; only then is answer called, so await follows.
        shadowOf(assist).receiveResult(screenIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        answer.await();
    }
}
