package com.elveza.android.trade.util;

/** Colours for HTML text: a colour resource's text (#AARRGGBB or #RRGGBB) as a font colour (#RRGGBB). */
public final class HtmlColorUtil {

    private HtmlColorUtil() {
    }

    public static String toHtmlColor(String color) {
        if (color != null && color.startsWith("#") && color.length() == 9) {
            return "#" + color.substring(3);
        }
        return color;
    }
}
