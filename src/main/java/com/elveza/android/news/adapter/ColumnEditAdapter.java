/*
 * Drives a column editor as one RecyclerView list: position 0 holds a nested four-column grid of
 * the selected columns, and every later position shows the otherColumns entry at position minus 1.
 * Tapping an entry removes it from otherColumns at once and appends it to selectedColumns 300 ms
 * later on the main looper. Tapping a name in the nested grid moves it back into otherColumns, at
 * a place chosen by its value in columnOrders. Both lists and the order map are the caller's own
 * objects, changed in place, so the caller sees every move; entries matching one of four string
 * resources become full-width headers with no click handling.
 */
package com.elveza.android.news.adapter;

import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elveza.android.news.R;
import com.elveza.android.news.adapter.helper.ColumnItemTouchCallback;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.ResourceUtil;
import com.elveza.android.util.ViewUtils;

import java.util.List;

public class ColumnEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<String> otherColumns;
    private List<String> selectedColumns;
    private ColumnGridAdapter selectedAdapter;
    /**
     * Rank of each column name; insertColumnSorted compares these values and returns without
     * inserting when the moved name has no entry here.
     */
    private ArrayMap<String, Integer> columnOrders;
    /**
     * Kept so the helper attached to the previous nested grid can be detached when row 0 is bound
     * again.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Tied to the main looper so the delayed append in addToSelected runs on the UI thread.
     */
    private Handler handler = new Handler(AppContext.getContext().getMainLooper());

    public ColumnEditAdapter(List<String> otherColumns, List<String> selectedColumns,
            ArrayMap<String, Integer> orderMap) {
        this.otherColumns = otherColumns;
        this.selectedColumns = selectedColumns;
        this.columnOrders = orderMap;
    }

    @Override
    public int getItemCount() {
        // One extra row for the selected grid at position 0, so with otherColumns empty the list
        // still shows that grid.
        return otherColumns.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new SelectedColumnViewHolder(
                    inflater.inflate(R.layout.item_headview_news_column_edit, parent, false));
        } else if (1 == viewType) {
            return new ColumnItemViewHolder(inflater.inflate(R.layout.layout_column_item, parent, false));
        } else if (2 == viewType) {
            return new HeaderViewHolder(inflater.inflate(R.layout.layout_column_item_header, parent, false));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SelectedColumnViewHolder) {
            // A fresh grid adapter is built on every bind of row 0, and its clicks move a selected
            // name back into otherColumns at its sorted place.
            selectedAdapter = new ColumnGridAdapter() {
                @Override
                public void onItemClick(String name, int positon) {
                    if (selectedColumns.contains(name)) {
                        removeFromSelected(name);
                        insertColumnSorted(name);
                    }
                }
            };
            selectedAdapter.setDataList(selectedColumns);
            ((SelectedColumnViewHolder) holder).selectedRecycler.setLayoutManager(
                    new GridLayoutManager(holder.itemView.getContext(), 4));
            ((SelectedColumnViewHolder) holder).selectedRecycler.setAdapter(selectedAdapter);

            // Detaching the old helper first keeps only one touch helper working on the selected
            // columns at a time.
            if (itemTouchHelper != null) {
                itemTouchHelper.attachToRecyclerView(null);
            }
            itemTouchHelper = new ItemTouchHelper(new ColumnItemTouchCallback(selectedAdapter));
            itemTouchHelper.attachToRecyclerView(((SelectedColumnViewHolder) holder).selectedRecycler);
        } else if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerView.setText(otherColumns.get(position - 1));
        } else if (holder instanceof ColumnItemViewHolder) {
            ((ColumnItemViewHolder) holder).nameView.setText(otherColumns.get(position - 1));
            ((ColumnItemViewHolder) holder).deleteIcon.setVisibility(View.GONE);

            ((ColumnItemViewHolder) holder).selectorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is read from the bound TextView rather than from the bound
                    // position, and the contains check stops a name that was already moved from
                    // being moved a second time.
                    ViewUtils.disableViewTemporarily(v, 500);
                    String column = ((ColumnItemViewHolder) holder).nameView.getText().toString();
                    if (otherColumns.contains(column)) {
                        //从其他栏目中删除
                        removeFromColumns(column);
                        //添加到已选栏目
                        addToSelected(v, column);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with otherColumns [X, Y], position 0 gives 0, and position 2 checks Y against
        // the four header strings, giving 2 on a match and 1 otherwise.
        int type = 1;
        if (position < 1) {
            type = 0;
        } else if (ResourceUtil.getString(R.string.column_stock).equals(otherColumns.get(position - 1)) ||
                ResourceUtil.getString(R.string.column_ganggu).equals(otherColumns.get(position - 1)) ||
                ResourceUtil.getString(R.string.column_meigu).equals(otherColumns.get(position - 1)) ||
                ResourceUtil.getString(R.string.flash_news).equals(otherColumns.get(position - 1))) {
            type = 2;
        }
        return type;
    }

    private void addToSelected(final View view, final String column) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Appends at the end and notifies the nested grid's adapter at the new last index,
                // e.g. index 3 once the list has grown to 4 names.
                selectedColumns.add(selectedColumns.size(), column);
                selectedAdapter.notifyItemInserted(selectedColumns.size() - 1);
            }
        }, 300);
    }

    private void removeFromColumns(String column) {
        // The index is read before removal because indexOf returns -1 afterward; the plus 1 skips
        // row 0, so removing the second entry notifies position 2.
        int position = otherColumns.indexOf(column) + 1;
        otherColumns.remove(column);
        notifyItemRemoved(position);
    }

    private void removeFromSelected(String column) {
        // Positions here belong to the nested grid, so no offset for row 0 is added.
        int position = selectedColumns.indexOf(column);
        selectedColumns.remove(column);
        selectedAdapter.notifyItemRemoved(position);
    }

    private void insertColumnSorted(String column) {
        Integer order = columnOrders.get(column);
        if (null == order) {
            return;
        }
        int columnOrder = order;
        int size = otherColumns.size();
        // Inserts before the first entry with a larger order. Example: with orders A=1, C=3 and
        // B=2 being inserted, at i=1 C's 3 exceeds 2, so B goes to index 1 and adapter position 2
        // is notified. With B=5 no entry is larger, so at the last index B is appended and i+2,
        // its adapter position after the row-0 offset, is notified.
        for (int i = 0; i < size; ++i) {
            if (columnOrders.get(otherColumns.get(i)) > columnOrder) {
                otherColumns.add(i, column);
                notifyItemInserted(i + 1);
                break;
            } else {
                if (i == (size - 1)) {
                    otherColumns.add(column);
                    notifyItemInserted(i + 2);
                    break;
                }
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Row 0 and header rows span all four columns of the outer grid, while plain
                    // entries take one; this lookup is set only when the RecyclerView already has
                    // a GridLayoutManager at attach time.
                    return getItemViewType(position) == 0 || getItemViewType(position) == 2 ? 4 : 1;
                }
            });
        }
    }

    static class SelectedColumnViewHolder extends RecyclerView.ViewHolder {
        RecyclerView selectedRecycler;

        public SelectedColumnViewHolder(View itemView) {
            super(itemView);
            selectedRecycler = (RecyclerView) itemView.findViewById(R.id.rv_selected_column);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView headerView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerView = (TextView) itemView.findViewById(R.id.header_tv);
        }
    }

    static class ColumnItemViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final ImageView deleteIcon;
        final RelativeLayout selectorLayout;

        public ColumnItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tvColumnName);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
            selectorLayout = (RelativeLayout) itemView.findViewById(R.id.rlColumeItemSelector);
        }
    }
}
