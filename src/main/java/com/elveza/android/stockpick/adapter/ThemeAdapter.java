/*
 * Binds AllTheme rows with two tap targets and forwards both to an optional ClickListener. The row
 * reports the theme. The stock block reports the leading stock, but only when its quote data is
 * valid. The theme's rise comes from the item, while the stock's comes from quoteOf on the
 * market-qualified code.
 */
package com.elveza.android.stockpick.adapter;

import android.view.View;
import android.widget.TextView;

import com.elveza.android.adapter.BaseViewHolder;
import com.elveza.android.stock.R;
import com.elveza.service.bean.AllTheme;

/** The rows of the theme list: the theme and its rise, its leading stock and the stock's rise. */
public class ThemeAdapter extends BaseItemAdapter<AllTheme> {

    public interface ClickListener {
        /** A theme: its page, or (relevant) the stocks of the themes. */
        void onThemeClick(boolean isRelevant, String categoryCodes, String categoryNames, String title);

        void onStockClick(String codeWithMarket, String name);
    }

    private ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.stkpick_item_theme;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, final AllTheme item, int position) {
        ((TextView) holder.getView(R.id.tv_name)).setText(item.getCategoryName());
        showRise((TextView) holder.getView(R.id.tv_increase), item.getZdf());
        ((TextView) holder.getView(R.id.tv_stock_name)).setText(item.getSecuName());
        showRise((TextView) holder.getView(R.id.tv_stock_rise), quoteOf(item.getCodeWithMarket()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // isRelevant is false here, and the category name is passed both as the names
                    // and as the title.
                    clickListener.onThemeClick(false, item.getCategoryCode(), item.getCategoryName(), item.getCategoryName());
                }
            }
        });
        holder.getView(R.id.ll_stock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without valid quote data the stock tap does nothing. The block's own listener
                // still keeps the tap from reaching the row.
                if (clickListener != null && item.isSendHQStockDataValid()) {
                    clickListener.onStockClick(item.getCodeWithMarket(), item.getSecuName());
                }
            }
        });
    }
}
