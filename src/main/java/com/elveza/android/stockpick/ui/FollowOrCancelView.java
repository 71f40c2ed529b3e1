/*
 * A text button with two looks. setIsFollowed is the one place that sets the flag, text and
 * colours together, and the constructor, the tap handler and outside callers all go through it. On
 * a tap the state flips first and the listener then gets the new state, so the view already shows
 * the result before the listener acts. Undoing it is left to the caller, through setIsFollowed.
 */
package com.elveza.android.stockpick.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The follow button of a theme: "+关注" or "已关注". A tap turns it over at once and tells the
 * listener whether the theme is now to be followed.
 */
public class FollowOrCancelView extends TextView {

    public interface OnFollowOrCancelListener {
        void onFollowOrCancel(View v, boolean isFollow);
    }

    private boolean followed;
    private OnFollowOrCancelListener listener;

    public FollowOrCancelView(Context context) {
        this(context, null);
    }

    public FollowOrCancelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Applies the unfollowed look at construction so text and colours are set even if no
        // caller sets a state.
        setIsFollowed(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped before the listener runs, so isFollow is the state after the
                // tap: true when the tap asked to follow.
                setIsFollowed(!followed);
                if (listener != null) {
                    listener.onFollowOrCancel(v, followed);
                }
            }
        });
    }

    /**
     * Does not call the listener, so state set from code is silent.
     */
    public void setIsFollowed(boolean followed) {
        this.followed = followed;
        setText(followed ? "已关注" : "+关注");
        setTextColor(followed ? Color.rgb(0x99, 0x99, 0x99) : Color.WHITE);
        setBackgroundColor(followed ? Color.rgb(0x33, 0x36, 0x3D) : Color.rgb(0xE6, 0x39, 0x46));
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setOnFollowOrCancelListener(OnFollowOrCancelListener listener) {
        this.listener = listener;
    }
}
