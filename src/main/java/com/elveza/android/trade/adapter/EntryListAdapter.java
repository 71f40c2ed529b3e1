/*
 * Turns groups of trade home entries into one flat list of header and entry rows, and binds each
 * row kind to its own layout. Rows are rebuilt by flatten on every notifyDataSetChanged, so names,
 * counts and edits to the group lists show up only after a refresh. updateCounts sets the new-bond
 * count, which replaces the bond entry's accent text.
 */
package com.elveza.android.trade.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elveza.android.trade.R;
import com.elveza.my.TradeEntryListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the trade home's lists, group after group under their names: an entry's name, its
 * text in the accent colour (a rate), and the day's count of new bonds on the bond entry.
 */
public class EntryListAdapter extends BaseAdapter {

    /** Told of the entry tapped. */
    public interface ItemClickListener {
        void onClick(TradeEntryListItem item);
    }

    /** The key of the new-bond entry, which shows the count. */
    public static final String KEY_NEW_BOND = "list_xzsg";

    private final Context context;
    private final List<List<TradeEntryListItem>> groups;
    private String[] groupNames = new String[0];
    private ItemClickListener itemClickListener;
    private int newBondCount;
    /**
     * Holds group names as String and entries as TradeEntryListItem; getItemViewType and getView
     * tell them apart by that type.
     */
    private final List<Object> rows = new ArrayList<Object>();

    public EntryListAdapter(Context context, List<List<TradeEntryListItem>> groups) {
        this.context = context;
        this.groups = groups;
        // groupNames is still empty here, so the first rows have no headers until setGroupNames is
        // called.
        flatten();
    }

    public void setGroupNames(String[] names) {
        // Null is kept as an empty array so flatten can index it without a check.
        this.groupNames = names == null ? new String[0] : names;
        flatten();
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        setItemClickListener(listener);
    }

    /** The day's new bonds; shown when the service answered (status 1). */
    public void updateCounts(int count, int status) {
        // Any status other than 1 resets the count to 0, so the bond entry shows its own text
        // again.
        newBondCount = status == 1 ? count : 0;
        notifyDataSetChanged();
    }

    /**
     * Another name for updateCounts.
     */
    public void setCounts(int count, int status) {
        updateCounts(count, status);
    }

    @Override
    public void notifyDataSetChanged() {
        flatten();
        super.notifyDataSetChanged();
    }

    /** The rows: each group's name (when it has one) then its entries. */
    private void flatten() {
        rows.clear();
        if (groups == null) {
            return;
        }
        for (int g = 0; g < groups.size(); g++) {
            // A group gets a header only if its index has a non-empty name. With three groups and
            // names {"A", ""}, only group 0 gets the header "A"; group 1's name is empty and group
            // 2 has none.
            if (g < groupNames.length && !TextUtils.isEmpty(groupNames[g])) {
                rows.add(groupNames[g]);
            }
            for (TradeEntryListItem item : groups.get(g)) {
                // Null entries are skipped, so they take no row.
                if (item != null) {
                    rows.add(item);
                }
            }
        }
    }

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
        // Two row kinds, so the list hands a header only header views and an entry only entry
        // views when it recycles them.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof String ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        if (row instanceof String) {
            View v = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.item_trade_entry_group, parent, false);
            ((TextView) v.findViewById(R.id.entry_group_name)).setText((String) row);
            return v;
        }
        final TradeEntryListItem item = (TradeEntryListItem) row;
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_trade_entry_list, parent, false);
        ((TextView) v.findViewById(R.id.entry_list_name)).setText(
                TextUtils.isEmpty(item.getmText()) ? item.getmMenuName() : item.getmText());
        String important = item.getmImportText();
        // The count text replaces the entry's own text, but only on the bond entry and only while
        // the count is above zero.
        if (KEY_NEW_BOND.equals(item.getmKey()) && newBondCount > 0) {
            important = context.getString(R.string.trade_entry_new_bond_count, newBondCount);
        }
        TextView importView = (TextView) v.findViewById(R.id.entry_list_import);
        // A null text shows blank, so a recycled row keeps no old text.
        importView.setText(important == null ? "" : important);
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
