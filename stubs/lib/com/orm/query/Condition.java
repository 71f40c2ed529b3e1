/* Stand-in for the Sugar ORM library, written from this app's calls under the library's names; the served release lacks the query calls that the app makes (README). */
package com.orm.query;

/** One test of a column against a value. */
public class Condition {
    final String property;
    Object value;

    private Condition(String property) {
        this.property = property;
    }

    /** A condition on the named column. */
    public static Condition prop(String property) {
        return new Condition(property);
    }

    /** The column equals the value. */
    public Condition eq(Object value) {
        this.value = value;
        return this;
    }
}
