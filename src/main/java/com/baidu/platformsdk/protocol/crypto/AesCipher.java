/*
 * Wraps javax.crypto AES in CBC mode with PKCS5 padding. generateKey makes a random 128-bit key.
 * The string variants take the key and IV as strings encoded with the platform default charset,
 * while the raw-key variants take key bytes and reuse the first 16 of them as the IV. Data
 * encrypted by one variant decrypts only with the matching variant and the same key and IV.
 */
package com.baidu.platformsdk.protocol.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {

	/**
	 * 生成AES密钥
	 */
	public static byte[] generateKey() {
		// Returned unchanged, as an empty array, if AES is unavailable; otherwise it holds 16
		// bytes.
		byte[] aesKey = new byte[0];
		try {
			KeyGenerator kgen = KeyGenerator.getInstance("AES"); // 密钥管理器
			kgen.init(128); // 密钥大小

			SecretKey secretKey = kgen.generateKey(); // 生成密钥
			aesKey = secretKey.getEncoded(); // 导出二进制形式的密钥
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return aesKey;
	}

	/**
	 * 加密数据
	 */
	public static byte[] aesEncrypt(String iv,String Key,byte[] byteData) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		// Key.getBytes() must yield 16, 24 or 32 bytes and iv.getBytes() exactly 16, or init
		// throws InvalidKeyException or InvalidAlgorithmParameterException.
		SecretKeySpec key = new SecretKeySpec(Key.getBytes(),"AES");
    	Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); 
    	cipher.init(Cipher.ENCRYPT_MODE, key,new IvParameterSpec(iv.getBytes()));
    	// Output is padded up to the next multiple of 16 bytes: 20 input bytes give 32, and 16
    	// give 32.
    	return cipher.doFinal(byteData);
	}
	
	/**
	 * 加密数据（自定义的AES密钥，前16字节同时作为IV）
	 * @param aesKey 自定义的AES密钥
	 */
	public static byte[] aesEncryptWithRawKey(byte[] aesKey, byte[] byteData) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		SecretKeySpec key = new SecretKeySpec(aesKey, "AES");
    	Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); 
    	byte[] iv = new byte[16];
    	// aesKey must be at least 16 bytes or arraycopy throws; for a 32-byte key, only its first
    	// half becomes the IV.
    	System.arraycopy(aesKey, 0, iv, 0, iv.length);
    	cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
    	return cipher.doFinal(byteData);
	}
	
	/**
	 * aes 解密
	 */
	public static byte[] aesDecrypt(String iv,String key, byte[] encryptData) throws InvalidAlgorithmParameterException,
	                                                             InvalidKeyException, NoSuchAlgorithmException,
	                                                             BadPaddingException, IllegalBlockSizeException,NoSuchPaddingException{
		SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv.getBytes()));
		// A wrong key usually shows up as BadPaddingException here, while a wrong IV only garbles
		// the first 16 bytes.
		return cipher.doFinal(encryptData);
	}
	
	/**
	 * 解密数据（自定义AES密钥，前16字节同时作为IV）
	 */
	public static byte[] aesDecryptWithRawKey(byte[] aesKey, byte[] encryptData) throws InvalidAlgorithmParameterException,
	                                                                       InvalidKeyException, NoSuchAlgorithmException,
	                                                                       BadPaddingException, IllegalBlockSizeException,
	                                                                       NoSuchPaddingException{
		SecretKeySpec secretKey = new SecretKeySpec(aesKey, "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] iv = new byte[16];
		System.arraycopy(aesKey, 0, iv, 0, iv.length);
		cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv));
		return cipher.doFinal(encryptData);
	}
}
