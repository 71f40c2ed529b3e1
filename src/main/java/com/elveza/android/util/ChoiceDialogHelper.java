/*
 * Builds and shows an alert dialog whose body is a vertical list: the message text first, then one
 * tappable row per item. The dialog is created before the rows so that each row's click handler
 * can reach it. Tapping a row closes the dialog and passes the row's index to the caller's
 * listener. The negative button closes the dialog and runs the optional cancel listener. The shown
 * dialog is returned.
 */
package com.elveza.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A dialog that explains (title and message) and offers choices, one per row; a tap gives its index. */
public final class ChoiceDialogHelper {

    private ChoiceDialogHelper() {
    }

    /**
     * Uses a fixed default cancel label, and the cancel button has no action beyond closing.
     */
    public static AlertDialog showChoiceDialog(Activity activity, String title, String message, CharSequence[] items,
                                               final DialogInterface.OnClickListener listener) {
        return showChoiceDialog(activity, title, message, items, listener, "取消", null);
    }

    /** As above, with the cancel button's label and what it does (null: just close). */
    public static AlertDialog showChoiceDialog(Activity activity, String title, String message, CharSequence[] items,
                                               final DialogInterface.OnClickListener listener, String cancelText,
                                               DialogInterface.OnClickListener cancelListener) {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        // The padding is 16 dp in pixels. At density 2.0 that is 32 px at the sides and 16 px
        // above and below each row.
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        TextView text = new TextView(activity);
        text.setText(message);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        content.addView(text);
        // The dialog must exist before the loop, because each row's anonymous listener captures
        // this final reference.
        final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setView(content)
                .setNegativeButton(cancelText, cancelListener).create();
        for (int i = 0; i < items.length; i++) {
            final int which = i;
            TextView item = new TextView(activity);
            item.setText(items[i]);
            item.setPadding(pad, pad / 2, pad, pad / 2);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, so the listener runs after it is closed and
                    // can open another dialog.
                    dialog.dismiss();
                    listener.onClick(dialog, which);
                }
            });
            content.addView(item);
        }
        dialog.show();
        return dialog;
    }
}
