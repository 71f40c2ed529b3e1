package com.elveza.android.display.list.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.elveza.android.data.DataBundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items of several kinds: each item's class picks the {@link BaseItemAdapter} that was
 * registered for it (or for a superclass). The rows share the adapter's context map.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    private final List<Class<?>> types = new ArrayList<>();
    private final List<BaseItemAdapter<?>> adapters = new ArrayList<>();
    private final DataBundle contextMap = new DataBundle();
    private List<?> data = new ArrayList<>();

    public <T> void register(Class<T> type, BaseItemAdapter<? super T> adapter) {
        types.add(type);
        adapters.add(adapter);
    }

    /** The list shown; the adapter keeps this instance, so changes to it show after a notify. */
    public void setData(List<?> data) {
        this.data = data;
    }

    public List<?> getData() {
        return data;
    }

    public DataBundle getContextMap() {
        return contextMap;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object item = data.get(position);
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i).isInstance(item)) {
                return i;
            }
        }
        throw new IllegalStateException("no item adapter for " + item.getClass().getName());
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapters.get(viewType).createViewHolder(parent, contextMap);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        ((BaseItemAdapter<Object>) adapters.get(holder.getItemViewType())).bindData(holder, data.get(position), position);
    }
}
