package com.elveza.android.decode;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Holds the trade server's RSA public key (Base64 of its X.509 form) and encrypts with it
 * (RSA, PKCS#1 padding).
 */
public class RsaUtils {

    private static final RsaUtils INSTANCE = new RsaUtils();

    private volatile String rsaPubKey;

    public static RsaUtils getInstance() {
        return INSTANCE;
    }

    public String getRsaPubKey() {
        return rsaPubKey;
    }

    public void setRsaPubKey(String rsaPubKey) {
        this.rsaPubKey = rsaPubKey;
    }

    /** The data encrypted with the given public key, or null when the key is unusable. */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
