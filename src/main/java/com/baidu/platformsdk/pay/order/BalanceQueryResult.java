/*
 * The balance and a flag telling whether a pay password exists.
 */
package com.baidu.platformsdk.pay.order;

import com.baidu.platformsdk.pay.common.PayDiscount;

/**
 * Balance query result for BalanceType 2: the balance and whether a pay password is set.
 */
public final class BalanceQueryResult {
    public PayDiscount discount;
    public boolean passwordSet;
}
