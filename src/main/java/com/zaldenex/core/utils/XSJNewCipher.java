/*
 * Encrypts strings with AES in CBC mode without cipher padding. The UTF-8 bytes are first filled
 * with spaces up to a 128-byte boundary, and decrypt returns the raw plaintext bytes. Key and IV
 * are the platform default encoding of the given strings. The single Cipher instance is
 * re-initialised at the start of every encrypt or decrypt call. Static helpers convert between
 * bytes and hex, or between bytes and Base64 without line wraps.
 */
package com.zaldenex.core.utils;

import android.util.Base64;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class XSJNewCipher {

    private IvParameterSpec ivspec;
    private SecretKeySpec keyspec;
    private Cipher cipher;


    /**
     * The key's byte length selects AES-128, -192 or -256 when the cipher is initialised, and the
     * IV must be 16 bytes.
     */
    public XSJNewCipher(String key, String iv) {

        ivspec = new IvParameterSpec(iv.getBytes());

        keyspec = new SecretKeySpec(key.getBytes(), "AES");
        try {
            cipher = Cipher.getInstance("AES/CBC/NoPadding");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public static byte[] base64Decode(byte[] data, int offset, int len) {
        return XSJBase64.decode(data, offset, len, Base64.NO_WRAP);
    }

    public static byte[] base64Encode(byte[] data, int offset, int len) {
        return XSJBase64.encode(data, offset, len, Base64.NO_WRAP);
    }

    /**
     * Each byte becomes two lowercase hex digits, e.g. {0x0A, 0xFF} gives "0aff". The branch adds
     * the leading zero that toHexString drops for values below 16.
     */
    public static String bytesToHex(byte[] value) {

        if (value == null)
            return null;

        StringBuffer ret = new StringBuffer();

        for (int i = 0, len = value.length; i < len; i++) {
            if ((value[i] & 0xff) < 16) {
                ret.append("0" + Integer.toHexString((value[i] & 0xff)));
            } else {
                ret.append(Integer.toHexString((value[i] & 0xff)));
            }
        }
        return ret.toString();
    }

    /**
     * Reads two characters per byte and ignores an odd trailing character, e.g. "0aff1" gives
     * {0x0A, 0xFF}; strings shorter than two characters give null.
     */
    public static byte[] hexToBytes(String hexString) {

        if (hexString == null || hexString.length() < 2) {
            return null;
        }

        byte[] bytes = new byte[hexString.length() / 2];

        for (int i = 0, len = bytes.length; i < len; i++) {
            String hex = hexString.substring(i * 2, (i * 2 + 2));
            bytes[i] = (byte) Integer.parseInt(hex, 16);
        }
        return bytes;
    }

    // Pads with spaces up to the next multiple of 128 bytes (always adds at least one).
    private static byte[] padString(byte[] value) {
        // For example, 200 bytes: 200 & 0x7F = 72, so 56 spaces pad to 256; an input of exactly
        // 128 bytes gets a full extra 128.
        int length = 0x080 - (value.length & 0x7F);
        byte[] padded = new byte[value.length + length];
        for (int i = 0; i < value.length; i++)
            padded[i] = value[i];
        for (int i = value.length; i < padded.length; i++)
            padded[i] = (byte) 32;
        return padded;
    }

    /**
     * The result keeps the trailing spaces added by padString, since NoPadding strips nothing.
     * Input must be a multiple of 16 bytes.
     */
    public byte[] decrypt(byte[] inputMessage) throws Exception {

        if (inputMessage == null || inputMessage.length == 0)
            throw new Exception("Empty string");

        try {
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            return cipher.doFinal(inputMessage);
        } catch (Exception e) {
            throw new Exception("[decrypt] " + e.getMessage());
        }
    }

    /**
     * Any failure, including one from the UTF-8 conversion, is rethrown with an [encrypt] prefix
     * and the cause's message.
     */
    public byte[] encrypt(String inputMessage) throws Exception {

        if (inputMessage == null || inputMessage.length() == 0)
            throw new Exception("Empty input");

        try {
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);

            byte[] utf8 = inputMessage.getBytes("UTF-8");
            byte[] bytes = padString(utf8);

            return cipher.doFinal(bytes);
        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }
}
