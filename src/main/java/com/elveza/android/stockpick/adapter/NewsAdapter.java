/*
 * Binds InvestNewsItem rows and forwards taps to an optional NewsActionListener. The stock block
 * shows only when isSendHQStockDataValid is true, and its rise comes from quoteOf on the
 * market-qualified code. A tap on the stock block goes to onDetailClick. A tap elsewhere on the
 * row passes the news URL to onNewsClick.
 */
package com.elveza.android.stockpick.adapter;

import android.view.View;
import android.widget.TextView;

import com.elveza.android.adapter.BaseViewHolder;
import com.elveza.android.stock.R;
import com.elveza.service.bean.InvestNewsItem;

/**
 * The rows of a theme's news: the title, time, and the stock it is about with the stock's rise; a
 * tap on the stock opens it ({@link NewsActionListener#onDetailClick}).
 */
public class NewsAdapter extends BaseItemAdapter<InvestNewsItem> {

    public interface NewsActionListener {
        void onNewsClick(String url);

        void onStockClick(String codeWithMarket, String name);

        void onDetailClick(boolean isMarketOpen, String stockName, String openCode, String secuCode);
    }

    private NewsActionListener actionListener;

    public void setActionListener(NewsActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Same as setActionListener; both names set the one field.
     */
    public void setNewsActionListener(NewsActionListener actionListener) {
        setActionListener(actionListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.stkpick_item_news;
    }

    @Override
    protected void bindItem(BaseViewHolder holder, final InvestNewsItem item, int position) {
        ((TextView) holder.getView(R.id.tv_title)).setText(item.getTitle());
        ((TextView) holder.getView(R.id.tv_date)).setText(item.getShowTime());
        View stock = holder.getView(R.id.ll_stock);
        // GONE rather than INVISIBLE, so rows without valid quote data close up the space of the
        // stock line.
        stock.setVisibility(item.isSendHQStockDataValid() ? View.VISIBLE : View.GONE);
        ((TextView) holder.getView(R.id.tv_stock_name)).setText(item.getSecuName());
        showRise((TextView) holder.getView(R.id.tv_stock_rise), quoteOf(item.getCodeWithMarket()));
        // The stock block has its own click listener, so on Android a tap on it is handled there
        // and does not also fire the row's news click.
        stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onDetailClick(item.isSendHQStockDataValid(), item.getSecuName(), item.getCodeWithMarket(),
                            item.getSecuCode());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onNewsClick(item.getUrl());
                }
            }
        });
    }
}
