/*
 * Backs a list with one row per group plus a final "new group" row. getGroup returns null for that
 * row, and that null drives both its drawing and the create callback in toggleSelect. Selection
 * lives on the group objects themselves. getSelectionLists compares the current selection with
 * isGroupSelectedAtBeforeAction to work out which groups gain or lose the stock.
 */
package com.elveza.stock.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elveza.android.module.stock.api.R;
import com.elveza.stock.selfstock.bean.SelectableSelfStockGroupPo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择自选股分组的列表：每行一个分组，已选的打勾，最后一行"新建分组"。导入模式下只能选一个分组，否则可多选。
 */
public class GroupSelectAdapter extends BaseAdapter {

    public interface CreateGroupListener {
        void onCreateGroup();
    }

    private final Context context;
    /**
     * Holds the caller's group objects, not copies of them, so toggling a row changes the
     * selection flag on the same objects the caller passed in.
     */
    private final List<SelectableSelfStockGroupPo> groups = new ArrayList<SelectableSelfStockGroupPo>();
    private boolean importMode;
    private CreateGroupListener createGroupListener;

    public GroupSelectAdapter(Context context) {
        this.context = context;
    }

    public void setCreateGroupListener(CreateGroupListener listener) {
        this.createGroupListener = listener;
    }

    /**
     * In import mode nothing starts selected and one group is chosen; otherwise the groups that
     * hold the stock start selected.
     */
    public void setData(List<SelectableSelfStockGroupPo> list, boolean importMode) {
        this.importMode = importMode;
        groups.clear();
        if (list != null) {
            groups.addAll(list);
        }
        // Import mode drops any selection the objects came with, so the user starts from none.
        if (importMode) {
            for (SelectableSelfStockGroupPo group : groups) {
                group.setGroupSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public boolean isImportMode() {
        return importMode;
    }

    public SelectableSelfStockGroupPo getGroup(int position) {
        // Out-of-range positions, including groups.size(), which is the "new group" row, give
        // null.
        return position >= 0 && position < groups.size() ? groups.get(position) : null;
    }

    /**
     * A null group is the "new group" row and asks for a new group.
     */
    public void toggleSelect(SelectableSelfStockGroupPo group) {
        if (group == null) {
            if (createGroupListener != null) {
                createGroupListener.onCreateGroup();
            }
            return;
        }
        boolean selected = !group.isGroupSelected();
        // In import mode, choosing a group clears every other one, so at most one stays selected;
        // deselecting touches nothing else. With A selected, tapping B leaves only B; tapping B
        // again leaves none.
        if (importMode && selected) {
            for (SelectableSelfStockGroupPo other : groups) {
                other.setGroupSelected(false);
            }
        }
        group.setGroupSelected(selected);
        notifyDataSetChanged();
    }

    /**
     * Gives the first selected group in list order, or null when none is selected; this is the
     * single choice in import mode.
     */
    public SelectableSelfStockGroupPo getSelectedGroup() {
        for (SelectableSelfStockGroupPo group : groups) {
            if (group.isGroupSelected()) {
                return group;
            }
        }
        return null;
    }

    /**
     * {groups to add the stock to, groups to remove it from}: the second holds the groups that held
     * the stock and are no longer selected. With onlyNew the first leaves out the groups that
     * already hold the stock.
     */
    @SuppressWarnings("unchecked")
    public List<SelectableSelfStockGroupPo>[] getSelectionLists(boolean onlyNew) {
        List<SelectableSelfStockGroupPo> selected = new ArrayList<SelectableSelfStockGroupPo>();
        List<SelectableSelfStockGroupPo> unselected = new ArrayList<SelectableSelfStockGroupPo>();
        for (SelectableSelfStockGroupPo group : groups) {
            if (group.isGroupSelected()) {
                // Group selected before and still selected: added only when onlyNew is false.
                // Newly selected: always added. Selected before and now cleared: goes to the
                // remove list. Never selected: in neither list.
                if (!onlyNew || !group.isGroupSelectedAtBeforeAction()) {
                    selected.add(group);
                }
            } else if (group.isGroupSelectedAtBeforeAction()) {
                unselected.add(group);
            }
        }
        return new List[]{selected, unselected};
    }

    @Override
    public int getCount() {
        // One more than the groups, for the "new group" row at the end.
        return groups.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView; anything else is replaced by a new
        // one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 16dp of side padding and a 48dp minimum height are converted to pixels with the current
        // display metrics on each bind.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, context.getResources().getDisplayMetrics());
        row.setPadding(padding, 0, padding, 0);
        row.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics()));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        SelectableSelfStockGroupPo group = getGroup(position);
        if (group == null) {
            row.setText(R.string.quote_group_create);
            row.setTextColor(context.getResources().getColor(R.color.quote_rise));
        } else {
            // Unselected rows get spaces in place of the check mark, so group names start at about
            // the same place.
            String mark = group.isGroupSelected() ? "✓ " : "   ";
            String full = group.isArriveMax() ? context.getString(R.string.quote_group_full) : "";
            row.setText(mark + group.getSelfStockGroupPo().getGroupName() + full);
            row.setTextColor(context.getResources().getColor(R.color.quote_block_name));
        }
        return row;
    }
}
