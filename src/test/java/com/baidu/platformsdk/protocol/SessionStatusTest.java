/*
 * Drives a guest login against the test server, then has the server end that session first with
 * status 18 and then with status 2. After 18, the caller must see 18 and the listener must fire
 * once, with the same session token kept. After 2, the context must reach the logged-out state. A
 * final request is sent with no app key and must still be answered.
 */
package com.baidu.platformsdk.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.baidu.platformsdk.SessionInvalidListener;
import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account2.GuestLoginRequest2;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.account3.AccountFacade;
import com.baidu.platformsdk.realname2.RealNameInfo;
import com.baidu.platformsdk.server.PlatformServer;
import com.baidu.platformsdk.server.TestPlatform;
import com.baidu.platformsdk.server.TestPlatform.Answer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionStatusTest {
    /**
     * Gathers each context handed to the listener, so the test can count listener calls.
     */
    private final List<Context> told = new ArrayList<Context>();
    /** Held here: SessionManager keeps its listener weakly. */
    private final SessionInvalidListener listener = told::add;

    @Test
    public void status18EndsTheLoginStatus2TheSession() throws Exception {
        // Comes first so that server.received, which the wait below reads, holds every request
        // from the login on.
        PlatformServer server = TestPlatform.setUp();
        Context app = RuntimeEnvironment.getApplication();
        // Registered before the guest login so that an invalidation in any later step reaches
        // told.
        SessionManager.InstanceHolder.instance.setInvalidListener(listener);
        TestPlatform.guest();
        assertNotNull(UserSession.load(app));
        // Kept so that after status 18 the test can check identity, and so the server knows which
        // session to end.
        SessionToken session = ProtocolContext.getInstance().getSession();
        // the login's tag upload (40) goes out on its own; let it pass before the session ends
        TestPlatform.runUntil(() -> server.received.stream().anyMatch(r -> r.actionType == 40));

        // the login ends, the session stays; the stored login is dropped
        String token = SessionManager.InstanceHolder.instance.getAccountName();
        server.endSession(session.toString(), 18);
        Answer<RealNameInfo> ended = new Answer<RealNameInfo>();
        AccountFacade.realNameAuth(app, token, "0", ended);
        // await blocks until the callback fires, and the code must be the server's 18, passed
        // through unchanged.
        assertEquals(18, ended.await().code);
        assertEquals("登录状态已失效，请重新登录", ended.desc);
        // The listener call may come after the answer, so this polls instead of asserting at once.
        TestPlatform.runUntil(() -> told.size() == 1);
        assertFalse(SessionManager.InstanceHolder.instance.isLoggedIn());
        assertSame(session, ProtocolContext.getInstance().getSession());
        assertNull(UserSession.load(app));

        // nobody logged in: the session ends unheard
        server.endSession(session.toString(), 2);
        Answer<RealNameInfo> closed = new Answer<RealNameInfo>();
        AccountFacade.realNameAuth(app, token, "0", closed);
        closed.await();
        // The logout after status 2 may trail the answer, so this polls until the context reports
        // it.
        TestPlatform.runUntil(ProtocolContext.getInstance()::isLoggedOut);
        // Still one, because the status-2 ending must not add a listener call.
        assertEquals(1, told.size());

        // no session and no app key for the session step: the request is answered, not dropped
        ProtocolContext.getInstance().appKey = null;
        Answer<Void> unsent = new Answer<Void>();
        ExecutorPool.createInstance().send(GuestLoginRequest2.create(app), unsent);
        // Integer.MIN_VALUE is the code the test expects when the request cannot be sent.
        assertEquals(Integer.MIN_VALUE, unsent.await().code);
    }
}
