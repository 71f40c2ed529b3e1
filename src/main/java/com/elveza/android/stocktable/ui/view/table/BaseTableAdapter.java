/*
 * Supplies the rows of a quote table as TableItemView items: a subclass splits each new row into
 * cells in initItem and fills them for one StockInfo in bindItem. getView reuses a recycled row
 * only if it was built under the current layoutVersion, so relayout forces every row to be split
 * again. Each returned row gets the shared horizontal scroll offset last given by setScrollOffset.
 * The sizes and cell styles set in the constructor are defaults for subclasses to use.
 */
package com.elveza.android.stocktable.ui.view.table;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elveza.android.stock.R;
import com.elveza.stock.bean.StockInfo;

import java.util.ArrayList;

/**
 * 行情表的行适配器：每行是一个 TableItemView，子类在 initItem 中分格，在 bindItem 中填入一只股票的数据。
 * 数值格随表头横向滚动，偏移由 UnitaryTableView 通过 setScrollOffset 给出。
 */
public abstract class BaseTableAdapter extends BaseAdapter {
    protected final Context context;
    /**
     * Never null: the constructor and setData replace a null list with an empty one.
     */
    protected ArrayList<StockInfo> dataList;
    protected int firstItemWidth;
    protected int listItemWidth;
    protected int itemHeight;
    protected float nameTextSize;
    protected float subTextSize;
    protected float valueTextSize;
    protected TableItemView.CellStyle cellStyle;
    protected TableItemView.CellStyle lastCellStyle;
    /**
     * Set by setFlinging and only stored here, for subclasses to read.
     */
    protected boolean flinging;
    private int scrollOffset;
    /**
     * Stamped on each row as its tag and raised by relayout, so rows built before a relayout are
     * not reused.
     */
    private int layoutVersion;

    public BaseTableAdapter(Context context, ArrayList<StockInfo> stockInfos, int firstItemWidth, int listItemWidth) {
        this.context = context;
        this.dataList = stockInfos == null ? new ArrayList<StockInfo>() : stockInfos;
        this.firstItemWidth = firstItemWidth;
        this.listItemWidth = listItemWidth;
        this.itemHeight = dp(48);
        this.nameTextSize = sp(16);
        this.subTextSize = sp(11);
        this.valueTextSize = sp(16);
        this.cellStyle = new TableItemView.CellStyle(Paint.Align.RIGHT, dp(6));
        this.lastCellStyle = new TableItemView.CellStyle(Paint.Align.RIGHT, dp(12));
    }

    protected int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    protected float sp(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public abstract void initItem(TableItemView item);

    public abstract void bindItem(TableItemView view, int position);

    /**
     * The rows shown; with copy a new list holding them.
     */
    public ArrayList<StockInfo> getData(boolean copy) {
        // Without copy the live list is returned, so changes to it change what the adapter
        // reports.
        return copy ? new ArrayList<StockInfo>(dataList) : dataList;
    }

    public void setData(ArrayList<StockInfo> stockInfos, boolean notify) {
        dataList = stockInfos == null ? new ArrayList<StockInfo>() : stockInfos;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Forgets the price changes seen so far, so no row flashes on the next data.
     */
    public void reset() {
        // Null entries are skipped.
        for (StockInfo info : dataList) {
            if (info != null) {
                info.setLastSaleNotChange();
            }
        }
    }

    public void setFlinging(boolean flinging) {
        this.flinging = flinging;
    }

    /**
     * Makes every row lay out its cells again, as after a change of columns or widths.
     */
    protected void relayout() {
        // Raising the version before notifying makes getView reject every older convertView.
        layoutVersion++;
        notifyDataSetChanged();
    }

    void setScrollOffset(int offset) {
        scrollOffset = offset;
    }

    protected int getDefaultColor() {
        return context.getResources().getColor(R.color.quote_block_name);
    }

    /**
     * Red for a rise, green for a fall, grey for no change.
     */
    protected int getValueColor(double value) {
        if (value > 0) {
            return context.getResources().getColor(R.color.quote_rise);
        } else if (value < 0) {
            return context.getResources().getColor(R.color.quote_fall);
        }
        return context.getResources().getColor(R.color.quote_flat);
    }

    /**
     * A faint red or green band for a price that just went up or down; 0 for none.
     */
    protected int getGradientColor(double change) {
        if (change == 0) {
            return 0;
        }
        // Keeps the colour's RGB and sets its alpha to 0x33, so a rise gives the rise colour at
        // low opacity; a zero change returns 0, which TableItemView treats as no band.
        return (getValueColor(change) & 0x00FFFFFF) | 0x33000000;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public StockInfo getItem(int position) {
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TableItemView item;
        // Integer.valueOf(...).equals compares by value with the boxed tag; a row with another
        // version or no tag is replaced by a new one, and initItem runs once on it.
        if (convertView instanceof TableItemView && Integer.valueOf(layoutVersion).equals(convertView.getTag())) {
            item = (TableItemView) convertView;
        } else {
            item = new TableItemView(context);
            item.setTag(layoutVersion);
            initItem(item);
        }
        bindItem(item, position);
        // Applied after bindItem so that a reused row drawn at an old offset follows the current
        // scroll.
        item.setScrollOffset(scrollOffset);
        return item;
    }
}
