/*
 * Stand-in for the material-dialogs library (not served here): a plain alert dialog with a title,
 * a text and up to two buttons, built by the builder's methods under the short names the app
 * calls (a: title or positive callback or cancelable, b: text, text colour, negative callback or
 * build, c: positive text or show, d: positive text id, e: negative text, g: negative text id).
 */
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;

public class MaterialDialog extends AlertDialog {

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    protected MaterialDialog(final Builder builder) {
        super(builder.context);
        if (builder.title != null) {
            setTitle(builder.title);
        }
        if (builder.content != null) {
            setMessage(builder.content);
        }
        setCancelable(builder.cancelable);
        if (builder.positiveText != null) {
            setButton(BUTTON_POSITIVE, builder.positiveText, listener(builder.onPositive, DialogAction.POSITIVE));
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, listener(builder.onNegative, DialogAction.NEGATIVE));
        }
    }

    private DialogInterface.OnClickListener listener(final SingleButtonCallback callback, final DialogAction action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onClick(MaterialDialog.this, action);
                }
            }
        };
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected CharSequence content;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected SingleButtonCallback onPositive;
        protected SingleButtonCallback onNegative;
        protected boolean cancelable = true;
        protected int contentColor;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        /** Title. */
        public Builder a(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Title from a string id. */
        public Builder a(int titleRes) {
            return a(context.getText(titleRes));
        }

        /** Callback of the positive button. */
        public Builder a(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        /** Whether back and a touch outside close the dialog. */
        public Builder a(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Text. */
        public Builder b(CharSequence content) {
            this.content = content;
            return this;
        }

        /** Colour of the text. */
        public Builder b(int color) {
            this.contentColor = color;
            return this;
        }

        /** Callback of the negative button. */
        public Builder b(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        /** Builds the dialog. */
        public MaterialDialog b() {
            return build();
        }

        /** Text of the positive button. */
        public Builder c(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        /** Builds and shows the dialog. */
        public MaterialDialog c() {
            return show();
        }

        /** Text of the positive button from a string id. */
        public Builder d(int textRes) {
            return c(context.getText(textRes));
        }

        /** Text of the negative button. */
        public Builder e(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        /** Text of the negative button from a string id. */
        public Builder g(int textRes) {
            return e(context.getText(textRes));
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
