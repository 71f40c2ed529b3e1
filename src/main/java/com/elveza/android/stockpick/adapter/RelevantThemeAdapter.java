/*
 * Binds RelevantTheme cards: the theme name and its own rise come from the item, and the leading
 * stock's rise is looked up through quoteOf on the market-qualified code. A tap anywhere on the
 * card reports the theme's code, name and URL to the optional listener. Nothing else on the card
 * takes taps.
 */
package com.elveza.android.stockpick.adapter;

import android.view.View;
import android.widget.TextView;

import com.elveza.android.adapter.BaseViewHolder;
import com.elveza.android.stock.R;
import com.elveza.service.bean.RelevantTheme;

/** The cards of the related themes: the theme, its rise, and its leading stock with the stock's rise. */
public class RelevantThemeAdapter extends BaseItemAdapter<RelevantTheme> {

    public interface ItemClickListener {
        void onItemClick(String categoryCode, String categoryName, String categoryUrl);
    }

    private ItemClickListener listener;

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.stkpick_item_relevant_theme;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, final RelevantTheme item, int position) {
        ((TextView) holder.getView(R.id.tv_name)).setText(item.getCategoryName());
        showRise((TextView) holder.getView(R.id.tv_increase), item.getZdf());
        ((TextView) holder.getView(R.id.tv_stock_name)).setText(item.getSecuName());
        showRise((TextView) holder.getView(R.id.tv_stock_rise), quoteOf(item.getCodeWithMarket()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set the tap is ignored. The field is read at tap time, so a
                // listener set after binding still works.
                if (listener != null) {
                    listener.onItemClick(item.getCategoryCode(), item.getCategoryName(), item.getCategoryUrl());
                }
            }
        });
    }
}
