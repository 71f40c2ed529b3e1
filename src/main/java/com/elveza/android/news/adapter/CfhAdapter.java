/*
 * Fills each row from the article bean through bindRow and hooks up a tap that records the read
 * mark before opening the detail.
 */
package com.elveza.android.news.adapter;

import android.view.View;

import com.elveza.android.adapter.ItemViewHolder;
import com.elveza.android.news.navigation.NewsNavigator;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.service.news.bean.NewsCFHDataBean;

/**
 * The CFH (wealth account) articles: title, digest, author and time; a tapped article is marked
 * read and opened.
 */
public abstract class CfhAdapter extends NewsItemAdapter {

    @Override
    protected void onFillItemView(ItemViewHolder holder, Object item, int position) {
        final NewsCFHDataBean article = (NewsCFHDataBean) item;
        // Null parts become empty: author X with time 10:30 gives "X  10:30", author X with no
        // time gives "X  ", and neither gives an empty line.
        String author = article.getAuthorName() == null ? "" : article.getAuthorName() + "  ";
        bindRow(holder, article.getArtCode(), article.getTitle(), article.getDigest(),
                author + (article.getShowTime() == null ? "" : article.getShowTime()), article.getImage());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The article is marked read before notifyDataSetChanged, so the rows that are
                // bound again see the new mark.
                NewsReadCache.markRead(article.getArtCode());
                notifyDataSetChanged();
                NewsNavigator.openNewsCfhDetail(v.getContext(), v, article.getArtCode());
            }
        });
    }
}
