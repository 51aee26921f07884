/*
 * Cash order serial and the page URL to open.
 */
package com.baidu.platformsdk.pay.order;

/**
 * Answer of PayJumpRequest (act 354): the cash order and the page to open.
 */
public final class PayOrderResult {
    public String cashOrderSerial;
    public String jumpUrl;
}
