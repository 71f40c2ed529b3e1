/*
 * Builds a one-choice list dialog on a platform Dialog, set up through Builder and made with
 * build(context). create() must be called before show(): only create() adds the title, the item
 * rows and the cancel row to the dialog. Tapping any row dismisses the dialog and then reports
 * that row's text to the listener, so the cancel row reports the cancel text. The listener is read
 * at the moment of the tap, so it can be set before or after create().
 */
package com.elveza.android.trade.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of texts to choose one of, with a title and a cancel line; the chosen one may stay
 * marked.
 */
public class ListDialog {

    /** Told of the text chosen (the cancel text when cancelled). */
    public interface ItemClickListener {
        void onItemClick(String selected);
    }

    /** Sets the dialog up. */
    public static class Builder {
        private final List<String> items;
        private boolean checkable;
        private String cancelText;
        private String title;
        /**
         * -1 marks no row. The index is compared with row positions after the cancel row has been
         * appended, so an index equal to items.size() would mark the cancel row.
         */
        private int selectedIndex = -1;

        public Builder(List<String> items) {
            // A null list becomes an empty one. The list is kept rather than copied here, so its
            // contents are read when create() runs.
            this.items = items == null ? new ArrayList<String>() : items;
        }

        public Builder setCheckable(boolean checkable) {
            this.checkable = checkable;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }

        /** The look of the dialog; one look here. */
        public Builder setStyle(int style) {
            return this;
        }

        public ListDialog build(Context context) {
            return new ListDialog(context, this);
        }
    }

    private final Builder builder;
    private final Dialog dialog;
    private ItemClickListener listener;

    private ListDialog(Context context, Builder builder) {
        this.builder = builder;
        this.dialog = new Dialog(context);
        // Tapping outside the dialog closes it without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
    }

    private Context getContext() {
        return dialog.getContext();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /** Builds the dialog's rows. */
    public ListDialog create() {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        // Turns 14 density-independent units into pixels; at density 2.0 this is 28 px.
        int pad = (int) (14 * getContext().getResources().getDisplayMetrics().density);
        if (builder.title != null) {
            TextView title = new TextView(getContext());
            title.setText(builder.title);
            title.setPadding(pad, pad, pad, pad);
            content.addView(title);
        }
        // Copies the items so that appending the cancel text leaves the builder's list unchanged.
        List<String> rows = new ArrayList<String>(builder.items);
        if (builder.cancelText != null) {
            rows.add(builder.cancelText);
        }
        for (int i = 0; i < rows.size(); i++) {
            final String text = rows.get(i);
            TextView row = new TextView(getContext());
            // The "✓ " mark appears only when the dialog is checkable and this row's position
            // equals selectedIndex.
            row.setText(builder.checkable && i == builder.selectedIndex ? "✓ " + text : text);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, so the listener may open another dialog at once.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(text);
                    }
                }
            });
            content.addView(row);
        }
        dialog.setContentView(content);
        return this;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }
}
