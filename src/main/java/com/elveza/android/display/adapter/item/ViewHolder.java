package com.elveza.android.display.adapter.item;

import android.view.View;

import com.elveza.android.data.DataBundle;
import com.elveza.android.display.list.adapter.ItemViewHolder;

/** The holder of a row made by an {@link ItemAdapter}. */
public class ViewHolder extends ItemViewHolder {

    public ViewHolder(View itemView, DataBundle extras) {
        super(itemView, extras);
    }
}
