/*
 * Checks on integer pay codes: -1 marks an unknown code, and both -1 and -2 count as invalid.
 */
package com.baidu.platformsdk.pay.common;

import java.util.List;

/**
 * 支付码工具类
 */
public final class PayCodeUtils {

    public static boolean isValidCode(int code) {
        return -1 != code && -2 != code;
    }

    public static boolean containsCode(int code, List<Integer> codeList) {
        // A null or empty list accepts every code.
        if (codeList == null || codeList.isEmpty()) {
            return true;
        }
        for (final Integer integer : codeList) {
            if (code == integer) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUnknownCode(int code) {
        return -1 == code;
    }
    
}
