/*
 * Lists gift lines vertically, newest at the bottom. Each display or preview call adds a TextView
 * and then drops the oldest children until the count is within the limit for the current mode:
 * three in portrait, two in landscape. The mode setters change only the limit used by the next
 * addition.
 */
package com.elveza.emlive.live.widget.gift;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.emlive.sdk.gift.model.GiftItem;

/**
 * The gifts being sent in a room, newest last (at most three lines, two in landscape), and a gift
 * shown large.
 */
public class GiftDisplayLayout extends LinearLayout {

    /**
     * This limit also counts the large preview lines, because they are added as children too.
     */
    private static final int MAX_LINES = 3;
    private static final int MAX_LINES_LAND = 2;
    private boolean landMode;

    public GiftDisplayLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void display(GiftDisplayInfo info, boolean mine) {
        TextView line = new TextView(getContext());
        // The user's own gifts are shown in amber and everyone else's in white.
        line.setTextColor(mine ? Color.rgb(0xff, 0xd5, 0x4f) : Color.WHITE);
        line.setText(info.senderName + " 送出 " + info.giftName + " x" + info.count);
        addView(line);
        // For example, in portrait a fourth line makes the count 4, so index 0, the oldest, is
        // removed.
        while (getChildCount() > (landMode ? MAX_LINES_LAND : MAX_LINES)) {
            removeViewAt(0);
        }
    }

    /**
     * The gift's name is added in a large font as one more line, and the same trimming follows.
     */
    public void showGiftFullPreview(GiftItem gift) {
        TextView preview = new TextView(getContext());
        preview.setTextSize(28);
        preview.setTextColor(Color.WHITE);
        preview.setText(gift.getGiftName());
        addView(preview);
        while (getChildCount() > (landMode ? MAX_LINES_LAND : MAX_LINES)) {
            removeViewAt(0);
        }
    }

    public void reset() {
        removeAllViews();
    }

    /**
     * Existing lines are not trimmed here. The two-line limit takes effect on the next display or
     * preview.
     */
    public void setInLandMode() {
        landMode = true;
    }

    public void setInPortMode() {
        landMode = false;
    }
}
