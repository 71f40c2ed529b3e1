package com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elveza.android.stock.R;

/** A row of the level-2 queue: its level, price and volume, and the line under the best ask. */
public class QueueViewHolder extends RecyclerView.ViewHolder {

    public final TextView noText;
    public final TextView priceText;
    public final TextView volumeText;
    public final View divider;

    public QueueViewHolder(View itemView) {
        super(itemView);
        noText = (TextView) itemView.findViewById(R.id.tv_no);
        priceText = (TextView) itemView.findViewById(R.id.tv_price);
        volumeText = (TextView) itemView.findViewById(R.id.tv_volume);
        divider = itemView.findViewById(R.id.divider);
    }
}
