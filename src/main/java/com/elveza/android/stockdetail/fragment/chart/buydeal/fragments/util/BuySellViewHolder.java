package com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.stock.R;

/**
 * A row of the full order book: its level, price, volume, the mark of a big order waiting there,
 * and the mark of the row between asks and bids.
 */
public class BuySellViewHolder extends RecyclerView.ViewHolder {

    public final TextView tvIndex;
    public final TextView tvPrice;
    public final TextView tvVolume;
    public final ImageView ivBigFlag;
    public final View markView;

    public BuySellViewHolder(View itemView) {
        super(itemView);
        tvIndex = (TextView) itemView.findViewById(R.id.tv_no);
        tvPrice = (TextView) itemView.findViewById(R.id.tv_price);
        tvVolume = (TextView) itemView.findViewById(R.id.tv_volume);
        ivBigFlag = (ImageView) itemView.findViewById(R.id.iv_big_flag);
        markView = itemView.findViewById(R.id.divider);
    }
}
