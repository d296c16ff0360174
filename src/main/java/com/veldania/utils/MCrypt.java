/*
 * Encrypts one string per call with a new AES/CBC cipher made from the fixed key and IV. The
 * value's UTF-8 bytes are encrypted and the result is returned as lowercase hex.
 */
package com.veldania.utils;

import org.apache.commons.codec.binary.Hex;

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

    public String encryptValue(String value) throws Exception {
        // A null value gives an empty string rather than an exception.
        if (value == null) {
            return "";
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key's UTF-8 bytes must form a valid AES key length (16, 24 or 32 bytes), and the IV
        // must be 16 bytes, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(UTF_8)));
        // With PKCS5 padding, n bytes grow to 16 × (n / 16 + 1). A 10-digit phone number becomes
        // 16 bytes, or 32 hex characters, and a 16-byte value becomes 32 bytes, or 64 hex
        // characters.
        return new String(Hex.encodeHex(cipher.doFinal(value.getBytes(UTF_8))));
    }
}
