package com.elveza.android.data;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Texts for the quote values of the socket protocols. A protocol sends a value as a whole number
 * scaled by a power of ten (a price of 12.34 with 2 decimals is 1234); these methods turn such
 * values into the texts shown, and give the text shown for a missing value.
 */
public class DataDefaults {
    /** Shown where a value is missing. */
    public static final String EMPTY = "—";
    public static final String EMPTY_VALUE = "--";
    public static final String PLACEHOLDER = "--";
    public static final String DEFAULT_TEXT = "--";
    public static final String DEFAULT_VALUE = "0";

    /** value / 10^scale with the given number of decimals, rounded half up: (1234, 2, 1) gives "12.3". */
    public static String formatDecimal(long value, int scale, int digits) {
        return BigDecimal.valueOf(value).movePointLeft(Math.max(0, scale))
                .setScale(Math.max(0, digits), RoundingMode.HALF_UP).toPlainString();
    }

    /** value / 10^decimals with as many decimals: (1234, 2) gives "12.34". */
    public static String formatDecimal(long value, int decimals) {
        return formatDecimal(value, decimals, decimals);
    }

    /** A price of the wire as an int, widened for the formatters. */
    public static long toDecimal(int value) {
        return value;
    }

    /** An amount kept as an integer of its decimals (cents with 2): (1234567, 2) gives "12345.67". */
    public static String formatAmount(long amount, int decimals) {
        return formatDecimal(amount, decimals);
    }

    public static String formatLongDecimal(long value, int decimals) {
        return formatDecimal(value, decimals, decimals);
    }

    public static String formatNumber(long value, int scale, int digits) {
        return formatDecimal(value, scale, digits);
    }

    public static String formatScaled(long value, int scale, int digits) {
        return formatDecimal(value, scale, digits);
    }

    /**
     * A large count with the unit 万 (10^4) or 亿 (10^8) and two decimals; below 10^4 the number
     * itself: 123456 gives "12.35万".
     */
    public static String formatWithUnit(long value) {
        long abs = Math.abs(value);
        if (abs >= 100000000L) {
            return formatDecimal(value, 8, 2) + "亿";
        }
        if (abs >= 10000L) {
            return formatDecimal(value, 4, 2) + "万";
        }
        return String.valueOf(value);
    }

    /** A volume in hands. */
    public static String formatVolume(long volume) {
        return formatWithUnit(volume);
    }

    /** An amount of money in yuan. */
    public static String formatAmount(long amount) {
        return formatWithUnit(amount);
    }

    /** A total market value in yuan; 0 shows as missing. */
    public static String formatMarketValue(long value) {
        return value == 0 ? EMPTY : formatWithUnit(value);
    }

    /** A floating market value in yuan; 0 shows as missing. */
    public static String formatFloatMarketValue(long value) {
        return value == 0 ? EMPTY : formatWithUnit(value);
    }

    /** value / 10^scale rounded half up to decimals places: (1234, 2, 2) gives 12.34. */
    public static double scaleValue(double value, int scale, int decimals) {
        return BigDecimal.valueOf(value).movePointLeft(Math.max(0, scale))
                .setScale(Math.max(0, decimals), RoundingMode.HALF_UP).doubleValue();
    }

    public static double scaleValue(long value, int scale, int decimals) {
        return BigDecimal.valueOf(value).movePointLeft(Math.max(0, scale))
                .setScale(Math.max(0, decimals), RoundingMode.HALF_UP).doubleValue();
    }

    public static double scaleValue(int value, int scale, int decimals) {
        return scaleValue((long) value, scale, decimals);
    }

    /** An index shows at most two decimals, whatever its price precision. */
    public static int getIndexDecimalNum(double value, int decimals) {
        return Math.min(2, Math.max(0, decimals));
    }

    /** Zero with the given number of decimals: 2 gives "0.00". */
    public static String formatZero(int decimals) {
        return formatDecimal(0L, 0, decimals);
    }

