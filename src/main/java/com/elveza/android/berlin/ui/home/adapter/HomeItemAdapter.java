/*
 * Shows header views above a list of items in a RecyclerView, inflating one caller-given row
 * layout for each item. Headers take the first positions, each with its own view type, and items
 * follow. Subclasses only implement bind, which gets each item with its index in the list rather
 * than its adapter position.
 */
package com.elveza.android.berlin.ui.home.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A home module's list: one row layout bound to each item, with optional header rows above the
 * items.
 */
public abstract class HomeItemAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Base of the header view types; item rows use type 0.
     */
    private static final int TYPE_HEADER_BASE = 1000;

    protected final int layoutRes;
    protected List<T> items;
    private final List<View> headers = new ArrayList<>();

    public HomeItemAdapter(int layoutRes, List<T> items) {
        this.layoutRes = layoutRes;
        this.items = items;
    }

    /** Shows the item's values in its row, and sets what a tap on it does. */
    protected abstract void bind(View itemView, T item, int position);

    public void addHeaderView(View header) {
        // Headers are appended, so the last one added sits just above the items.
        headers.add(header);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Each header gets its own type, 1000 plus its index, and all items share type 0. With two
        // headers, position 1 is type 1001 and position 2 is type 0.
        return position < headers.size() ? TYPE_HEADER_BASE + position : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A header type maps back to its view by subtracting the base. Header views are used as
        // given, not inflated.
        View view = viewType >= TYPE_HEADER_BASE ? headers.get(viewType - TYPE_HEADER_BASE)
                : LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (position >= headers.size()) {
            // Items are bound by list index, not adapter position. With two headers, position 2
            // binds items.get(0) with index 0.
            int index = position - headers.size();
            bind(holder.itemView, items.get(index), index);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return headers.size() + (items == null ? 0 : items.size());
    }
}
