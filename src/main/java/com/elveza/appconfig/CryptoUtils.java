/*
 * Provides string encryption helpers: AES in CBC mode with PKCS5 padding under a caller-supplied
 * key and IV, and RSA with PKCS#1 padding under a Base64 X.509 public key. Both return Base64
 * text, and the AES path encodes through encodeBase64. There is no decryption counterpart here.
 */
package com.elveza.appconfig;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具函数
 */
public abstract class CryptoUtils {

    /**
     * Null or empty input yields null rather than "". Base64.DEFAULT wraps long output with line
     * breaks and ends it with a newline.
     */
    public static String encodeBase64(byte[] encrypted) throws Exception {
        if (encrypted == null || encrypted.length == 0) {
            return null;
        }

        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    public static String aesEncrypt(String sourceString, String key, String iv) throws Exception {
        // wrong key, return null reference.
        if (key.length() != 16) {
            return null;
        }

        byte[] raw = key.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv.getBytes());

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
        // PKCS5 padding rounds up to a multiple of 16 bytes, so 20 UTF-8 bytes encrypt to 32.
        byte[] encrypted = cipher.doFinal(sourceString.getBytes("utf-8"));

        return encodeBase64(encrypted);
    }

    public static String rsaEncrypt(String publicKeyString, String clearString) throws Exception {
        KeyFactory keyFactory = null;
        PublicKey publicKey = null;
        byte[] encodedContent = clearString.getBytes();

        // The key text must be Base64 of a DER X.509 SubjectPublicKeyInfo, or generatePublic
        // throws.
        byte[] publicKeyBytes = Base64.decode(publicKeyString, Base64.DEFAULT);
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(publicKeyBytes);
        keyFactory = KeyFactory.getInstance("RSA");
        publicKey = keyFactory.generatePublic(x509KeySpec);

        // 用公钥加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        int inputLen = encodedContent.length;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            int offset = 0;
            byte[] cache;
            int i = 0;
            // 117 is the PKCS#1 v1.5 plaintext limit for a 1024-bit modulus: 128 bytes minus 11 of
            // padding.
            int MAX_ENCRYPT_BLOCK = 117;

            // 分段加密，每段最多 117 字节，结果依次拼接
            while (inputLen - offset > 0) {
                if (inputLen - offset > MAX_ENCRYPT_BLOCK) {
                    cache = cipher.doFinal(encodedContent, offset, MAX_ENCRYPT_BLOCK);
                } else {
                    cache = cipher.doFinal(encodedContent, offset, inputLen - offset);
                }

                byteArrayOutputStream.write(cache, 0, cache.length);
                i++;
                // For 300 input bytes the chunks are 117, 117 and 66 at offsets 0, 117 and 234;
                // the next offset, 351, ends the loop. With a 1024-bit key each chunk becomes a
                // 128-byte block, giving 384 bytes.
                offset = i * MAX_ENCRYPT_BLOCK;
            }
            byte[] encryptedData = byteArrayOutputStream.toByteArray();

            return Base64.encodeToString(encryptedData, Base64.DEFAULT);
        } finally {
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }
        }
    }
}
