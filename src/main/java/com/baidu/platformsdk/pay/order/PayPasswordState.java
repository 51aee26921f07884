/*
 * The balance and a pay password state code, 0, 1 or 2.
 */
package com.baidu.platformsdk.pay.order;

import com.baidu.platformsdk.pay.common.PayDiscount;

/**
 * Balance query result for BalanceType 0: the balance and the pay password state (0 not set, 1 set
 * and to be verified, 2 set).
 */
public final class PayPasswordState {
    public PayDiscount discount;
    public int pwdState;
}
