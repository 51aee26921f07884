/*
 * Plain voucher record filled from the balance query, holding amount, type, display texts and the
 * string flags the cashier checks. Most flags are strings compared to "1", not booleans.
 */
package com.baidu.platformsdk.pay.order;

import com.baidu.platformsdk.pay.common.PayActions;

/**
 * One voucher of the balance query (VouchersList): its value in yuan, expiry, type, display texts
 * and the actions that apply it to an order.
 */
public final class Voucher {

    /**
     * The VoucherType codes 1 to 4 the server sends.
     */
    public static final class VoucherType {
        public static final int BALANCE = 1;
        public static final int PAYMENT = 2;
        /** A discount voucher: its discount is shown instead of an amount. */
        public static final int PAY_MONEY = 3;
        /** A balance card. */
        public static final int KUDOU = 4;
    }

    /**
     * A value in yuan, not cents, kept as a double.
     */
    public double amount;
    public String expireTime;
    /**
     * Holds one of the VoucherType codes.
     */
    public int type;
    public PayActions actions;
    public String title;
    public String description;
    /** "1" while the voucher is about to expire. */
    public String expireEndFlag;
    /** "1" when the voucher cannot be used for this order. */
    public String disabledFlag;
    public String ableUser;
    public String diffConditionMoney;
    public String discount;
    /**
     * Boxed, so it is null when the server did not say.
     */
    public Boolean isPlatform;
    /** "15" marks a kudian voucher. */
    public String sourceType;
}
