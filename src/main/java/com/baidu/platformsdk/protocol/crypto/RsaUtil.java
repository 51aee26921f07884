/*
 * Builds an RSA public key from hex modulus and exponent strings, and encrypts data with that key
 * in PKCS#1-padded chunks, since one RSA operation accepts only limited input. Failures are
 * printed and turned into a null key or an empty result.
 */
package com.baidu.platformsdk.protocol.crypto;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public final class RsaUtil {

	private static String transformation = "RSA/ECB/PKCS1Padding";

	private static String algorithm = "RSA";

	private static String charset = "utf-8";

	/**
	 * 用十六进制的modulus和publicExponent创建出公钥
	 * 
	 * @return RSAPublicKey PublicKey
	 */
	public static RSAPublicKey createPublicKey(String modulus, String publicExponent) {
		BigInteger m = new BigInteger(modulus, 16);
		BigInteger e = new BigInteger(publicExponent, 16);
		// toByteArray and new BigInteger(bytes) round-trip the same values; a non-hex string
		// throws NumberFormatException here, which is not caught.
		return buildPublicKey(m.toByteArray(), e.toByteArray());
	}

	/**
	 * 生成公钥，失败时返回null
	 */
	private static RSAPublicKey buildPublicKey(byte[] modulus, byte[] publicExponent) {
		RSAPublicKey key = null;

		try {
			KeyFactory keyFactory = KeyFactory.getInstance(algorithm);
			RSAPublicKeySpec publicKeySpec = new RSAPublicKeySpec(new BigInteger(modulus),
					new BigInteger(publicExponent));
			return (RSAPublicKey) keyFactory
					.generatePublic(publicKeySpec);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
		}
		return key;
	}

	/**
	 * 公钥分块加密，失败时返回空数组
	 * 
	 * @return byte[] result
	 */
	public static byte[] encrypt(Key key, byte[] plainTextData) {
		byte[] result;
		try {
			Cipher cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, key);
			int blockSize = cipher.getBlockSize();
			int outputSize = cipher.getOutputSize(plainTextData.length);

			// For a blockSize of 100 and 250 input bytes: blockCount is 2 and LeftSize is 50,
			// giving 3 output slots, and the loop encrypts 100, 100, then the final 50 bytes.
			int blockCount = plainTextData.length / blockSize;
			int LeftSize = plainTextData.length % blockSize;
			int outBlockCount = blockCount;
			if (LeftSize != 0) {
				outBlockCount++;
			}
			// Each chunk's ciphertext is written at a stride of outputSize, so result holds
			// outBlockCount slots of that size end to end.
			result = new byte[outBlockCount * outputSize];
			int count = 0;
			while (plainTextData.length - count * blockSize > 0) {
				if((plainTextData.length - count * blockSize) > blockSize) {
					cipher.doFinal(plainTextData, count * blockSize,blockSize, result, count * outputSize);
				} else {
					cipher.doFinal(plainTextData, count * blockSize,plainTextData.length - count * blockSize, result, count * outputSize);
				}
				count++;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = new byte[0];
		}

		return result;
	}
}
