/*
 * Binds a mixed list of news items and ads through the shared bindRow of NewsItemAdapter, and
 * gives each row its own click target. offlineMode is read both while binding and on each tap, so
 * changing it affects later binds and taps. When it is set, an empty image makes bindRow hide the
 * image view.
 */
package com.elveza.android.news.adapter;

import android.view.View;

import com.elveza.android.adapter.ItemViewHolder;
import com.elveza.android.news.navigation.NewsNavigator;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.home.bean.HomePageData;
import com.elveza.service.news.bean.NewsItem;

/**
 * The headlines list: news rows, and the ads placed among them. A tapped news is marked read and
 * opened; in offline mode rows show no image and open the downloaded copy.
 */
public abstract class HeadlinesAdapter extends NewsItemAdapter {

    /**
     * This is read when a row is bound and again when it is tapped. Rows already on screen keep
     * their image state until they are bound again.
     */
    private boolean offlineMode;

    public void setOfflineMode(boolean offlineMode) {
        this.offlineMode = offlineMode;
    }

    @Override
    protected void onFillItemView(ItemViewHolder holder, Object item, int position) {
        // Rows of any other type get nothing bound here, and a recycled holder keeps its earlier
        // text and listener.
        if (item instanceof NewsItem) {
            final NewsItem news = (NewsItem) item;
            bindRow(holder, news.getNewsid(), news.getTitle(), news.getDigest(), news.getShowtime(),
                    offlineMode ? null : news.getImage());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsReadCache.markRead(news.getNewsid());
                    // Redrawing the list lets bindRow ask isRead again, so the tapped title turns
                    // to the read colour.
                    notifyDataSetChanged();
                    NewsNavigator.openNewsDetail(v.getContext(), v, news.getNewsid(), news.getNewstype(), offlineMode);
                }
            });
        } else if (item instanceof HomePageData) {
            final HomePageData ad = (HomePageData) item;
            // Because the id is null, the ad's title always takes the normal colour. The null
            // digest and time make their views hidden.
            bindRow(holder, null, ad.getTitle(), null, null, offlineMode ? null : ad.getImageUrl());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsNavigator.openHomePageJump(v.getContext(), v, ad);
                }
            });
        }
    }
}
