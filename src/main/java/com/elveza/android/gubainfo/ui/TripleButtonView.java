/*
 * Gives the three sheet buttons their labels, album, camera and cancel, and lets callers set each
 * button's tap listener.
 */
package com.elveza.android.gubainfo.ui;

import android.content.Context;

import com.elveza.android.gubalib.R;

/** Where a post's picture comes from: the album, the camera, or none. */
public class TripleButtonView extends ButtonSheetView {

    public TripleButtonView(Context context) {
        // No tap listener is set here; each of the three setters replaces the listener of one
        // button, chosen by its array index.
        super(context, R.string.guba_photo_album, R.string.guba_input_camera, R.string.gubainfo_btn_cancel);
    }

    public void setOnTopButtonClickListener(OnClickListener listener) {
        buttons[0].setOnClickListener(listener);
    }

    public void setOnMidButtonClickListener(OnClickListener listener) {
        buttons[1].setOnClickListener(listener);
    }

    public void setOnBottomButtonClickListener(OnClickListener listener) {
        buttons[2].setOnClickListener(listener);
    }
}
