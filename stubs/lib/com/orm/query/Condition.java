/* Stand-in for the Sugar ORM library (not served), written from this app's calls; the short names are the ones the app calls. */
package com.orm.query;

/** One test of a column against a value. */
public class Condition {
    final String property;
    Object value;

    private Condition(String property) {
        this.property = property;
    }

    /** A condition on the named column. */
    public static Condition a(String property) {
        return new Condition(property);
    }

    /** The column equals the value. */
    public Condition a(Object value) {
        this.value = value;
        return this;
    }
}
