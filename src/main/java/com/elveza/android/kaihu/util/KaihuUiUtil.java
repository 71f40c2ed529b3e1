package com.elveza.android.kaihu.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.elveza.android.util.DeviceUtils;

/**
 * The small pieces of UI the account-opening and phone-login pages share: a toast, a dialog with
 * a confirm button, and the device's id and description as the service takes them.
 */
public final class KaihuUiUtil {

    /** Told when the dialog's confirm button is tapped. */
    public interface DialogClickListener {
        void onClick(DialogInterface dialogInterface);
    }

    private KaihuUiUtil() {
    }

    public static void showToast(Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a dialog of a title and a message, with a cancel button when cancelable; the
     * confirm button (text, or "确定") calls the listener, which closes the dialog itself.
     */
    public static AlertDialog showDialog(Context context, String title, String confirmText, String cancelText,
                                         CharSequence message, boolean cancelable, final DialogClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(TextUtils.isEmpty(confirmText) ? "确定" : confirmText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(dialog);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
        if (cancelable) {
            builder.setNegativeButton(TextUtils.isEmpty(cancelText) ? "取消" : cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /** The device's id. */
    public static String getDeviceId(Context context) {
        return DeviceUtils.DeviceIdProvider.getDeviceId(context);
    }

    /** The device as the service describes it: system, version, model and id. */
    public static String getDeviceInfo(Context context) {
        return "Android_" + Build.VERSION.RELEASE + "_" + Build.MODEL + "_" + getDeviceId(context);
    }
}
