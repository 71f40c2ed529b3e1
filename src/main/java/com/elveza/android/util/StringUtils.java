/*
 * Gives null-tolerant string checks: emptiness, whitespace-only content, the text "null", URL
 * shape and plain decimal numbers.
 */
package com.elveza.android.util;

import java.util.regex.Pattern;

/**
 * String checks used across the app.
 */
public final class StringUtils {

    /**
     * The scheme must be http, https or ftp. The next character must not be whitespace, '/', '$',
     * '.', '?' or '#', and no whitespace may follow anywhere.
     */
    private static final Pattern URL = Pattern.compile("^(https?|ftp)://[^\\s/$.?#][^\\s]*$", Pattern.CASE_INSENSITIVE);

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /**
     * Both null and "" count as blank. Whitespace is judged by Character.isWhitespace.
     */
    public static boolean isBlank(CharSequence s) {
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isNotBlank(CharSequence s) {
        return !isBlank(s);
    }

    /** Not blank and not the text "null". */
    public static boolean isValid(String s) {
        // isNotBlank rules out null before trim() runs, so " NULL " is also invalid.
        return isNotBlank(s) && !"null".equalsIgnoreCase(s.trim());
    }

    public static boolean isUrl(String s) {
        return s != null && URL.matcher(s.trim()).matches();
    }

    /** Digits only, with at most one decimal point. */
    public static boolean isNumeric(String s) {
        // The whole string must match: "12.5" passes, but "-1", ".5" and "1e3" fail.
        return s != null && s.matches("\\d+(\\.\\d+)?");
    }
}
