/*
 * Compares portfolios by their rate text parsed as a double; compareNumbers also serves
 * PfNetValueComparator.
 */
package com.elveza.android.porfolio.util;

import com.elveza.service.portfolio.bean.RPfDetailInfo;

import java.util.Comparator;

/** Orders portfolios by their latest change, highest first when descending; one without a number goes last. */
public class PfRateComparator implements Comparator<RPfDetailInfo> {

    private final boolean isDesc;

    public PfRateComparator(boolean isDesc) {
        this.isDesc = isDesc;
    }

    @Override
    public int compare(RPfDetailInfo a, RPfDetailInfo b) {
        return compareNumbers(a.getRate(), b.getRate(), isDesc);
    }

    static int compareNumbers(String a, String b, boolean isDesc) {
        Double x = parse(a);
        Double y = parse(b);
        if (x == null || y == null) {
            // Null or unparseable text sorts after every number in both directions: a missing x
            // gives 1, a missing y gives -1, and both missing give 0.
            return x == null ? (y == null ? 0 : 1) : -1;
        }
        // Descending swaps the operands: 1.5 against 2.0 gives 1, which puts 2.0 first.
        return isDesc ? Double.compare(y, x) : Double.compare(x, y);
    }

    private static Double parse(String value) {
        try {
            return Double.valueOf(value);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
