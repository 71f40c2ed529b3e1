package com.elveza.android.porfolio.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/** The dialogs of the portfolio screens. */
public final class PfDialogs {

    private PfDialogs() {
    }

    /** A list to pick one item from, the checked one marked. */
    public static AlertDialog showSingleChoice(Context context, CharSequence[] items, int checkedItem,
                                               DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setSingleChoiceItems(items, checkedItem, listener).show();
    }
}
