/*
 * Shows dataList's file paths as grid cells and adds an "add" cell at position dataList.size()
 * while there are fewer than MAX_PIC paths. The adapter never removes a path itself: the remove
 * button reports the path and index to OnItemRemoved, and the owner must change the list and
 * notify. setDataList shares the caller's list and does not notify.
 */
package com.elveza.android.gubainfo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elveza.android.gubalib.R;
import com.elveza.android.util.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a post being written, in a grid, each with a remove button, and a last "add"
 * cell while there are fewer than MAX_PIC.
 */
public class NineGridAdapter extends RecyclerView.Adapter<NineGridAdapter.Holder> {

    public static final int MAX_PIC = 9;

    public interface OnItemRemoved {
        void onItemRemoved(String path, int index);
    }

    private List<String> dataList = new ArrayList<>();
    private View.OnClickListener onAddPicListener;
    private OnItemRemoved onItemRemoved;

    public void setDataList(List<String> dataList) {
        this.dataList = dataList;
    }

    public List<String> getDataList() {
        return dataList;
    }

    public void setOnAddPicListener(View.OnClickListener listener) {
        this.onAddPicListener = listener;
    }

    public void setOnItemRemoved(OnItemRemoved listener) {
        this.onItemRemoved = listener;
    }

    @Override
    public int getItemCount() {
        // For example, 3 paths give 4 cells and 9 paths give 9, with no add cell.
        return dataList.size() < MAX_PIC ? dataList.size() + 1 : dataList.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gubainfo_nine_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        // The position reaches dataList.size() only while the add cell exists, so this branch
        // binds it.
        if (position == dataList.size()) {
            holder.image.setImageResource(R.drawable.guba_add_picture);
            holder.remove.setVisibility(View.GONE);
            holder.image.setOnClickListener(onAddPicListener);
            return;
        }
        final String path = dataList.get(position);
        BitmapUtils.displayImage(new File(path), holder.image);
        // Clears the add listener that a recycled add cell may still carry.
        holder.image.setOnClickListener(null);
        holder.remove.setVisibility(View.VISIBLE);
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, because items may have moved since binding; -1 for a row being
                // removed, or an index past the list, is ignored.
                int index = holder.getAdapterPosition();
                if (onItemRemoved != null && index >= 0 && index < dataList.size()) {
                    onItemRemoved.onItemRemoved(path, index);
                }
            }
        });
    }

    /**
     * Looks up the picture and the remove button once per cell.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View remove;

        Holder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.img_grid_pic);
            remove = itemView.findViewById(R.id.btn_grid_remove);
        }
    }
}
