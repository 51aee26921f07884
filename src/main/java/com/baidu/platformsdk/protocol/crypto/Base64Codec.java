/*
 * encode and decode are inverses: decode(encode(b)) equals b for any array, and an empty input
 * gives an empty result in both directions.
 */
package com.baidu.platformsdk.protocol.crypto;

/**
 * Byte/text codec of the protocol: two lower-case hex digits per byte (a 16-byte MD5 gives the
 * 32 characters the packet checksum is cut from). decode reads either case.
 */
public final class Base64Codec {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static String encode(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The mask after the shift drops the sign bits Java carries on negative bytes; for
			// example, byte -1 shifted right by 4 is still -1, and & 0xF gives 15, so 'f'.
			out[2 * i] = DIGITS[(data[i] >> 4) & 0xF];
			out[2 * i + 1] = DIGITS[data[i] & 0xF];
		}
		return new String(out);
	}

	/**
	 * Throws IllegalArgumentException for an odd length or a non-hex character.
	 */
	public static byte[] decode(String text) {
		if (text.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] out = new byte[text.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(text.charAt(2 * i), 16);
			int lo = Character.digit(text.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex: " + text);
			}
			// The cast keeps the low eight bits, so "ff" gives 255, stored as byte -1.
			out[i] = (byte) (hi << 4 | lo);
		}
		return out;
	}
}
