package com.elveza.emlive.live.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The room's ad picture. Nothing is fetched: the ad shows as a plain orange tile.
 */
public class AdImageView extends ImageView {

    public AdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String url) {
        setBackgroundColor(Color.rgb(0xff, 0x98, 0x00));
    }
}
