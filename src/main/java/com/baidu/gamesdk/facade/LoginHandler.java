/*
 * Callback that a platform listener invokes, passing itself as the source.
 */
package com.baidu.gamesdk.facade;

import android.content.Context;

/**
 * Told by a platform listener that the session ended and a new login is needed.
 */
public interface LoginHandler {
    void login(Context context, SdkEventListener source);
}
