/*
 * Builds a one-field alert dialog that asks for a validate code and hands the trimmed text to the
 * listener when the positive button is pressed. The caller creates it with a context and sets the
 * listener before show(). The window type lets it draw over other apps.
 */
package com.elveza.android.lib.tracking.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.WindowManager;
import android.widget.EditText;

import com.elveza.android.lib.tracking.R;

/**
 * Asks for the validate code that the tracking config page shows, before the config socket opens.
 * Shown over any screen (it needs the overlay permission).
 */
public class ValidateCodeDialog {

    public interface ValidateCodeListener {
        void onValidate(String validateCode);
    }

    private final Context context;
    private ValidateCodeListener listener;

    public ValidateCodeDialog(Context context) {
        this.context = context;
    }

    public void setListener(ValidateCodeListener listener) {
        this.listener = listener;
    }

    public void show() {
        final EditText code = new EditText(context);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.em_track_validate_code)
                .setView(code)
                .setPositiveButton(R.string.em_track_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty field or a missing listener makes the button just close the
                        // dialog. The length check runs on the untrimmed text, so a field of
                        // spaces reaches the listener as an empty string.
                        if (listener != null && code.getText().length() > 0) {
                            listener.onValidate(code.getText().toString().trim());
                        }
                    }
                })
                .setNegativeButton(R.string.em_track_cancel, null)
                .create();
        // Android 8 (API 26) and later take TYPE_APPLICATION_OVERLAY for windows over other apps,
        // and older versions take TYPE_PHONE. Both need the overlay permission for the window to
        // be added.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        }
        dialog.show();
    }
}
