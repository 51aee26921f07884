/*
 * Holds the cent amounts for one order and works out how much of the user's balance is deducted
 * once a voucher has been taken off. setVoucher records the voucher and its value in cents.
 * setBalanceEnabled and refresh then recompute deductCent, and remainingCent gives what is still
 * to be paid.
 */
package com.baidu.platformsdk.pay.paymode;

import com.baidu.platformsdk.pay.common.MoneyUtils;
import com.baidu.platformsdk.pay.order.PayInfo;
import com.baidu.platformsdk.pay.order.Voucher;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付金额状态
 */
public final class PayAmountState {
    public long balance;
    public PayAmountState() {
    }
    public long totalCent;
    public List<PayInfo> payInfoList;
    public int ratio = 0;
    public long voucherCent;
    Voucher selectedVoucher;
    public List<Voucher> vouchers = new ArrayList<Voucher>();
    public boolean enabled = false;
    public boolean hasVoucher = false;
    public boolean nonStandardLayout;
    public boolean needConfirm;
    private boolean balanceEnabled = false;
    public long deductCent = 0;
    /** 0 no voucher, 1 a balance card, 2 another voucher (set by PaymentChannelView). */
    public int voucherFlag;

    public void setVoucher(Voucher voucher) {
        this.selectedVoucher = voucher;
        // A null voucher counts as 0 cents. deductCent is not recomputed here, so refresh must be
        // called afterwards for the deduction to reflect the new voucher.
        this.voucherCent = selectedVoucher != null ? MoneyUtils.toCents(selectedVoucher.amount) : 0L;
    }

    public final void setBalanceEnabled(boolean enabled) {
        // The deduction covers only what the voucher leaves open and is capped by the balance.
        // With a total of 1000, a voucher of 300 and a balance of 500, the deduction is 500. With
        // a balance of 900 it is 700. When the voucher covers the whole total, the deduction is 0.
        balanceEnabled = enabled;
        if (balanceEnabled && totalCent > voucherCent) {
            deductCent = Math.min(totalCent - voucherCent, balance);
        } else {
            deductCent = 0L;
        }
    }

    public boolean hasBalance() {
        return balance > 0;
    }


    /**
     * Re-applies the last balance choice after the total, voucher or balance has changed.
     */
    public void refresh() {
        setBalanceEnabled(balanceEnabled);
    }

    public long remainingCent() {
        // Clamped at zero because a voucher may exceed the total. For example, a total of 1000
        // with a voucher of 1200 and no deduction gives -200, which is returned as 0.
        long diff = totalCent - voucherCent - deductCent;
        return diff <= 0 ? 0 : diff;
    }
}
