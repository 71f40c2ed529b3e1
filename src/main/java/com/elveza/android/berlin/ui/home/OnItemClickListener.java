package com.elveza.android.berlin.ui.home;

import android.view.View;

/** A tap on an item of a home module's list. */
public interface OnItemClickListener {
    void onClick(View view, int position);
}
