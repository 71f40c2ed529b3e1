package com.elveza.android.news.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.news.R;

import java.util.Collections;
import java.util.List;

/**
 * The grid of the chosen news columns: a tap on a column goes to {@link #onItemClick}, a drag
 * ({@link #onItemMove}) reorders the list, which is the caller's and is changed in place.
 */
public abstract class ColumnGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> dataList;

    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
    }

    public abstract void onItemClick(String name, int positon);

    /** Moves the column at from to to, the ones between shifting by one. */
    public void onItemMove(int from, int to) {
        if (from < to) {
            Collections.rotate(dataList.subList(from, to + 1), -1);
        } else {
            Collections.rotate(dataList.subList(to, from + 1), 1);
        }
        notifyItemMoved(from, to);
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_column_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView.findViewById(R.id.tvColumnName)).setText(dataList.get(position));
        holder.itemView.findViewById(R.id.rlColumeItemSelector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int at = holder.getAdapterPosition();
                if (at != RecyclerView.NO_POSITION) {
                    onItemClick(dataList.get(at), at);
                }
            }
        });
    }
}
