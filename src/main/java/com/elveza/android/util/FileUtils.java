package com.elveza.android.util;

import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * File digests and the small codecs that go with stored values.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** MD5 of files. */
    public static final class Md5Util {

        private Md5Util() {
        }

        public static String getFileMd5(File file) {
            return com.elveza.android.util.Md5Util.getFileMd5(file);
        }
    }

    /** Base64 text to bytes. */
    public static final class Decoder {

        private Decoder() {
        }

        public static byte[] decode(String text) {
            return Base64.decode(text, Base64.DEFAULT);
        }
    }

    /** Fallbacks for empty values, and values kept encrypted under a key (AES, Base64 text). */
    public static final class DefaultValues {

        private DefaultValues() {
        }

        /** The value, or the fallback when the value is null or empty. */
        public static String valueOrDefault(String fallback, String value) {
            return value == null || value.isEmpty() ? fallback : value;
        }

        public static String encrypt(String key, String text) {
            if (text == null) {
                return null;
            }
            try {
                byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
                return Base64.encodeToString(out, Base64.NO_WRAP);
            } catch (GeneralSecurityException e) {
                return null;
            }
        }

        /** The text that {@link #encrypt} gave, or "" when it can't be read. */
        public static String decrypt(String key, String encrypted) {
            if (encrypted == null || encrypted.isEmpty()) {
                return "";
            }
            try {
                byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(encrypted, Base64.DEFAULT));
                return new String(out, StandardCharsets.UTF_8);
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                return "";
            }
        }

        private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
            byte[] k = MessageDigest.getInstance("MD5").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(k, "AES"));
            return cipher;
        }
    }
}
