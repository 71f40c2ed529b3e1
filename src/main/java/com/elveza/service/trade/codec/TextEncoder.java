package com.elveza.service.trade.codec;

import android.util.Base64;

/**
 * Text forms of binary values sent to the trade servers and pages.
 */
public class TextEncoder {

    /** Base64 (no line breaks) of raw bytes. */
    public static class ByteEncoder {
        public static String encode(byte[] bytes) {
            return bytes == null ? "" : Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
    }
}
