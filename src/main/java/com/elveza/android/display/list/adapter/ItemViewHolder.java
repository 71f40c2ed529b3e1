package com.elveza.android.display.list.adapter;

import android.view.View;

import com.elveza.android.data.DataBundle;

/** The holder of a row made by a {@link BaseItemAdapter}, with the list's shared extras. */
public class ItemViewHolder extends com.elveza.android.adapter.ItemViewHolder {

    private final DataBundle extras;

    public ItemViewHolder(View itemView, DataBundle extras) {
        super(itemView);
        this.extras = extras;
    }

    /** What the screen shares with its rows (its fragment, colours, ...), under their keys. */
    public DataBundle getExtras() {
        return extras;
    }
}
