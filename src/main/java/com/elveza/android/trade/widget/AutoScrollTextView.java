package com.elveza.android.trade.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A line of notices that scrolls; a tap opens the link of the notice shown ("text" and "url" of
 * each).
 */
public class AutoScrollTextView extends TextView {

    /** Told of the link of the notice tapped. */
    public interface OnSkipListener {
        void onSkip(String url);
    }

    private final List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    private OnSkipListener skipListener;
    private int rate = 10;

    public AutoScrollTextView(Context context) {
        this(context, null);
    }

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
        setSelected(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (skipListener != null && !items.isEmpty()) {
                    skipListener.onSkip(items.get(0).get("url"));
                }
            }
        });
    }

    /** The notices, shown one after another. */
    public void setText(List<Map<String, String>> notices) {
        items.clear();
        StringBuilder line = new StringBuilder();
        if (notices != null) {
            items.addAll(notices);
            for (Map<String, String> notice : notices) {
                if (line.length() > 0) {
                    line.append("    ");
                }
                line.append(notice.get("text"));
            }
        }
        setText(line);
    }

    /** How fast the line scrolls. */
    public void setmRate(int rate) {
        this.rate = rate;
    }

    public void setOnSkipListener(OnSkipListener listener) {
        this.skipListener = listener;
    }
}
