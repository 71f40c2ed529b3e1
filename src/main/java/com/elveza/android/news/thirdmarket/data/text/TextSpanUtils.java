/*
 * Builds a styled string that adds a colored star after the given code when hasFlag is set, and
 * otherwise returns the code unstyled.
 */
package com.elveza.android.news.thirdmarket.data.text;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * SpannableString相关操作的工具类
 */

public class TextSpanUtils {

    /**
     * 构造文本的Span，需要标记时在末尾追加黄色的"*"
     */
    public static SpannableString buildStarredText(String codeFormatted, boolean hasFlag) {

        String text = codeFormatted + (hasFlag ? "*" : "");
        SpannableString span = new SpannableString(text);

        if (hasFlag) {
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffffff00);
            // The span covers only the added star, so for ABC it runs from 3 to 4 of ABC*. The
            // inclusive end lets text added after the star take the same color.
            span.setSpan(colorSpan, codeFormatted.length(), codeFormatted.length() + 1,
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return span;
    }
}
