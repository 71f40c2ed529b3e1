package com.elveza.android.porfolio.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.adapter.ItemViewHolder;
import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.porfolio.R;
import com.elveza.android.porfolio.util.PfColorUtil;
import com.elveza.service.portfolio.bean.PfAdjustItem;

/** One stock's adjustments day by day: the day, buy or sell, its share before and after and the deal price. */
public class PfAdjustDayAdapter extends ListAdapter2<PfAdjustItem> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pf_item_adjust, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        PfAdjustItem item = getItem(position);
        bindAdjust(holder, item);
        ((TextView) holder.getView(R.id.tv_adjust_stock)).setText(item.isBuy() ? "买入" : "卖出");
    }

    /** The day (yyyy-MM-dd), the share before and after (coloured by buy or sell) and the deal price. */
    static void bindAdjust(ItemViewHolder holder, PfAdjustItem item) {
        String day = item.getTzrq();
        ((TextView) holder.getView(R.id.tv_adjust_date)).setText(day != null && day.length() == 8
                ? day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6, 8) : day);
        TextView position = (TextView) holder.getView(R.id.tv_adjust_position);
        position.setText(item.getCwqz() + "% → " + item.getCwhz() + "%");
        position.setTextColor(PfColorUtil.getRateColor(item.isBuy() ? "1" : "-1"));
        ((TextView) holder.getView(R.id.tv_adjust_price)).setText("成交价 " + item.getCjjg());
    }
}
