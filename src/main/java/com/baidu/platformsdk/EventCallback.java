/*
 * Declares one callback that receives a platform event's action code and its content.
 */
package com.baidu.platformsdk;

/**
 * Told of a platform event: its action code and content (a url).
 */
public interface EventCallback {
    void onEvent(int eventAction, String content);
}
