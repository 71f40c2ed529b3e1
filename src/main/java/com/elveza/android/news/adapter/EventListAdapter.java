/*
 * Lists a stock's event reminders in a plain ListView, one row per reminder, with its title,
 * content and date in the news row layout.
 */
package com.elveza.android.news.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elveza.android.news.R;
import com.elveza.service.news.bean.StockItemNoticeEventReminderResp;

import java.util.List;

/** A stock's event reminders: title, content and date of each, from the screen's own list. */
public class EventListAdapter extends BaseAdapter {
    /**
     * The constructor keeps the caller's list as given, without copying it, so the owner's later
     * changes show once it calls notifyDataSetChanged.
     */
    private final List<StockItemNoticeEventReminderResp.ListItem> items;

    public EventListAdapter(List<StockItemNoticeEventReminderResp.ListItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so rows have no stable ids across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is refilled as it is, and a new one is inflated only when the ListView
        // has none to hand back; attachToRoot is false because the ListView adds the row itself.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_list, parent, false);
        StockItemNoticeEventReminderResp.ListItem item = items.get(position);
        ((TextView) view.findViewById(R.id.news_item_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.news_item_digest)).setText(item.getContent());
        ((TextView) view.findViewById(R.id.news_item_time)).setText(item.getDate());
        return view;
    }
}
