package com.elveza.android.lib.net.socket.field;

import java.util.Arrays;
import java.util.List;

/**
 * The numbered fields of a protocol: a request names a field (a sort column, for one) by its
 * number here, the number being the field's place in the table.
 */
public class FieldTable {

    private final List<SocketField<?, ?>> fields;

    public FieldTable(SocketField<?, ?>... fields) {
        this.fields = Arrays.asList(fields);
    }

    /** The number of a field, or null when the table doesn't hold it. */
    public Short idOf(SocketField<?, ?> field) {
        int index = fields.indexOf(field);
        return index < 0 ? null : (short) index;
    }

    public Short toSortField(SocketField<?, ?> field) {
        return idOf(field);
    }

    public Short toSortCode(SocketField<?, ?> field) {
        return idOf(field);
    }

    public Short get(SocketField<?, ?> field) {
        return idOf(field);
    }

    /** The field of a number, or null. */
    public SocketField<?, ?> fieldOf(int id) {
        return id >= 0 && id < fields.size() ? fields.get(id) : null;
    }
}
