/*
 * Cash order serial returned for a voucher payment.
 */
package com.baidu.platformsdk.pay.order;

/**
 * Answer of a voucher (merged) payment (act 369): the cash order serial.
 */
public final class MergeCashOrderResult {
    public String cashOrderSerial;
}
