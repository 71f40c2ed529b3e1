/*
 * Builds one trade packet in memory. Each write call appends its field after the previous one, so
 * fields must be written in the order the server reads them; toByteArray hands over the bytes
 * written so far, and the sender frames them under getType.
 */
package com.elveza.android.trade.model;

import java.nio.charset.Charset;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A trade packet being written: big-endian ints and shorts, one byte per char, raw byte fields.
 * The type is the message number the trade server answers.
 */
public class TradeRequest {

    private static final Charset GBK = Charset.forName("GBK");

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(buffer);
    /**
     * Zero when built with the no-argument constructor; the frame header sent for this packet
     * carries it as the message type.
     */
    private int type;

    public TradeRequest() {
    }

    public TradeRequest(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void writeInt(int value) {
        // The stream writes into a byte array, and its IOException is rethrown unchecked so
        // callers need no try block.
        try {
            out.writeInt(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeShort(int value) {
        try {
            out.writeShort(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeChar(char value) {
        // Keeps only the low eight bits: 'A' (0x41) writes 0x41, and a char above 0xFF loses its
        // high byte.
        writeByte((byte) value);
    }

    public void writeByte(byte value) {
        try {
            out.writeByte(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void writeBytes(byte[] value) {
        try {
            out.write(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fixed-width text field: GBK, cut to the width, zero-padded. */
    public TradeRequest writeText(int width, String text) {
        // Width 6 with "AB" gives 41 42 00 00 00 00, and a null text gives six zero bytes.
        byte[] field = new byte[width];
        if (text != null) {
            byte[] bytes = text.getBytes(GBK);
            System.arraycopy(bytes, 0, field, 0, Math.min(width, bytes.length));
        }
        writeBytes(field);
        return this;
    }

    public byte[] toByteArray() {
        return buffer.toByteArray();
    }

    public void close() {
        try {
            out.close();
        } catch (IOException ignored) {
        }
    }
}
