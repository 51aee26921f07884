/*
 * Checks the error dialog that the server can attach to the guest login answer, going through
 * AssistActivity and ErrorDialogActivity. Each test orders a dialog for action 61 at the test
 * platform's server, calls AccountFacade.queryGameInfo and lets answerDialog run the screens that
 * the answer starts. The button pressed decides whether the login completes (code 0, logged in) or
 * stops (code -2 and a page opened from the button's link). The login's callback is read through
 * an Answer, and the session state is checked through SessionManager.
 */
package com.baidu.platformsdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.baidu.platformsdk.AssistActivity;
import com.baidu.platformsdk.ErrorDialogActivity;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account3.AccountFacade;
import com.baidu.platformsdk.server.PlatformServer;
import com.baidu.platformsdk.server.TestPlatform;
import com.baidu.platformsdk.server.TestPlatform.Answer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The server-ordered error dialog (ErrorCode -5000) met by the guest login (act 61). */
@RunWith(RobolectricTestRunner.class)
public class ErrorDialogTest {
    private Application app;
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test gets a fresh server from TestPlatform.setUp, so the error dialogs ordered in
        // one test never reach another.
        server = TestPlatform.setUp();
    }

    @Test
    public void theFirstButtonLetsTheLoginGoOn() throws Exception {
        server.orderErrorDialog(61, new JSONObject().put("Content", "Server busy").put("BtnOneMsg", "Go on")
                .put("BtnOneType", "1").put("BtnTwoMsg", "Quit").put("BtnTwoType", "2"));
        Answer<Object> login = new Answer<Object>();
        AccountFacade.queryGameInfo(app, login);

        // BtnOneType 1 is the positive button here, and pressing it lets the login request finish.
        answerDialog(DialogInterface.BUTTON_POSITIVE, "Server busy");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The second button's text is checked on the same dialog, after its first button was
        // pressed.
        assertEquals("Quit", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The callback's description is the assertion message, so a failed login shows the
        // server's reason.
        assertEquals(login.await().desc, 0, login.code);
        assertTrue(SessionManager.InstanceHolder.instance.isLoggedIn());
    }

    @Test
    public void anotherButtonOpensItsPageAndStopsTheRequest_aDialogWithoutButtonTypeIsNotShown() throws Exception {
        server.orderErrorDialog(61, new JSONObject().put("Content", "Update needed").put("BtnOneMsg", "Later")
                .put("BtnOneType", "1").put("BtnTwoMsg", "Update").put("BtnTwoType", "2")
                .put("BtnTwoUrl", "https://example.com/update"));
        Answer<Object> login = new Answer<Object>();
        AccountFacade.queryGameInfo(app, login);
        // The negative button is BtnTwo, whose type 2 opens BtnTwoUrl through the intent that the
        // dialog's activity started.
        Intent page = shadowOf(answerDialog(DialogInterface.BUTTON_NEGATIVE, "Update needed")).getNextStartedActivity();
        assertEquals("https://example.com/update", page.getDataString());
        // The login is stopped with -2 and an empty description, and no session is stored.
        assertEquals(-2, login.await().code);
        assertEquals("", login.desc);
        assertFalse(SessionManager.InstanceHolder.instance.isLoggedIn());

        // Clears the page intent from the first dialog so that the null check below only sees what
        // the second answer starts.
        shadowOf(app).clearNextStartedActivities();
        server.orderErrorDialog(61, new JSONObject().put("Content", "No buttons").put("BtnOneMsg", "OK"));
        Answer<Object> again = new Answer<Object>();
        AccountFacade.queryGameInfo(app, again);
        // A dialog without a button type is not shown and no activity starts; the callback gets
        // Integer.MIN_VALUE instead.
        assertEquals(Integer.MIN_VALUE, again.await().code);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(SessionManager.InstanceHolder.instance.isLoggedIn());
    }

    /**
     * Plays the screens the answer started: AssistActivity, the dialog it runs, the button pressed,
     * the dialog's result handed back. Returns the dialog's Activity.
     */
    private Activity answerDialog(int button, String content) throws Exception {
        // The server's answer arrives on another thread, so the test waits until the app has
        // started an activity.
        TestPlatform.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AssistActivity.class.getName(), started.getComponent().getClassName());
        Activity assist = Robolectric.buildActivity(AssistActivity.class, started).setup().get();
        ShadowActivity.IntentForResult forResult = shadowOf(assist).getNextStartedActivityForResult();
        assertEquals(ErrorDialogActivity.class.getName(), forResult.intent.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(ErrorDialogActivity.class, forResult.intent).setup().get();
        // ErrorDialogActivity shows an AlertDialog, whose message must be the Content from the
        // ordered dialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(content, shadowOf(dialog).getMessage().toString());
        dialog.getButton(button).performClick();
        // Runs the main looper so the button's handler can set the activity result and start any
        // page before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The result goes back to AssistActivity by hand, as Robolectric does not deliver it, and
        // AssistActivity then lets the login go on or stop.
        shadowOf(assist).receiveResult(forResult.intent, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        return shown;
    }
}
