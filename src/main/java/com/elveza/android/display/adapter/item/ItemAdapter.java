/*
 * Lets subclasses bind rows through ViewHolder: createViewHolder makes ViewHolders, so the final
 * bridge can cast the holder it gets before calling the subclass's bindData.
 */
package com.elveza.android.display.adapter.item;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elveza.android.data.DataBundle;
import com.elveza.android.display.list.adapter.BaseItemAdapter;
import com.elveza.android.display.list.adapter.ItemViewHolder;

/** A {@link BaseItemAdapter} whose rows are bound through a {@link ViewHolder}. */
public abstract class ItemAdapter<T> extends BaseItemAdapter<T> {

    public abstract void bindData(ViewHolder viewHolder, T data, int position);

    @Override
    public final void bindData(ItemViewHolder viewHolder, T data, int position) {
        // The cast holds while createViewHolder makes ViewHolders.
        bindData((ViewHolder) viewHolder, data, position);
    }

    @Override
    public ItemViewHolder createViewHolder(ViewGroup parent, DataBundle extras) {
        // Inflated without attaching to the parent; each holder gets the list's shared extras.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(onGetLayoutId(), parent, false), extras);
    }
}
