/*
 * Builds event JSON by concatenation; for example, of(1021) gives {"state_code":1021}.
 */
package com.baidu.platform.common;

/**
 * Platform events as the JSON that BaseCallback.onResult reads: {"state_code":code}, e.g. 2005
 * change account, 1004 login needed.
 */
public final class EventCodes {

    private EventCodes() {
    }

    public static String of(int code) {
        return "{\"state_code\":" + code + "}";
    }
}
