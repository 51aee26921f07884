/*
 * One-method callback handed a Context when the session ends on the server.
 */
package com.baidu.platformsdk;

import android.content.Context;

/**
 * Told when the server has ended the logged-in user's session.
 */
public interface SessionInvalidListener {
    void onInvalid(Context context);
}
