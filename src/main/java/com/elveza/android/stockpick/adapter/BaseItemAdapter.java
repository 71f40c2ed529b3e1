package com.elveza.android.stockpick.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elveza.android.adapter.BaseViewHolder;
import com.elveza.android.adapter.ListAdapter2;

/**
 * A list's rows of one layout: the subclass names the layout and binds each item to a row; a tap
 * goes to the {@link ItemClickListener} that the subclass's rows call.
 */
public abstract class BaseItemAdapter<T> extends ListAdapter2<T> {

    protected ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    protected abstract int getLayoutId();

    protected abstract void bindItem(BaseViewHolder holder, T item, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, getItem(position), position);
    }
}
