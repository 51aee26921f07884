/*
 * Cent and yuan arithmetic and formatting for the pay screens. Amounts are held as long cents and
 * formatted with the default locale. The two BigDecimal helpers pass doubles through their decimal
 * string form.
 */
package com.baidu.platformsdk.pay.common;

import android.annotation.SuppressLint;

import java.math.BigDecimal;
import java.util.List;

/**
 * 货币运算工具
 */
@SuppressLint("DefaultLocale")
public final class MoneyUtils {

    public static boolean hasEnoughBalance(PayDiscount discount, long balance) {
        // Returns true when the computed discount is at least balance. For example, amountCent
        // 1000, rate 0.5 and divisor 100 give 500, and a balance of 300 leaves 200, so the result
        // is true. The product is evaluated in float and truncated toward zero by the long cast.
        return ((long) (discount.amountCent * discount.rate * 100 / discount.divisor) - balance) >= 0;
    }

    public static long toCents(double yuanValue) {
        // Rounds half up to whole cents, so 1.5 yuan gives 150.
        return Math.round(100.0 * yuanValue);
    }

    public static String formatCent(long cent) {
        // The sign is dropped, so -1234 becomes "12.34".
        return String.format("%.2f", Math.abs(cent) / 100f);
    }

    public static String[] formatAll(List<Long> centValueList) {
        // A null list yields an empty array, and each element goes through formatCent.
        if (centValueList == null) {
            return new String[0];
        } else {
            String[] result = new String[centValueList.size()];
            for (int i = 0; i < centValueList.size(); i++) {
                result[i] = formatCent(centValueList.get(i));
            }
            return result;
        }
    }

    public static String formatYuan(long cent) {
        cent = Math.abs(cent);
        // Drops trailing zero decimals after removing the sign: 1200 gives "12", 1230 gives "12.3"
        // and 1234 gives "12.34".
        if (cent % 100 != 0 ) {
            if (cent % 10 == 0) {
                //最后一位是零的 显示一个小数点
                return String.format("%.1f", cent / 100f);
            } else {
                //其他显示两个小数点
                return String.format("%.2f", cent / 100f);
            }
        }else{
            return String.format("%d", (int)(cent / 100));
        }
    }

    public static long clampAmount(long amount) {
        // Caps only from above: 20000000 becomes 10000000, and negative amounts pass unchanged.
        return 10000000L <= amount ? 10000000L : amount;
    }

    /**
     * 解决浮点数运算精度丢失的问题
     */
    public static Double multiply2(Double v1, Double v2) {
        // Going through toString keeps the short decimal form, so 0.1 times 3.0 gives 0.3 rather
        // than 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        return b1.multiply(b2).doubleValue();
    }

    /**
     * 解决浮点数运算精度丢失的问题
     */
    public static Double subtract2(Double v1, Double v2) {
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
        // For example, 1.1 minus 1.0 gives 0.1 here, where plain double subtraction gives
        // 0.10000000000000009.
        return b1.subtract(b2).doubleValue();
    }

    public static long computeDiscount(PayDiscount discount) {
        // Uses the same formula and truncation as hasEnoughBalance.
        return (long) (discount.amountCent * discount.rate * 100 / discount.divisor);
    }

}
