package com.elveza.android.stockpick.adapter;

import android.view.View;

/** Told of a tap on a list's row. */
public interface ItemClickListener {
    void onItemClick(View itemView, int position);
}
