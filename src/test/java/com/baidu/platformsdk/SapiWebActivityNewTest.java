/*
 * Drives the horizontal login screen through Robolectric. An account is registered with
 * SapiAccountManager, the game activity starts the screen, and the test builds that screen from
 * the intent the game started. It then clicks submit with a blank account, an empty password and a
 * wrong password. After each try it checks the message view and that the callback stayed silent.
 * Finally, back must report the cancel code and finish the screen.
 */
package com.baidu.platformsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.sapi2.SapiAccountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SapiWebActivityNewTest {

    @Test
    public void aTryWithAnEmptyFieldOrAWrongPasswordStaysOnTheScreen() {
        SapiAccountManager.addAccount("player9", "pw9", null, "5000009", "bduss9");
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<String>();
        SapiWebActivityNew.startHorizontalScreenLogin(game, 4, (code, msg) -> answers.add(code + " " + msg));
        SapiWebActivityNew screen = Robolectric.buildActivity(SapiWebActivityNew.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // The children are read by index: 0 is the message, 1 the account, 2 the password and 3
        // the submit view, so reordering the form breaks these casts.
        ViewGroup form = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        TextView message = (TextView) form.getChildAt(0);
        TextView account = (TextView) form.getChildAt(1);
        TextView password = (TextView) form.getChildAt(2);

        // Two spaces must give the empty-account message, so the account is checked after
        // trimming.
        account.setText("  ");
        password.setText("pw9");
        form.getChildAt(3).performClick();
        assertEquals("Enter your account", message.getText().toString());
        account.setText("player9");
        password.setText("");
        form.getChildAt(3).performClick();
        assertEquals("Enter your password", message.getText().toString());
        password.setText("pw8");
        form.getChildAt(3).performClick();
        assertEquals("帐号或密码错误", message.getText().toString());
        // None of the three failed tries reaches the callback; only the back press does.
        assertTrue(answers.isEmpty());
        assertFalse(screen.isFinishing());

        screen.onBackPressed();
        assertEquals(Arrays.asList("-1002 已取消登录"), answers);
        assertTrue(screen.isFinishing());
    }
}
