/*
 * Hashes text with MD5 and renders the 16 digest bytes as 32 lower-case hex chars, or "" when
 * hashing fails.
 */
package com.baidu.sso.util;

import java.security.MessageDigest;

public class Digest {
    /**
     * MD5 of the UTF-8 text as 32 lower-case hex chars; the bytes of this string are also used
     * as a 32-byte AES key.
     */
    public static String hash(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("utf-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0..255, so byte -1 prints as "ff" and byte 10
                // as "0a".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Throwable t) {
            CommonUtil.logError(t);
            return "";
        }
    }
}
