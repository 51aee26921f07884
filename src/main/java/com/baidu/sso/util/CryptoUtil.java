/*
 * Every call funnels into crypt, which picks the mode from the transformation string and turns
 * checked crypto exceptions into IllegalStateException. encrypt and decrypt handle the payload.
 * encryptKey and decryptKey wrap the per-request key, so both sides must use the same pair.
 */
package com.baidu.sso.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the request envelope. Data is AES/CBC with the first 16 key bytes as IV; a random
 * data key is wrapped with AES/ECB under the hashed app signature. A key of a length AES does
 * not accept makes the call throw.
 */
public class CryptoUtil {
    public static byte[] encrypt(byte[] data, byte[] key) {
        return crypt(Cipher.ENCRYPT_MODE, "AES/CBC/PKCS5Padding", data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return crypt(Cipher.DECRYPT_MODE, "AES/CBC/PKCS5Padding", data, key);
    }

    public static byte[] encryptKey(byte[] key, byte[] wrapKey) {
        return crypt(Cipher.ENCRYPT_MODE, "AES/ECB/PKCS5Padding", key, wrapKey);
    }

    public static byte[] decryptKey(byte[] key, byte[] wrapKey) {
        return crypt(Cipher.DECRYPT_MODE, "AES/ECB/PKCS5Padding", key, wrapKey);
    }

    private static byte[] crypt(int mode, String transformation, byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            // CBC needs an IV while ECB refuses one, so the prefix decides which init to call.
            // With a 32-byte key, bytes 0 to 15 serve as IV.
            if (transformation.startsWith("AES/CBC")) {
                cipher.init(mode, keySpec, new IvParameterSpec(key, 0, 16));
            } else {
                cipher.init(mode, keySpec);
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            // An unchecked exception, so callers need no try. A wrong key on decrypt, which
            // usually fails the padding check, surfaces here too.
            throw new IllegalStateException(e);
        }
    }
}
