package com.elveza.android.gubainfo.ui.list;

import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text of a list row whose tappable parts (users, topics, stocks) take their taps, while a tap
 * elsewhere goes on to the row.
 */
public class SpannableTextView extends TextView {

    public SpannableTextView(Context context) {
        super(context);
    }

    public SpannableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        boolean clickable = text instanceof Spanned
                && ((Spanned) text).getSpans(0, text.length(), ClickableSpan.class).length > 0;
        setMovementMethod(clickable ? LinkMovementMethod.getInstance() : null);
        if (!clickable) {
            setFocusable(false);
            setClickable(false);
            setLongClickable(false);
        }
    }
}
