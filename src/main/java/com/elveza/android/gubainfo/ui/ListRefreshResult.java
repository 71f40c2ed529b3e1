/*
 * Sets up the padding, colors and message once, in the constructor; nothing changes afterwards.
 */
package com.elveza.android.gubainfo.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.elveza.android.gubalib.R;

/** The bar that tells after a refresh how many new posts came: "" or "0" means none. */
public class ListRefreshResult extends TextView {

    public ListRefreshResult(Context context, CharSequence count) {
        super(context);
        // 8dp in pixels: at density 2 the padding is 16 pixels on each side.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        setGravity(Gravity.CENTER);
        setBackgroundColor(context.getResources().getColor(R.color.guba_refresh_result_bg));
        setTextColor(context.getResources().getColor(R.color.guba_text_link));
        // Null, empty or "0" take the no-new text; any other value, such as "5", is put into the
        // new-posts text as it is.
        setText(TextUtils.isEmpty(count) || "0".contentEquals(count)
                ? context.getString(R.string.guba_refresh_no_new)
                : context.getString(R.string.guba_refresh_new, count));
    }
}
