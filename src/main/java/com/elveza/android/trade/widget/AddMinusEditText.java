/*
 * A horizontal row of minus button, input and plus button, built in code. A tap on either button
 * first steps the input's text through the ValueParser, then tells the listener. With no parser
 * set, the buttons only tell the listener. Text reads are trimmed, and setEnabled passes the state
 * to all three children.
 */
package com.elveza.android.trade.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elveza.android.trade.ui.EditTextWithDel;
import com.elveza.android.trade.util.ValueParser;

/**
 * An input between a minus and a plus button; the buttons step the value as its parser says.
 */
public class AddMinusEditText extends LinearLayout {

    /** Told when minus or plus is tapped (after the value stepped). */
    public interface AddMinusListener {
        void onMinusClick();

        void onPlusClick();
    }

    private final ImageButton minus;
    private final ImageButton plus;
    private final EditTextWithDel middle;
    /**
     * Null until setmValueParser is called; until then the buttons leave the text unchanged.
     */
    private ValueParser valueParser;
    private AddMinusListener listener;

    public AddMinusEditText(Context context) {
        this(context, null);
    }

    public AddMinusEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        minus = new ImageButton(context);
        plus = new ImageButton(context);
        middle = new EditTextWithDel(context);
        middle.setGravity(Gravity.CENTER);
        addView(minus);
        // Width 0 with weight 1 lets the input take all the width the two buttons leave.
        addView(middle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(plus);
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping comes before the listener call, so the listener reads the new value.
                step(false);
                if (listener != null) {
                    listener.onMinusClick();
                }
            }
        });
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(true);
                if (listener != null) {
                    listener.onPlusClick();
                }
            }
        });
    }

    private void step(boolean up) {
        if (valueParser != null) {
            // With a parser of step 100 and scale 0, minus turns "250" into "150" and "50" into
            // "0", because results below zero are clamped. Text that does not parse counts as
            // zero, so plus on it gives "100". The new text goes through setText, so any added
            // text watchers fire.
            setEditTextValue(valueParser.step(getEditTextValue(), up));
        }
    }

    public EditTextWithDel getmETMiddle() {
        return middle;
    }

    public ImageButton getmIBMinus() {
        return minus;
    }

    public ImageButton getmIBPlus() {
        return plus;
    }

    public void setmValueParser(ValueParser valueParser) {
        this.valueParser = valueParser;
    }

    public void setmAddMinusListener(AddMinusListener listener) {
        this.listener = listener;
    }

    /** The text typed. */
    public String getEditTextValue() {
        return middle.getRealText().toString().trim();
    }

    /** The number typed, without its grouping or percent signs. */
    public String getEditTextNumValue() {
        // For example, "1,234.5%" becomes "1234.5"; nothing checks that the rest is a number.
        return getEditTextValue().replace(",", "").replace("%", "");
    }

    public String getEditTextSimpleValue() {
        return getEditTextNumValue();
    }

    public void setEditTextValue(String value) {
        middle.setText(value);
    }

    /**
     * Writes the text as given, with no grouping or percent sign added back.
     */
    public void setEditTextNumValue(String value) {
        setEditTextValue(value);
    }

    public void addTextWatcher(TextWatcher watcher) {
        middle.addTextChangedListener(watcher);
    }

    public void dismissKeyboard() {
        middle.hideKeyboard();
    }

    /** Shows a short tip at the input. */
    public void showTip(String tip) {
        middle.showTips(tip);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling only the row would leave the children clickable, so each is set too.
        super.setEnabled(enabled);
        middle.setEnabled(enabled);
        minus.setEnabled(enabled);
        plus.setEnabled(enabled);
    }
}
