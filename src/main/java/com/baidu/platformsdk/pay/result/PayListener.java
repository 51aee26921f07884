/*
 * Callback with a web pay page's result code and message.
 */
package com.baidu.platformsdk.pay.result;

/**
 * Hears how a web pay page ended: the page's result code and message.
 */
public interface PayListener {

    void notifyResult(int code, String message);
}
