/*
 * Checks how pushed messages are handled: a message broadcast as the push service would send it
 * reaches the receiver declared in the manifest. A message with type 0, or with no type, becomes a
 * notification whose tap goes through ConcertActivity to a full web page. With a login, each
 * message's unread count is broadcast to the float view, and type 1 messages carry only that
 * count. Text that is not JSON is dropped.
 */
package com.baidu.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.baidu.platform.ui.FullWebViewActivity;
import com.baidu.platformsdk.ConcertActivity;
import com.baidu.platformsdk.server.TestPlatform;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BDGameSDKPushReceiverTest {
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestPlatform.setUp();
        // Notifications are read from Robolectric's shadow of the system NotificationManager, so
        // nothing outside the test process is posted.
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aPushedMessageIsANotificationThatOpensItsPage_theUnreadCountReachesTheFloatView() throws Exception {
        // A guest login is needed here; without a login, as in the second test, no unread count is
        // broadcast at all.
        TestPlatform.guest();

        push("{\"type\":0,\"title\":\"Event\",\"description\":\"Double coins\",\"url\":\"https://example.com/e\",\"unread\":3}");
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Event", shown.extras.getString(Notification.EXTRA_TITLE));
        // The small icon is the app's own icon, and the non-zero check keeps the equality from
        // passing on two unset values.
        assertEquals(app.getApplicationInfo().icon, shown.getSmallIcon().getResId());
        assertTrue(shown.getSmallIcon().getResId() != 0);
        assertEquals("Double coins", shown.extras.getString(Notification.EXTRA_TEXT));
        // A type 1 message adds no notification but still sends its unread count, so the float
        // view gets 3 and then 4.
        push("{\"type\":1,\"unread\":4}");
        assertEquals(1, notifications.size());
        assertEquals("[3, 4]", unreadCounts().toString());

        // The notification's PendingIntent opens ConcertActivity, which starts the web page with
        // the message's url as the "url" extra.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        Robolectric.buildActivity(ConcertActivity.class, tap).setup();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(FullWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://example.com/e", page.getStringExtra("url"));
    }

    @Test
    public void noTypeIsANotification_withoutALoginNoUnreadCount_noJsonNothing() throws Exception {
        // A message without a type is still shown as a notification; the type 1 message and the
        // text that is not JSON add none, so the count stays at 1.
        push("{\"title\":\"Hello\",\"url\":\"https://example.com/h\",\"unread\":2}");
        push("{\"type\":1,\"unread\":5}");
        push("not json");
        assertEquals(1, notifications.size());
        assertEquals("Hello", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // With no login, neither message's unread count reaches the float view.
        assertTrue(unreadCounts().isEmpty());
    }

    /** The push service's broadcast of a message, which the system hands to the manifest's receiver. */
    private void push(String message) {
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).putExtra("method", "message").putExtra("message", message));
        // The receiver runs on the main looper, so idling it delivers the broadcast before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The unread counts the float view was sent. */
    private List<Integer> unreadCounts() {
        List<Integer> counts = new ArrayList<Integer>();
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.baidu.ACTION_MESSAGE_REFRESH".equals(sent.getAction())) {
                // -1 is read when a refresh broadcast has no unreadCount extra.
                counts.add(sent.getIntExtra("unreadCount", -1));
            }
        }
        return counts;
    }
}
