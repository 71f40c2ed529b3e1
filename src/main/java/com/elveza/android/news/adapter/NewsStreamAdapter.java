/*
 * Binds the live stream's NewsItems into their own layout. Each row shows a clipped time and one
 * text, which is the digest, or the title when the digest is empty. Taps go to the subclass's
 * onItemClick.
 */
package com.elveza.android.news.adapter;

import android.view.View;
import android.widget.TextView;

import com.elveza.android.adapter.ItemViewHolder;
import com.elveza.android.news.R;
import com.elveza.service.news.bean.NewsItem;

/**
 * The 7x24 live news stream: each row the time and the news's text.
 */
public abstract class NewsStreamAdapter extends NewsItemAdapter {

    /**
     * The stream layout replaces item_news_list, so bindRow is not used here.
     */
    @Override
    protected int onGetItemLayoutId() {
        return R.layout.item_news_stream;
    }

    protected abstract void onItemClick(View view, NewsItem item, int position);

    @Override
    protected void onFillItemView(ItemViewHolder holder, Object item, final int position) {
        final NewsItem news = (NewsItem) item;
        String time = news.getShowtime();
        // "2017-03-01 09:30:00" shows as "09:30"
        ((TextView) holder.findView(R.id.news_item_time)).setText(time != null && time.length() >= 16 ? time.substring(11, 16) : time);
        TextView content = (TextView) holder.findView(R.id.news_item_title);
        // The digest is preferred. A null or empty digest falls back to the title.
        content.setText(news.getDigest() != null && !news.getDigest().isEmpty() ? news.getDigest() : news.getTitle());
        content.setTextColor(isRead(news.getNewsid()) ? readColor : normalColor);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(v, news, position);
            }
        });
    }
}
