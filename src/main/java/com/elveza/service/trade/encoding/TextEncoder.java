package com.elveza.service.trade.encoding;

/**
 * The same Base64 text form as {@link com.elveza.service.trade.codec.TextEncoder}.
 */
public class TextEncoder {
    public static class ByteEncoder {
        public static String encode(byte[] bytes) {
            return com.elveza.service.trade.codec.TextEncoder.ByteEncoder.encode(bytes);
        }
    }
}
