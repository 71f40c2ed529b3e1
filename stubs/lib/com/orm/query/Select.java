/* Stand-in for the Sugar ORM library, written from this app's calls under the library's names; the served release lacks the query calls that the app makes (README). */
package com.orm.query;

import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

/** A query over the records of one type: conditions joined by AND, an optional limit. */
public class Select<T> {
    private final Class<T> type;
    private final StringBuilder where = new StringBuilder();
    private final List<String> args = new ArrayList<>();
    private String limit;

    private Select(Class<T> type) {
        this.type = type;
    }

    /** A query over the records of the type. */
    public static <T> Select<T> from(Class<T> type) {
        return new Select<>(type);
    }

    /** Adds conditions, each column equal to its value. */
    public Select<T> where(Condition... conditions) {
        for (Condition c : conditions) {
            where.append(where.length() == 0 ? "" : " AND ");
            if (c.value == null) {
                where.append(c.property).append(" IS NULL");
            } else {
                where.append(c.property).append(" = ?");
                args.add(String.valueOf(c.value));
            }
        }
        return this;
    }

    /** Appends a clause as given, starting with its joining word, e.g. "AND key2 IS NULL". */
    public Select<T> where(String clause) {
        String text = clause.trim();
        if (where.length() == 0) {
            text = text.replaceFirst("(?i)^(AND|OR)\\s+", "");
        }
        where.append(where.length() == 0 ? "" : " ").append(text);
        return this;
    }

    /** Limits the number of rows read. */
    public Select<T> limit(String limit) {
        this.limit = limit;
        return this;
    }

    private String whereClause() {
        return where.length() == 0 ? null : where.toString();
    }

    /** Reads the matching records. */
    public List<T> list() {
        return SugarRecord.find(type, whereClause(), args.toArray(new String[0]), null, null, limit);
    }

    /** Deletes the matching records. */
    public void delete() {
        SugarRecord.deleteAll(type, whereClause(), args.toArray(new String[0]));
    }
}
