/*
 * GZIP-compresses bytes in memory.
 */
package com.baidu.sso.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class KeyUtil {
    /**
     * GZIP-compresses a request body before it is encrypted.
     */
    public static byte[] encode(byte[] data) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // close writes the GZIP trailer, so it must come before toByteArray or the output would be
        // truncated.
        gzip.close();
        return out.toByteArray();
    }
}
