/* Stand-in for the Sugar ORM library, written from this app's calls under the library's names; the served release lacks the query calls that the app makes (README). */
package com.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orm.dsl.Column;
import com.orm.dsl.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A record stored in a table of its own, one column per field; its table is made on first use. */
public class SugarRecord {
    static final Set<String> TABLES = new HashSet<>();

    public static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    /**
     * Sugar ORM's own SugarRecord declares the Long id field. This one declares none, and the walk
     * stops at it, so a record has an id only if its own class declares one.
     */
    static List<Field> fields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != SugarRecord.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    static String column(Field f) {
        Column column = f.getAnnotation(Column.class);
        return column != null ? column.name() : f.getName();
    }

    private static String sqlType(Class<?> t) {
        if (t == long.class || t == Long.class || t == int.class || t == Integer.class || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    /**
     * Each table is made the first time its type is used here and is never altered afterwards,
     * whereas Sugar ORM creates the tables of all record classes when it creates the database.
     */
    static synchronized SQLiteDatabase db(Class<?> type) {
        SQLiteDatabase db = SugarContext.db();
        String table = tableName(type);
        if (TABLES.add(table)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
            boolean first = true;
            for (Field f : fields(type)) {
                String name = column(f);
                sql.append(first ? "" : ", ").append(name).append(' ')
                        .append("id".equalsIgnoreCase(name) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
                first = false;
            }
            db.execSQL(sql.append(')').toString());
        }
        return db;
    }

    /** Inserts the record, or replaces the row with its id; sets the id. */
    public long save() {
        try {
            ContentValues values = new ContentValues();
            Field idField = null;
            for (Field f : fields(getClass())) {
                String name = column(f);
                Object v = f.get(this);
                if ("id".equalsIgnoreCase(name)) {
                    idField = f;
                    if (v == null) {
                        continue;
                    }
                }
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof Boolean) {
                    values.put(name, (Boolean) v ? 1 : 0);
                } else {
                    values.put(name, v.toString());
                }
            }
            long id = db(getClass()).insertWithOnConflict(tableName(getClass()), null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (idField != null && id >= 0) {
                idField.set(this, idField.getType() == Long.class || idField.getType() == long.class ? (Object) id : (Object) (int) id);
            }
            return id;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T> void deleteAll(Class<T> type) {
        db(type).delete(tableName(type), null, null);
    }

    public static <T> void deleteAll(Class<T> type, String whereClause, String... whereArgs) {
        db(type).delete(tableName(type), whereClause, whereArgs);
    }

    public static <T> List<T> find(Class<T> type, String whereClause, String[] whereArgs, String groupBy, String orderBy, String limit) {
        return read(type, db(type).query(tableName(type), null, whereClause, whereArgs, groupBy, null, orderBy, limit));
    }

    /** Reads the rows of a cursor into new records of the type. */
    static <T> List<T> read(Class<T> type, Cursor cursor) {
        List<T> list = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                T record = type.newInstance();
                for (Field f : fields(type)) {
                    int i = cursor.getColumnIndex(column(f));
                    if (i < 0 || cursor.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    if (t == long.class || t == Long.class) {
                        f.set(record, cursor.getLong(i));
                    } else if (t == int.class || t == Integer.class) {
                        f.set(record, cursor.getInt(i));
                    } else if (t == boolean.class || t == Boolean.class) {
                        f.set(record, cursor.getInt(i) != 0);
                    } else if (t == float.class || t == Float.class) {
                        f.set(record, cursor.getFloat(i));
                    } else if (t == double.class || t == Double.class) {
                        f.set(record, cursor.getDouble(i));
                    } else {
                        f.set(record, cursor.getString(i));
                    }
                }
                list.add(record);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }
}
