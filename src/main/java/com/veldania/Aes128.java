package com.veldania;

import com.veldania.utils.Logger;

import org.apache.commons.codec.binary.Hex;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 (CBC, PKCS5 padding) of the user id that the support chat page receives, with the key
 * and IV that page shares.
 */
public class Aes128 {

    private static final String KEY = "YOUR_AES_KEY_16B";
    private static final String IV = "YOUR_AES_IV_16B_";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * The encrypted text, or an empty array when encryption fails.
     */
    public byte[] encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(UTF_8)));
            return cipher.doFinal(text.getBytes(UTF_8));
        } catch (Exception e) {
            Logger.log(e);
            return new byte[0];
        }
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return new String(Hex.encodeHex(bytes));
    }
}
