/*
 * Rebuilds the look of a saved draft: each enabled token kind is found by its own pattern and
 * covered with a span that draws it differently, while the stored characters stay unchanged. The
 * three public methods differ only in which token kinds they switch on, and faces are looked for
 * in every case. Mentions, topics and stocks are spanned first, then faces, each in its own pass
 * over the same SpannableString.
 */
package com.elveza.android.gubainfo.text;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;

import com.elveza.android.gubainfo.manager.FaceDataManager;
import com.elveza.android.gubainfo.text.span.AtReplaceSpan;
import com.elveza.android.gubainfo.text.span.GubaImageSpan;
import com.elveza.android.gubainfo.text.span.StockReplaceSpan;
import com.elveza.android.gubainfo.text.span.TopicReplaceSpan;
import com.elveza.android.util.AppContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a saved draft's text back into what the editor showed: mentions, topics and stocks as
 * their tokens' labels, faces as their pictures.
 */
public final class SpannableUtil {

    private static final Pattern AT = Pattern.compile("\\[@[^:\\]]+:\\w+\\]");
    private static final Pattern TOPIC = Pattern.compile("\\[#[^:\\]]+:\\w+\\]");
    /**
     * A stock token such as "$Acme(A1)$", where neither part may hold '$' or parentheses.
     */
    private static final Pattern STOCK = Pattern.compile("\\$[^$()]+\\([^$()]+\\)\\$");
    /**
     * Leaving out '@', '#' and ':' keeps mention and topic tokens from also matching as faces.
     */
    private static final Pattern FACE = Pattern.compile("\\[([^\\[\\]@#:]+)\\]");

    private SpannableUtil() {
    }

    /** A post's draft: mentions, topics, stocks and faces. */
    public static CharSequence handPostText(String text) {
        return spans(text, true, true, true);
    }

    /** A question or answer draft: mentions, stocks and faces. */
    public static CharSequence handQAText(String text) {
        return spans(text, true, false, true);
    }

    /** A private question draft: stocks and faces (it mentions nobody). */
    public static CharSequence handPrivateQAText(String text) {
        return spans(text, false, false, true);
    }

    private static CharSequence spans(String text, boolean at, boolean topic, boolean stock) {
        // Null becomes an empty string, so the result is empty rather than an exception.
        SpannableString span = new SpannableString(text == null ? "" : text);
        Matcher m;
        if (at) {
            for (m = AT.matcher(span); m.find(); ) {
                // EXCLUSIVE_EXCLUSIVE keeps text typed just before or after a token out of its
                // span; for "hi [@Ann:12]" the span covers 3 to 12.
                span.setSpan(new AtReplaceSpan(m.group()), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (topic) {
            for (m = TOPIC.matcher(span); m.find(); ) {
                span.setSpan(new TopicReplaceSpan(m.group()), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (stock) {
            for (m = STOCK.matcher(span); m.find(); ) {
                span.setSpan(new StockReplaceSpan(AppContext.getContext(), m.group()), m.start(), m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        for (m = FACE.matcher(span); m.find(); ) {
            // Bracketed text that names no known face stays plain text.
            if (FaceDataManager.isFace(m.group(1))) {
                Drawable drawable = new BitmapDrawable(AppContext.getContext().getResources(),
                        FaceDataManager.getFaceBitmap(AppContext.getContext(), m.group(1)));
                drawable.setBounds(0, 0, FaceDataManager.FACE_SIZE, FaceDataManager.FACE_SIZE);
                span.setSpan(new GubaImageSpan(drawable), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return span;
    }
}
