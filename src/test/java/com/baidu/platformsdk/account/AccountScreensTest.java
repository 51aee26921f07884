/*
 * Runs the account screens that BDGameSDK and ChannelUtils open against the server that
 * TestPlatform.setUp returns, stepping each screen by view name. The screens cover binding a
 * phone, changing the bound phone, upgrading a guest and changing the password. Each test logs an
 * account in through the server's state, opens a screen from the game activity, and types and
 * clicks through it. It waits with TestPlatform.runUntil for background answers before checking
 * views, toasts, dialogs and the server's account record. Screens opened by ChannelUtils.login
 * pass through AssistActivity, so startedForResult records that activity and finish hands it the
 * screen's result before the game's Answer completes.
 */
package com.baidu.platformsdk.account;

import static com.baidu.platformsdk.server.TestPlatform.id;
import static com.baidu.platformsdk.server.TestPlatform.text;
import static com.baidu.platformsdk.server.TestPlatform.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platformsdk.ChannelUtils;
import com.baidu.platformsdk.server.PlatformServer;
import com.baidu.platformsdk.server.PlatformState.Account;
import com.baidu.platformsdk.server.TestPlatform;
import com.baidu.platformsdk.server.TestPlatform.Answer;
import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.SapiAccountManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Bind phone, change the bound phone, guest upgrade and modify password, from the call that opens them. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    /**
     * The server and its state, read by every test; received lists the requests it got in order,
     * and tests count it to show that a click sent nothing.
     */
    private PlatformServer server;
    private Activity game;
    /** The AssistActivity waiting for the screen it started, and that screen's intent. */
    private Activity assist;
    private Intent screenIntent;

    @Before
    public void setUp() throws Exception {
        // Each test starts from the server returned here and a new game activity, and all later
        // logins and screens use these two.
        server = TestPlatform.setUp();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // no game's change-account listener (a giving-up guest would start its login)
        SessionManager.InstanceHolder.instance.logoutCallback = null;
    }

    @Test
    public void bindPhoneNumBindsAPhoneAndHasBindPhoneNumTellsIt() throws Exception {
        Account account = login("player1", null);
        assertFalse(BDGameSDK.hasBindPhoneNum(game));

        BDGameSDK.bindPhoneNum(game);
        // The bind screen is the activity the call started, taken with TestPlatform.next.
        Activity screen = TestPlatform.next();
        assertEquals("Bind a phone", text(screen, "txtTitle"));
        sendCode(screen, "13900000001");
        // The code typed is the one the server state recorded for this phone, so the submit is
        // accepted.
        type(screen, "edtVerifycode", server.state.lastSmsCode("13900000001"));
        click(screen, "btnSubmit");
        // The submit is answered in the background; the wait lasts until the result view with
        // btnOk has replaced the form.
        TestPlatform.runUntil(() -> view(screen, "btnOk") != null);
        // The bound number is shown masked, keeping the first three and last four digits:
        // 13900000001 becomes 139****0001.
        assertEquals("139****0001", text(screen, "txtAccount"));
        assertEquals("Phone bound", text(screen, "txtTip"));
        // The server's account record now holds the phone, and hasBindPhoneNum reports it
        // afterwards.
        assertEquals("13900000001", account.phone);
        assertTrue(BDGameSDK.hasBindPhoneNum(game));
        click(screen, "btnOk");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changeBindPhoneNumChecksTheBoundPhoneFirst() throws Exception {
        Account account = login("player2", "13900000002");
        BDGameSDK.changeBindPhoneNum(game);
        Activity screen = TestPlatform.next();
        // With a phone already bound, no number is typed: the code goes to the bound phone, whose
        // masked number appears in linBindedPhone.
        click(screen, "btnGetVerifycode");
        TestPlatform.runUntil(() -> view(screen, "linBindedPhone").getVisibility() == View.VISIBLE);
        assertEquals("139****0002", text(screen, "txtBindedPhone"));
        String code = server.state.lastSmsCode("13900000002");

        // Picks a code sure to differ from the real one: 111111 if the real code happens to be
        // 000000, else 000000.
        type(screen, "edtVerifycode", code.equals("000000") ? "111111" : "000000");
        click(screen, "btnNext");
        TestPlatform.runUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code keeps the screen on the check step, so the new-phone field edtPhoneNo does
        // not exist yet.
        assertNull(view(screen, "edtPhoneNo"));
        type(screen, "edtVerifycode", code);
        click(screen, "btnNext");
        // Only the right code moves on to the second step, where the new phone gets its own code
        // as in the bind flow.
        TestPlatform.runUntil(() -> view(screen, "edtPhoneNo") != null);
        assertEquals("Change the bound phone", text(screen, "txtTitle"));
        sendCode(screen, "13900000003");
        type(screen, "edtVerifycode", server.state.lastSmsCode("13900000003"));
        click(screen, "btnSubmit");
        TestPlatform.runUntil(() -> view(screen, "btnOk") != null);
        assertEquals("Bound phone changed", text(screen, "txtTip"));
        assertEquals("13900000003", account.phone);
    }

    @Test
    public void theBindScreenChecksItsInputAndShowsTheServersRefusal() throws Exception {
        // player4 already holds 13900000004, so binding that number to player3 must be refused.
        server.state.addAccount("player4", "pw4", "13900000004");
        login("player3", null);
        BDGameSDK.bindPhoneNum(game);
        Activity screen = TestPlatform.next();
        // Counting requests before the click shows that the empty-number check stops on the
        // client.
        int requests = server.received.size();
        click(screen, "btnGetVerifycode");
        assertEquals("Enter the phone number", ShadowToast.getTextOfLatestToast());
        assertEquals(requests, server.received.size());
        type(screen, "edtVerifycode", "123456");
        // Submit stays disabled with only a code typed and no phone number.
        assertFalse(view(screen, "btnSubmit").isEnabled());

        // another account has the phone: the button can be used again
        type(screen, "edtPhoneNo", "13900000004");
        click(screen, "btnGetVerifycode");
        TestPlatform.runUntil(() -> view(screen, "btnGetVerifycode").isEnabled());
        assertEquals("该手机号已绑定其他帐号", ShadowToast.getTextOfLatestToast());
        assertEquals("Get code", text(screen, "btnGetVerifycode"));

        sendCode(screen, "13900000005");
        // Same trick as before: a code sure to differ from the one the server recorded.
        type(screen, "edtVerifycode", server.state.lastSmsCode("13900000005").equals("000000") ? "111111" : "000000");
        click(screen, "btnSubmit");
        TestPlatform.runUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves no result view.
        assertNull(view(screen, "btnOk"));

        // logged out: nothing is sent
        ChannelUtils.logout(game, null);
        TestPlatform.runUntil(() -> !ChannelUtils.isLoggedIn());
        type(screen, "edtPhoneNo", "13900000006");
        click(screen, "btnGetVerifycode");
        // The expired-login toast is checked with no wait, so it is shown at once on the click.
        assertEquals("Your login has expired, please log in again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGuestUpgradesFromTheFloatViewByBindingAnAccount() throws Exception {
        // The guest's uid is kept, to check at the end that it survives the upgrade.
        String guestUid = TestPlatform.guest();
        server.state.addAccount("player5", "pw5", null);
        Answer<Object> answer = new Answer<Object>();
        // With 2 as the last argument, the guide dialog hides its enter-game row, as checked
        // below.
        ChannelUtils.login(game, answer, 2);
        Activity screen = startedForResult();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals("Upgrade the guest account to open the user center.", text(guide, "tv_hint"));
        assertEquals(View.GONE, guide.findViewById(id("ll_view_enter_game")).getVisibility());
        guide.findViewById(id("btnUpgrade")).performClick();
        // The upgrade step is asynchronous, and the bind screen is ready once btnLogin exists.
        TestPlatform.runUntil(() -> view(screen, "btnLogin") != null);
        assertEquals("Bind a Baidu account", text(screen, "txtTitle"));
        click(screen, "btnLogin");
        // Logging the existing account in on the passport screen binds it to the guest.
        TestPlatform.passwordLogin(TestPlatform.next(), "player5", "pw5");
        finish(screen, answer);

        assertEquals(0, answer.code);
        assertFalse(ChannelUtils.getCurrentUser(game).isGuest());
        assertEquals("player5", ChannelUtils.getCurrentUser(game).getDisplayName());
        // The uid is still the guest's: the account was bound to the guest rather than swapped in
        // for it.
        assertEquals(guestUid, ChannelUtils.getUid());
    }

    @Test
    public void aGuestRegistersByPhoneBeforePaying() throws Exception {
        TestPlatform.guest();
        Answer<Object> answer = new Answer<Object>();
        ChannelUtils.login(game, answer, 3);
        Activity screen = startedForResult();
        ShadowDialog.getLatestDialog().findViewById(id("btnUpgrade")).performClick();
        TestPlatform.runUntil(() -> view(screen, "txtCreateAccount") != null);
        click(screen, "txtCreateAccount");
        assertEquals("Register a Baidu account by phone", text(screen, "txtTitle"));
        click(screen, "btnReg");
        Activity passport = TestPlatform.next();
        // The test clicks the second child of each field's row, first after typing the phone, then
        // after typing the code SapiAccountManager recorded for it.
        TextView phone = (TextView) view(passport, "phone");
        phone.setText("13900000007");
        ((ViewGroup) phone.getParent()).getChildAt(1).performClick();
        TextView code = (TextView) view(passport, "check_code");
        code.setText(SapiAccountManager.lastSmsCode("13900000007"));
        ((ViewGroup) code.getParent()).getChildAt(1).performClick();
        finish(screen, answer);

        assertEquals(0, answer.code);
        assertFalse(ChannelUtils.getCurrentUser(game).isGuest());
        // The new account is named by its masked phone.
        assertEquals("139****0007", ChannelUtils.getCurrentUser(game).getDisplayName());
    }

    @Test
    public void anAccountWithAGameAccountCannotTakeTheGuestAndTheGuestMayLeave() throws Exception {
        TestPlatform.guest();
        // played marks player6 as already having a game account, which blocks binding it to the
        // guest.
        server.state.addAccount("player6", "pw6", null).played = true;
        Answer<Object> answer = new Answer<Object>();
        ChannelUtils.login(game, answer, 2);
        Activity screen = startedForResult();
        ShadowDialog.getLatestDialog().findViewById(id("btnUpgrade")).performClick();
        TestPlatform.runUntil(() -> view(screen, "btnLogin") != null);
        click(screen, "btnLogin");
        TestPlatform.passwordLogin(TestPlatform.next(), "player6", "pw6");
        // The refusal comes as a new dialog; the wait lasts until its btn_account_login view
        // exists, and the user stays a guest.
        TestPlatform.runUntil(() -> ShadowDialog.getLatestDialog().findViewById(id("btn_account_login")) != null);
        assertEquals("该百度帐号已有游戏帐号，无法绑定", text(ShadowDialog.getLatestDialog(), "tv_hint"));
        assertTrue(ChannelUtils.getCurrentUser(game).isGuest());
        ShadowDialog.getLatestDialog().findViewById(id("imgClose")).performClick();
        // Closing the dialog and then the screen ends the upgrade with -2001 and the cancel text.
        click(screen, "imgClose");
        finish(screen, answer);
        assertEquals(-2001, answer.code);
        assertEquals("Guest upgrade cancelled", answer.desc);

        // giving the guest up ends the screen with -5002
        answer = new Answer<Object>();
        ChannelUtils.login(game, answer, 3);
        Activity again = startedForResult();
        // btn_give_up_account and then btnA on the follow-up dialog give the guest up. setUp
        // cleared logoutCallback, so no game login starts here.
        ShadowDialog.getLatestDialog().findViewById(id("btn_give_up_account")).performClick();
        ShadowDialog.getLatestDialog().findViewById(id("btnA")).performClick();
        finish(again, answer);
        assertEquals(-5002, answer.code);
    }

    @Test
    public void modifyPasswordChangesThePassportPassword() throws Exception {
        login("player7", null);
        BDGameSDK.modifyPassword(game);
        Activity screen = TestPlatform.next();
        // With both fields empty, the password is the first thing checked.
        click(screen, "btnSubmit");
        assertEquals("Enter your password", ShadowToast.getTextOfLatestToast());
        type(screen, "edtOldPassword", "wrong");
        type(screen, "edtNewPassword", "pw7new");
        click(screen, "btnSubmit");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // A wrong old password only shows a toast and keeps the screen open for another try.
        assertFalse(screen.isFinishing());
        type(screen, "edtOldPassword", "pw7");
        click(screen, "btnSubmit");
        assertEquals("密码已修改", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        Answer<Object> newLogin = new Answer<Object>();
        Answer<Object> oldLogin = new Answer<Object>();
        // Logging in directly through PassportSDK shows the change reached the passport: the new
        // password works and the old one is refused.
        PassportSDK.getInstance().loginByPassword("player7", "pw7new", listener(newLogin));
        PassportSDK.getInstance().loginByPassword("player7", "pw7", listener(oldLogin));
        assertEquals(0, newLogin.code);
        assertEquals("帐号或密码错误", oldLogin.desc);

        // a guest has no password
        TestPlatform.guest();
        BDGameSDK.modifyPassword(game);
        Activity guestScreen = TestPlatform.next();
        type(guestScreen, "edtOldPassword", "a");
        type(guestScreen, "edtNewPassword", "b");
        click(guestScreen, "btnSubmit");
        assertEquals("请先登录百度帐号", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Adds the account with password "pw" plus the name after its first six characters, so player7
     * gets pw7, and logs it in. Names shorter than six characters would throw.
     */
    private Account login(String name, String phone) throws Exception {
        return TestPlatform.login(server.state.addAccount(name, "pw" + name.substring(6), phone));
    }

    /**
     * Types the phone, asks for a code and waits until the server state holds a code for that
     * phone; callers then read it with lastSmsCode.
     */
    private void sendCode(Activity screen, String phone) throws Exception {
        type(screen, "edtPhoneNo", phone);
        click(screen, "btnGetVerifycode");
        TestPlatform.runUntil(() -> server.state.lastSmsCode(phone) != null);
    }

    /**
     * Adapts a passport login to an Answer: success and failure both pass on the result code and
     * message, so tests read them the same way.
     */
    private static com.baidu.sapi2.shell.listener.WebAuthListener listener(final Answer<Object> answer) {
        return new com.baidu.sapi2.shell.listener.WebAuthListener() {
            @Override
            public void beforeSuccess(com.baidu.sapi2.SapiAccount account) {
            }

            @Override
            public void onSuccess(com.baidu.sapi2.shell.result.WebAuthResult result) {
                answer.onCallback(result.getResultCode(), result.getResultMsg(), null);
            }

            @Override
            public void onFailure(com.baidu.sapi2.shell.result.WebAuthResult result) {
                answer.onCallback(result.getResultCode(), result.getResultMsg(), null);
            }
        };
    }

    /** The screen the game's call started through AssistActivity. */
    private Activity startedForResult() throws Exception {
        assist = TestPlatform.next();
        // The intent is only peeked, not taken, so the following TestPlatform.next still yields
        // the screen it started.
        screenIntent = shadowOf(assist).peekNextStartedActivity();
        return TestPlatform.next();
    }

    /** Waits for the screen to close and hands its result to AssistActivity, then for the answer. */
    private void finish(Activity screen, Answer<Object> answer) throws Exception {
        TestPlatform.runUntil(() -> screen.isFinishing());
        // The screen's result code and intent are handed to AssistActivity with receiveResult;
        // only after that does answer.await see the game's callback.
        shadowOf(assist).receiveResult(screenIntent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        answer.await();
    }

    private static void type(Activity activity, String name, String text) {
        ((TextView) view(activity, name)).setText(text);
    }

    private static void click(Activity activity, String name) {
        view(activity, name).performClick();
    }
}
