package com.elveza.android.decode;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) for the values that the trade pages and servers receive encrypted.
 */
public class DesUtils {

    /** The key agreed with the trade H5 pages for the user values they are handed. */
    private static final byte[] APPOINT_KEY = "tradeh5k".getBytes(Charset.forName("US-ASCII"));

    public static byte[] getAppointKey() {
        return APPOINT_KEY.clone();
    }

    /** The data encrypted with the first 8 bytes of the key, or null when it can't be. */
    public static byte[] encrypt(byte[] data, byte[] key) {
        return crypt(Cipher.ENCRYPT_MODE, data, key);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return crypt(Cipher.DECRYPT_MODE, data, key);
    }

    private static byte[] crypt(int mode, byte[] data, byte[] key) {
        if (data == null || key == null || key.length < 8) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
