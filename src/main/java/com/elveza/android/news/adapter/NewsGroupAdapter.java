/*
 * Binds a list of NewsItem through bindRow with title, digest, time and image. Taps go to the
 * subclass's onItemClick, which decides what happens.
 */
package com.elveza.android.news.adapter;

import android.view.View;

import com.elveza.android.adapter.ItemViewHolder;
import com.elveza.service.news.bean.NewsItem;

/**
 * A column's news list: title, digest, time and image of each news.
 */
public abstract class NewsGroupAdapter extends NewsItemAdapter {

    /**
     * The subclass decides what a tap does; nothing is marked read here.
     */
    protected abstract void onItemClick(View view, NewsItem item, int position);

    @Override
    protected void onFillItemView(ItemViewHolder holder, Object item, final int position) {
        final NewsItem news = (NewsItem) item;
        bindRow(holder, news.getNewsid(), news.getTitle(), news.getDigest(), news.getShowtime(), news.getImage());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the position at bind time; it can be stale if items move without the
                // rows being bound again.
                onItemClick(v, news, position);
            }
        });
    }
}
