/*
 * Checks the exit dialog that ExitHelper shows for the game activity. GameHandlers sets what the
 * test server answers: exitAdType chooses the kind of answer, exitGames lists the games offered
 * and exitPage gives the page. exit() opens the dialog and waits until a new dialog replaces the
 * last one. exits counts each run of the exit callback.
 */
package com.baidu.platformsdk.exit;

import static com.baidu.platformsdk.server.TestPlatform.id;
import static com.baidu.platformsdk.server.TestPlatform.text;
import static com.baidu.platformsdk.server.TestPlatform.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.platformsdk.server.GameHandlers;
import com.baidu.platformsdk.server.PlatformServer;
import com.baidu.platformsdk.server.TestPlatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitHelperTest {
    private PlatformServer server;
    private Activity game;
    private int exits;

    @Before
    public void setUp() throws Exception {
        server = TestPlatform.setUp();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Four games, A to D, each with a package name, an app name and a download link; a dialog
        // shows three at a time.
        for (String name : new String[] {"A", "B", "C", "D"}) {
            GameHandlers.exitGames.add(new JSONObject().put("packageName", name.toLowerCase() + ".g.baidu")
                    .put("appName", "Game " + name).put("downloadUrl", "http://127.0.0.1/" + name + ".apk"));
        }
    }

    private Dialog exit() throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        ExitHelper.showExitDialog(game, () -> exits++);
        // The dialog may come only after a server answer, so the wait compares against the dialog
        // that was latest before the call.
        TestPlatform.runUntil(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the game name from the slot view item1, item2 or item3.
     */
    private static String name(Dialog dialog, int item) {
        return ((TextView) view(dialog, "item" + item).findViewById(id("game_name"))).getText().toString();
    }

    @Test
    public void theNextTagOfAnAnswerIsSentBackAndTheThreeSlotsShowTheGamesOffered() throws Exception {
        GameHandlers.exitAdType = 2;
        Dialog first = exit();
        assertEquals("Game A Game B Game C", name(first, 1) + " " + name(first, 2) + " " + name(first, 3));
        view(first, "btnB").performClick();
        // btnB closes the dialog without running the exit callback, as exits stays 0 below.
        assertFalse(first.isShowing());

        Dialog second = exit();
        PlatformServer.Request request = server.received.get(server.received.size() - 1);
        // The second request carries PreviousTag 3 from the first answer. Its slots start at the
        // fourth game, D, then wrap round to A and B.
        assertEquals("3", request.body.getString("PreviousTag"));
        assertEquals("Game D Game A Game B", name(second, 1) + " " + name(second, 2) + " " + name(second, 3));
        assertEquals(0, exits);
    }

    @Test
    public void anEmptyAnswerGivesThePlainDialogAndAPageIsShownInAWebView() throws Exception {
        GameHandlers.exitAdType = 3;
        // A page given as the text null counts as no data and gives the plain dialog.
        GameHandlers.exitPage = "null";
        assertEquals("Exit the game?", text(exit(), "txtContent"));

        // every game offered is installed already: no data
        GameHandlers.exitAdType = 1;
        // Once every offered package is installed, no game is left to offer and the plain dialog
        // shows.
        for (JSONObject game : GameHandlers.exitGames) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(game.getString("packageName"));
        }
        Dialog plain = exit();
        assertEquals("Exit the game?", text(plain, "txtContent"));
        view(plain, "btnB").performClick();
        assertEquals(0, exits);

        GameHandlers.exitAdType = 3;
        GameHandlers.exitPage = "http://127.0.0.1/exit.html";
        Dialog page = exit();
        LinearLayout content = (LinearLayout) view(page, "game_content");
        // The page dialog puts a WebView first in game_content and loads exitPage in it.
        assertEquals(GameHandlers.exitPage, shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        view(page, "btnA").performClick();
        // btnA runs the exit callback once.
        assertEquals(1, exits);

        // a page without an address: nothing to show, the game exits as through that button
        GameHandlers.exitPage = "";
        exit();
        assertEquals(2, exits);
    }
}
