/*
 * Outcomes a payment can end with.
 */
package com.baidu.platformsdk.pay.result;

/**
 * How a payment ended.
 */
public enum PayResultStatus {
    success, fail, cancel, notSupport, submit
}
