package com.veldania.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) of a value the login server checks, e.g. the phone number of a
 * Truecaller sign-in, with the key and IV the server shares; the result is hex.
 */
public class MCrypt {

    private static final String KEY = "YOUR_MCRYPT_KEY_";
    private static final String IV = "YOUR_MCRYPT_IV__";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public String encryptValue(String value) throws Exception {
        if (value == null) {
            return "";
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(UTF_8)));
        byte[] encrypted = cipher.doFinal(value.getBytes(UTF_8));
        char[] chars = new char[encrypted.length * 2];
        for (int i = 0; i < encrypted.length; i++) {
            int b = encrypted[i] & 0xff;
            chars[i * 2] = HEX[b >>> 4];
            chars[i * 2 + 1] = HEX[b & 0x0f];
        }
        return new String(chars);
    }
}
