/*
 * Binds MyFocusedThemes rows and routes taps to an optional TopicClickListener. The row reports
 * the theme, and the stock block reports the leading stock. The stock's rise is looked up through
 * quoteOf on the market-qualified code, and the date cell shows getGZRQ as given.
 */
package com.elveza.android.stockpick.adapter;

import android.view.View;
import android.widget.TextView;

import com.elveza.android.adapter.BaseViewHolder;
import com.elveza.android.stock.R;
import com.elveza.service.bean.MyFocusedThemes;

/**
 * The rows of the followed themes, which scroll sideways with the header: the theme, its rise,
 * its leading stock with the stock's rise, and the day it was followed.
 */
public class TopicAdapter extends BaseItemAdapter<MyFocusedThemes> {

    public interface TopicClickListener {
        void onTopicClick(boolean isMainForce, String topicCode, String topicTitle, String cateType);

        void onStockClick(String codeWithMarket, String name);
    }

    private TopicClickListener clickListener;

    public void setClickListener(TopicClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.stkpick_item_topic;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, final MyFocusedThemes item, int position) {
        ((TextView) holder.getView(R.id.tv_name)).setText(item.getCategoryName());
        // The theme's rise is taken from the item's zdf value, not from a quote lookup.
        showRise((TextView) holder.getView(R.id.tv_increase), item.getZdf());
        ((TextView) holder.getView(R.id.tv_stock_name)).setText(item.getSecuName());
        showRise((TextView) holder.getView(R.id.tv_stock_rise), quoteOf(item.getCodeWithMarket()));
        ((TextView) holder.getView(R.id.tv_date)).setText(item.getGZRQ());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // isMainForce is false and cateType is null for every theme from this list.
                    clickListener.onTopicClick(false, item.getCategoryCode(), item.getCategoryName(), null);
                }
            }
        });
        holder.getView(R.id.ll_stock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stock tap with invalid quote data is ignored. The block's own listener keeps
                // it from opening the theme instead.
                if (clickListener != null && item.isSendHQStockDataValid()) {
                    clickListener.onStockClick(item.getCodeWithMarket(), item.getSecuName());
                }
            }
        });
    }
}
