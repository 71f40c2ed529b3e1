/*
 * Shows a stock token as its name between dollar signs, without the code.
 */
package com.elveza.android.gubainfo.text.span;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A stock's token "$name(code)$", shown as "$name$". */
public class StockReplaceSpan extends TokenSpan {

    static final Pattern TOKEN = Pattern.compile("\\$([^$()]+)\\(([^$()]+)\\)\\$");

    private final String label;

    public StockReplaceSpan(Context context, String token) {
        Matcher m = TOKEN.matcher(token);
        // "$Acme(A1)$" gives "$Acme$"; text that is not exactly one token shows unchanged.
        this.label = m.matches() ? "$" + m.group(1) + "$" : token;
    }

    @Override
    protected String label() {
        return label;
    }
}
