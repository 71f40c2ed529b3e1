/*
 * Binds TodayOpportunity rows, each with three tap targets reported to an optional
 * ThemeListAdapterListener: the follow button, the stock block and the rest of the row. The follow
 * label reflects isFocused. The stock's rise is looked up through quoteOf on the market-qualified
 * code, and the row reports the theme for its detail page.
 */
package com.elveza.android.stockpick.adapter;

import android.view.View;
import android.widget.TextView;

import com.elveza.android.adapter.BaseViewHolder;
import com.elveza.android.stock.R;
import com.elveza.service.bean.TodayOpportunity;

/**
 * The rows of today's opportunities: the theme, why it is one, its follow button, and its leading
 * stock with the stock's rise.
 */
public class ThemeListAdapter extends BaseItemAdapter<TodayOpportunity> {

    public interface ThemeListAdapterListener {
        void onStockClick(boolean isStockList, String quoteCode, String quoteName, String market);

        void onFocusClick(boolean addFollow, String categoryCode);

        void onDetailClick(String categoryCode, String categoryName);
    }

    private ThemeListAdapterListener listener;

    public void setListener(ThemeListAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.stkpick_item_today_chance;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, final TodayOpportunity item, int position) {
        ((TextView) holder.getView(R.id.tv_name)).setText(item.getCategoryName());
        ((TextView) holder.getView(R.id.tv_intro)).setText(item.getReason());
        ((TextView) holder.getView(R.id.tv_stock_name)).setText(item.getSecuName());
        showRise((TextView) holder.getView(R.id.tv_stock_rise), quoteOf(item.getCodeWithMarket()));
        TextView focus = holder.getView(R.id.v_follow_or_cancel);
        // The label is rebuilt from isFocused on each bind, so the redraw after a toggle shows the
        // new state.
        focus.setText(item.isFocused() ? "已关注" : "+关注");
        focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // shown at once; the page turns it back if the service refuses
                    item.setFocused(!item.isFocused());
                    notifyDataSetChanged();
                    // Reports the state after the flip, so addFollow is true when the theme was
                    // just followed.
                    listener.onFocusClick(item.isFocused(), item.getCategoryCode());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDetailClick(item.getCategoryCode(), item.getCategoryName());
                }
            }
        });
        holder.getView(R.id.ll_stock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bare security code and the market separately, with isStockList false,
                // rather than the market-qualified code used for the quote. Without valid quote
                // data the tap is dropped.
                if (listener != null && item.isSendHQStockDataValid()) {
                    listener.onStockClick(false, item.getSecuCode(), item.getSecuName(), item.getMarket());
                }
            }
        });
    }
}
