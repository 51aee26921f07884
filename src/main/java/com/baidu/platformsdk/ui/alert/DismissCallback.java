/*
 * A single-method callback, so a lambda can implement it.
 */
package com.baidu.platformsdk.ui.alert;

/**
 * Told when an alert has been closed by its button.
 */
public interface DismissCallback {

    void onCallback();
}
