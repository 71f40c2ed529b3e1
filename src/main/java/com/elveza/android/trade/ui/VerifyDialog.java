/*
 * Shows a fund account with a numeric password field, a cancel button and a confirm button, all
 * laid out in the constructor. Each button only reports to the Listener; neither one closes the
 * dialog. onDismiss is reported whenever the dialog closes, by any route. The listener field is
 * read at event time, so events that happen before setListener are not reported.
 */
package com.elveza.android.trade.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks the trade password of a fund account found for a phone number.
 */
public class VerifyDialog extends Dialog {

    /** The phone and the fund account the password is asked for. */
    public static class Params {
        public final String phone;
        public final String fundCode;

        public Params(String phone, String fundCode) {
            this.phone = phone;
            this.fundCode = fundCode;
        }
    }

    /** Told whether the password was given, the dialog cancelled or closed. */
    public interface Listener {
        void onCancel();

        void onDismiss();

        void onConfirm(String fundCode, String password);
    }

    private Listener listener;

    public VerifyDialog(Context context, final Params params) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (14 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        TextView account = new TextView(context);
        account.setText(params.fundCode);
        final EditText password = new EditText(context);
        // The field takes digits only and hides them as they are typed.
        password.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        content.addView(account);
        content.addView(password);
        content.addView(cancel);
        content.addView(confirm);
        setContentView(content);
        // Cancel only reports the tap; closing the dialog is left to the caller, and closing it
        // also triggers onDismiss.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the password exactly as typed, which may be empty, together with the
                    // fund account from the params.
                    listener.onConfirm(params.fundCode, password.getText().toString());
                }
            }
        });
        // Runs on every close, including a back-key cancel or a dismiss the caller makes after
        // onConfirm or onCancel.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
