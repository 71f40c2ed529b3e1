package com.elveza.android.news.callback;

import com.elveza.android.display.adapter.base.BaseViewHolder;
import com.elveza.service.news.bean.StockItemListItem;

/**
 * What a stock's news row asks its page: whether a news was read, and what to do on a tap.
 */
public interface ItemClickCallback {

    boolean isRead(String id);

    void onClick(BaseViewHolder viewHolder, StockItemListItem dataItem, int position);
}
