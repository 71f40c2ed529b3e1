/*
 * Keeps the parent's table and request, but defaults the sort and value column to RISE_SPEED. It
 * prefixes the shown value with a word for the direction of RISE_SPEED.
 */
package com.elveza.android.stocktable.ui.fragment.quotelist.toplist;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.p5068.StockListRequest;
import com.elveza.android.ui.tableview.HeaderCell;

/**
 * 盘口异动：按涨速排序的几只沪深 A 股，第三列写出异动（快速拉升、快速下跌）和涨速。
 */
public class PKYDTopListFragment extends HSTopStockListFragment {

    public static PKYDTopListFragment newInstance(String title, SocketField sortField, HeaderCell.SortType sortType) {
        return init(new PKYDTopListFragment(), title, sortField, sortType);
    }

    @Override
    protected SocketField valueField() {
        // listJob also reads valueField, so a null sortField makes the request sort by RISE_SPEED
        // too.
        return sortField != null ? sortField : StockListRequest.RISE_SPEED;
    }

    @Override
    protected String formatValue(DataBundle stock) {
        Integer speed = stock.get(StockListRequest.RISE_SPEED);
        // The prefix comes from RISE_SPEED even when another field is shown. For example, 35 puts
        // "快速拉升 " before the formatted value, while null or 0 adds nothing.
        String move = speed == null || speed == 0 ? "" : speed > 0 ? "快速拉升 " : "快速下跌 ";
        return move + super.formatValue(stock);
    }
}
