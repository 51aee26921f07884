/*
 * Single-value payload for options that carry no data.
 */
package com.baidu.platformsdk.pay.common;

/**
 * Payload of a pay channel option that carries no data of its own.
 */
public enum PayChannelType {
    DEFAULT
}
