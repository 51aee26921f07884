package com.baidu.sso.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.baidu.sso.SsoServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteClientTest {

    @Test
    public void tokenRequestIsSignedAndEncryptedAndItsReplyOpened() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SsoServer.setStatic(RemoteClient.class, "instance", null);
        final String reply = "{\"0\":0,\"1\":\"{\\\"data\\\":{\\\"uk\\\":\\\"u1\\\"}}\"}";
        final SsoServer[] server = new SsoServer[1];
        server[0] = new SsoServer(context, (path, body) ->
                "auth1".equals(new JSONObject(body).optString("1")) ? server[0].envelope(reply) : "");
        try {
            JSONObject params = new JSONObject().put("0", 1).put("1", "auth1");
            assertEquals(reply, RemoteClient.getInstance(context).postParams(params, 5000));
            assertTrue(server[0].paths.get(0), server[0].paths.get(0).startsWith("/q/1/qmini/100/app1/"));
        } finally {
            server[0].stop();
        }
    }
}
