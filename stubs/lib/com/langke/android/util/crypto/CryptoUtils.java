/*
 * Stand-in for the langke util library (not served here): hides a value before it is stored
 * (AES with the library's own key, Base64); the same value always gives the same text.
 */
package com.langke.android.util.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {

    private CryptoUtils() {
    }

    public static final class Encryptor {
        private static final byte[] KEY = "langke.store.key".getBytes(StandardCharsets.UTF_8);

        private Encryptor() {
        }

        public static String encrypt(String value) {
            if (value == null) {
                return null;
            }
            try {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
                return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            } catch (java.security.GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
