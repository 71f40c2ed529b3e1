package com.elveza.android.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/** A list of rows of one layout: the subclass names the layout and fills a row's views from its item. */
public abstract class SimpleListAdapter extends ListAdapter2<Object> {

    public abstract int onGetItemLayoutId();

    public abstract void onFillItemView(ItemViewHolder holder, Object bindData, int itemPosition);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(onGetItemLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onFillItemView((ItemViewHolder) holder, getItem(position), position);
    }
}
