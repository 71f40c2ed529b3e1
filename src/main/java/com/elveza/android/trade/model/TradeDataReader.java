package com.elveza.android.trade.model;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Reads a trade reply body in the order {@link TradeRequest} writes: big-endian numbers and
 * fixed-width byte fields. Reading past the end throws.
 */
public class TradeDataReader {

    private static final Charset GBK = Charset.forName("GBK");

    private final DataInputStream in;

    public TradeDataReader(byte[] data) {
        in = new DataInputStream(new ByteArrayInputStream(data == null ? new byte[0] : data));
    }

    /** One unsigned byte, or -1 at the end. */
    public int read() {
        try {
            return in.read();
        } catch (IOException e) {
            return -1;
        }
    }

    public int readInt() {
        try {
            return in.readInt();
        } catch (IOException e) {
            throw new IllegalStateException("trade reply too short", e);
        }
    }

    public short readShort() {
        try {
            return in.readShort();
        } catch (IOException e) {
            throw new IllegalStateException("trade reply too short", e);
        }
    }

    public byte[] readBytes(int length) {
        byte[] bytes = new byte[Math.max(length, 0)];
        try {
            in.readFully(bytes);
        } catch (IOException e) {
            throw new IllegalStateException("trade reply too short", e);
        }
        return bytes;
    }

    /** A fixed-width GBK text field, trimmed. */
    public String readText(int length) {
        return new String(readBytes(length), GBK).trim();
    }

    public int available() {
        try {
            return in.available();
        } catch (IOException e) {
            return 0;
        }
    }

    public void close() {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }
}
