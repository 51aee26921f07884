/*
 * Encrypts and decrypts UTF-8 text through AesCipher with one fixed IV and key, adding Base64 text
 * encoding on top. Failures are swallowed: the string methods return null and encryptToBytes
 * returns an empty array.
 */
package com.baidu.platformsdk.protocol.crypto;

public final class CryptoHelper {

	public static final String AES_IV = "YOUR_AES_KEY_16B";

	public static final String AES_KEY = "YOUR_AES_KEY_16B";

	/**
	 * 加密字符串并编码为字符串
	 */
	public static String encryptString(String content) {
		String encryptdata = null;

		try {
			byte[] encrypt = AesCipher.aesEncrypt(AES_IV, AES_KEY, content.getBytes("utf-8"));
			encryptdata = Base64Codec.encode(encrypt);
		} catch (Exception e) {
		}

		return encryptdata;
	}

	/**
	 * byte[] to String
	 */
	public static String decryptToString(byte[] content) {
		String data = null;
		try {
			byte[] decrypt = AesCipher.aesDecrypt(AES_IV, AES_KEY, content);
			data = new String(decrypt, "utf-8");
		} catch (Exception e) {
		}

		return data;
	}
	
	public static String decryptEncodedString(String content) {
		// Reverses encryptString: Base64 text back to bytes, then decryption; the result is null
		// whenever decryptToString fails.
		byte[] originData = Base64Codec.decode(content);
		return decryptToString(originData);
	}
	
	public static byte[] encryptToBytes(String content) {
		byte[] encryptedData;
		
		try {
			encryptedData = AesCipher.aesEncrypt(AES_IV, AES_KEY, content.getBytes("utf-8"));
		} catch (Exception e) {
			encryptedData = new byte[0];
		}
		
		return encryptedData;
	}
}
