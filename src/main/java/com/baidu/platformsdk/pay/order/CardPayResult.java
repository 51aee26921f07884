/*
 * Cash order serial returned for a card payment.
 */
package com.baidu.platformsdk.pay.order;

/**
 * Answer of a card payment (act 361/362): the cash order serial.
 */
public final class CardPayResult {
    public String cashOrderSerial;
}
