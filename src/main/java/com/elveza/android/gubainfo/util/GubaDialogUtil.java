package com.elveza.android.gubainfo.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** The forum's choice lists and explained confirmations. */
public class GubaDialogUtil {

    /** The buttons of a confirmation: each closes the dialog by default. */
    public static class DialogClikListener {
        public void onPositiveClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        public void onNegativeClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    private static final GubaDialogUtil INSTANCE = new GubaDialogUtil();

    public static GubaDialogUtil getInstance() {
        return INSTANCE;
    }

    /** A list of the items; a tap on one gives its index. */
    public AlertDialog showBottomDialog(Context context, String[] items, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setItems(items, listener).setNegativeButton("取消", null).show();
    }

    /** A confirmation with a title, an explaining view and the buttons named (a null name: no button). */
    public AlertDialog showCustomDialog(Context context, String title, View view, String positive, String neutral,
                                        String negative, boolean cancelable, final DialogClikListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(view).setCancelable(cancelable);
        if (positive != null) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onPositiveClick(dialog, which);
                }
            });
        }
        if (neutral != null) {
            builder.setNeutralButton(neutral, null);
        }
        if (negative != null) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onNegativeClick(dialog, which);
                }
            });
        }
        return builder.show();
    }
}
