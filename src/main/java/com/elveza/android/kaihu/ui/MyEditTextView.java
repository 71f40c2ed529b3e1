/*
 * Builds one form row: an outer vertical layout holding a horizontal row of label, input, code
 * button and picture code, with a 1-pixel line under the row. The code button and the picture code
 * start hidden, and each is shown only by its own method. The with... setters return this so they
 * can be chained. initLabel and withSendCodeSize change layout params that the constructor already
 * attached, so they work right after construction. Callers reach the inner views through the
 * getters to read input, enable the button or set the refresh listener.
 */
package com.elveza.android.kaihu.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.util.BitmapUtils;
import com.elveza.kaihu.R;

/**
 * One input row of the account-opening pages: a label, the input, and on the right either the
 * "get the code" button ({@link #withSendCodeButton}) or the picture code with its "another one"
 * link ({@link #loadImageCode}); a line below (id "line"). Set up in a chain from
 * {@link #initLabel}.
 */
public class MyEditTextView extends LinearLayout {

    /** Told when the "get the code" button is tapped. */
    public interface SendCodeClickListener {
        void onClick();
    }

    /** The picture code and the link below it that asks for another one. */
    public static class ImageCodeView extends LinearLayout {
        private final ImageView image;
        private final TextView another;

        ImageCodeView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER_HORIZONTAL);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            another = new TextView(context);
            another.setText("看不清？换一张");
            another.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
            another.setTextColor(Color.parseColor("#4A90E2"));
            // The picture is fixed at 80 by 30 dp and stretched to fit (FIT_XY), whatever the
            // loaded image's size.
            addView(image, new LayoutParams(dp(context, 80), dp(context, 30)));
            addView(another, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        public ImageView getImageView() {
            return image;
        }

        /**
         * The same listener goes on both the link and the picture, so tapping either one asks for
         * a new code.
         */
        public void setOnBottomTextClickListener(OnClickListener listener) {
            another.setOnClickListener(listener);
            image.setOnClickListener(listener);
        }
    }

    private final TextView mLabel;
    private final EditText mEditText;
    private final SendAuthCodeView mSendAuthCodeView;
    private final ImageCodeView mRightImageView;

    public MyEditTextView(Context context) {
        this(context, null);
    }

    public MyEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setMinimumHeight(dp(context, 48));
        mLabel = new TextView(context);
        mLabel.setTextColor(Color.parseColor("#333333"));
        mEditText = new EditText(context);
        mEditText.setBackgroundColor(Color.TRANSPARENT);
        mEditText.setSingleLine(true);
        mSendAuthCodeView = new SendAuthCodeView(context);
        mSendAuthCodeView.setVisibility(GONE);
        mRightImageView = new ImageCodeView(context);
        mRightImageView.setVisibility(GONE);
        row.addView(mLabel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Width 0 with weight 1 gives the input whatever width the label and the right-hand views
        // leave in the row.
        row.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(mSendAuthCodeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        row.addView(mRightImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        View line = new View(context);
        // The id lets callers find the line with findViewById, for example to recolour it.
        line.setId(R.id.line);
        line.setBackgroundColor(Color.parseColor("#E5E5E5"));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The line is 1 pixel high, not 1 dp, so it stays a hairline on every screen density.
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
    }

    private static int dp(Context context, float dp) {
        // Rounds to the nearest pixel: 80 dp at density 1.33 gives 106.4 + 0.5 = 106.9, which is
        // cut to 106.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The label, labelWidth dp wide. */
    public MyEditTextView initLabel(Context context, int labelWidth, String label) {
        mLabel.setText(label);
        // These are the LinearLayout params the constructor attached, so only the width changes;
        // the height stays wrap_content.
        mLabel.getLayoutParams().width = dp(context, labelWidth);
        return this;
    }

    /** The label's and the input's text size, in pixels. */
    public MyEditTextView withTextSize(int px) {
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
        return this;
    }

    public MyEditTextView withLabelGravity(int gravity) {
        mLabel.setGravity(gravity);
        return this;
    }

    public MyEditTextView withHint(String hint) {
        mEditText.setHint(hint);
        return this;
    }

    public MyEditTextView withNumberInput() {
        mEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        return this;
    }

    public MyEditTextView withInputGravity(int gravity) {
        mEditText.setGravity(gravity);
        return this;
    }

    public MyEditTextView withHorizontalPadding(int px) {
        setPadding(px, getPaddingTop(), px, getPaddingBottom());
        return this;
    }

    public MyEditTextView withMaxLength(int length) {
        // setFilters replaces any filters already on the input rather than adding to them.
        mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        return this;
    }

    /** The "get the code" button's size and text size, in pixels. */
    public MyEditTextView withSendCodeSize(int width, int height, int textSize) {
        // The cast holds because the constructor added the button to a LinearLayout row.
        LayoutParams params = (LayoutParams) mSendAuthCodeView.getLayoutParams();
        params.width = width;
        params.height = height;
        mSendAuthCodeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        return this;
    }

    /** Shows the "get the code" button (disabled until the input is right). */
    public MyEditTextView withSendCodeButton(int background, String text, final SendCodeClickListener listener) {
        mSendAuthCodeView.setBackgroundResource(background);
        mSendAuthCodeView.setText(text);
        mSendAuthCodeView.setVisibility(VISIBLE);
        // Callers enable it once the input is valid. SendAuthCodeView's own setEnabled ignores
        // true while a countdown runs and greys the text while disabled.
        mSendAuthCodeView.setEnabled(false);
        mSendAuthCodeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button shows but does nothing when tapped.
                if (listener != null) {
                    listener.onClick();
                }
            }
        });
        return this;
    }

    public EditText getmEditText() {
        return mEditText;
    }

    public SendAuthCodeView getSendAuthCodeView() {
        return mSendAuthCodeView;
    }

    public ImageCodeView getmRightImageView() {
        return mRightImageView;
    }

    /** Shows the picture code from the address. */
    public void loadImageCode(String url) {
        // The view is made visible before the image arrives, so the 80 by 30 dp space is reserved
        // while BitmapUtils loads it.
        mRightImageView.setVisibility(VISIBLE);
        BitmapUtils.loadImage(url, mRightImageView.getImageView());
    }

    /** The input, trimmed. */
    public String getText() {
        // Leading and trailing spaces are dropped: " 123 " gives "123", and input of only spaces
        // gives "".
        return mEditText.getText().toString().trim();
    }

    public void setInputText(String text) {
        mEditText.setText(text);
        // Moves the cursor to the end of the new text, so typing continues after it.
        mEditText.setSelection(mEditText.getText().length());
    }

    public void requestInputFocus() {
        mEditText.requestFocus();
    }
}
