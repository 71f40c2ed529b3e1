package com.elveza.android.stockdetail.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The five-day chart's data: the past days and the live one, each as rows of minutes (time,
 * price, average, volume, extra, high, low), and the ranges that the chart's lines are scaled to.
 * Highs start at Long.MIN_VALUE and lows at Long.MAX_VALUE until a value widens them.
 */
public class ChartData {

    /** One day of the chart: its date, its settle (previous close) price and its minutes. */
    public static class DayData {
        public long date;
        public long settle;
        public long[][] rows = new long[0][];

        DayData copy() {
            DayData copy = new DayData();
            copy.date = date;
            copy.settle = settle;
            copy.rows = rows.clone();
            return copy;
        }
    }

    public final List<DayData> days = new ArrayList<>();
    /** The live day's minutes as received, and as shown (the minutes before the open folded into one). */
    public long[][] allRows = new long[0][];
    public long[][] latestRows = new long[0][];

    public int date;
    public short priceDigits;
    public short priceDigitsAlt;
    public int firstIndex;
    public int totalMinutes;
    public long prevClose;

    public long upperBound = Long.MIN_VALUE;
    public long lowerBound = Long.MAX_VALUE;
    public long chartHigh = Long.MIN_VALUE;
    public long chartLow = Long.MAX_VALUE;
    public long chartPctHigh = Long.MIN_VALUE;
    public long chartPctLow = Long.MAX_VALUE;
    /** Ranges of the past days. */
    public long priceHigh = Long.MIN_VALUE;
    public long priceLow = Long.MAX_VALUE;
    public long rawPctHigh = Long.MIN_VALUE;
    public long rawPctLow = Long.MAX_VALUE;
    public long turnoverHigh = Long.MIN_VALUE;
    public long turnoverLow = Long.MAX_VALUE;
    /** Ranges of the live day, worked out again from its rows at each update. */
    public long dayPriceHigh = Long.MIN_VALUE;
    public long dayPriceLow = Long.MAX_VALUE;
    public long dayPctHigh = Long.MIN_VALUE;
    public long dayPctLow = Long.MAX_VALUE;
    public long volumeHigh = Long.MIN_VALUE;
    public long volumeLow = Long.MAX_VALUE;

    /** Clears the live day's ranges before they are taken again from its rows. */
    public void computeBounds() {
        dayPriceHigh = Long.MIN_VALUE;
        dayPriceLow = Long.MAX_VALUE;
        dayPctHigh = Long.MIN_VALUE;
        dayPctLow = Long.MAX_VALUE;
        volumeHigh = Long.MIN_VALUE;
        volumeLow = Long.MAX_VALUE;
    }

    /** A copy to draw from, that later updates don't change. */
    public ChartData copy() {
        ChartData copy = new ChartData();
        for (DayData day : days) {
            copy.days.add(day.copy());
        }
        copy.allRows = allRows.clone();
        copy.latestRows = latestRows.clone();
        copy.date = date;
        copy.priceDigits = priceDigits;
        copy.priceDigitsAlt = priceDigitsAlt;
        copy.firstIndex = firstIndex;
        copy.totalMinutes = totalMinutes;
        copy.prevClose = prevClose;
        copy.upperBound = upperBound;
        copy.lowerBound = lowerBound;
        copy.chartHigh = chartHigh;
        copy.chartLow = chartLow;
        copy.chartPctHigh = chartPctHigh;
        copy.chartPctLow = chartPctLow;
        copy.priceHigh = priceHigh;
        copy.priceLow = priceLow;
        copy.rawPctHigh = rawPctHigh;
        copy.rawPctLow = rawPctLow;
        copy.turnoverHigh = turnoverHigh;
        copy.turnoverLow = turnoverLow;
        copy.dayPriceHigh = dayPriceHigh;
        copy.dayPriceLow = dayPriceLow;
        copy.dayPctHigh = dayPctHigh;
        copy.dayPctLow = dayPctLow;
        copy.volumeHigh = volumeHigh;
        copy.volumeLow = volumeLow;
        return copy;
    }
}
