package com.cynorix.msdk.core.util;

/**
 * XXTEA as in org.xxtea:xxtea-java (UTF-8 key fixed to 16 bytes, length embedded in the data).
 */
public class XXTEA {

    public static byte[] encrypt(byte[] data, String key) {
        return org.xxtea.XXTEA.encrypt(data, key);
    }
}
