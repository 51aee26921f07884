/*
 * Only a nested enum of environments; it holds no state itself.
 */
package com.baidu.platformsdk;

/**
 * The server environment; the current one is held in protocol.ApiConfig.domain.
 */
public final class SdkSettings {

    public enum Domain {
        DEBUG, RELEASE
    }
}
