/*
 * Feeds a RecyclerView from a list of tracked events. setData swaps in a new list and redraws
 * every row; each row is a padded TextView built in code. A tap hands the row's position and
 * entity to the listener.
 */
package com.elveza.android.lib.tracking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.lib.tracking.data.TrackViewEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracked events listed in the debug float window: one line each, the event's name and the
 * view's class; a tap shows the event's details.
 */
public class TrackEventAdapter extends RecyclerView.Adapter<TrackEventAdapter.Holder> {

    public interface ItemClickListener {
        void onItemClick(int position, TrackViewEntity entity);
    }

    private final Context context;
    /**
     * Never null, since setData swaps null for an empty list. The caller's list is held as is, so
     * later changes to it show only after another notify call.
     */
    private List<TrackViewEntity> data = new ArrayList<>();
    private ItemClickListener listener;

    public TrackEventAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<TrackViewEntity> data) {
        this.data = data == null ? new ArrayList<TrackViewEntity>() : data;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        // Converts 4 dp to pixels: a density of 2.0 gives 8 px.
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final TrackViewEntity entity = data.get(position);
        // Cuts the class tag to the text after its last dot: "a.b.MainActivity" shows as
        // "MainActivity", and a tag with no dot shows whole.
        String classTag = entity.classTag == null ? "" : entity.classTag.substring(entity.classTag.lastIndexOf('.') + 1);
        holder.text.setText(entity.eventName + "  " + classTag);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one set after binding still gets the tap.
                if (listener != null) {
                    // The position is read at tap time, so it follows moves made since binding;
                    // during a pending layout RecyclerView can report NO_POSITION (-1).
                    listener.onItemClick(holder.getAdapterPosition(), entity);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView text;

        Holder(TextView text) {
            super(text);
            this.text = text;
        }
    }
}
