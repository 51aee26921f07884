/*
 * Robolectric tests that drive the game-facing calls against the test platform server: exit
 * dialogs, update checks with a real APK download and install, anti-addiction queries and
 * heartbeats, event tagging, channel and ad-config lookups, and teardown with destroy. Before each
 * test, setUp builds a fresh server, a started Activity and an ads-enabled setting, and several
 * tests then run init plus a guest login. Static fields of GameHandlers and PathConfig shape what
 * the server answers and where files go, so each test sets them before the call that reads them.
 * Dialogs are picked up as ShadowDialog's latest one, and asynchronous answers are awaited through
 * TestPlatform.runUntil or Answer.await.
 */
package com.baidu.gamesdk;

import static com.baidu.platformsdk.server.TestPlatform.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.baidu.platform.util.PathConfig;
import com.baidu.platformsdk.BDPlatformService;
import com.baidu.platformsdk.server.GameHandlers;
import com.baidu.platformsdk.server.PlatformServer;
import com.baidu.platformsdk.server.TestPlatform;
import com.baidu.platformsdk.server.TestPlatform.Answer;
import com.baidu.platformsdk.update.GameUpdateModel;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** The game's calls for exit, update, anti-addiction, statistics, settings and lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class BDGameSDKGameServicesTest {
    /**
     * Reassigned by setUp before every test, so no test sees another's activity or server.
     */
    private Application app;
    private PlatformServer server;
    private Activity game;
    private BDGameSDKSetting setting;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The returned server's state is what tests edit to change the platform's answers, as with
        // basicConfig below.
        server = TestPlatform.setUp();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        setting = TestPlatform.setting();
        // Ads are switched on in the setting that startAndLogIn later passes to init; the setting
        // itself is reused by the channel test's assertSame.
        setting.setEnableAds(true);
    }

    /** init, then a guest login (the game's login screen is another job). */
    private String startAndLogIn() throws Exception {
        // init has to run before the guest login. The returned account id is the key that
        // anti-addiction tests use for GameHandlers.onlineSeconds.
        TestPlatform.init(game, setting);
        return TestPlatform.guest();
    }

    private static Dialog nextDialog(Dialog previous) throws InterruptedException {
        // Waits for a showing dialog other than previous. Passing null accepts any showing dialog,
        // and passing the earlier dialog skips it even if it is still on screen.
        TestPlatform.runUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void gameExitShowsTheAdsOrThePlainDialogAndTheGameHearsTheExit() throws Exception {
        startAndLogIn();
        // Exit ad type 1 with one listed game gives the ad dialog, whose game_name shows that
        // game's appName; type 0 further down gives the plain confirmation.
        GameHandlers.exitAdType = 1;
        GameHandlers.exitGames.add(new JSONObject().put("packageName", "a.g.baidu").put("appName", "Game A")
                .put("gameDesc", "A game").put("downloadUrl", "http://127.0.0.1/a.apk"));
        // A one-element array lets the lambda count exits, since a captured local must be
        // effectively final.
        int[] exits = {0};
        BDGameSDK.gameExit(game, () -> exits[0]++);
        Dialog ads = nextDialog(null);
        assertEquals("Game A", ((TextView) view(ads, "game_name")).getText().toString());
        view(ads, "btnA").performClick();
        // Clicking btnA on the ad dialog counts as the first exit the game hears.
        assertEquals(1, exits[0]);

        GameHandlers.exitAdType = 0;
        BDGameSDK.gameExit(game, () -> exits[0]++);
        // The ad dialog is passed in so the wait cannot return it again in place of the plain
        // dialog.
        Dialog plain = nextDialog(ads);
        assertEquals("Exit the game?", ((TextView) view(plain, "txtContent")).getText().toString());
        view(plain, "btnA").performClick();
        assertEquals(2, exits[0]);
        assertFalse(plain.isShowing());
    }

    @Test
    public void queryGameUpdateInfoAnswersTheGameOrShowsTheForcedUpdateAndDownloadsIt() throws Exception {
        byte[] apk = "the new package".getBytes("UTF-8");
        // Port 0 lets the OS pick a free port, and the handler sends the APK's exact length, so
        // the SDK's progress has a known total.
        HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        files.start();
        // With newestVersion 5 and no minVersion set, the update is offered but not forced.
        GameHandlers.newestVersion = 5;
        GameHandlers.apkUrl = "http://127.0.0.1:" + files.getAddress().getPort() + "/game.apk";
        GameHandlers.apkSize = apk.length;
        Answer<GameUpdateModel> update = new Answer<GameUpdateModel>();
        // This overload answers through the callback and shows no dialog, which is why the
        // application context is enough here.
        BDGameSDK.queryGameUpdateInfo(app, update);
        assertEquals(0, update.await().code);
        assertEquals(GameHandlers.apkUrl, update.data.downloadUrl);
        assertEquals(apk.length, update.data.apkSize);
        assertFalse(update.data.forceUpdate);

        // Setting minVersion equal to the newest version turns the same update into a forced one.
        GameHandlers.minVersion = 5;
        // on a device the public download folder lies in the external storage; Robolectric keeps it apart
        PathConfig.downloadPath = new File(Environment.getExternalStorageDirectory(), PathConfig.downloadDirName).getPath() + "/";
        // Storage permissions are granted so the forced download can write into the download
        // folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BDGameSDK.queryGameUpdateInfo(game);
        Dialog forced = nextDialog(null);
        // A forced update hides the close button, leaving install as the only way on.
        assertEquals(View.GONE, view(forced, "bdp_dialog_app_update_close").getVisibility());
        view(forced, "install_btn").performClick();
        // The installer activity is started only once the download has finished, so its appearance
        // marks the end of the transfer.
        TestPlatform.runUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        files.stop(0);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        Dialog progress = ShadowDialog.getLatestDialog();
        // The package is 15 bytes and the response declares 15, so the last read gives 15 * 100 /
        // 15 = 100 percent.
        assertEquals("Downloading(100%)", ((TextView) view(progress, "txtDes")).getText().toString());
        assertFalse(progress.isShowing());
        // Only the progress dialog is dismissed; the forced-update dialog stays showing after the
        // installer is started.
        assertTrue(forced.isShowing());
        // the installer reads the APK through the app's file provider, as file links may not leave the app
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the URI back through the content resolver proves the provider serves the same
        // bytes the server sent.
        assertEquals("the new package", new String(app.getContentResolver().openInputStream(install.getData()).readAllBytes(), "UTF-8"));
    }

    @Test
    public void antiAddictionAnswersWithTheServersTimeOnQueryAndHeartbeat() throws Exception {
        String accountId = startAndLogIn();
        List<Long> pushed = new ArrayList<Long>();
        // Collects each time the SDK pushes to the game, from queries and from heartbeats alike.
        BDGameSDK.setAntiAddictionListener((code, desc, time) -> pushed.add(time));
        Answer<Long> query = new Answer<Long>();
        // Before any play limit is set, the query returns true and answers code 0 with no time.
        assertTrue(BDGameSDK.queryAntiAddiction(game, query::onCallback));
        assertEquals(0, query.await().code);
        assertNull(query.data);

        GameHandlers.playLimit = 3600;
        // Online time equal to the 3600 s limit makes the next query carry 3600, both in the
        // answer and in a push to the listener.
        GameHandlers.onlineSeconds.put(accountId, 3600L);
        List<Long> answers = new ArrayList<Long>();
        BDGameSDK.queryAntiAddiction(game, (code, desc, time) -> answers.add(time));
        TestPlatform.runUntil(() -> !answers.isEmpty());
        // The push has already happened by the time the query's own answer arrives.
        assertEquals(Collections.singletonList(3600L), pushed);

        // the heartbeat the login started: its tick reports the time again
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The login scheduled an alarm, and its PendingIntent's saved intent is the tick the
        // service expects.
        Intent tick = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        // Starting the service with that intent runs one heartbeat without waiting for the alarm.
        Robolectric.buildService(BDPlatformService.class, tick).create().startCommand(0, 1);
        TestPlatform.runUntil(() -> pushed.size() == 2);
        // Greater-or-equal, because the server's online time may have grown since the earlier
        // query.
        assertTrue(pushed.get(1) >= 3600L);
        // The heartbeat reached only the listener; the query's callback still holds its single
        // answer.
        assertEquals(Collections.singletonList(3600L), answers);
    }

    @Test
    public void onTagRecordsTheEventOrRefusesOneWithoutName() throws Exception {
        // onTag runs here with no init or login; its effects are checked only through the log
        // lines it writes.
        Map<String, String> attributes = new HashMap<String, String>();
        attributes.put("lv", "3");
        BDGameSDK.onTag("level_up", attributes);
        BDGameSDK.onTag("", attributes);
        List<String> recorded = new ArrayList<String>();
        int refused = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("BDPlatformStat") && item.msg.contains("level_up")) {
                recorded.add(item.msg);
            }
            // Counts only the exact refusal message under its tag, so the empty event id must be
            // refused exactly once.
            refused += item.tag.equals("bdp_ontag") && item.msg.equals("Exception: eventId or map is empty") ? 1 : 0;
        }
        assertEquals(1, recorded.size());
        // The recorded line ends with the event id followed by the attributes as JSON, for example
        // level_up {"lv":"3"}.
        assertTrue(recorded.get(0), recorded.get(0).endsWith("level_up {\"lv\":\"3\"}"));
        assertEquals(1, refused);
    }

    @Test
    public void channelSettingAndAdsComeFromTheApkTheGameAndTheConfig() throws Exception {
        File apk = File.createTempFile("game", ".apk");
        // A temporary zip with one entry stands in as the app's package; its archive comment
        // carries the channel JSON.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.setComment("{\"channel\":\"12345\"}");
        }
        // initApplication reads the channel from the file at sourceDir, so this must be set before
        // that call.
        app.getApplicationInfo().sourceDir = apk.getPath();
        BDGameSDK.initApplication(app);
        // Only the banner place id is configured, which is why the reward lookup below returns
        // null.
        server.state.basicConfig.put("AdPlaceId_BANNER", "banner-1");
        startAndLogIn();
        assertEquals("12345", BDGameSDK.getChannel(game));
        assertSame(setting, BDGameSDK.getSetting());
        assertFalse(BDGameSDK.isSupportMobAd());
        // the place ids are in the basic config, which the SDK fetches with the announcements
        BDGameSDK.getAnnouncementInfo(game);
        // The config arrives in the background after the announcement fetch, so the test waits for
        // the id to appear.
        TestPlatform.runUntil(() -> BDGameSDK.getMobAdPlaceId(BDGameSDK.AdPlaceIdType.BANNER) != null);
        assertEquals("banner-1", BDGameSDK.getMobAdPlaceId(BDGameSDK.AdPlaceIdType.BANNER));
        assertNull(BDGameSDK.getMobAdPlaceId(BDGameSDK.AdPlaceIdType.REWARD));
    }

    @Test
    public void destroyStopsTheListenersAndTheFloatViewAndForceCloseShowsItsDialog() throws Exception {
        String accountId = startAndLogIn();
        List<Long> pushed = new ArrayList<Long>();
        BDGameSDK.setAntiAddictionListener((code, desc, time) -> pushed.add(time));
        BDGameSDK.showFloatView(game);
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) Shadow.extract(game.getWindowManager());
        // Counts the windows after showFloatView, including the float view's own, so destroy can
        // be shown to remove some.
        int shown = windows.getViews().size();
        assertTrue(shown > 0);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The login's heartbeat alarm is scheduled before destroy.
        assertTrue(shadowOf(alarms).getNextScheduledAlarm() != null);

        BDGameSDK.onPause(game);
        BDGameSDK.onResume(game);
        BDGameSDK.destroy();
        // destroy removes float view windows and cancels the heartbeat alarm, leaving none
        // scheduled.
        assertTrue(windows.getViews().size() < shown);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        GameHandlers.playLimit = 1;
        GameHandlers.onlineSeconds.put(accountId, 10L);
        Answer<Long> query = new Answer<Long>();
        BDGameSDK.queryAntiAddiction(game, query::onCallback);
        // After destroy the query still answers through its callback: 10 s online, over the 1 s
        // limit.
        assertEquals(Long.valueOf(10), query.await().data);
        // The anti-addiction listener was dropped by destroy, so that over-limit answer pushes
        // nothing.
        assertTrue(pushed.isEmpty());

        BDGameSDK.forceCloseDialog(game);
        Dialog close = ShadowDialog.getLatestDialog();
        assertTrue(close.isShowing());
        assertEquals(View.VISIBLE, view(close, "close_btn").getVisibility());
        close.onBackPressed();
        // Back does not dismiss the force-close dialog; it keeps showing with its close button
        // visible.
        assertTrue(close.isShowing());
    }
}
