/*
 * Fills one row per RecognizeStockWrap with its name, its code with market and a checkbox that
 * mirrors its selected flag. A tap flips the flag in the shared wrap and sets the checkbox
 * directly, without notifying the adapter. It then passes the view, the wrap and the current
 * adapter position to the listener.
 */
package com.elveza.android.gubainfo.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elveza.android.gubainfo.network.bean.RecognizeStockWrap;
import com.elveza.android.gubalib.R;

import java.util.List;

/** The recognised stocks (name, code and a tick); tapping a row ticks or unticks it, then tells the listener. */
public class RecognizeStockAdapter extends RecyclerView.Adapter<RecognizeStockAdapter.Holder> {

    public interface OnItemClickListener {
        void onClick(View view, RecognizeStockWrap wrap, int position);
    }

    /**
     * Shared with the caller; the selection lives in the wraps, so it survives recycling and can
     * be read back from the list.
     */
    private final List<RecognizeStockWrap> list;
    private OnItemClickListener listener;

    public RecognizeStockAdapter(List<RecognizeStockWrap> list) {
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guba_recognize_stock, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final RecognizeStockWrap wrap = list.get(position);
        holder.name.setText(wrap.getStockInfoPo().getName());
        holder.code.setText(wrap.getStockInfoPo().getCodeWithMarket());
        // Set on every bind, since holders are reused across wraps.
        holder.check.setChecked(wrap.isSelected());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time rather than bind time; it can be -1 while the row is being
                // removed, and it is passed on as is.
                int at = holder.getAdapterPosition();
                wrap.setSelected(!wrap.isSelected());
                // Only this row's checkbox is updated, with no rebind of the list.
                holder.check.setChecked(wrap.isSelected());
                if (listener != null) {
                    listener.onClick(v, wrap, at);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView code;
        final CheckBox check;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.txt_recognize_name);
            code = (TextView) view.findViewById(R.id.txt_recognize_code);
            check = (CheckBox) view.findViewById(R.id.cb_recognize);
        }
    }
}
