package com.elveza.android.gubainfo.ui;

import android.content.Context;

import com.elveza.android.gubalib.R;

/** Leaving a reply being written: save it as a draft and leave, or go back to it. */
public class DoubleButtonView extends ButtonSheetView {

    public DoubleButtonView(Context context) {
        super(context, R.string.guba_draft_save_exit, R.string.gubainfo_btn_cancel);
    }

    public void setOnTopButtonClickListener(OnClickListener listener) {
        buttons[0].setOnClickListener(listener);
    }

    public void setOnBottomButtonClickListener(OnClickListener listener) {
        buttons[1].setOnClickListener(listener);
    }
}
