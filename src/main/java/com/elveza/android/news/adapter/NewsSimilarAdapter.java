/*
 * Binds the news list shown under an article, one NewsItem each, showing only title and time. A
 * tap marks the news read and opens its detail page in online mode.
 */
package com.elveza.android.news.adapter;

import android.view.View;

import com.elveza.android.adapter.ItemViewHolder;
import com.elveza.android.news.navigation.NewsNavigator;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.service.news.bean.NewsItem;

/**
 * The news similar to the one shown, under its article; a tapped one is marked read and opened.
 */
public abstract class NewsSimilarAdapter extends NewsItemAdapter {

    @Override
    protected void onFillItemView(ItemViewHolder holder, Object item, int position) {
        final NewsItem news = (NewsItem) item;
        // The null digest and image make bindRow hide those views, so each row shows only title
        // and time.
        bindRow(holder, news.getNewsid(), news.getTitle(), null, news.getShowtime(), null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is not redrawn here, so the read colour shows the next time this row is
                // bound.
                NewsReadCache.markRead(news.getNewsid());
                NewsNavigator.openNewsDetail(v.getContext(), v, news.getNewsid(), news.getNewstype(), false);
            }
        });
    }
}
