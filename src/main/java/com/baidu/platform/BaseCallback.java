/*
 * Base type for consumers of the platform's JSON answer strings.
 */
package com.baidu.platform;

/**
 * Receives the platform's answers as JSON text, e.g. {"init_state":1} or {"state_code":1021}.
 */
public abstract class BaseCallback {
    public abstract void onResult(String json);
}
