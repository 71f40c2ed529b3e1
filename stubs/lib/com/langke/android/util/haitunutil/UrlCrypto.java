/*
 * Stand-in for the langke util library (not served here): encrypts a play address with a key
 * (AES, URL-safe Base64), as the player's server expects for protected channels.
 */
package com.langke.android.util.haitunutil;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class UrlCrypto {

    private UrlCrypto() {
    }

    public static String encrypt(String url, String key) throws UnsupportedEncodingException, GeneralSecurityException {
        if (url == null) {
            return null;
        }
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        return Base64.encodeToString(cipher.doFinal(url.getBytes("UTF-8")), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
