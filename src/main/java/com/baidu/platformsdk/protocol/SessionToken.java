/*
 * Immutable once built, but both arrays are kept exactly as given, so a caller that changes them
 * afterwards also changes the token.
 */
package com.baidu.platformsdk.protocol;

import java.nio.charset.Charset;

/**
 * The session the session step (NetworkResult) leaves in ProtocolContext: the 32-byte id that
 * heads every packet and the AES key of the encrypted bodies.
 */
public final class SessionToken {
    public final byte[] sessionId;
    public final byte[] sessionKey;

    /**
     * Package-private, so only code in this package, such as NetworkResult, creates tokens.
     */
    SessionToken(byte[] sessionId, byte[] sessionKey) {
        this.sessionId = sessionId;
        this.sessionKey = sessionKey;
    }

    /** The id as the server gave it (sent as "sessionID" by the real-name page). */
    @Override
    public String toString() {
        return new String(sessionId, Charset.forName("utf-8"));
    }
}
