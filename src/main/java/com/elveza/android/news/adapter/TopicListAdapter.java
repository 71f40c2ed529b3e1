/*
 * Flattens a topic's modules once, at construction, into one row list of module names and news.
 * getView draws a name as a plain padded TextView and a news as a news row. The two view types
 * keep the ListView from handing a news row to a header slot or a header to a news slot. Tapping a
 * news marks it read, redraws the list, and opens its detail page.
 */
package com.elveza.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elveza.android.news.R;
import com.elveza.android.news.navigation.NewsNavigator;
import com.elveza.android.news.ui.NewsReadCache;
import com.elveza.service.news.bean.NewsItem;
import com.elveza.service.news.bean.TopicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic's page: the first moduleCount modules of the topic, each its name and then its news.
 */
public abstract class TopicListAdapter extends BaseAdapter {

    private final Context context;
    /** A module's name (String) or a news (NewsItem), in page order. */
    private final List<Object> rows = new ArrayList<>();

    public TopicListAdapter(Context context, List<TopicInfo.TopicModule> modules, int moduleCount) {
        this.context = context;
        // A null module list leaves the page empty.
        if (modules != null) {
            // For example, with moduleCount 2 and modules A (3 news), B (null news) and C, the
            // rows are "A", the 3 news, and "B". That is 5 rows, and C is skipped.
            for (int i = 0; i < modules.size() && i < moduleCount; i++) {
                TopicInfo.TopicModule module = modules.get(i);
                rows.add(module.getModule_name());
                if (module.getNews() != null) {
                    rows.addAll(module.getNews());
                }
            }
        }
    }

    /**
     * The news id is the key; it picks the title colour in getView.
     */
    public abstract boolean isRead(String id);

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // There are two types: 0 for module names and 1 for news, as getItemViewType returns them.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof NewsItem ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        if (!(row instanceof NewsItem)) {
            // Headers are built in code, not inflated. A recycled TextView of the header type is
            // reused.
            TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
            // 12 dp is turned into pixels; for example, at density 2 that gives 24 px on three
            // sides and 12 px at the bottom.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            header.setPadding(padding, padding, padding, padding / 2);
            header.setTextColor(context.getResources().getColor(R.color.news_tab_text_selected_whitemode));
            header.setText(String.valueOf(row));
            return header;
        }
        final NewsItem news = (NewsItem) row;
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_news_list, parent, false);
        TextView title = (TextView) view.findViewById(R.id.news_item_title);
        title.setText(news.getTitle());
        title.setTextColor(context.getResources().getColor(isRead(news.getNewsid()) ? R.color.news_read_text : R.color.news_title_text));
        ((TextView) view.findViewById(R.id.news_item_digest)).setText(news.getDigest());
        ((TextView) view.findViewById(R.id.news_item_time)).setText(news.getShowtime());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsReadCache.markRead(news.getNewsid());
                // Redrawing lets the tapped title take the read colour through isRead.
                notifyDataSetChanged();
                NewsNavigator.openNewsDetail(v.getContext(), v, news.getNewsid(), news.getNewstype(), false);
            }
        });
        return view;
    }
}
