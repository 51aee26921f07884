/*
 * Logs the user in as a guest before any server call. It reuses a stored session or creates a
 * random one, starts keep-alive with it, saves it, and clears the protocol session token. It then
 * hands the server step to a background task.
 */
package com.baidu.platformsdk.account;

import android.content.Context;

import com.baidu.platform.storage.PreferenceStore;
import com.baidu.platformsdk.account2.Token;
import com.baidu.platformsdk.account2.UserSession;
import com.baidu.platformsdk.protocol.ExecutorPool;
import com.baidu.platformsdk.protocol.ProtocolContext;
import com.baidu.platformsdk.protocol.SessionToken;

import java.util.UUID;

public final class GuestLogin {

	public static void loginAsGuest(final Context context) {
        UserSession session = UserSession.load(context);
        // A new session is built only when none is stored, so repeated guest logins keep the same
        // id and the nativeGuest flag is written only the first time.
        if (session == null) {
            session = new UserSession();
            // Removing the dashes leaves 32 hex characters; the short name is the first 8 of them.
            String userId = UUID.randomUUID().toString().replaceAll("-", "");

            session.userType = userId;
            session.accountName = userId;
            session.shortName = userId.substring(0, 8);
            session.accessToken = "";
            session.isGuest = true;

            Token token = new Token();
            token.type = 0;
            token.uid = "0";
            token.sign = "0";
            session.credential = token;
	
	        PreferenceStore.getInstance(context).putBoolean("nativeGuest", true);
        }

		ProtocolContext.getInstance().startKeepAlive(context, session);

        // Saved on both paths, so a reused session is written back as well.
        session.save(context);
		ProtocolContext.getInstance().setSession((SessionToken) null);
		
		saveGuestState(context);
	}

	private static void saveGuestState(final Context context) {
		// The background session step: the guest is sent (GuestLoginRequest2) only once a session
		// has been fetched; results are ignored and submit failures are only logged.
		try {
			ExecutorPool.getPool().submit(new Runnable() {

                @Override
                public void run() {
                    if (ExecutorPool.fetchWithRetry(
                            context, ExecutorPool.defaultCallback)) {
                        ExecutorPool.sendSync(
                                context,
                                ExecutorPool.defaultCallback);
                    }
                }
            });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
