package com.elveza.service.trade.encode;

import com.elveza.android.util.EncodeUtil;

/**
 * Text forms of binary values, as the trade and account requests send them.
 */
public class TextEncoder {

    /** Bytes as Base64 text on one line. */
    public static final class ByteEncoder {

        private ByteEncoder() {
        }

        public static String encode(byte[] bytes) {
            return EncodeUtil.Base64Coder.encode(bytes);
        }
    }
}
