/*
 * Robolectric tests of the floating button the SDK puts over the game and of the web panel it
 * opens. setUp gives each test a fresh server, an Activity with a simulated accelerometer, and
 * init, while tearDown clears the static hooks that would otherwise reach the next test: the float
 * view, MessageCenter's count and callbacks, the container launcher's activity and the login
 * session. Tests get the FloatView from a static field of MessageCenter by reflection, drive it
 * with synthetic MotionEvents, and advance the main looper's clock with idle() so delayed work and
 * animations finish. Panels are built as BDContainerActivity from the intent a tap started, and
 * tests call their WebView's JavaScript interfaces directly.
 */
package com.baidu.platform.floatview;

import static com.baidu.platformsdk.server.TestPlatform.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.gamesdk.BDGameSDK;
import com.baidu.platform.BaseCallback;
import com.baidu.platform.MessageCenter;
import com.baidu.platform.PlatformCore;
import com.baidu.platform.storage.PreferenceStore;
import com.baidu.platform.ui.BDContainerActivity;
import com.baidu.platform.ui.loginad.LoginAdDialog;
import com.baidu.platform.util.PathConfig;
import com.baidu.platformsdk.PayOrderInfo;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.server.PlatformServer;
import com.baidu.platformsdk.server.TestPlatform;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FloatViewTest {
    /**
     * Both the page the panel loads and the origin of the link check: links under this URL stay in
     * the panel, others leave it.
     */
    private static final String PROFILE = "https://mg.baidu.com/static/profile.html";
    private Application app;
    private PlatformServer server;
    private Activity game;
    private SensorManager sensors;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestPlatform.setUp();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sensors = (SensorManager) game.getSystemService("sensor");
        // The accelerometer must exist before the float view is shown, so the shake detector has a
        // sensor to listen on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        TestPlatform.init(game, TestPlatform.setting());
    }

    @After
    public void tearDown() {
        // Clears the export-flag validation the unread-count test turns on, so it does not reach
        // later tests.
        System.clearProperty("robolectric.validateReceiverExportFlags");
        BDGameSDK.closeFloatView(game);
        MessageCenter.updateUnreadCount(0);
        MessageCenter.setSuspendCallback(null);
        MessageCenter.setListener(null);
        // The container activity is held statically, so it is cleared to keep a finished panel
        // from lingering into the next test.
        PlatformCore.getInstance().containerLauncher.containerActivity = null;
        SessionManager.InstanceHolder.instance.clearLoginUser();
    }

    @Test
    public void showFloatViewPutsTheButtonOverTheGameTapOpensThePanelAndCloseRemovesIt() throws Exception {
        login("float1");
        BDGameSDK.showFloatView(game);
        // 1200 ms of looper time lets the button's delayed show finish before its windows are
        // checked.
        idle(1200);
        FloatView view = floatView();
        // Showing adds two windows, the button layout and the close target used for drag-to-hide.
        assertTrue(windows().contains(view.floatLayout));
        assertTrue(windows().contains(view.closeView));
        assertEquals(View.VISIBLE, button(view).getVisibility());

        tap(view);
        // Held before closing, because closeFloatView is checked against these same views.
        View button = view.floatLayout;
        View close = view.closeView;
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(BDContainerActivity.class.getName(), open.getComponent().getClassName());
        // The tap started the container activity with view id 308, which builds the profile panel
        // below.
        assertEquals(308, open.getIntExtra("sdk_view_id", 0));
        WebView page = web(panel(open));
        assertEquals(PROFILE, shadowOf(page).getLastLoadedUrl());
        // The page is loaded with its own URL as the Referer header.
        assertEquals(PROFILE, shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));

        BDGameSDK.closeFloatView(game);
        assertFalse(windows().contains(button));
        assertFalse(windows().contains(close));
        // Closing unregisters the shake detector's sensor listener along with removing both
        // windows.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void dragSnapsToTheNearerSideAndADropOnTheCloseIconHidesItUntilAShake() throws Exception {
        login("float2");
        BDGameSDK.showFloatView(game);
        idle(1200);
        FloatView view = floatView();
        int width = game.getWindowManager().getDefaultDisplay().getWidth();
        drag(view, 10, 100, width - 70, 120);
        // A drop past the middle snaps the button to the right edge, where x equals the full
        // display width.
        assertEquals(width, view.layoutParams.x);
        drag(view, width - 5, 120, 40, 120);
        // A drop at x 40, left of the middle, snaps to 0.
        assertEquals(0, view.layoutParams.x);
        // at the edge it shrinks to a strip: a tap there brings the button back, it opens nothing
        assertEquals(PathConfig.dp(game, 15F), view.floatLayout.getLayoutParams().width);
        tap(view);
        // At the edge, a tap only restores the full button; no activity is started.
        assertNull(shadowOf(game).getNextStartedActivity());

        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, 5, 100);
        // Dragging away from the edge brings up the close target, and 50 ms of looper time lets it
        // lay out before its position is read.
        touch(view, t + 20, MotionEvent.ACTION_MOVE, 100, 300);
        idle(50);
        View icon = view.closeView.getChildAt(0);
        int[] at = new int[2];
        icon.getLocationOnScreen(at);
        // The finger moves onto the close icon, 30 px inside its top-left corner, before it is
        // lifted.
        touch(view, t + 40, MotionEvent.ACTION_MOVE, at[0] + 30, at[1] + 30);
        int shown = windows().size();
        touch(view, t + 60, MotionEvent.ACTION_UP, at[0] + 30, at[1] + 30);
        // Dropping on the icon removes both windows, the button and the close target.
        assertEquals(shown - 2, windows().size());

        shake(10);  // 200 x 10 = 2000 < 3000: not a shake
        assertEquals(shown - 2, windows().size());
        // By the same reckoning, a step of 20 gives 4000, which clears 3000, and the button comes
        // back.
        shake(20);
        assertEquals(shown, windows().size());
        assertTrue(windows().contains(view.floatLayout));
    }

    @Test
    public void aTapAsksWhoeverIsNotLoggedInToLogInAndAGuestToUpgrade() throws Exception {
        BDGameSDK.setSuspendWindowChangeAccountListener(game, (code, desc, data) -> { });
        BDGameSDK.showFloatView(game);
        idle(1200);
        // With nobody logged in, the tap starts an activity from the application context, so it is
        // read from the app's shadow rather than the game's.
        tap(floatView());
        idle(500);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(101, login.getIntExtra("sdk_view_id", 0));

        BDGameSDK.closeFloatView(game);
        // After a guest login, a fresh float view's tap starts the upgrade screen with
        // UPGRADE_TYPE 2.
        TestPlatform.guest();
        BDGameSDK.showFloatView(game);
        idle(1200);
        tap(floatView());
        Intent upgrade = shadowOf(app).getNextStartedActivity();
        assertEquals(2, upgrade.getIntExtra("UPGRADE_TYPE", 0));
    }

    @Test
    public void theUnreadCountMarksTheButtonAndItsEdgeBadge() throws Exception {
        // as on a device with the manifest's targetSdk 34, which refuses a receiver not flagged exported or not
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        // With validation on and targetSdk 34, registering a receiver without an export flag
        // fails, so this test shows the unread receiver registers correctly.
        app.getApplicationInfo().targetSdkVersion = 34;
        login("float3");
        BDGameSDK.showFloatView(game);
        idle(1200);
        FloatView view = floatView();
        MessageCenter.updateUnreadCount(3);
        idle(600);
        // Three unread messages switch the button to the hint image.
        assertEquals("bd_suspension_window_normal_hint", drawable(button(view)));
        drag(view, 60, 100, 20, 100);
        // Snapping to the left edge shrinks the button to a strip, and with unread messages the
        // strip gets a second child, its badge.
        assertEquals(2, view.floatLayout.getChildCount());

        MessageCenter.updateUnreadCount(0);
        idle(600);
        assertEquals("bd_suspension_window_normal", drawable(button(view)));
        drag(view, 60, 100, 20, 100);
        // With the count back at 0, the strip has only its single child.
        assertEquals(1, view.floatLayout.getChildCount());
    }

    @Test
    public void thePanelBridgeRoutesThePagesCallsToTheirJobs() throws Exception {
        login("float4");
        // The role data reported here is what getPublicParameter returns later, Base64-encoded
        // JSON.
        BDGameSDK.reportUserData("{\"roleName\":\"hero\",\"roleLevel\":7}");
        BDGameSDK.showFloatView(game);
        idle(1200);
        tap(floatView());
        BDContainerActivity panel = panel(shadowOf(game).getNextStartedActivity());
        FloatWebView2.JsBridge page = (FloatWebView2.JsBridge) shadowOf(web(panel))
                .getJavascriptInterface("BaiduMobileGameJsBridge");

        JSONObject params = new JSONObject(new String(Base64.decode(page.getPublicParameter(), 0), "UTF-8"));
        assertEquals("hero", params.getString("roleName"));
        // The app id is carried as a string in the parameters.
        assertEquals(String.valueOf(TestPlatform.APP_ID), params.getString("appId"));
        assertEquals(BDGameSDK.getLoginAccessToken(), page.getAccessToken());
        // links of the panel's own origin stay in it; others open in the browser, away from the bridge
        WebView web = web(panel);
        // A same-origin link is overridden yet loaded in the same WebView, so it stays with the
        // bridge.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PROFILE + "?tab=2"));
        assertEquals(PROFILE + "?tab=2", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/"));
        // A foreign link is overridden too, but not loaded: the last URL stays the same-origin one
        // and the panel opens the browser instead.
        assertEquals(PROFILE + "?tab=2", shadowOf(web).getLastLoadedUrl());
        assertEquals("https://other.example/", shadowOf(panel).getNextStartedActivity().getDataString());
        // the page calls in on the bridge's own thread
        Thread bridge = new Thread(() -> page.showProgressView("Loading"));
        // The call is made from a non-main thread and joined; idle(0) then runs what it posted to
        // the main looper.
        bridge.start();
        bridge.join();
        idle(0);
        assertEquals("Loading", ((TextView) ShadowDialog.getLatestDialog().findViewById(id("txtDes"))).getText().toString());

        page.refreshUnReadMessage(4);
        idle(100);
        // The page's count reaches the float view's unreadCount once 100 ms of looper time has
        // passed.
        assertEquals(4, floatView().unreadCount);
        page.bindPhoneNumber();
        assertEquals(114, shadowOf(game).getNextStartedActivity().getIntExtra("sdk_view_id", 0));
        page.modifyPassword();
        assertEquals(113, shadowOf(game).getNextStartedActivity().getIntExtra("sdk_view_id", 0));
        page.getRechargeHistory();
        assertTrue(shadowOf(game).getNextStartedActivity().getComponent().getClassName().endsWith(".pay.PayActivity"));
        page.pay("order-7", "gems", "600", "ext", false);
        PayOrderInfo order = shadowOf(panel).getNextStartedActivity().getParcelableExtra("order");
        assertEquals("order-7", order.getCooperatorOrderSerial());
        // The page's amount "600" is read as 600 cents in the order the pay activity receives.
        assertEquals(600, order.getTotalPriceCent());
        // a download the page starts goes to the DownloadManager; once complete, the APK is offered to install
        shadowOf(web(panel)).getDownloadListener().onDownloadStart("https://mg.example/dl/game.apk", "", "", "", 1);
        SharedPreferences downloads = app.getSharedPreferences("download_id_list", 0);
        assertEquals(1, shadowOf((DownloadManager) app.getSystemService("download")).getRequestCount());
        long download = downloads.getLong("download_id", -1);
        // The install record pairs the download id and file name, for example 7#game.apk for id 7.
        assertEquals(download + "#game.apk", downloads.getString("download_install", null));
        // the APK is in the download folder (on a device within the external storage, where Robolectric keeps it apart)
        PathConfig.downloadPath = new File(Environment.getExternalStorageDirectory(), "Download").getPath() + "/";
        new File(PathConfig.downloadPath).mkdirs();
        // An empty file at the expected path is enough for the completion handler to find the APK.
        new File(PathConfig.downloadPath, "game.apk").createNewFile();
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, download));
        idle(100);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        page.dial("10086");
        assertEquals("tel:10086", shadowOf(panel).getNextStartedActivity().getDataString());
        page.onRealNameAuthResult("{\"ResultCode\":\"0\",\"BaiduOauthID\":\"o1\",\"IsRealNameAuth\":\"2\","
                + "\"AntiAddictionTime\":\"3600\"}");
        UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();
        // IsRealNameAuth 2 and AntiAddictionTime 3600 from the page's JSON land in the session's
        // version and updateTime.
        assertEquals(2, user.version);
        assertEquals(3600, user.updateTime);

        List<String> events = new ArrayList<String>();
        MessageCenter.setListener(new BaseCallback() {
            @Override
            public void onResult(String json) {
                events.add(json);
            }
        });
        page.sessionFailedCallBack();
        idle(100);
        assertTrue(panel.isFinishing());
        // A failed session finishes the panel and sends MessageCenter's listener a single event
        // with state code 1004.
        assertEquals("[{\"state_code\":1004}]", events.toString());
        BDGameSDK.setSuspendWindowChangeAccountListener(game, (code, desc, data) -> { });
        page.changeAccount();
        // changeAccount answers from a background thread, so the test waits for the login activity
        // before reading it.
        TestPlatform.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(101, shadowOf(app).getNextStartedActivity().getIntExtra("sdk_view_id", 0));
    }

    @Test
    public void getAnnouncementInfoShowsTheAnnouncementOnceAsTheLoginNotice() throws Exception {
        // Edited under the state's lock, since the server reads it on its own thread.
        synchronized (server.state) {
            // The begin and end times span the present, so the announcement counts as current.
            server.state.pay.announcements.put(new JSONObject().put("AnnounceId", "a1")
                    .put("Content", "<b>Double gems</b> today").put("LinkUrl", "https://mg.example/event")
                    .put("BeginTime", "2000-01-01 00:00:00").put("EndTime", "2099-01-01 00:00:00"));
        }
        login("float5");
        BDGameSDK.getAnnouncementInfo(game);
        // The test waits until the announcement has been stored locally under this preference key.
        TestPlatform.runUntil(() -> !pref("bdp_actionanno_actiontype").isEmpty());
        synchronized (server.state) {
            // Removed from the server once stored, so only the stored copy can show the notice
            // below.
            server.state.pay.announcements.remove(server.state.pay.announcements.length() - 1);
        }

        BDGameSDK.showFloatView(game);
        // showFloatView itself shows the stored notice before the button.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        WebView content = notice.findViewById(id("bd_actionnotice_actioncontent"));
        assertEquals("<b>Double gems</b> today", shadowOf(content).getLastLoadData().data);
        assertEquals("Announcement", ((TextView) notice.findViewById(id("bd_actionnotice_toptitle"))).getText().toString());
        // The times appear to the minute, with seconds dropped: 2000-01-01 00:00:00 becomes
        // 2000-01-01 00:00.
        assertEquals("Time: 2000-01-01 00:00 ~ 2099-01-01 00:00",
                ((TextView) notice.findViewById(id("bd_actionnotice_actiontime"))).getText().toString());
        notice.findViewById(id("bd_bt_actionnotice_link")).performClick();
        assertEquals("https://mg.example/event", shadowOf(game).getNextStartedActivity().getDataString());
        notice.findViewById(id("bd_ll_actionnotice_close")).performClick();
        assertFalse(notice.isShowing());
        // Closing the notice clears its stored type, so it does not show again.
        assertEquals("", pref("bdp_actionanno_actiontype"));

        BDGameSDK.closeFloatView(game);
        BDGameSDK.showFloatView(game);
        // Showing again creates no new dialog; the latest one is still the closed notice.
        assertSame(notice, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theH5NoticeBridgeOpensItsPageInThePanelAndTheAnnouncementViewGuardsTheToken() throws Exception {
        login("float6");
        PreferenceStore prefs = PreferenceStore.getInstance(app);
        // A stored type of 2 with a URL makes the notice a web page instead of an HTML body.
        prefs.putString("bdp_actionanno_actiontype", "2");
        prefs.putString("bdp_actionanno_actionnoticeurl", "https://mg.example/ad");
        BDGameSDK.showFloatView(game);
        Dialog notice = LoginAdDialog.getInstance2().dialog;
        WebView ad = notice.findViewById(id("wv_actionnotice_content"));
        assertEquals("https://mg.example/ad", shadowOf(ad).getLastLoadedUrl());
        LoginAdDialog.JsBridge page = (LoginAdDialog.JsBridge) shadowOf(ad)
                .getJavascriptInterface("BaiDuMobileGameJsBridge");
        // A link that is not http or https is ignored, and the notice stays up.
        page.jumpToH5("intent://not-a-page");
        assertTrue(notice.isShowing());
        page.jumpToH5("https://mg.example/game");
        Intent open = shadowOf(game).getNextStartedActivity();
        assertEquals(308, open.getIntExtra("sdk_view_id", 0));
        // An https link opens the panel container with the URL in bdp_operate_url.
        assertEquals("https://mg.example/game", open.getStringExtra("bdp_operate_url"));
        idle(100);
        assertFalse(notice.isShowing());
        // Following the link dismisses the notice and clears its stored URL.
        assertEquals("", pref("bdp_actionanno_actionnoticeurl"));

        // View id 309 builds the older panel, whose bridge class is FloatWebView.JsBridge.
        Intent announce = new Intent(game, BDContainerActivity.class).putExtra("sdk_view_id", 309);
        WebView board = web(Robolectric.buildActivity(BDContainerActivity.class, announce).setup().get());
        assertEquals(PROFILE, shadowOf(board).getLastLoadedUrl());
        FloatWebView.JsBridge boardPage = (FloatWebView.JsBridge) shadowOf(board)
                .getJavascriptInterface("BaiduMobileGameJsBridge");
        shadowOf(board).getWebViewClient().onPageStarted(board, PROFILE + "?tab=2", null);
        // A page start on the profile origin exposes the login token to the page.
        assertEquals(BDGameSDK.getLoginAccessToken(), boardPage.getAccessToken());
        shadowOf(board).getWebViewClient().onPageStarted(board, "https://other.example/", null);
        // A page start on another origin makes getAccessToken return null.
        assertNull(boardPage.getAccessToken());
    }

    private void login(String name) throws Exception {
        // Adds a fresh account on this test's server and logs it in through TestPlatform.
        TestPlatform.login(server.state.addAccount(name, "pw", null));
    }

    private static FloatView floatView() throws Exception {
        // MessageCenter holds the current float view in a private static field, read here by
        // reflection.
        return ReflectionHelpers.getStaticField(MessageCenter.class, "floatView");
    }

    private static ImageView button(FloatView view) {
        // The first child of the button layout is its image; badges are added after it.
        return (ImageView) view.floatLayout.getChildAt(0);
    }

    private BDContainerActivity panel(Intent open) {
        return Robolectric.buildActivity(BDContainerActivity.class, open).setup().get();
    }

    private WebView web(Activity panel) {
        WebView page = panel.findViewById(id("float_web_view"));
        assertNotNull(page);
        return page;
    }

    private String drawable(ImageView image) {
        // Maps the image's drawable back to its resource entry name, so tests can compare names
        // instead of ids.
        return app.getResources().getResourceEntryName(shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private String pref(String key) {
        return PreferenceStore.getInstance(app).getString(key);
    }

    private void tap(FloatView view) {
        // A drag that starts and ends at the same point counts as a tap.
        drag(view, 10, 100, 10, 100);
    }

    /** Down, move and up, then the button's animations run out. */
    private void drag(FloatView view, int x0, int y0, int x1, int y1) {
        // Events are 20 ms apart by timestamp, and the 1000 ms idle afterwards lets snapping and
        // other delayed work finish.
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, t + 20, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, t + 40, MotionEvent.ACTION_UP, x1, y1);
        idle(1000);
    }

    private static void touch(FloatView view, long time, int action, int x, int y) {
        // Each event goes straight to the button layout's touch handling with meta state 0.
        view.floatLayout.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    /** Eight accelerometer samples 55 ms apart, swinging by step on x. */
    private void shake(float step) throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            // Real sleeps space the samples 55 ms apart in wall time; x alternates between step
            // and 0, giving four swings of step.
            Thread.sleep(55);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                    .setValues(new float[] {i % 2 == 0 ? step : 0, 0, 0}).build());
        }
    }

    private List<View> windows() {
        // Reads the windows the activity's window manager currently holds, which is how tests see
        // views being added and removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService("window"))).getViews();
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs whatever falls due; 0 runs only what
        // is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
