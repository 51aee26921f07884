/*
 * Splits a short into two bytes, low byte first: 0x1234 gives 0x34, 0x12.
 */
package com.baidu.platformsdk.protocol.crypto;

public final class ByteUtils {

	public static byte[] shortToBytes(short in) {
		byte[] local = new byte[2];
		int offset = 0;
		local[offset++] = (byte) (in & 0xFF);
		local[offset++] = (byte) (in >> 8 & 0xFF);

		return local;
	}
}
