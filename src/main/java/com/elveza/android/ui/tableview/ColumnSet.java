package com.elveza.android.ui.tableview;

import com.elveza.android.lib.net.socket.field.SocketField;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns of a quote table in order: each a header name and the protocol fields it shows (a
 * name column may show two, name and code).
 */
public class ColumnSet {
    private final List<String> names = new ArrayList<>();
    private final List<SocketField[]> fields = new ArrayList<>();

    public static ColumnSet create() {
        return new ColumnSet();
    }

    public ColumnSet add(String name, SocketField... columnFields) {
        names.add(name);
        fields.add(columnFields);
        return this;
    }

    public String[] getNames() {
        return names.toArray(new String[0]);
    }

    public SocketField[] getFields(int col) {
        return col >= 0 && col < fields.size() ? fields.get(col) : new SocketField[0];
    }

    /** Every column's fields, in column order. */
    public SocketField[] getAllFields() {
        List<SocketField> all = new ArrayList<>();
        for (SocketField[] columnFields : fields) {
            for (SocketField field : columnFields) {
                all.add(field);
            }
        }
        return all.toArray(new SocketField[0]);
    }

    /** The column that shows the field, or -1. */
    public int indexOf(SocketField field) {
        for (int col = 0; col < fields.size(); col++) {
            for (SocketField f : fields.get(col)) {
                if (f == field) {
                    return col;
                }
            }
        }
        return -1;
    }

    public int size() {
        return names.size();
    }
}
