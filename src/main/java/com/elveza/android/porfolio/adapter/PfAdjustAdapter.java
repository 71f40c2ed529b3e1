package com.elveza.android.porfolio.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.adapter.ItemViewHolder;
import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.porfolio.R;
import com.elveza.service.portfolio.bean.PfAdjustItem;

import java.util.HashSet;
import java.util.Set;

/**
 * The adjustments of a portfolio: the stock, the day and its share before and after. A tap on a
 * row shows or hides its deal price (the list is told to redraw); a tap on the stock opens its
 * adjustments day by day.
 */
public class PfAdjustAdapter extends ListAdapter2<PfAdjustItem> {

    public interface AdapterListener {
        void onDataChanged();

        void onStockClick(String stockCode, String stockName);
    }

    private String uid;
    private AdapterListener listener;
    private final Set<Integer> opened = new HashSet<>();

    /** The owner of the portfolio. */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAdapterListener(AdapterListener listener) {
        this.listener = listener;
    }

    /** Forgets which rows are opened, before the rows of a new load are shown. */
    public void clear() {
        opened.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pf_item_adjust, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        final PfAdjustItem item = getItem(position);
        PfAdjustDayAdapter.bindAdjust(holder, item);
        TextView stock = (TextView) holder.getView(R.id.tv_adjust_stock);
        stock.setText(item.getZjmc() + " " + item.getZjdm());
        stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStockClick(item.getZjdm(), item.getZjmc());
                }
            }
        });
        holder.getView(R.id.tv_adjust_price).setVisibility(opened.contains(position) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!opened.remove(position)) {
                    opened.add(position);
                }
                if (listener != null) {
                    listener.onDataChanged();
                }
            }
        });
    }
}
