/*
 * Single callback for a WeChat payment's outcome; PayActivity always passes a null message.
 */
package com.baidu.platformsdk.wxpay;

/**
 * Result of a WeChat payment: 0 success, 2 fail, 3 cancel, anything else submitted (the server
 * decides).
 */
public interface WxPayCallback {

    void onResult(int payStatus, String message);
}
