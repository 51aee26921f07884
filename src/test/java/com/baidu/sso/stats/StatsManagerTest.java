/*
 * Tests StatsManager's event batching and its mobile upload quota against SsoServer, which answers
 * every upload with response 1. setUp clears the StatsManager and EventDatabase singletons by
 * reflection, so each test starts with fresh instances, and tearDown stops the server. setNetwork
 * sets the active network on the connectivity shadow, which decides whether an upload takes the
 * WiFi path or the quota-limited mobile path.
 */
package com.baidu.sso.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.baidu.sso.SsoServer;
import com.baidu.sso.config.TokenPrefs;
import com.baidu.sso.db.EventDatabase;
import com.baidu.sso.util.CommonUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StatsManagerTest {
    private Context context;
    private SsoServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(StatsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(EventDatabase.class, "instance", null);
        server = new SsoServer(context, (path, body) -> "{\"response\":1}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected network of the given type as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void everySecondEventSendsTheStoredBatch() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI);
        StatsManager stats = StatsManager.getInstance(context);
        stats.logEvent("[{\"0\":1}]", "1077104", 2);
        // logEvent's work runs on WorkerThread's looper, so idling that looper runs the store and
        // any upload before the asserts.
        shadowOf(WorkerThread.getHandler().getLooper()).idle();
        // One stored event is not yet sent.
        assertEquals(0, server.bodies.size());

        stats.logEvent("[{\"0\":2}]", "1077105", 2);
        shadowOf(WorkerThread.getHandler().getLooper()).idle();
        // The second event sends both stored events in one JSON array, and the second entry's "5"
        // holds the id it was logged with.
        JSONArray sent = new JSONArray(server.bodies.get(0));
        assertEquals(2, sent.length());
        assertEquals("1077105", sent.getJSONObject(1).getString("5"));
        // Both rows are removed once the upload succeeded.
        assertTrue(EventDatabase.getInstance(context).queryEvents("1,2").isEmpty());
    }

    @Test
    public void mobileUploadsStayWithinTheDailyQuota() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        TokenPrefs prefs = TokenPrefs.getInstance(context);
        // The limit in MB is turned into bytes, e.g. 1 MB gives 1048576; setting uploaded to limit
        // - 10 leaves 10 bytes, fewer than any body needs.
        long limit = prefs.getUploadLimitMb() * 1048576L;
        // Today's period makes the stored byte count count against today's quota.
        prefs.setTrafficPeriod(CommonUtil.getDateKey());
        prefs.setUploadedBytes(limit - 10);
        StatsManager stats = StatsManager.getInstance(context);
        stats.logEvent("[{\"0\":1}]", "1077104", 2);

        // flush refuses, sends nothing and keeps the event stored.
        assertFalse(stats.flush(true));
        assertEquals(0, server.bodies.size());
        assertEquals(1, EventDatabase.getInstance(context).queryEvents("1").size());

        // An old period makes the stored count stale, so flush sends and the count restarts from
        // this upload alone, equal to the body's length.
        prefs.setTrafficPeriod("19700101");
        assertTrue(stats.flush(true));
        assertEquals(server.bodies.get(0).length(), prefs.getUploadedBytes());
        assertTrue(EventDatabase.getInstance(context).queryEvents("1").isEmpty());
    }
}
