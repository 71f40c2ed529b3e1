/*
 * Binds a stock's list items into the news row layout. A callback is looked up from the adapter's
 * context under StockItemBaseFragment.itemClickKey, and it decides both the read colour and what a
 * tap does. Without it, every title shows unread and taps do nothing.
 */
package com.elveza.android.news.adapter;

import android.view.View;
import android.widget.TextView;

import com.elveza.android.display.adapter.base.BaseListAdapter;
import com.elveza.android.display.adapter.base.BaseViewHolder;
import com.elveza.android.news.R;
import com.elveza.android.news.callback.ItemClickCallback;
import com.elveza.android.news.fragment.StockItemBaseFragment;
import com.elveza.service.news.bean.StockItemListItem;

/**
 * A stock's news, notices or reports: title, date and source; a tap goes to the page's
 * {@link ItemClickCallback}, which also tells which were read.
 */
public class NewsListAdapter extends BaseListAdapter<StockItemListItem> {

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.item_news_list;
    }

    @Override
    protected void onBindItem(final BaseViewHolder holder, final StockItemListItem item, final int position) {
        // This may be null when the page has not put a callback under this key; each use below
        // checks for that.
        final ItemClickCallback callback = getContext(StockItemBaseFragment.itemClickKey);
        TextView title = holder.getView(R.id.news_item_title);
        title.setText(item.getTitle());
        // With no callback every item counts as unread, and the item code is the key checked.
        boolean read = callback != null && callback.isRead(item.getCode());
        // The colours come straight from resources, not from the skin theme that NewsItemAdapter
        // uses.
        title.setTextColor(holder.itemView.getResources().getColor(read ? R.color.news_read_text : R.color.news_title_text));
        TextView digest = holder.getView(R.id.news_item_digest);
        // The digest slot holds the source here, not a digest.
        digest.setText(item.getSource());
        TextView time = holder.getView(R.id.news_item_time);
        time.setText(item.getDate());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(holder, item, position);
                }
            }
        });
    }
}
