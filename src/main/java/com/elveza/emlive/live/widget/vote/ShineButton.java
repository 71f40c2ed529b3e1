/*
 * A coloured "vote" text button that calls the given listener when tapped.
 */
package com.elveza.emlive.live.widget.vote;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * The vote button of a room's operation.
 */
public class ShineButton extends TextView {

    public interface OnVoteClick {
        void onVoteClick();
    }

    public ShineButton(Context context, final OnVoteClick listener) {
        super(context);
        setText("投票");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0xe9, 0x1e, 0x63));
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is allowed, and the tap then does nothing.
                if (listener != null) {
                    listener.onVoteClick();
                }
            }
        });
    }
}
