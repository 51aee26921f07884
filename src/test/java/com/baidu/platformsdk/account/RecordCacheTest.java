/*
 * Checks which saved login RecordCache offers for automatic login. saveRecord stores a session
 * under its token with a time in milliseconds, and getBestRecord returns the newest record only
 * while it has a sign and automatic login is on. findRecord looks up one account's record by
 * token.
 */
package com.baidu.platformsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.baidu.platformsdk.account2.Token;
import com.baidu.platformsdk.account2.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final RecordCache cache = new RecordCache();

    @Test
    public void theNewestSignedAccountIsTheOneThatLogsInAgain() {
        save("a", 0, "sign-a", 1000);
        save("b", 0, "sign-b", 2000);
        assertEquals("b", cache.getBestRecord(context).account.uid);
        save("a", 0, "sign-a", 3000);
        assertEquals("a", cache.getBestRecord(context).account.uid);
        // A record of another type still counts when choosing the newest.
        save("c", 2, "sign-c", 4000);
        assertEquals("c", cache.getBestRecord(context).account.uid);

        // five accounts a kind: the oldest gives way
        for (int i = 1; i <= 4; i++) {
            save("n" + i, 0, "sign", 5000 + i);
        }
        assertNull(cache.findRecord(context, token("b", 0, null)));
        assertNotNull(cache.findRecord(context, token("a", 0, null)));

        // the newest logged out: no older account stands in for it
        save("n4", 0, "", 6000);
        assertNull(cache.getBestRecord(context));
        save("n3", 0, "sign", 7000);
        assertEquals("n3", cache.getBestRecord(context).account.uid);
        // Turning the al flag in bdp_pref off stops automatic login even with a signed newest
        // record.
        context.getSharedPreferences("bdp_pref", Context.MODE_PRIVATE).edit().putBoolean("al", false).commit();
        assertNull(cache.getBestRecord(context));
    }

    private void save(String uid, int type, String sign, long millis) {
        UserSession session = new UserSession();
        session.accountName = "name-" + uid;
        session.credential = token(uid, type, sign);
        cache.saveRecord(context, session, millis);
    }

    private static Token token(String uid, int type, String sign) {
        Token token = new Token();
        token.uid = uid;
        token.type = type;
        token.sign = sign;
        return token;
    }
}
