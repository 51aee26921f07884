/*
 * One-method callback receiving an error code and its description.
 */
package com.baidu.platformsdk;

/**
 * Told of a login error reported through SessionManager.notifyError.
 */
public interface SessionLoginListener {
    void onError(int code, String desc);
}
