/*
 * Binds StockInfo rows into TableItemView cells for the self-stock quote table: one name cell,
 * then one value cell per display key. Each keyId picks both the text and its color. Column widths
 * and the key list arrive together in setColumnWidths, which relays out the rows. Text sizes and
 * the highlighted code trigger a redraw. Every bind also reads and then clears the row's last-sale
 * change, which picks the gradient flash.
 */
package com.elveza.android.stocktable.adapter;

import android.content.Context;
import android.graphics.Color;

import com.elveza.android.stock.R;
import com.elveza.android.stocktable.ui.view.table.BaseTableAdapter;
import com.elveza.android.stocktable.ui.view.table.TableItemView;
import com.elveza.stock.bean.StockInfo;
import com.elveza.stock.selfstock.bean.SelfDisplayKeyConfigPo;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选行情表的行：名称列（名称，非简版时下面还有代码），数值列按展示字段（keyId 1..16）排列。
 * 被选中的股票（横版中的当前股票）整行加底色。
 */
public class SelfStockTableAdapter extends BaseTableAdapter {
    /**
     * When true, the name cell shows only the name; when false, the display code is added as a
     * second line.
     */
    private final boolean isSimple;
    private List<SelfDisplayKeyConfigPo> keys = new ArrayList<SelfDisplayKeyConfigPo>();
    /** Rows take new quotes while the table rests; a scroll stops them until it ends. */
    private boolean active = true;
    private boolean selfStockMode;
    /**
     * Compared with each row's getCodeWithMarket(); null highlights no row.
     */
    private String highlightCode;

    public SelfStockTableAdapter(Context context, ArrayList<StockInfo> stocks, boolean isSimple) {
        super(context, stocks, 0, 0);
        this.isSimple = isSimple;
    }

    public void setColumnWidths(int nameWidth, int scrollWidth, List<SelfDisplayKeyConfigPo> displayKeys) {
        firstItemWidth = nameWidth;
        listItemWidth = scrollWidth;
        // The keys are copied, so later changes to the caller's list do not shift the columns. A
        // null list becomes empty, leaving no value columns.
        keys = displayKeys == null ? new ArrayList<SelfDisplayKeyConfigPo>() : new ArrayList<SelfDisplayKeyConfigPo>(displayKeys);
        relayout();
    }

    public void setTextSizes(float nameSize, float valueSize) {
        nameTextSize = nameSize;
        valueTextSize = valueSize;
        notifyDataSetChanged();
    }

    public void setStocks(ArrayList<StockInfo> stocks) {
        setData(stocks, true);
    }

    public void updateStocks(ArrayList<StockInfo> stocks, boolean resetChanges) {
        setData(stocks, true);
        if (resetChanges) {
            reset();
        }
    }

    public ArrayList<StockInfo> getStocks(boolean copy) {
        return getData(copy);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setSelfStockMode(boolean selfStockMode) {
        this.selfStockMode = selfStockMode;
    }

    public boolean isSelfStockMode() {
        return selfStockMode;
    }

    public void setHighlightCode(String code) {
        highlightCode = code;
        notifyDataSetChanged();
    }

    @Override
    public void initItem(TableItemView item) {
        // keys.size() is passed as the value column count, so each row is laid out for the key
        // list current when it is made. setColumnWidths calls relayout after it replaces the keys.
        item.setupLayout(0, 0, firstItemWidth, 1, listItemWidth, keys.size(), keys.size(), false, itemHeight);
    }

    @Override
    public void bindItem(TableItemView view, int position) {
        StockInfo info = getItem(position);
        // A null row returns early, so the view keeps whatever it showed from its last bind.
        if (info == null) {
            return;
        }
        // The change is read first and then marked unchanged, so the gradient at the end shows for
        // one bind per quote change rather than on every rebind.
        int change = info.getChangeLastSaleValue();
        info.setLastSaleNotChange();
        boolean highlighted = highlightCode != null && highlightCode.equals(info.getCodeWithMarket());
        // Row views are reused, so the background is set in both cases; otherwise a highlighted
        // color would stay on a recycled row.
        view.setBackgroundColor(highlighted ? context.getResources().getColor(R.color.quote_divider_bar_bg) : Color.TRANSPARENT);

        TableItemView.MultiLabelCell nameCell = (TableItemView.MultiLabelCell) view.getCell(0);
        nameCell.gap = dp(12);
        // rows tells getLabels how many lines the name cell is split into: one when simple, or two
        // with the code on line index 1.
        int rows = isSimple ? 1 : 2;
        nameCell.getLabels(0, 1, rows).get(0).setText(info.getName(), getDefaultColor(), nameTextSize);
        if (!isSimple) {
            nameCell.getLabels(1, 1, rows).get(0).setText(info.getDisplayCode(),
                    context.getResources().getColor(R.color.quote_flat), subTextSize);
        }
        // Bounded by both lengths, so a row laid out for an older, shorter key list is never
        // indexed past its cells.
        int count = Math.min(keys.size(), view.getValueCellCount());
        for (int i = 0; i < count; i++) {
            int keyId = keys.get(i).getKeyId();
            TableItemView.Cell cell = view.getValueCell(i);
            // Only the last value cell gets lastCellStyle. With three keys, cells 0 and 1 use
            // cellStyle and cell 2 uses lastCellStyle.
            cell.applyStyle(i == count - 1 ? lastCellStyle : cellStyle);
            ((TableItemView.TextCell) cell).setText(info.getDisplayValue(keyId), valueColor(keyId, info), valueTextSize);
        }
        view.setLinearGradientColor(getGradientColor(change));
    }

    /**
     * Prices and changes follow the sign of the day's change; the high and low their distance
     * from the previous close; other values are plain.
     */
    private int valueColor(int keyId, StockInfo info) {
        // Keys 1 to 3 share the net change's sign, and key 4 uses its own value. Keys 9 and 10
        // pass the distance of the high or low from the previous close: a high of 1050 over a
        // close of 1000 passes 50. A zero high or low passes 0 instead of a negative distance.
        switch (keyId) {
            case 1:
            case 2:
            case 3:
                return getValueColor(info.getNetDelta());
            case 4:
                return getValueColor(info.getValue(4));
            case 9:
                return getValueColor(info.getHighPrice() == 0 ? 0 : info.getHighPrice() - info.getYesterdayClosePrice());
            case 10:
                return getValueColor(info.getLowPrice() == 0 ? 0 : info.getLowPrice() - info.getYesterdayClosePrice());
            default:
                return getDefaultColor();
        }
    }
}
