/*
 * Tests CuTokenRequest.startFetch against SsoServer, with LoginStateManager listeners that put
 * each JSON answer into a queue. When the server refuses, the listener gets exactly one answer
 * carrying the mapped code 2012 and the server's message, and the pending flag is cleared. No
 * second answer comes after the main looper passes the 5000 ms timeout. When the server holds its
 * reply past the 1000 ms timeout, the answer is 2005 and the listener is unregistered. setUp
 * clears RemoteClient's singleton so each test builds it anew.
 */
package com.baidu.sso.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.baidu.sso.SsoServer;
import com.baidu.sso.login.LoginStateManager;
import com.baidu.sso.request.RemoteClient;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TokenRequestTest {
    private Context context;
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(RemoteClient.class, "instance", null);
    }

    private int register() {
        // The returned id is what startFetch takes to find this listener; every answer is added to
        // the queue.
        return LoginStateManager.getInstance().registerListener(answers::add);
    }

    @Test
    public void fetchAnswersTheLoginOnceWithTheMappedServerCode() throws Exception {
        // A one-element array lets the reply lambda reach the server it is passed to; it only runs
        // on a request, after server[0] is set.
        final SsoServer[] server = new SsoServer[1];
        server[0] = new SsoServer(context, (path, body) -> server[0].envelope("{\"0\":3,\"1\":\"refused\"}"));
        try {
            int id = register();
            // Set before the fetch, so the later compareAndSetPending(false, true) succeeds only
            // if the fetch cleared it.
            LoginStateManager.getInstance().setPending(true);
            new CuTokenRequest(context).startFetch(context, id, 5000);

            JSONObject answer = new JSONObject(answers.poll(5, TimeUnit.SECONDS));
            // The path carries "app1", the app key SsoServer set.
            assertTrue(server[0].paths.get(0), server[0].paths.get(0).startsWith("/q/1/qmini/100/app1/"));
            assertEquals(4, answer.getInt("0"));
            assertEquals(2012, answer.getInt("1"));
            assertEquals("refused", answer.getString("3"));
            assertTrue(LoginStateManager.getInstance().compareAndSetPending(false, true));
            // Advancing 6 s passes the 5000 ms timeout; the empty poll shows the timeout sends no
            // second answer once one was given.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals(null, answers.poll(200, TimeUnit.MILLISECONDS));
        } finally {
            server[0].stop();
        }
    }

    @Test
    public void aStepWithoutServerAnswerTimesOut() throws Exception {
        final CountDownLatch release = new CountDownLatch(1);
        // The reply waits on the latch for up to 5 s, so nothing comes back before the looper's
        // clock passes 1000 ms; the finally block releases it before stopping the server.
        SsoServer server = new SsoServer(context, (path, body) -> {
            release.await(5, TimeUnit.SECONDS);
            return "";
        });
        try {
            int id = register();
            new CuTokenRequest(context).startFetch(context, id, 1000);
            // Advancing exactly 1000 ms makes the timeout task due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

            JSONObject answer = new JSONObject(answers.poll(5, TimeUnit.SECONDS));
            assertEquals(2005, answer.getInt("1"));
            assertEquals("server req timeout.", answer.getString("3"));
            assertFalse(LoginStateManager.getInstance().isListenerRegistered(id));
        } finally {
            release.countDown();
            server.stop();
        }
    }
}
