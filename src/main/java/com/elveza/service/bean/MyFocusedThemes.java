package com.elveza.service.bean;

import java.util.Comparator;

/**
 * A theme that the user follows: its code, name, rise (Zdf), the day it was followed (GZRQ) and its leading stock.
 */
public class MyFocusedThemes extends AllTheme {

    private String GZRQ;

    public String getGZRQ() {
        return GZRQ;
    }

    /** Orders by rise: state 2 descending, else ascending. */
    public static class ZFComparator implements Comparator<MyFocusedThemes> {
        private final int state;

        public ZFComparator(int state) {
            this.state = state;
        }

        @Override
        public int compare(MyFocusedThemes a, MyFocusedThemes b) {
            int order = Double.compare(number(a.getZdf()), number(b.getZdf()));
            return state == 2 ? -order : order;
        }
    }

    /** Orders by the day followed: state 2 latest first, else earliest first. */
    public static class GZRQComparator implements Comparator<MyFocusedThemes> {
        private final int state;

        public GZRQComparator(int state) {
            this.state = state;
        }

        @Override
        public int compare(MyFocusedThemes a, MyFocusedThemes b) {
            int order = String.valueOf(a.GZRQ).compareTo(String.valueOf(b.GZRQ));
            return state == 2 ? -order : order;
        }
    }

    static double number(String percent) {
        try {
            return Double.parseDouble(percent.replace("%", ""));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
