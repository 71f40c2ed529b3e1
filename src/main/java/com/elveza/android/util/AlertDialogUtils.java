/*
 * Every public method goes through the one private builder, which adds only the parts that are
 * given. showDialog and showAlertDialog build, show and return the dialog, or return null when the
 * activity is finishing. createDialog builds without showing, and buildViewDialog builds and
 * shows. Only the two show methods set an icon, and only createDialog and buildViewDialog take a
 * custom view.
 */
package com.elveza.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

/**
 * Alert dialogs with up to three buttons (positive, neutral, negative); a button whose text is
 * empty is left out.
 */
public final class AlertDialogUtils {

    private AlertDialogUtils() {
    }

    public static AlertDialog showDialog(Activity activity, Drawable icon, String title, String message,
                                         String positive, DialogInterface.OnClickListener onPositive,
                                         String neutral, DialogInterface.OnClickListener onNeutral,
                                         String negative, DialogInterface.OnClickListener onNegative) {
        // A finishing activity can no longer host a window, so nothing is built and callers must
        // handle the null result.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        // The view slot is null here, so these dialogs carry only an icon, title, message and
        // buttons.
        AlertDialog dialog = builder(activity, title, message, null, positive, onPositive, neutral, onNeutral, negative, onNegative)
                .setIcon(icon).create();
        dialog.show();
        return dialog;
    }

    public static AlertDialog showAlertDialog(Activity activity, Drawable icon, String title, String message,
                                              String positive, DialogInterface.OnClickListener onPositive,
                                              String neutral, DialogInterface.OnClickListener onNeutral,
                                              String negative, DialogInterface.OnClickListener onNegative) {
        // Gives the same dialog under a second name.
        return showDialog(activity, icon, title, message, positive, onPositive, neutral, onNeutral, negative, onNegative);
    }

    public static AlertDialog createDialog(Context context, String title, String message, View view,
                                           String positive, DialogInterface.OnClickListener onPositive,
                                           String neutral, DialogInterface.OnClickListener onNeutral,
                                           String negative, DialogInterface.OnClickListener onNegative) {
        // Not shown, so the caller can adjust the dialog and then call show().
        return builder(context, title, message, view, positive, onPositive, neutral, onNeutral, negative, onNegative).create();
    }

    public static AlertDialog buildViewDialog(Context context, String title, String message, View view,
                                              String positive, DialogInterface.OnClickListener onPositive,
                                              String neutral, DialogInterface.OnClickListener onNeutral,
                                              String negative, DialogInterface.OnClickListener onNegative) {
        // Unlike showDialog, this makes no finishing check, so the context must be able to show a
        // window.
        AlertDialog dialog = createDialog(context, title, message, view, positive, onPositive, neutral, onNeutral, negative, onNegative);
        dialog.show();
        return dialog;
    }

    private static AlertDialog.Builder builder(Context context, String title, String message, View view,
                                               String positive, DialogInterface.OnClickListener onPositive,
                                               String neutral, DialogInterface.OnClickListener onNeutral,
                                               String negative, DialogInterface.OnClickListener onNegative) {
        // Each part is added only when given; with an empty title, no title is set at all.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        if (view != null) {
            builder.setView(view);
        }
        // For example, positive "OK", neutral "" and negative "Cancel" give two buttons. A null
        // listener still leaves a button that closes the dialog.
        if (!TextUtils.isEmpty(positive)) {
            builder.setPositiveButton(positive, onPositive);
        }
        if (!TextUtils.isEmpty(neutral)) {
            builder.setNeutralButton(neutral, onNeutral);
        }
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, onNegative);
        }
        return builder;
    }
}
