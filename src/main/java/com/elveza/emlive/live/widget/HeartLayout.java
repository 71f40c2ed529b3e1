/*
 * Draws the like hearts: each call to addHeart adds a coloured heart glyph at the bottom centre,
 * floats it up by the layout's height over 1.5 s and removes it when the animation ends.
 * getRandomHeartIndex gives a random value to pass to addHeart.
 */
package com.elveza.emlive.live.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * The hearts of the likes: each floats up from the bottom and goes, in one of five colours.
 */
public class HeartLayout extends FrameLayout {

    /**
     * Five colours. addHeart picks one of them by wrapping its index into this range.
     */
    private static final int[] COLORS = {Color.RED, Color.rgb(0xff, 0x98, 0x00), Color.rgb(0xe9, 0x1e, 0x63),
            Color.rgb(0x9c, 0x27, 0xb0), Color.rgb(0x21, 0x96, 0xf3)};
    /**
     * The source of getRandomHeartIndex, which returns 0 to 4.
     */
    private final Random random = new Random();

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getRandomHeartIndex() {
        return random.nextInt(COLORS.length);
    }

    /** Adds a heart of colour index - 1. */
    public void addHeart(int index) {
        final TextView heart = new TextView(getContext());
        heart.setText("♥");
        heart.setTextSize(24);
        // Shifts the index down by one and wraps it into 0..4. For example, index 1 gives colour
        // 0, index 5 gives colour 4, and index 0 (a possible value from getRandomHeartIndex) wraps
        // to colour 4.
        heart.setTextColor(COLORS[(index - 1 + COLORS.length) % COLORS.length]);
        addView(heart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // The end point is the layout's height read at this moment, so the heart rises from the
        // bottom edge to about the top.
        ObjectAnimator up = ObjectAnimator.ofFloat(heart, View.TRANSLATION_Y, 0f, -getHeight());
        up.setDuration(1500);
        up.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing each finished heart keeps the children from piling up as likes keep
                // coming.
                removeView(heart);
            }
        });
        up.start();
    }
}
