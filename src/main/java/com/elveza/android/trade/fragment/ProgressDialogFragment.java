/*
 * Builds an indeterminate ProgressDialog from the message stored in the fragment's arguments, so
 * the dialog fragment can build it again with the same message.
 */
package com.elveza.android.trade.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A waiting dialog with a message, kept across rotation as a dialog fragment.
 */
public class ProgressDialogFragment extends DialogFragment {

    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "message";

    public static ProgressDialogFragment newInstance(String title, String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        args.putString(KEY_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        // Without arguments the message is empty instead of failing.
        dialog.setMessage(getArguments() == null ? "" : getArguments().getString(KEY_MESSAGE));
        dialog.setIndeterminate(true);
        // A touch outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
