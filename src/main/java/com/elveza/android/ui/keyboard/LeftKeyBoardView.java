package com.elveza.android.ui.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elveza.android.base.R;

/**
 * The column of code prefixes (600, 000, 300, 002) beside the digit keyboard of
 * {@link StockQueryKeyBoardView}. A prefix is inserted at the cursor while it fits in the maximum
 * length; a negative maximum means no limit.
 */
public class LeftKeyBoardView extends KeyboardView implements KeyboardView.OnKeyboardActionListener {

    private EditText editText;
    private int maxLength = -1;

    public LeftKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setKeyboard(new Keyboard(context, R.xml.stock_left));
        setPreviewEnabled(false);
        setOnKeyboardActionListener(this);
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void onText(CharSequence text) {
        if (editText != null && (maxLength < 0 || editText.length() + text.length() <= maxLength)) {
            editText.getText().insert(Math.max(0, editText.getSelectionStart()), text);
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
