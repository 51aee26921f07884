/*
 * Balance payment answer: the cash order serial and the remaining balance.
 */
package com.baidu.platformsdk.pay.order;

import com.baidu.platformsdk.pay.common.PayDiscount;

/**
 * Answer of a balance payment (act 350/365/366): the cash order and the balance left.
 */
public final class BalanceInfo {
    public String cashOrderSerial;
    public PayDiscount discount;
}
