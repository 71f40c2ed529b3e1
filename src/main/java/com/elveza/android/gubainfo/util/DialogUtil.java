package com.elveza.android.gubainfo.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/** The forum's writing screens' dialogs: the sending spinner, and a choice sheet at the bottom. */
public final class DialogUtil {

    private static ProgressDialog loading;

    private DialogUtil() {
    }

    /** Shows the spinner with the message (one at a time). */
    public static void loadingDialog(Activity activity, String title, String message) {
        closeToastDialog();
        loading = ProgressDialog.show(activity, title, message, true, false);
    }

    /** Closes the spinner, when one shows. */
    public static void closeToastDialog() {
        if (loading != null) {
            try {
                loading.dismiss();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            loading = null;
        }
    }

    /** A dialog at the bottom of the screen holding the view (the caller shows it). */
    public static Dialog showDoubleButtonDialog(Activity activity, View view) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }
}
