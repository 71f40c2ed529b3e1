/*
 * Base for list rows split into a fixed left part and a horizontally scrollable right part.
 * getView inflates a container for each new row, asks the subclass for both parts through
 * createLeftView and createRightView, then calls bindRow for every position. A shared
 * scrollOffset, set by setScrollOffset, is applied to each right part as it is shown, so all rows
 * scroll together. notifySuspended and setHighlightEnabled decide when notifyDataSetChanged runs.
 */
package com.elveza.android.news.thirdmarket.data.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.news.R;

import java.util.List;

/**
 * <p>Description: 带分割线的表格列表</p>
 * 现在只是一个要用TableView中滑动标题的时候，加载滚动条偏移量的地方，和有个简单的找到右部显示视图的地方
 */
public abstract class TableRowBaseAdapter extends BaseAdapter {
    /**
     * While true, setItems and setHighlightEnabled skip the refresh; switching it back to false
     * refreshes at once.
     */
    protected boolean notifySuspended;
    /**
     * Untyped so subclasses cast entries themselves; null gives a count of zero.
     */
    protected List<?> items;
    protected Context context;
    protected LayoutInflater inflater;
    protected int leftWidth;
    protected int rightWidth;
    /**
     * Read by subclasses in bindRow; setItems resets it to false.
     */
    protected boolean highlightEnabled = true;
    /**
     * Horizontal position applied to every right part in getView.
     */
    private int scrollOffset;

    /**
     * TableRowBaseAdapter
     *
     * @param context  Context
     * @param items    List<?>
     * @param leftw    左侧视图宽度
     * @param rightw   右侧视图宽度
     */
    public TableRowBaseAdapter(Context context, List<?> items,
                               int leftw, int rightw) {
        this.context = context;
        this.leftWidth = leftw;
        this.rightWidth = rightw;
        this.inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Routing through setItems also clears highlighting and posts a refresh, so the context
        // must already be an Activity here.
        setItems(items);
    }

    /**
     * 设置数据并刷新
     *
     * @param items List<?>
     */
    public void setItems(List<?> items) {
        this.items = items;
        setHighlightEnabled(false);
    }

    /**
     * 设置数据但不刷新
     *
     * @param items List<?>
     */
    public void setItemsSilently(List<?> items) {
        // Neither highlight state nor the list changes on screen until something else calls
        // notify.
        this.items = items;
    }

    /**
     * 让adapter停止根据数据的变化进行刷新ui
     *
     * @param notifySuspended boolean
     */
    public void setNotifySuspended(boolean notifySuspended) {
        this.notifySuspended = notifySuspended;
        // Resuming triggers one refresh so changes made while suspended appear.
        if (!notifySuspended) {
            notifyDataSetChanged();
        }
    }

    /**
     * setHighlightEnabled
     *
     * @param enabled boolean
     */
    public void setHighlightEnabled(boolean enabled) {
        this.highlightEnabled = enabled;
        if (!notifySuspended && context != null) {
            // The cast requires an Activity context. The refresh is posted to that Activity's UI
            // thread, so this method can be called from a background thread.
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 返回null..需要时子类继承
     *
     * @param position int
     * @return Object
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScrollPairHolder holder;
        View v = convertView;
        // Both parts are built only when nothing is recycled; the ScrollPairHolder tag lets
        // recycled rows skip inflation.
        if (convertView == null) {
            holder = new ScrollPairHolder();
            holder.leftView = createLeftView(parent);
            holder.rightView = createRightView(parent);

            v = inflater.inflate(R.layout.item_base_layout_tableview, parent, false);
            LinearLayout layout = (LinearLayout) v;
            layout.addView(holder.leftView);
            layout.addView(holder.rightView);
            v.setTag(holder);
        } else {
            holder = (ScrollPairHolder) v.getTag();
        }
        int scrollX = holder.rightView.getScrollX();
        // A recycled right part may keep an older scroll position; with offset 120 and scrollX 0
        // it is moved to 120 before binding.
        if (scrollOffset != scrollX) {
            holder.rightView.scrollTo(scrollOffset, 0);
        }
        bindRow(holder.leftView, holder.rightView, position);
        return v;
    }

    /**
     * 设置滚动条偏移量
     *
     * @param offset int
     */
    public void setScrollOffset(int offset) {
        // Only stored here; each row picks up the new offset the next time getView runs for it.
        scrollOffset = offset;
    }

    /**
     * bindRow
     *
     * @param leftView View
     * @param rightView View
     * @param position int
     */
    public abstract void bindRow(View leftView, View rightView, int position);

    /**
     * createLeftView
     *
     * @param parent ViewGroup
     * @return View
     */
    public abstract View createLeftView(ViewGroup parent);

    /**
     * createRightView
     *
     * @param parent ViewGroup
     * @return View
     */
    public abstract View createRightView(ViewGroup parent);

    private class ScrollPairHolder {
        View leftView, rightView;
    }

    /**
     * Caches the views a subclass finds in its create methods; the left and right parts each carry
     * their own instance as a tag.
     */
    public class RowHolder {
        public TextView[] columns;
        public TextView name;
        public TextView code;
        public TextView iconOne;
        public TextView iconTwo;
        public TextView singleText;
    }

}
