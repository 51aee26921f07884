/*
 * Cash order serial and the page URL to open.
 */
package com.baidu.platformsdk.pay.order;

/**
 * Answer of CashOrderJumpRequest (act 355): the cash order and the page to open.
 */
public final class CashOrderResult {
    public String cashOrderSerial;
    public String jumpUrl;
}
