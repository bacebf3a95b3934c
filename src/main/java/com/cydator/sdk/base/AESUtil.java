package com.cydator.sdk.base;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128-CBC under the SDK's key, as Base64 text. Used for the stored uid and for the server's
 * token.
 */
public class AESUtil {
    /**
     * Key and IV are each 16 UTF-8 bytes, which gives AES-128.
     */
    private static final byte[] KEY = "cydator.speed.sd".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "sg.sdk.iv.000001".getBytes(StandardCharsets.UTF_8);

    /** null when it fails */
    public static String encrypt(String plain) {
        try {
            // A null plain throws inside the try and yields null.
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            GameSpeederInnerLog.e(e);
            return null;
        }
    }

    /** null when the text is not something encrypt gave */
    public static String decrypt(String encrypted) {
        try {
            // Bad Base64, bad padding or a null input all yield null. Nothing is logged, because
            // callers use null to tell plain text from encrypted text.
            byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        // A new Cipher for each call, since one Cipher instance must not be shared across threads.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
