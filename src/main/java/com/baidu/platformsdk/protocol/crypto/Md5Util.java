/*
 * Computes the 16-byte MD5 digest of the input and returns it as Base64Codec text.
 */
package com.baidu.platformsdk.protocol.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {

	/**
	 * 生成数据的MD5摘要，并将结果编码后输出字符串
	 */
	public static String md5Hex(byte[] byteData) {
		String HexStr = null;
		byte[] bytedata = md5Digest(byteData);

		if (null != bytedata) {
			HexStr = Base64Codec.encode(bytedata);
		}
		return HexStr;
	}

	/**
	 * 生成数据的MD5摘要
	 * 
	 * @return md5 value
	 */
	private static byte[] md5Digest(byte[] byteData) {
		// Stays empty if MD5 is unavailable, so md5Digest never returns null; a null byteData
		// throws on byteData.length.
		byte[] md5Byte = new byte[0];
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.update(byteData, 0, byteData.length);
			md5Byte = messageDigest.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return md5Byte;
	}

}
