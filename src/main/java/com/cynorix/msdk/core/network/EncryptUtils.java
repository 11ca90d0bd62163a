/*
 * Turns a request string into a binary payload. The string is compressed with zlib, encrypted with
 * XXTEA under the given key, and then prefixed with a marker byte and a 4-byte big-endian length
 * of the ciphertext. encrypt chains the other two methods as its stages.
 */
package com.cynorix.msdk.core.network;

import com.cynorix.msdk.core.util.XXTEA;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.Deflater;

public class EncryptUtils {

    private static final String TAG = "EncryptUtils";

    /**
     * 使用XXTEA加密
     * @param plainTxt 原始数据
     * @param key 加密密钥
     * @return 加密后数据
     */
    public static byte[] encryptWithXXTEA(byte[] plainTxt, String key) {
        return XXTEA.encrypt(plainTxt, key);
    }

    /**
     * 使用ZLib压缩数据
     * @param data 数据
     * @return 返回压缩后数据
     */
    public static byte[] compressWithZLib(byte[] data) {

        // nowrap is false, so the output carries the zlib header and checksum rather than raw
        // deflate data.
        Deflater compresser = new Deflater(Deflater.DEFAULT_COMPRESSION, false);

        compresser.reset();
        compresser.setInput(data);
        compresser.finish();

        // The initial capacity is the input length; the stream grows if the output turns out
        // larger.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);

        try {
            byte[] buf = new byte[1024];
            // Drains output in 1024-byte chunks until the deflater reports that all input has been
            // consumed.
            while (!compresser.finished()) {
                int count = compresser.deflate(buf);
                bos.write(buf, 0, count);
            }

            // data is reassigned only on success, so if deflating throws, the method returns the
            // uncompressed input.
            data = bos.toByteArray();

        } catch (Exception e) {
            System.out.print("compress error");
            e.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        compresser.end();
        return data;
    }

    public static byte[] encrypt(String urlParamsString, String encryptKey) {
        // getBytes uses the platform default charset, which on Android is UTF-8.
        byte[] input = urlParamsString.getBytes();

        input = compressWithZLib(input);
        input = encryptWithXXTEA(input, encryptKey);

        // 4字节大端长度头
        int encryptedDataLen = input.length;
        byte[] buf = new byte[4];
        // Example: a 300-byte ciphertext is 0x0000012C, so buf becomes {0, 0, 1, 44}.
        buf[0] = (byte)(encryptedDataLen >> 24 & 255);
        buf[1] = (byte)(encryptedDataLen >> 16 & 255);
        buf[2] = (byte)(encryptedDataLen >> 8 & 255);
        buf[3] = (byte)(encryptedDataLen & 255);

        byte[] calculateResult;
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // The layout is byte 17, then the 4 length bytes, then the ciphertext, so the output
            // is 5 bytes longer than the ciphertext.
            byteStream.write(17);
            byteStream.write(buf);
            byteStream.write(input);
            calculateResult = byteStream.toByteArray();
        } catch (Exception e) {
            calculateResult = new byte[0];
            e.printStackTrace();
        }

        return calculateResult;
    }

}
