package com.elveza.live.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The title bar of the live web pages: a title in the middle and a text action on the left.
 */
public class TitleBar extends FrameLayout {

    /** A tap on the bar's action. */
    public interface Action {
        String getText();

        void performAction(View v);
    }

    /** An action shown as its text. */
    public abstract static class TextAction implements Action {
        private final String text;

        public TextAction(String text) {
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }
    }

    private final TextView titleView;
    private final TextView leftView;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        titleView = new TextView(context);
        titleView.setTextSize(17);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        leftView = new TextView(context);
        leftView.setTextSize(15);
        leftView.setPadding(24, 0, 24, 0);
        leftView.setGravity(Gravity.CENTER_VERTICAL);
        addView(leftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setLeftAction(final Action action) {
        leftView.setText(action.getText());
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
    }

    /** The bar's width, so that the title stays centred when the bar is narrower than the screen. */
    public void setScreenWidth(int width) {
        titleView.setMaxWidth(width / 2);
    }
}
