package com.elveza.android.gubainfo.text.span;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/** A face shown as its picture over its text code ("[微笑]"); counts as two characters of a text's length. */
public class GubaImageSpan extends ImageSpan {

    public GubaImageSpan(Drawable drawable) {
        super(drawable);
    }
}
