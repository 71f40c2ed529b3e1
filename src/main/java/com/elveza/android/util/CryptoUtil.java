package com.elveza.android.util;

import android.util.Base64;

import java.nio.charset.Charset;

/** Encodes identifiers that requests carry: Base64 (no wrapping) of the UTF-8 text. */
public class CryptoUtil {

    /** The encoded text; null or empty text gives "". */
    public static String encode(String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
