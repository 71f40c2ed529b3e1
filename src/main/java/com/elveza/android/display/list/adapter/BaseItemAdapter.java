package com.elveza.android.display.list.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elveza.android.data.DataBundle;

/** Makes and binds the rows of one kind of item in a {@link MultiTypeAdapter}. */
public abstract class BaseItemAdapter<T> {

    protected abstract int onGetLayoutId();

    public abstract void bindData(ItemViewHolder viewHolder, T data, int position);

    public ItemViewHolder createViewHolder(ViewGroup parent, DataBundle extras) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(onGetLayoutId(), parent, false), extras);
    }
}
