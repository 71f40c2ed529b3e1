package com.elveza.live.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A user's avatar with their badge and level. No picture is fetched: the avatar is a plain round
 * placeholder.
 */
public class AvatarLevelViewBoard extends LinearLayout {

    private final TextView avatarView;
    private final TextView levelView;

    public AvatarLevelViewBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        avatarView = new TextView(context);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(Color.rgb(0x9e, 0x9e, 0x9e));
        avatarView.setBackground(round);
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        addView(avatarView, new LayoutParams(size, size));
        levelView = new TextView(context);
        levelView.setTextColor(Color.WHITE);
        levelView.setGravity(Gravity.CENTER);
        addView(levelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The avatar's address: nothing is fetched, the placeholder stays. */
    public void setAvatarUrl(String url) {
    }

    /** The badge (identify 1: a verified anchor) and the level; the flag shows the badge small. */
    public void setIdentifyAndLevel(int identify, boolean small, int level) {
        levelView.setText((identify == 1 ? "V " : "") + "Lv." + level);
    }
}
