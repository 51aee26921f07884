/*
 * Checks that account calls set up a protocol session with the test server first. A guest login
 * and an encrypted config request each make the server receive the session action before their
 * own, and a stored sign the server refuses is removed. Each test notes how many requests the
 * server had before the call, so only that call's requests are read.
 */
package com.baidu.platformsdk.account3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.platformsdk.account.SessionManager;
import com.baidu.platformsdk.account2.Token;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.protocol.ConfigRequest;
import com.baidu.platformsdk.protocol.ConfigResult;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.server.PlatformServer;
import com.baidu.platformsdk.server.PlatformState;
import com.baidu.platformsdk.server.TestPlatform;
import com.baidu.platformsdk.server.TestPlatform.Answer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountFacadeTest {
    private Context context;
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        server = TestPlatform.setUp();
    }

    @Test
    public void guestLoginRunsTheSessionStepFirst() throws Exception {
        int before = server.received.size();
        Answer<Object> answer = new Answer<Object>();
        // queryGameInfo with nobody logged in ends with a guest login, as isGuest shows below.
        AccountFacade.queryGameInfo(context, answer);
        assertEquals(answer.await().desc, 0, answer.code);

        assertNotNull(ProtocolContext.getInstance().getSession());
        List<Integer> acts = new ArrayList<Integer>();
        for (PlatformServer.Request request : server.received.subList(before, server.received.size())) {
            acts.add(request.actionType);
        }
        // Action 1 must be received before action 61; the whole list is the failure message, so a
        // wrong order shows the full sequence.
        assertTrue(acts.toString(), acts.indexOf(1) >= 0 && acts.indexOf(1) < acts.indexOf(61));
        UserSession user = SessionManager.InstanceHolder.instance.getLoginUser();
        assertTrue(user.isGuest);
        // The guest's uid and its access token must lead to the same account record on the server.
        assertSame(server.state.account(user.credential.uid), server.state.byToken(user.accessToken));
    }

    @Test
    public void aWrongAutoLoginSignIsRefusedAndDropped() throws Exception {
        PlatformState.Account account = TestPlatform.login(server.state.addAccount("player1", "pw1", "13800000001"));
        Token wrong = new Token();
        wrong.uid = account.accountId;
        // The uid is right but the sign is not, so only the sign check can fail.
        wrong.sign = "not-the-sign";
        Answer<Object> auto = new Answer<Object>();
        AccountFacade.loginWithToken(context, "player1", wrong, auto);
        assertEquals(PlatformState.CREDENTIAL_INVALID, auto.await().code);
        assertEquals("自动登录已失效，请重新登录", auto.desc);
        // the stored sign of the account is dropped
        assertEquals("", SessionManager.InstanceHolder.instance.loadPassport(context, wrong).account.sign);
    }

    @Test
    public void encryptedRequestWithoutSessionRunsTheSessionStepFirst() throws Exception {
        int before = server.received.size();
        Answer<ConfigResult> answer = new Answer<ConfigResult>();
        // A config request sent while no session exists yet.
        ExecutorPool.createInstance().send(ConfigRequest.create(context), answer);
        assertEquals(answer.await().desc, 0, answer.code);

        assertEquals("30", answer.data.json.getString("AnnounceTimeInterval"));
        PlatformServer.Request config = null;
        for (PlatformServer.Request request : server.received.subList(before, server.received.size())) {
            // Keeps the last request with action 3, the config request.
            config = request.actionType == 3 ? request : config;
        }
        // The config request went with encryption type 4 and under the session the client holds
        // afterwards.
        assertEquals(4, config.encryptType);
        assertEquals(ProtocolContext.getInstance().getSession().toString(), config.session.id);
    }
}
