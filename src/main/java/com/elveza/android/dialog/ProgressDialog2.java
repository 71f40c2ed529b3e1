/*
 * Builds a waiting dialog in code, without a layout file: a vertical column with a title, a row
 * holding the progress circle and the message, and a cancel button. The setters only change texts
 * and what is visible: the title hides itself when empty, style 1 hides the circle, and the button
 * can be hidden. Pressing the button cancels the dialog, so the listener handed over for the
 * button is the dialog's own cancel listener.
 */
package com.elveza.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A waiting dialog: a progress circle beside its message, with the title above and, when
 * wanted, a cancel button below. Style 0 is the circle; style 1 shows the message alone.
 */
public class ProgressDialog2 extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final ProgressBar progressBar;
    private final Button cancelButton;

    public ProgressDialog2(Context context) {
        super(context);
        // 16 dp turned into pixels for this screen, e.g. 32 px at density 2.0; it pads the column
        // and parts the message from the circle.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // Stays hidden until setTitle gets a non-empty title.
        titleView.setVisibility(View.GONE);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        progressBar = new ProgressBar(context);
        messageView = new TextView(context);
        // Left padding only, so the gap falls between circle and message.
        messageView.setPadding(pad, 0, 0, 0);
        row.addView(progressBar);
        row.addView(messageView);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so the listener set through
                // setOnCancelButtonListener runs.
                cancel();
            }
        });
        root.addView(titleView);
        root.addView(row);
        // The button starts visible; callers hide it with setShowCancel(false).
        root.addView(cancelButton);
        setContentView(root);
    }

    /**
     * Any style other than 1, e.g. 0 or 2, shows the circle.
     */
    public void setDialogStyle(int style) {
        progressBar.setVisibility(style == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Null or empty text hides the title so it takes no space.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public void setShowCancel(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The dialog has a single cancel listener, so this replaces any set earlier.
     */
    public void setOnCancelButtonListener(DialogInterface.OnCancelListener listener) {
        setOnCancelListener(listener);
    }
}
