/*
 * Contract shared by each platform's session-event listener, identified by its tag.
 */
package com.baidu.gamesdk.facade;

/**
 * A platform's listener for session events; setListening registers it with its platform.
 */
public interface SdkEventListener {
    String getTag();

    void setListening(boolean listening);

    void onReset();
}
