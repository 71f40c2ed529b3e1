package com.elveza.android.decode;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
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

    /**
     * The data encrypted with the given public key, or null when the key is unusable. Data longer
     * than one block (the key's size less 11 bytes) is encrypted block after block.
     */
    public static byte[] encryptByPublicKey(byte[] data, String publicKey) {
        try {
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int block = (key.getModulus().bitLength() + 7) / 8 - 11;
            if (data.length <= block) {
                return cipher.doFinal(data);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int at = 0; at < data.length; at += block) {
                out.write(cipher.doFinal(data, at, Math.min(block, data.length - at)));
            }
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
