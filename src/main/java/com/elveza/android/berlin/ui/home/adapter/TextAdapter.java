/*
 * Shows FunctionItem titles in TextView rows with a fixed gravity and an optional text colour. A
 * tap opens the item's jump URL and then tells an optional listener with the row's position and
 * item.
 */
package com.elveza.android.berlin.ui.home.adapter;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.util.JumpUtil;
import com.elveza.home.model.FunctionItem;

import java.util.List;

/**
 * Text entries of a home module, in the given colour (one with no alpha leaves the row's own)
 * and gravity. A tap opens the entry's link and tells the listener.
 */
public class TextAdapter<T extends FunctionItem> extends HomeItemAdapter<T> {

    public interface OnTextClickListener<T> {
        void onTextClick(View view, int position, T item);
    }

    /**
     * A colour with zero alpha leaves the row layout's own colour.
     */
    private final int textColor;
    private final int gravity;
    private OnTextClickListener<T> listener;

    public TextAdapter(int layoutRes, List<T> items, int textColor, int gravity) {
        super(layoutRes, items);
        this.textColor = textColor;
        this.gravity = gravity;
    }

    public void setOnTextClickListener(OnTextClickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    protected void bind(View itemView, final T item, final int position) {
        // The row layout's root must be a TextView, since the item view itself is cast to one.
        TextView text = (TextView) itemView;
        text.setText(item.getTitle());
        // Vertical centring is always added to the given gravity.
        text.setGravity(gravity | android.view.Gravity.CENTER_VERTICAL);
        // For example, a colour of 0 has zero alpha, so setTextColor is skipped.
        if (Color.alpha(textColor) != 0) {
            text.setTextColor(textColor);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link opens first, then the listener is told if one is set.
                JumpUtil.openUrl(v.getContext(), item.getJumpUrl());
                if (listener != null) {
                    listener.onTextClick(v, position, item);
                }
            }
        });
    }
}
