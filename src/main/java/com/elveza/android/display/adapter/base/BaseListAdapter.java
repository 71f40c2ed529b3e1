package com.elveza.android.display.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.data.ContextKey;

import java.util.HashMap;
import java.util.Map;

/**
 * A list adapter whose rows are made from a layout and filled by the subclass; the page hands the
 * rows what they need (callbacks, settings) through its context map, by typed key.
 */
public abstract class BaseListAdapter<T> extends ListAdapter2<T> {

    private final Map<ContextKey, Object> contextMap = new HashMap<>();

    public Map<ContextKey, Object> getContextMap() {
        return contextMap;
    }

    @SuppressWarnings("unchecked")
    public <V> V getContext(ContextKey<V> key) {
        return (V) contextMap.get(key);
    }

    protected abstract int getLayoutId(int viewType);

    protected abstract void onBindItem(BaseViewHolder holder, T item, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItem((BaseViewHolder) holder, getItem(position), position);
    }
}
