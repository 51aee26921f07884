/*
 * Robolectric tests of the login entry points, each run against a fresh server that start()
 * builds. login() calls BDGameSDK.login and then open(), which takes the two activities the SDK
 * starts in turn: first the activity launched from the game, then the login screen that activity
 * launches. Each test works the screen's views, and close() hands the screen's result back to the
 * first activity before waiting for the Answer. run() moves the main looper and the wall clock
 * forward together, because answers come back from background request threads and their posts. The
 * After method resets login state so the next test starts logged out.
 */
package com.baidu.gamesdk;

import static com.baidu.platformsdk.server.TestPlatform.id;
import static com.baidu.platformsdk.server.TestPlatform.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.platform.EventDispatcher;
import com.baidu.platform.common.EventCodes;
import com.baidu.platformsdk.BDPlatformUser;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.protocol.ApiConfig;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.server.PlatformServer;
import com.baidu.platformsdk.server.PlatformState;
import com.baidu.platformsdk.server.TestPlatform;
import com.baidu.platformsdk.server.TestPlatform.Answer;
import com.baidu.platformsdk.widget.ConfirmDialog;
import com.baidu.sapi2.SapiAccountManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BDGameSDKLoginTest {
    private PlatformServer server;
    private Activity game;
    /** The screen the last login started, the AssistActivity waiting for it and the request. */
    private Activity assist;
    private Activity screen;
    /**
     * The intent the first activity used to start the screen; close() needs it to deliver the
     * screen's result as the reply to that request.
     */
    private Intent screenIntent;

    @Test
    public void loginAnswersTheGameAndTheUserIsKnown() throws Exception {
        // start() returns the server, so the account is added to the same state the login will
        // query. A null phone gives an account without one.
        PlatformState.Account account = start().state.addAccount("player1", "pw1", null);
        Answer<Void> login = login();
        // Landscape is the default here; the portrait test below turns horizontal login off.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        click(screen, "sapi_login_normal");
        // TestPlatform.next() takes the password page the click started and logs in on it with the
        // given credentials.
        TestPlatform.passwordLogin(TestPlatform.next(), "player1", "pw1");
        close(login);

        assertEquals(0, login.code);
        assertEquals("Login succeeded", login.desc);
        assertTrue(BDGameSDK.isLogined());
        BDPlatformUser user = BDGameSDK.getLoginUser(game);
        assertEquals("player1", user.getDisplayName());
        assertFalse(user.isGuest());
        assertEquals(account.accountId, BDGameSDK.getLoginUid());
        // The token the SDK holds resolves on the server to the very account that logged in.
        assertEquals(account, server.state.byToken(BDGameSDK.getLoginAccessToken()));

        // a live session of another account type finishes the login screen just the same
        SessionManager.InstanceHolder.instance.getLoginUser().credential.type = 1;
        // Opened with a live session, the screen closes with no input, and the login answers
        // success again.
        login = login();
        close(login);
        assertEquals(0, login.code);
    }

    @Test
    public void theOtherLoginEntriesAnswerAsTheirScreensDo() throws Exception {
        start();
        PlatformState.Account sms = server.state.addAccount("player2", "pw2", "13800000002");
        PlatformState.Account oneKey = server.state.addAccount("player3", "pw3", "13800000003");

        // SMS code: the third-party row gives way to the code field
        Answer<Void> login = login();
        TextView phone = (TextView) view(screen, "phone");
        phone.setText("13800000002");
        ((ViewGroup) phone.getParent()).getChildAt(1).performClick();
        assertEquals(View.GONE, view(screen, "third_login_view").getVisibility());
        TextView code = (TextView) view(screen, "check_code");
        // Reads back the code the test account manager recorded for this number.
        code.setText(SapiAccountManager.lastSmsCode("13800000002"));
        ((ViewGroup) code.getParent()).getChildAt(1).performClick();
        close(login);
        assertEquals(sms.accountId, BDGameSDK.getLoginUid());

        // a new process: the saved account logs in by itself
        TestPlatform.setUp();
        // The request count before this login lets the check below look only at requests sent
        // since.
        int requests = server.received.size();
        login = login();
        assertEquals("player2", ((TextView) view(screen, "txt_account")).getText().toString());
        assertEquals("Account: ", ((TextView) view(screen, "txt_login_type")).getText().toString());
        close(login);
        assertEquals(0, login.code);
        assertEquals(sms.accountId, BDGameSDK.getLoginUid());
        // The automatic login of the saved account sends a request with action 46.
        assertTrue(server.received.subList(requests, server.received.size()).stream().anyMatch(r -> r.actionType == 46));

        // after a logout the saved account no longer logs in by itself: guest
        BDGameSDK.logout();
        // logout completes asynchronously, so the next login must wait until the SDK reports
        // logged out.
        run(() -> !BDGameSDK.isLogined());
        login = login();
        click(screen, "sapi_third_guest");
        close(login);
        assertEquals(0, login.code);
        assertTrue(BDGameSDK.getLoginUser(game).isGuest());

        // QQ and WeChat are not installed: QQ's failure cancels, WeChat offers its install
        BDGameSDK.logout();
        run(() -> !BDGameSDK.isLogined());
        login = login();
        click(screen, "sapi_third_qq");
        close(login);
        // Same cancel code -20 as the back-press cases, with the description and toast text
        // exactly as asserted.
        assertEquals(-20, login.code);
        assertEquals("已取消登录", login.desc);
        assertEquals("未找到QQ客户端，无法授权登录", ShadowToast.getTextOfLatestToast());
        login = login();
        click(screen, "sapi_third_wechat");
        // The third-party app's absence is reported through a ConfirmDialog, which the test waits
        // for.
        run(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        Dialog install = ShadowDialog.getLatestDialog();
        assertEquals("WeChat is not installed.", ((TextView) install.findViewById(id("txtContent"))).getText().toString());
        install.dismiss();
        // Dismissing the dialog leaves the screen open, so back is pressed to end this login as
        // cancelled.
        screen.onBackPressed();
        close(login);
        assertEquals(-20, login.code);
        assertFalse(BDGameSDK.isLogined());

        // the device's own number belongs to an account: one-key login
        shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13800000003");
        login = login();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The device number 13800000003 is shown masked, keeping the first three and last four
        // digits: 138****0003.
        assertEquals("本机号码138****0003", ((TextView) dialog.findViewById(id("login_phone_num"))).getText().toString());
        dialog.findViewById(id("one_btn_login")).performClick();
        close(login);
        assertEquals(0, login.code);
        assertEquals(oneKey.accountId, BDGameSDK.getLoginUid());
    }

    @Test
    public void withoutTheServerTheLoginFails() throws Exception {
        start();
        // Port 1 on localhost refuses connections, so every request fails.
        ApiConfig.setBaseUrl("http://127.0.0.1:1/");
        Answer<Void> login = login();
        close(login);
        assertEquals(-21, login.code);
        // The failure's description is also shown to the player as the latest toast.
        assertEquals(login.desc, ShadowToast.getTextOfLatestToast());
        assertFalse(BDGameSDK.isLogined());
    }

    @Test
    public void loginLocalIsAGuestOfThisDeviceInWeakLineModeOnly() throws Exception {
        start();
        Answer<Void> online = new Answer<Void>();
        BDGameSDK.loginLocal(online::onCallback);
        // In online mode loginLocal never answers, even after the main looper has run everything
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(online.done);

        BDGameSDK.getSetting().setMode(BDGameSDKSetting.SDKMode.WEAK_LINE);
        try {
            int requests = server.received.size();
            Answer<Void> local = new Answer<Void>();
            BDGameSDK.loginLocal(local::onCallback);
            run(() -> local.done);
            assertEquals(0, local.code);
            assertEquals("Login succeeded", local.desc);
            assertTrue(BDGameSDK.getLoginUser(game).isGuest());
            // no guest login (61) went to the server; the login's own follow-ups may
            assertTrue(server.received.subList(requests, server.received.size()).stream().noneMatch(r -> r.actionType == 61));
            // its background session step (0) then gets the guest a token; the logout comes after it
            run(() -> !SessionManager.InstanceHolder.instance.getLoginUser().accessToken.isEmpty());
        } finally {
            // the setting is the process's: the tests that follow run online
            BDGameSDK.getSetting().setMode(BDGameSDKSetting.SDKMode.ONLINE);
        }
    }

    @Test
    public void withoutHorizontalLoginTheLoginScreenIsPortrait() throws Exception {
        start();
        BDGameSDK.setHorizontalLogin(false);
        Answer<Void> login = login();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        screen.onBackPressed();
        close(login);
        // Set back to true before the code check, since the flag is process-wide and later tests
        // expect landscape.
        BDGameSDK.setHorizontalLogin(true);
        assertEquals(-20, login.code);
    }

    @Test
    public void logoutEndsTheLogin() throws Exception {
        start();
        Answer<Void> login = login();
        click(screen, "sapi_third_guest");
        close(login);
        assertTrue(BDGameSDK.isLogined());
        String token = BDGameSDK.getLoginAccessToken();
        assertNotNull(server.state.byToken(token));
        // The session object is captured so the check after logout can show a new one took its
        // place.
        Object session = ProtocolContext.getInstance().getSession();

        BDGameSDK.logout();
        run(() -> !BDGameSDK.isLogined());
        assertNull(BDGameSDK.getLoginUser(game));
        assertNull(BDGameSDK.getLoginAccessToken());
        assertTrue(ProtocolContext.getInstance().getSession() != session);
        // the platform ends the token
        run(() -> server.state.byToken(token) == null);
    }

    @Test
    public void changeAccountAnswersTheListenerWithTheNewLogin() throws Exception {
        start();
        PlatformState.Account account = server.state.addAccount("player4", "pw4", "13800000004");
        Answer<Void> change = new Answer<Void>();
        // Account changes are answered through this listener, not through a login callback.
        BDGameSDK.setSuspendWindowChangeAccountListener(game, change::onCallback);
        Answer<Void> login = login();
        click(screen, "sapi_third_guest");
        close(login);

        BDGameSDK.changeAccount();
        // changeAccount logs out and starts the login screen without a new login() call, so open()
        // picks that screen up directly.
        open();
        assertFalse(BDGameSDK.isLogined());
        TextView phone = (TextView) view(screen, "phone");
        phone.setText("13800000004");
        ((ViewGroup) phone.getParent()).getChildAt(1).performClick();
        TextView code = (TextView) view(screen, "check_code");
        code.setText(SapiAccountManager.lastSmsCode("13800000004"));
        ((ViewGroup) code.getParent()).getChildAt(1).performClick();
        // close waits on the change listener's answer, not on a login Answer.
        close(change);
        assertEquals(0, change.code);
        assertEquals("Login succeeded", change.desc);
        assertEquals(account.accountId, BDGameSDK.getLoginUid());

        // from the float view (event 2005); leaving the screen leaves the player logged out, unanswered
        change.done = false;
        EventDispatcher.dispatch(EventCodes.of(2005));
        open();
        screen.onBackPressed();
        // null makes close wait only for the screen to finish, since no answer is expected.
        close(null);
        assertFalse(change.done);
        assertFalse(BDGameSDK.isLogined());
    }

    @Test
    public void theGameHearsOfASessionTheServerEnded() throws Exception {
        start();
        Answer<Void> invalid = new Answer<Void>();
        BDGameSDK.setSessionInvalidListener(invalid::onCallback);
        Answer<Void> login = login();
        click(screen, "sapi_third_guest");
        close(login);

        // the next request of the session (the game's, or one of the SDK's own) carries the status
        server.endSession(ProtocolContext.getInstance().getSession().toString(), 2);
        BDGameSDK.queryLoginUserAuthenticateState(game, new Answer<Integer>()::onCallback);
        run(() -> invalid.done);
        assertEquals(0, invalid.code);
        assertEquals("Your session has ended. Please log in again.", invalid.desc);
        // the request's thread logs out right after it tells the listener
        run(() -> !BDGameSDK.isLogined());
    }

    /** The player logs out and the game ends (its listeners with it): the SDK is the process's. */
    @After
    public void logoutAndDestroy() throws Exception {
        BDGameSDK.logout();
        run(() -> !BDGameSDK.isLogined());
        BDGameSDK.destroy();
    }

    /** The game's start (initApplication, init) against the server stand-in. */
    private PlatformServer start() throws Exception {
        // TestPlatform.setUp returns a new server, and the game activity is rebuilt, so nothing
        // from a previous test's start() carries over.
        server = TestPlatform.setUp();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        TestPlatform.init(game, TestPlatform.setting());
        return server;
    }

    private Answer<Void> login() throws Exception {
        Answer<Void> login = new Answer<Void>();
        // The callback only records into the Answer; open() then waits for the screens login
        // starts.
        BDGameSDK.login(login::onCallback);
        open();
        return login;
    }

    /** The login screen the SDK started (through AssistActivity), once it shows a way to log in. */
    private void open() throws Exception {
        // The game's first started activity shows that login has launched the screen chain.
        run(() -> shadowOf(game).peekNextStartedActivity() != null);
        assist = TestPlatform.next();
        // Peeked rather than taken, so the intent stays on record while it is saved for close().
        screenIntent = shadowOf(assist).peekNextStartedActivity();
        screen = TestPlatform.next();
        // Four ways a screen counts as ready: it finished by itself, its third-party row showed, a
        // dialog is up and showing, or the saved account name is filled in. Because && binds
        // tighter than ||, the dialog case needs both a dialog and its showing state.
        run(() -> screen.isFinishing() || view(screen, "third_login_view") != null || ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() || ((TextView) view(screen, "txt_account")).length() > 0);
    }

    /** Waits for the screen to close and hands its result to AssistActivity, then for the answer. */
    private void close(Answer<Void> answer) throws Exception {
        run(() -> screen.isFinishing());
        // Delivers the screen's result code and data to the first activity as the answer to
        // screenIntent; that answer is what reaches the game's callback.
        shadowOf(assist).receiveResult(screenIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // A null answer skips the wait, for flows that are not expected to answer.
        run(() -> answer == null || answer.done);
    }

    private static void click(Activity activity, String name) {
        view(activity, name).performClick();
    }

    /** Runs the main looper, its clock going on with the wall clock, until condition holds (10 s at most). */
    private static void run(BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 passes, each advancing the looper clock by 10 ms and sleeping 10 ms.
        // Background threads get real time while their posts get looper time, and the assert fails
        // after roughly 10 s of each.
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("no answer within 10 s", i < 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }
}
