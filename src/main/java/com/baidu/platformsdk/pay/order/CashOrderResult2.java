/*
 * Status code, cash order serial and jump data from a cash order query.
 */
package com.baidu.platformsdk.pay.order;

/**
 * Answer of CashOrderQuery (act 387): a status, the cash order and the jump data.
 */
public final class CashOrderResult2 {
    public int status;
    public String cashOrderSerial;
    public String jumpInfo;
}