    /** value with the given number of decimals, rounded half up: (12.345, 2) gives "12.35". */
    public static String formatDecimal(double value, int decimals) {
        return BigDecimal.valueOf(value).setScale(Math.max(0, decimals), RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatAmount(double amount) {
        return formatAmount(Math.round(amount));
    }

    /**
     * shares × price, in yuan; shares and price are first scaled down by shareScale and
     * priceScale decimal places.
     */
    public static long calculateMarketValue(long shares, double price, int shareScale, int priceScale) {
        return BigDecimal.valueOf(shares).movePointLeft(Math.max(0, shareScale))
                .multiply(BigDecimal.valueOf(price).movePointLeft(Math.max(0, priceScale)))
                .setScale(0, RoundingMode.HALF_UP).longValue();
    }

    /** The time now as the forum writes times, "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date());
    }

    /**
     * A post's publish time as shown: "yyyy-MM-dd HH:mm:ss" gives "MM-dd HH:mm" within this year
     * and "yyyy-MM-dd" before; other text is kept, null gives "".
     */
    public static String formatPublishTime(String time) {
        if (time == null) {
            return "";
        }
        if (!time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?")) {
            return time;
        }
        return time.startsWith(getCurrentTime().substring(0, 4)) ? time.substring(5, 16) : time.substring(0, 10);
    }

    /** A time of day given as hhmm, as "HH:mm": 930 gives "09:30". */
    public static String toTime(int hhmm) {
        return String.format(java.util.Locale.US, "%02d:%02d", hhmm / 100 % 100, hhmm % 100);
    }

    public static String formatTime(int hhmm) {
        return toTime(hhmm);
    }

    /** A date and time "yyyy-MM-dd HH:mm[:ss]" as its time of day "HH:mm"; other text as it is. */
    public static String formatTime(String dateTime) {
        if (dateTime == null || !dateTime.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?")) {
            return dateTime;
        }
        return dateTime.substring(11, 16);
    }

    /** Minute average prices come at the scale of prices from the quote server. */
    public static long scalePrice(long averagePrice) {
        return averagePrice;
    }

    /**
     * A price scaled by priceDecimal places, shown with displayDecimal places; foreign exchange
     * keeps all its places.
     */
    public static String formatDisplayPrice(long price, int priceDecimal, int displayDecimal, boolean isWaiHui) {
        return formatDecimal(price, priceDecimal, isWaiHui ? priceDecimal : displayDecimal);
    }

    public static String formatQuotePrice(long price, int priceDecimal, int displayDecimal, boolean isWaiHui) {
        return formatDisplayPrice(price, priceDecimal, displayDecimal, isWaiHui);
    }

    public static String formatPrice(long price, int decimals, int digits) {
        return formatDecimal(price, decimals, digits);
    }

    public static String formatPrice(long price, int decimals) {
        return formatDecimal(price, decimals);
    }

    /** The order ratio, sent in hundredths of a percent: 1234 gives "12.34%". */
    public static String formatWeiBi(long weiBi) {
        return formatDecimal(weiBi, 2) + "%";
    }

    /** An amount already in 万 (10^4): in 亿 from 10^4 万 on, "8.50亿"; else "3500万". */
    public static String formatWanUnit(long wan) {
        return Math.abs(wan) >= 10000L ? formatDecimal(wan, 4, 2) + "亿" : wan + "万";
    }

    /** Minute prices and averages of the history come at the scale of the quote prices, as averages do. */
    public static long convertUnit(long value) {
        return value;
    }

    public static String formatPriceText(long price, int decimals) {
        return formatPrice(price, decimals);
    }

    public static String formatValue(long value, int decimals) {
        return formatDecimal(value, decimals);
    }

    /** A value with decimals places shown with displayDecimals places. */
    public static String formatValue(long value, int decimals, int displayDecimals) {
        return formatDisplayPrice(value, decimals, displayDecimals, false);
    }

    /** A price with priceDecimal places shown with displayDecimal places; foreign exchange keeps all its places. */
    public static String formatPrice(long price, int priceDecimal, int displayDecimal, boolean isWaiHui) {
        return formatDisplayPrice(price, priceDecimal, displayDecimal, isWaiHui);
    }

    /** How far value lies from base, in percent of base with two decimals: (1040, 1000) gives "4.00%". */
    public static String formatPercent(long value, long base) {
        if (base == 0) {
            return EMPTY_VALUE;
        }
        return BigDecimal.valueOf(value - base).multiply(BigDecimal.valueOf(100))
                .divide(BigDecimal.valueOf(base), 2, RoundingMode.HALF_UP).toPlainString() + "%";
    }

    public static String formatPercentSigned(float value, long base) {
        if (base == 0) {
            return EMPTY_VALUE;
        }
        return new BigDecimal((value - base) * 100.0 / base).setScale(2, RoundingMode.HALF_UP).toPlainString() + "%";
    }

    /** Where a price lies against a base price: 1 above, -1 below, 0 level (or no base). */
    public static int comparePrice(long price, long base) {
        return base == 0 || price == base ? 0 : price > base ? 1 : -1;
    }

    public static int priceDiff(long price, long base) {
        return comparePrice(price, base);
    }
}
