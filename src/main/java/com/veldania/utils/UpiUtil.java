package com.veldania.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.UpiRequestBean;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;

public class UpiUtil {

    private Activity activity;
    /**
     * Used to turn both the secret and the message into bytes in `encode`.
     */
    private static final String CHAR_ENCODING = "UTF-8";
    private static final String HMAC_SHA256_ALGO = "HmacSHA256";
    private String productId;
    private String orderId;

    private CartBean cartBean;
    private String selectedPaymentOption;
    private String paymentOptionName;
    private String paymentOptionId;

    private static final String API_KEY = "U2FsdGZuP95WVy/9EmPHuih7PBRi1tsp7cPeEwjWFNOCkVjFJ8gOZXzVL/tAov11VFh0jexVTzKa2Oziacz6tnWUMiv3BM9QoAc99asE6Uw7OVkxpo+UOLLLnxsfZ/1u";

    private static final String TAG = "UpiUtil";

    /**
     * The outcome of the payment app comes back to `activity` through its activity-result
     * callback, not through a return value. Every argument is stored in a field before launching.
     */
    public void openTezSdk(Activity activity, UpiRequestBean upiRequestBean,
                           String orderId, String productId,
                           String selectedPaymentOption, CartBean cartBean, String paymentOptionName,
                           String paymentOptionId, boolean isBackButtonPressedDuringPayment) {
        this.orderId = orderId;
        this.activity = activity;
        this.productId = productId;
        this.selectedPaymentOption = selectedPaymentOption;
        this.cartBean = cartBean;
        this.paymentOptionName = paymentOptionName;
        this.paymentOptionId = paymentOptionId;

        if (upiRequestBean != null) {

            try {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Values are concatenated as they are, with no escaping, so the caller must supply
                // fields that are already valid in a URI query.
                Uri uri = Uri.parse("upi://pay?pa=" + upiRequestBean.pa + "&pn=" + upiRequestBean.pn + "&mc=" + upiRequestBean.mc + "&tr=" + upiRequestBean.tr + "&tn=" + upiRequestBean.tn + "&am=" + upiRequestBean.am + "&cu=" + upiRequestBean.cu + "&url=transaction-url");
                intent.setData(uri);
                // Restricting the intent to one package makes `startActivityForResult` throw
                // `ActivityNotFoundException` when that app is not installed, which leads to the
                // failure path below.
                intent.setPackage("com.google.android.apps.nbu.paisa.user");
                // The result handler must recognise this payment by request code 107.
                activity.startActivityForResult(intent, 107);

            } catch (ActivityNotFoundException e) {

                Toast.makeText(activity, "Tez app not found.", Toast.LENGTH_SHORT).show();
                new CartUtils().openPaymentResult(activity, orderId, productId, "failed",
                        selectedPaymentOption, cartBean, paymentOptionName, paymentOptionId, isBackButtonPressedDuringPayment);
                activity.finish();
            }
        } else {
            // With no request bean, nothing is launched and the payment is reported as "failed"
            // straight away.
            new CartUtils().openPaymentResult(activity, orderId, productId, "failed",
                    selectedPaymentOption, cartBean, paymentOptionName, paymentOptionId, isBackButtonPressedDuringPayment);
            activity.finish();
        }
    }

    /**
     * `Hex.encodeHex` writes two lowercase hex characters per byte, so the 32-byte SHA-256 MAC
     * always gives 64 characters. Any failure, including a null secret or message, is rethrown
     * wrapped in a `RuntimeException`.
     */
    public static String encode(String secret, String message) {

        try {
            Mac sha256_HMAC = Mac.getInstance(HMAC_SHA256_ALGO);
            SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes(CHAR_ENCODING),
                    HMAC_SHA256_ALGO);
            sha256_HMAC.init(secret_key);
            String hash = new String(Hex.encodeHex(sha256_HMAC.doFinal(message.getBytes(CHAR_ENCODING))));
            Log.d(TAG, "hash: " + hash);
            return hash;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * "%02x" formats a negative byte as its unsigned value, so -1 becomes "ff" and 10 becomes
     * "0a". The builder is sized at two characters per byte.
     */
    private String bytesToHexString(byte[] bytes) {
        StringBuilder sBuilder = new StringBuilder(bytes.length * 2);
        Formatter formatter = new Formatter(sBuilder);
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        formatter.close();

        return sBuilder.toString();
    }

    /**
     * Appends each argument's string form with no separator; for example, ("a", 1, null) gives
     * "a1null".
     */
    private static String createHashString(Object... args) {
        StringBuffer hashString = new StringBuffer();
        for (int i = 0; i < args.length; i++) {
            hashString.append(args[i]);
        }
        return hashString.toString();
    }

    /**
     * Uses the string's bytes in the platform default charset directly as key material, with `key`
     * as the algorithm name. A null encoded string returns null.
     */
    private SecretKey decodeBase64ToSecretKey(String key, String key_base64_encoded) {
        SecretKeySpec key_spec = null;
        if (key_base64_encoded != null) {
            byte[] key_byte_array = key_base64_encoded.getBytes();
            key_spec = new SecretKeySpec(key_byte_array, 0, key_byte_array.length, key);
        }
        return key_spec;
    }

    /**
     * Logs and returns null on any failure, such as an unknown algorithm or an unusable key, so
     * callers must handle a null digest.
     */
    private byte[] hmacDigest(String hashAlgorithm, SecretKey secretKey, byte[] msg) {
        byte[] digest = null;
        try {
            Mac mac = Mac.getInstance(hashAlgorithm);
            mac.init(secretKey);
            digest = mac.doFinal(msg);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "hmacDigest generation failed. NoSuchAlgorithmException: {}", e);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "hmacDigest generation failed. InvalidKeyException: {}", e);
        } catch (Exception e) {
            Log.e(TAG, "hmacDigest generation failed. Exception: {}", e);
        }

        return digest;
    }
}
