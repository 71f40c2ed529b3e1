/*
 * Wraps Android Base64. Encoding produces a single line without line breaks. Decoding uses the
 * DEFAULT flags.
 */
package com.elveza.android.util;

import android.util.Base64;

/**
 * Text encodings.
 */
public final class EncodeUtil {

    private EncodeUtil() {
    }

    /** Base64 without line breaks. */
    public static final class Base64Coder {

        private Base64Coder() {
        }

        public static String encode(byte[] data) {
            return Base64.encodeToString(data, Base64.NO_WRAP);
        }

        /**
         * Base64.decode throws IllegalArgumentException on malformed input. That exception reaches
         * the caller.
         */
        public static byte[] decode(String text) {
            return Base64.decode(text, Base64.DEFAULT);
        }
    }
}
