/*
 * Keeps one process-wide holder, created lazily through the nested Holder class, with the context,
 * app key and two session pieces. SessionInvalidCallback wraps the game's IResponse.
 * StateListenerImpl builds one listener per platform and switches them on or off together. When
 * either listener calls login, it hands the ended session to whatever sessionListener is current.
 * The context must be set before statusMonitor is built, because the listeners receive it when
 * StateListenerImpl is constructed.
 */
package com.baidu.gamesdk.facade;

import android.content.Context;

import com.baidu.gamesdk.IResponse;
import com.baidu.platformsdk.SessionInvalidListener;
import com.baidu.platformsdk.utils.ResourceUtils;

/**
 * Process-wide state of the game-facing SDK: the context, the game's app key and the listeners
 * that tell the game of a session the server ended.
 */
public final class SdkStateHolder {
    public Context context;
    public String appKey;
    /** The game's listener from BDGameSDK.setSessionInvalidListener. */
    public SessionInvalidCallback sessionListener;
    /** Watches both platforms for an ended session once init succeeded. */
    public StateListenerImpl statusMonitor;

    /**
     * Holder idiom: INSTANCE is created on the first access to Holder, and class initialization
     * runs that only once.
     */
    public static final class Holder {
        public static final SdkStateHolder INSTANCE = new SdkStateHolder();
    }

    /**
     * Hands an ended session to the game's listener while enabled.
     */
    public static final class SessionInvalidCallback implements SessionInvalidListener {
        /**
         * Starts true; setting it false silences the game's listener without unregistering
         * anything.
         */
        public boolean enabled = true;
        private final IResponse<Void> response;

        public SessionInvalidCallback(IResponse<Void> response) {
            this.response = response;
        }

        @Override
        public void onInvalid(Context context) {
            if (enabled && response != null) {
                // Answers with result code 0, the localized bd_game_session_invalid text and no
                // extra data.
                response.onResponse(0, ResourceUtils.getString(context, "bd_game_session_invalid"), null);
            }
        }
    }

    /**
     * Listens to the H5 platform (state 1004) and to the account session (server status 2 / 18)
     * and forwards an ended session to the current sessionListener.
     */
    public final class StateListenerImpl implements LoginHandler {
        /**
         * The field initializer of this inner class reads the outer holder's context at
         * construction time. It passes this object as the LoginHandler that each listener reports
         * to.
         */
        private final SdkEventListener[] listeners = {
                new PlatformLauncher.StateListener(context, this),
                new SdkFacade.PlatformListener(context, this)};

        /**
         * Applies the same flag to both listeners, in array order.
         */
        public void setEnabled(boolean enabled) {
            for (SdkEventListener listener : listeners) {
                listener.setListening(enabled);
            }
        }

        @Override
        public void login(Context context, SdkEventListener source) {
            // sessionListener is read at call time, so a listener swapped in later still gets the
            // event. The source is not used, so both platforms lead to the same answer.
            if (sessionListener != null) {
                sessionListener.onInvalid(context);
            }
        }
    }
}
