/*
 * Binds a list of pushed news, one PushNews each, through bindRow with no image. A tap marks the
 * news read, redraws so the title takes the read colour, and opens the detail page in online mode.
 */
package com.elveza.android.news.adapter;

import android.view.View;

import com.elveza.android.adapter.ItemViewHolder;
import com.elveza.android.news.navigation.NewsNavigator;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.service.news.bean.PushNews;

/**
 * The important news that were pushed: title, digest and time; a tapped one is marked read and
 * opened.
 */
public abstract class NewsFilterAdapter extends NewsItemAdapter {

    @Override
    protected void onFillItemView(ItemViewHolder holder, Object item, int position) {
        final PushNews news = (PushNews) item;
        bindRow(holder, news.getNewsid(), news.getTitle(), news.getDigest(), news.getShowtime(), null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsReadCache.markRead(news.getNewsid());
                notifyDataSetChanged();
                // Always false, so these news always open in online mode.
                NewsNavigator.openNewsDetail(v.getContext(), v, news.getNewsid(), news.getNewstype(), false);
            }
        });
    }
}
