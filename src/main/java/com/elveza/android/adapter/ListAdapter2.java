package com.elveza.android.adapter;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of rows. The list is handed in by the list's model
 * ({@link #setDataList}); after the model changes it, {@link #notifyDataSetChanged()} shows it.
 * Subclasses make and bind the rows' views.
 */
public abstract class ListAdapter2<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> dataList = new ArrayList<>();

    public void setDataList(List<T> dataList) {
        this.dataList = dataList == null ? new ArrayList<T>() : dataList;
    }

    public List<T> getDataList() {
        return dataList;
    }

    /** Empties the rows and redraws. */
    public void clear() {
        dataList.clear();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    public boolean isEmpty() {
        return dataList.isEmpty();
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
