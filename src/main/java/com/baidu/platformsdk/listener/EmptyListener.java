/*
 * Callback told whether a list is now empty.
 */
package com.baidu.platformsdk.listener;

/**
 * Told when a list becomes empty or gets items.
 */
public interface EmptyListener {
    void onEmptyStateChanged(boolean isEmpty);
}
