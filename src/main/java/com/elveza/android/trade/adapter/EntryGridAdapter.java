/*
 * Binds the trade home's grid entries to icon-and-name cells and forwards taps to one listener.
 * updateCounts stores the day's new-stock count and redraws. The entry with the new-stock key then
 * shows it as a badge. Null entries bind to blank, untappable cells.
 */
package com.elveza.android.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elveza.android.trade.R;
import com.elveza.android.util.BitmapUtils;
import com.elveza.my.TradeEntryGridItem;

import java.util.List;

/**
 * The cells of the trade home's grid: an entry's icon and name, blank for a null entry (the last
 * row filled up). The new-stock entry shows the day's count of new stocks.
 */
public class EntryGridAdapter extends BaseAdapter {

    /** Told of the entry tapped. */
    public interface ItemClickListener {
        void onClick(TradeEntryGridItem item);
    }

    /** The key of the new-stock entry, which shows the count. */
    public static final String KEY_NEW_STOCK = "grid_xgsg";

    private final Context context;
    private final List<TradeEntryGridItem> items;
    private ItemClickListener itemClickListener;
    /**
     * Zero hides the badge; it is set only through updateCounts.
     */
    private int newStockCount;

    public EntryGridAdapter(Context context, List<TradeEntryGridItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Another name for setItemClickListener.
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        setItemClickListener(listener);
    }

    /** The day's new stocks; shown when the service answered (status 1). */
    public void updateCounts(int count, int status) {
        // Any status other than 1 resets the count to 0, which hides the badge. For example,
        // updateCounts(3, 0) shows nothing, while updateCounts(3, 1) shows 3.
        newStockCount = status == 1 ? count : 0;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null entry list gives an empty grid.
        return items == null ? 0 : items.size();
    }

    @Override
    public TradeEntryGridItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_trade_entry_grid, parent, false);
        final TradeEntryGridItem item = getItem(position);
        TextView name = (TextView) v.findViewById(R.id.entry_grid_name);
        ImageView icon = (ImageView) v.findViewById(R.id.entry_grid_icon);
        TextView badge = (TextView) v.findViewById(R.id.entry_grid_badge);
        // A blank cell also drops its click listener and icon, so a recycled cell cannot act for,
        // or show, the entry it held before.
        if (item == null) {
            name.setText("");
            icon.setImageDrawable(null);
            badge.setVisibility(View.GONE);
            v.setOnClickListener(null);
            return v;
        }
        // The entry's text is preferred; an empty text falls back to the menu name.
        name.setText(TextUtils.isEmpty(item.getmText()) ? item.getmMenuName() : item.getmText());
        // The icon is cleared when there is no URL, so a recycled cell keeps no old icon.
        if (!TextUtils.isEmpty(item.getmIconUrl())) {
            BitmapUtils.loadImage(item.getmIconUrl(), icon, 0);
        } else {
            icon.setImageDrawable(null);
        }
        // The badge shows only on the new-stock entry with a count above zero. Its text is set on
        // every row but stays hidden elsewhere.
        boolean counted = KEY_NEW_STOCK.equals(item.getmKey()) && newStockCount > 0;
        badge.setText(String.valueOf(newStockCount));
        badge.setVisibility(counted ? View.VISIBLE : View.GONE);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(item);
                }
            }
        });
        return v;
    }
}
