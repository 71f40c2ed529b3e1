package com.elveza.android.trade.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.elveza.android.trade.R;

/**
 * The dialog telling that the trade session ended (timed out, or the account was logged out):
 * its title, message and one button, which runs the {@link LogoutClickListener} (to log in again).
 * Its type is "1" for a timeout, "2" for a logout.
 */
public class TradeLogoutDialogFragment extends DialogFragment {

    /** Told when the dialog's button is tapped. */
    public interface LogoutClickListener {
        void onClick();
    }

    private LogoutClickListener listener;

    public static TradeLogoutDialogFragment newInstance(String type, String title, String message,
                                                        LogoutClickListener listener) {
        return init(new TradeLogoutDialogFragment(), type, title, message, listener);
    }

    /** Gives a new dialog its type, title, message and listener. */
    protected static <T extends TradeLogoutDialogFragment> T init(T dialog, String type, String title, String message,
                                                              LogoutClickListener listener) {
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("title", title);
        args.putString("message", message);
        dialog.setArguments(args);
        ((TradeLogoutDialogFragment) dialog).listener = listener;
        dialog.setCancelable(false);
        return dialog;
    }

    public String getType() {
        return getArguments() == null ? null : getArguments().getString("type");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        String title = args.getString("title");
        return new AlertDialog.Builder(getActivity())
                .setTitle(TextUtils.isEmpty(title) ? getString(R.string.trade_dailog_title) : title)
                .setMessage(args.getString("message"))
                .setPositiveButton(R.string.trade_login_again, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                })
                .create();
    }
}
