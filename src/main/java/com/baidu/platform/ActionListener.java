/*
 * Callback for a dialog button's action, with no arguments or result.
 */
package com.baidu.platform;

/**
 * Runs a dialog button's action.
 */
public interface ActionListener {
    void onAction();
}
