package com.elveza.android.gubainfo.text.editfilter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * What the forum's editors take: characters the forum stores (no characters outside the basic
 * plane, such as emoji), and line breaks only where the text may have them.
 */
public class GubaInputFilter implements InputFilter {

    private final boolean lineBreaks;

    protected GubaInputFilter(boolean lineBreaks) {
        this.lineBreaks = lineBreaks;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            boolean refused = Character.isSurrogate(c) || (!lineBreaks && (c == '\n' || c == '\r'));
            if (refused && kept == null) {
                kept = new StringBuilder(source.subSequence(start, i));
            } else if (!refused && kept != null) {
                kept.append(c);
            }
        }
        return kept == null ? null : kept.toString();
    }
}
