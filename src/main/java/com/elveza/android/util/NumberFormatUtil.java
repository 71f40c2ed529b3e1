package com.elveza.android.util;

import android.text.Html;

import java.text.DecimalFormat;

/**
 * Counts shown in short form (12.3万, 1.2亿), HTML post text as plain text, and URLs given a
 * scheme when they have none.
 */
public final class NumberFormatUtil {

    private NumberFormatUtil() {
    }

    /** 9999 stays, 12345 gives 1.2万, 123456789 gives 1.2亿. */
    public static String format(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        DecimalFormat df = new DecimalFormat("0.#");
        if (count < 100000000L) {
            return df.format(count / 10000.0) + "万";
        }
        return df.format(count / 100000000.0) + "亿";
    }

    /** A count given as text; text that is no number is returned as it is. */
    public static String formatNumber(String count) {
        if (isBlank(count)) {
            return "0";
        }
        try {
            return format(Long.parseLong(count.trim()));
        } catch (NumberFormatException e) {
            return count;
        }
    }

    public static String formatNumber(int count) {
        return format(count);
    }

    public static String formatCount(String count) {
        return formatNumber(count);
    }

    /** Post text without its HTML markup. */
    public static String formatText(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html).toString().trim();
    }

    public static String formatContent(String html) {
        return formatText(html).replaceAll("\\s+", " ");
    }

    /** The URL with "http://" in front when it has no scheme. */
    public static String formatUrl(String url) {
        if (url == null) {
            return null;
        }
        String u = url.trim();
        if (u.isEmpty() || u.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            return u;
        }
        return "http://" + (u.startsWith("//") ? u.substring(2) : u);
    }

    public static String processUrl(String url) {
        return formatUrl(url);
    }

    public static String parse(String url) {
        return formatUrl(url);
    }

    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return StringUtils.isBlank(s);
    }
}
