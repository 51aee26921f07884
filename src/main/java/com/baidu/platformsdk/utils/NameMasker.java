/*
 * mask needs at least seven characters or substring throws; a name that passed needsMask always
 * has eleven.
 */
package com.baidu.platformsdk.utils;

/**
 * Hides the middle digits of a mobile number shown as a name, e.g. 13812345678 as 138****5678.
 */
public final class NameMasker {

    private NameMasker() {
    }

    public static boolean needsMask(String name) {
        // matches must cover the whole string: "1" followed by exactly ten digits.
        return name != null && name.matches("1\\d{10}");
    }

    public static String mask(String name) {
        return name.substring(0, 3) + "****" + name.substring(7);
    }
}
