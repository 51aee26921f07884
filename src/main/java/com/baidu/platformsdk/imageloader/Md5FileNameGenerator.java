/*
 * Turns an image URI into a file name by hashing its default-charset bytes with MD5 and printing
 * the digest in base 36.
 */
package com.baidu.platformsdk.imageloader;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5FileNameGenerator implements com.baidu.platformsdk.imageloader.FileNameGenerator {

    private static byte[] md5(byte[] buff) {
        MessageDigest messageDigest = null;
        byte[] byteArray = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(buff);
            byteArray = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return byteArray;
    }

    @Override
    public final String hash(String imageUri) {
        byte[] data = md5(imageUri.getBytes());
        // BigInteger reads the 16 digest bytes as a signed number, so abs keeps the result
        // non-negative; base 36 uses digits 0-9 and a-z.
        BigInteger bi = new BigInteger(data).abs();
        return bi.toString(36);
    }
}
