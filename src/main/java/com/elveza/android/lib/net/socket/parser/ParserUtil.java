/*
 * Reads and writes the socket's tagged binary values, which nest through lists and maps.
 * writePacket and readPacket add and strip the length prefix around encode and decode, and those
 * two work on a single top-level map through the recursive writeValue and readValue. Writing folds
 * richer types into the few wire tags: enums go through reflection to their toValue, floats become
 * doubles, and decimals and keys become strings. Reading returns only the plain wire types, so
 * callers get typed values back through the fields' own conversion.
 */
package com.elveza.android.lib.net.socket.parser;

import com.elveza.android.data.ContextKey;
import com.elveza.android.data.DataBundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The quote socket's wire format. A packet is a 4-byte big-endian length followed by one tagged
 * value, the packet's map. Each value starts with a tag byte:
 * 0 null, 1 boolean, 2 byte, 3 short, 4 int, 5 long, 6 double, 7 string (UTF), 8 byte[],
 * 9 list (int count, values), 10 map (int count, then UTF name and value each), 11 int[], 12 long[].
 * Enums go as their {@code toValue()}, bundles as maps, keys (field lists) as their names and
 * decimals as strings.
 */
public final class ParserUtil {

    private ParserUtil() {
    }

    /** The constant of the enum whose {@code toValue()} equals the value, or null. */
    public static <E> E fromValue(Class<E> type, long value) {
        // Scans the constants in declaration order, so the first constant wins when two share a
        // value. Values are compared as longs, so a Short 3 matches 3, and a non-numeric toValue
        // never matches.
        for (E constant : type.getEnumConstants()) {
            Object own = toValue(constant);
            if (own instanceof Number && ((Number) own).longValue() == value) {
                return constant;
            }
        }
        return null;
    }

    /** The wire value of an enum constant: its {@code toValue()}, else its ordinal. */
    public static Object toValue(Object constant) {
        // getMethod only finds a public toValue. Any exception, a missing method or one thrown by
        // the call, falls back to the ordinal, which throws ClassCastException for a non-enum.
        try {
            Method method = constant.getClass().getMethod("toValue");
            method.setAccessible(true);
            return method.invoke(constant);
        } catch (Exception e) {
            return ((Enum<?>) constant).ordinal();
        }
    }

    /**
     * Produces the body alone, without the length prefix.
     */
    public static byte[] encode(Map<String, ?> packet) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        writeValue(out, packet);
        out.flush();
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> decode(byte[] data) throws IOException {
        // A top-level value that is not a map fails the cast here, and tag 0 gives null. Bytes
        // after the first value are ignored.
        return (Map<String, Object>) readValue(new DataInputStream(new ByteArrayInputStream(data)));
    }

    public static void writePacket(DataOutputStream out, Map<String, ?> packet) throws IOException {
        // The prefix counts only the body: an empty map encodes to tag 10 plus an int 0, so 5
        // bytes, and the whole packet is 9 bytes.
        byte[] body = encode(packet);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
    }

    public static Map<String, Object> readPacket(DataInputStream in) throws IOException {
        // readFully waits for the whole body or throws EOFException. A negative length throws
        // NegativeArraySizeException.
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return decode(body);
    }

    /**
     * The order of the checks matters. Keys are tested before maps and collections, bundles before
     * maps, and enums after the boxed types. Float reads back as Double and BigDecimal as String.
     * writeUTF throws UTFDataFormatException for a string whose encoded form exceeds 65535 bytes.
     */
    public static void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value == null) {
            out.writeByte(0);
        } else if (value instanceof Boolean) {
            out.writeByte(1);
            out.writeBoolean((Boolean) value);
        } else if (value instanceof Byte) {
            out.writeByte(2);
            out.writeByte((Byte) value);
        } else if (value instanceof Short) {
            out.writeByte(3);
            out.writeShort((Short) value);
        } else if (value instanceof Integer) {
            out.writeByte(4);
            out.writeInt((Integer) value);
        } else if (value instanceof Long) {
            out.writeByte(5);
            out.writeLong((Long) value);
        } else if (value instanceof Double || value instanceof Float) {
            out.writeByte(6);
            out.writeDouble(((Number) value).doubleValue());
        } else if (value instanceof String || value instanceof BigDecimal || value instanceof ContextKey) {
            out.writeByte(7);
            out.writeUTF(value instanceof ContextKey ? ((ContextKey<?>) value).getName() : value.toString());
        } else if (value instanceof byte[]) {
            out.writeByte(8);
            out.writeInt(((byte[]) value).length);
            out.write((byte[]) value);
        } else if (value instanceof int[]) {
            out.writeByte(11);
            out.writeInt(((int[]) value).length);
            for (int each : (int[]) value) {
                out.writeInt(each);
            }
        } else if (value instanceof long[]) {
            out.writeByte(12);
            out.writeInt(((long[]) value).length);
            for (long each : (long[]) value) {
                out.writeLong(each);
            }
        } else if (value instanceof Enum) {
            // Writes the enum's wire value with that value's own tag, so a Short 3 goes out as tag
            // 3.
            writeValue(out, toValue(value));
        } else if (value instanceof DataBundle) {
            writeValue(out, ((DataBundle) value).asMap());
        } else if (value instanceof Map) {
            out.writeByte(10);
            out.writeInt(((Map<?, ?>) value).size());
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // A null key goes out as the name "null".
                out.writeUTF(String.valueOf(entry.getKey()));
                writeValue(out, entry.getValue());
            }
        } else if (value instanceof Collection || value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            if (value instanceof Collection) {
                list.addAll((Collection<?>) value);
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    list.add(Array.get(value, i));
                }
            }
            out.writeByte(9);
            out.writeInt(list.size());
            for (Object each : list) {
                writeValue(out, each);
            }
        } else {
            throw new IOException("no wire form for " + value.getClass().getName());
        }
    }

    public static Object readValue(DataInputStream in) throws IOException {
        // The tag is read as a signed byte, so a byte above 127 reads as negative and reaches the
        // default case.
        int tag = in.readByte();
        switch (tag) {
            case 0:
                return null;
            case 1:
                return in.readBoolean();
            case 2:
                return in.readByte();
            case 3:
                return in.readShort();
            case 4:
                return in.readInt();
            case 5:
                return in.readLong();
            case 6:
                return in.readDouble();
            case 7:
                return in.readUTF();
            case 8: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return bytes;
            }
            case 9: {
                int n = in.readInt();
                List<Object> list = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    list.add(readValue(in));
                }
                return list;
            }
            case 10: {
                int n = in.readInt();
                // Keeps the wire order of the names; when a name repeats, the later value wins.
                Map<String, Object> map = new LinkedHashMap<>();
                for (int i = 0; i < n; i++) {
                    String name = in.readUTF();
                    map.put(name, readValue(in));
                }
                return map;
            }
            case 11: {
                int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; i++) {
                    ints[i] = in.readInt();
                }
                return ints;
            }
            case 12: {
                long[] longs = new long[in.readInt()];
                for (int i = 0; i < longs.length; i++) {
                    longs[i] = in.readLong();
                }
                return longs;
            }
            default:
                throw new IOException("unknown wire tag " + tag);
        }
    }
}
