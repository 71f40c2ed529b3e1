/*
 * Binds a list that holds only CFH article beans; the cast fails on any other item. Each article's
 * art code is the id used both for the read colour and for marking it read on a tap, before the
 * detail page opens.
 */
package com.elveza.android.news.adapter;

import android.view.View;

import com.elveza.android.adapter.ItemViewHolder;
import com.elveza.android.news.navigation.NewsNavigator;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.service.news.bean.GubaCFHListResp;

/**
 * An author's CFH (wealth account) articles: title, digest and time; a tapped article is marked
 * read and opened.
 */
public abstract class NewsAdapter extends NewsItemAdapter {

    @Override
    protected void onFillItemView(ItemViewHolder holder, Object item, int position) {
        final GubaCFHListResp.DataBean.ItemsBean article = (GubaCFHListResp.DataBean.ItemsBean) item;
        // These rows have no image, so bindRow hides the image view.
        bindRow(holder, article.getArtCode(), article.getTitle(), article.getDigest(), article.getShowTime(), null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsReadCache.markRead(article.getArtCode());
                notifyDataSetChanged();
                NewsNavigator.openNewsCfhDetail(v.getContext(), v, article.getArtCode());
            }
        });
    }
}
