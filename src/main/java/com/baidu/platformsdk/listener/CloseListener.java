/*
 * Callback run once a screen has closed.
 */
package com.baidu.platformsdk.listener;

/**
 * Told when a screen closes.
 */
public interface CloseListener {
    void onClose();
}
