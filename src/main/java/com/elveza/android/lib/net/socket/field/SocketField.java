/*
 * Turns a raw value decoded from the wire into the field's declared Java type, so that reading a
 * bundle gives a typed value. The instance convert hands the declared class to the static convert,
 * which tries its cases in a fixed order: null stays null, a list of maps becomes a bundle list, a
 * value that already fits is returned as is, and a map becomes a bundle. A number becomes an enum
 * constant or the wanted number type, a string is parsed through BigDecimal, and arrays and lists
 * are converted element by element; anything left becomes a string or throws.
 */
package com.elveza.android.lib.net.socket.field;

import com.elveza.android.data.ContextKey;
import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.parser.ParserUtil;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * A field of a quote protocol: a typed {@link DataBundle} key whose name goes on the wire. The
 * value, of type {@code T}, goes on the wire as a {@code W} (an enum as its short value, a
 * bundle as a map, a field list as the fields' names); a decoded value is turned back into a
 * {@code T} when it is read.
 */
public class SocketField<T, W> extends ContextKey<T> {

    /**
     * The class the conversions aim for: a boxed number, an enum, a bundle, an array, a list or a
     * string.
     */
    private final Class<?> type;

    public SocketField(String name, Class<?> type) {
        super(name);
        this.type = type;
    }

    public Class<?> getType() {
        return type;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public T convert(Object raw) {
        // The cast is unchecked, so a value of another class only fails where the caller uses it
        // as a T.
        return (T) convert(raw, type);
    }

    @SuppressWarnings("unchecked")
    static Object convert(Object raw, Class<?> type) {
        // Null passes through for every type, primitive-array types included.
        if (raw == null) {
            return null;
        }
        // This runs before the isInstance test so that a list of maps comes back as bundles rather
        // than raw maps; only the first element is looked at, and an empty list falls through and
        // is returned unchanged.
        if (List.class.isAssignableFrom(type) && raw instanceof List && !((List<?>) raw).isEmpty()
                && ((List<?>) raw).get(0) instanceof Map) {
            return DataBundle.listOf(raw);
        }
        if (type.isInstance(raw)) {
            return raw;
        }
        if (type == DataBundle.class && raw instanceof Map) {
            return new DataBundle((Map<String, Object>) raw);
        }
        // An unknown code yields null rather than an exception, since fromValue returns null when
        // no constant's value matches.
        if (type.isEnum() && raw instanceof Number) {
            return ParserUtil.fromValue(type, ((Number) raw).longValue());
        }
        // Narrowing truncates: 300 asked for as a Byte gives 44, and 2 asked for as a Boolean
        // gives true. BigDecimal goes through toString, so a Double 0.1 becomes exactly 0.1.
        if (raw instanceof Number) {
            Number n = (Number) raw;
            if (type == Integer.class) {
                return n.intValue();
            } else if (type == Long.class) {
                return n.longValue();
            } else if (type == Short.class) {
                return n.shortValue();
            } else if (type == Byte.class) {
                return n.byteValue();
            } else if (type == Double.class) {
                return n.doubleValue();
            } else if (type == Float.class) {
                return n.floatValue();
            } else if (type == Boolean.class) {
                return n.intValue() != 0;
            } else if (type == BigDecimal.class) {
                return new BigDecimal(n.toString());
            } else if (type == String.class) {
                return n.toString();
            }
        }
        // A numeric string is parsed once and then sent through the number branch: "12.7" asked
        // for as an Integer gives 12. A string that is not a number throws NumberFormatException.
        if (raw instanceof String) {
            if (type == BigDecimal.class) {
                return new BigDecimal((String) raw);
            } else if (Number.class.isAssignableFrom(type)) {
                return convert(new BigDecimal((String) raw), type);
            }
        }
        // Each element is converted to the boxed component type, and Array.set then unboxes it. A
        // null element bound for a primitive array makes Array.set throw IllegalArgumentException,
        // and so does a raw value that is neither a list nor an array.
        if (type.isArray()) {
            Object array;
            if (raw instanceof List) {
                List<?> list = (List<?>) raw;
                array = Array.newInstance(type.getComponentType(), list.size());
                for (int i = 0; i < list.size(); i++) {
                    Array.set(array, i, convert(list.get(i), boxed(type.getComponentType())));
                }
            } else {
                int n = Array.getLength(raw);
                array = Array.newInstance(type.getComponentType(), n);
                for (int i = 0; i < n; i++) {
                    Array.set(array, i, convert(Array.get(raw, i), boxed(type.getComponentType())));
                }
            }
            return array;
        }
        if (type == String.class) {
            return raw.toString();
        }
        // Reached for pairs no branch handles, for example a map asked for as an Integer.
        throw new ClassCastException(raw.getClass().getName() + " is no " + type.getName());
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        // A new one-element primitive array holds the default value, and reading it back boxes
        // that value, so int gives Integer.class.
        return Array.get(Array.newInstance(type, 1), 0).getClass();
    }
}
