/*
 * Checks UpdateActivityCallback against the server's update-check answers, whose offered version
 * comes from GameHandlers' statics. When no newer version is offered, the check's model has no
 * download URL and the callback shows no dialog. With newestVersion 2 and an apkUrl the server
 * does not serve, the callback shows a closable update dialog. Clicking install closes the dialog,
 * a toast then reports the failed download, no activity starts, and no update dialog is left
 * showing.
 */
package com.baidu.platformsdk.utils.update;

import static com.baidu.platformsdk.server.TestPlatform.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.baidu.platformsdk.ChannelUtils;
import com.baidu.platformsdk.server.GameHandlers;
import com.baidu.platformsdk.server.PlatformServer;
import com.baidu.platformsdk.server.TestPlatform;
import com.baidu.platformsdk.server.TestPlatform.Answer;
import com.baidu.platformsdk.update.GameUpdateModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityCallbackTest {

    @Test
    public void upToDateShowsNothingAndAFailedDownloadIsToldAfterTheDialogClosed() throws Exception {
        PlatformServer server = TestPlatform.setUp();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Answer<GameUpdateModel> check = new Answer<GameUpdateModel>();
        ChannelUtils.checkGameUpdate(game, check);
        assertNull(check.await().data.downloadUrl);
        // The saved answer is fed to the callback directly, so the nothing-shown case does not
        // depend on timing.
        new UpdateActivityCallback(game).onCallback(check.code, check.desc, check.data);
        assertNull(ShadowDialog.getLatestDialog());

        // an optional update: closable, closed by install; the package is not there
        GameHandlers.newestVersion = 2;
        GameHandlers.apkUrl = server.url() + "missing.apk";
        check = new Answer<GameUpdateModel>();
        // Two checks go out: one answered to the callback under test, and one to check, only so
        // the test can wait for an answer and read forceUpdate; the dialog is awaited on its own
        // since the order of answers is not assumed.
        ChannelUtils.checkGameUpdate(game, new UpdateActivityCallback(game));
        ChannelUtils.checkGameUpdate(game, check);
        assertFalse(check.await().data.forceUpdate);
        TestPlatform.runUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, view(update, "bdp_dialog_app_update_close").getVisibility());
        // Storage permissions are granted before install is clicked, so the click reaches the
        // download step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        view(update, "install_btn").performClick();
        assertFalse(update.isShowing());
        TestPlatform.runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The update could not be downloaded.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(game).getNextStartedActivity());
        // The latest dialog by now is a different one and is not showing.
        assertTrue(ShadowDialog.getLatestDialog() != update && !ShadowDialog.getLatestDialog().isShowing());
    }
}
