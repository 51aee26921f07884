/*
 * Turns the parameter string into one Base64 line; null passes through as null.
 */
package com.baidu.platformsdk.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Packs the H5 pages' parameter JSON into one value: Base64 of its UTF-8 bytes.
 */
public final class ParamEncoder {

    public String encode(String params) {
        if (params == null) {
            return null;
        }
        // NO_WRAP drops the line breaks Base64 otherwise adds every 76 characters; for example
        // "{}" encodes to "e30=".
        return Base64.encodeToString(params.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
