package com.elveza.android.news.adapter;

import android.view.View;

import com.elveza.android.adapter.ItemViewHolder;
import com.elveza.android.news.navigation.NewsNavigator;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.service.news.bean.TabSelfListItem;

/**
 * The news of the self-selected stocks (sub tab 0 all, 1 news, 2 notices, 3 reports): stock name
 * and title, date; a tapped item is marked read and opened as a news (detail) or, for a notice or
 * a report, as its post (types "3" and "2", as the stock's own lists open them).
 */
public abstract class SelfNewsAdapter extends NewsItemAdapter {

    private final int tabIndex;

    public SelfNewsAdapter(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    @Override
    protected void onFillItemView(ItemViewHolder holder, Object item, int position) {
        final TabSelfListItem news = (TabSelfListItem) item;
        final int type = tabIndex == 0 ? news.getInfoType() : (tabIndex == 3 ? 16 : tabIndex);
        final String id = type == 1 ? news.getCode() : news.getInfoCode();
        bindRow(holder, id, news.getTitle(), news.getSecurityName(), news.getDate(), null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsReadCache.markRead(id);
                notifyDataSetChanged();
                if (type == 1) {
                    NewsNavigator.openNewsDetail(v.getContext(), v, id, "1", false);
                } else {
                    NewsNavigator.openGubaPost(v, id, type == 2 ? "3" : "2");
                }
            }
        });
    }
}
