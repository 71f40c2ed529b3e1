package com.elveza.service.trade.util.encode;

import com.elveza.service.trade.codec.TextEncoder;

/**
 * The same Base64 text form as {@link TextEncoder.ByteEncoder}.
 */
public class ByteEncoder {
    public static String encode(byte[] bytes) {
        return TextEncoder.ByteEncoder.encode(bytes);
    }
}
