package com.baidu.platformsdk.protocol.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CryptoTest {

    @Test
    public void packetHelpersGiveHexMd5AndLittleEndianShorts() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5Hex("abc".getBytes("utf-8")));
        byte[] all = new byte[256];
        for (int i = 0; i < all.length; i++) {
            all[i] = (byte) i;
        }
        assertArrayEquals(all, Base64Codec.decode(Base64Codec.encode(all)));
        assertArrayEquals(new byte[] {(byte) 0xab, 0x01}, Base64Codec.decode("Ab01"));
        for (String bad : new String[] {"abc", "zz"}) {
            try {
                Base64Codec.decode(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
            }
        }
        assertArrayEquals(new byte[] {0x5e, 0x01}, ByteUtils.shortToBytes((short) 350));
    }

    @Test
    public void rawKeyAesTakesItsIvFromTheKeyAndRoundTrips() throws Exception {
        byte[] data = "{\"AccessToken\":\"t\"}".getBytes("utf-8");
        byte[] key = "0123456789abcdef".getBytes("utf-8");
        byte[] cipher = AesCipher.aesEncryptWithRawKey(key, data);
        assertArrayEquals(AesCipher.aesEncrypt("0123456789abcdef", "0123456789abcdef", data), cipher);
        assertArrayEquals(data, AesCipher.aesDecryptWithRawKey(key, cipher));

        byte[] generated = AesCipher.generateKey();
        assertEquals(16, generated.length);
        assertArrayEquals(data, AesCipher.aesDecryptWithRawKey(generated,
                AesCipher.aesEncryptWithRawKey(generated, data)));
    }

    @Test
    public void accountListCipherRoundTripsAndFailsToNull() {
        String json = "[{\"name\":\"\u5f20\u4e09\"}]";
        assertEquals(json, CryptoHelper.decryptToString(CryptoHelper.encryptToBytes(json)));
        assertEquals(json, CryptoHelper.decryptEncodedString(CryptoHelper.encryptString(json)));
        assertEquals(Base64Codec.encode(CryptoHelper.encryptToBytes(json)), CryptoHelper.encryptString(json));
        assertNull(CryptoHelper.decryptToString(new byte[5]));
    }
}
