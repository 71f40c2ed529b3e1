package com.elveza.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.berlin.R;

/**
 * A row of a settings list: its title (the "title" attribute), a "new" tag, a text at the right
 * and an arrow.
 */
public class MoreListItemView extends LinearLayout {

    private final TextView title;
    private final ImageView newTag;
    private final TextView rightText;

    public MoreListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.view_more_list_item, this);
        title = (TextView) findViewById(R.id.more_item_title);
        newTag = (ImageView) findViewById(R.id.more_item_new);
        rightText = (TextView) findViewById(R.id.more_item_right);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MoreListItemView);
        title.setText(a.getString(R.styleable.MoreListItemView_itemTitle));
        a.recycle();
    }

    /** The title's size in the unit given (a TypedValue unit, such as 2 for sp). */
    public void setTitleTextSize(float size, int unit) {
        title.setTextSize(unit, size);
    }

    public void setRightText(String text) {
        rightText.setText(text);
    }

    /** The picture of the "new" tag (shown while the row's feature is new). */
    public void setNewImageResource(int resId) {
        newTag.setImageResource(resId);
    }
}
