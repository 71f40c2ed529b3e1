/*
 * Fetches the top rows through the P5528 protocol instead of P5068. It reuses the parent's layout,
 * activation, refresh and click handling, and replaces only listJob.
 */
package com.elveza.android.stocktable.ui.fragment.quotelist.toplist;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.protocol.p5528.P5528;
import com.elveza.android.sdk.net.socket.protocol.p5528.dto.RequestType;
import com.elveza.android.sdk.net.socket.protocol.p5528.dto.SortType;
import com.elveza.android.ui.tableview.HeaderCell;

/**
 * 港股排行榜的一页：按涨跌幅排序的前几只港股（P5528），每行是名称和代码、最新价、涨跌幅；点击一行打开该股的行情页。
 */
public class HKTopStockListFragment extends HSTopStockListFragment {

    public static HKTopStockListFragment newInstance(String title, SocketField sortField, HeaderCell.SortType sortType) {
        return init(new HKTopStockListFragment(), title, sortField, sortType);
    }

    @Override
    protected SocketJobBuilder listJob() {
        DataBundle request = new DataBundle();
        // The market list holds one market id as a string. The sort column is always CHANGE_RATE,
        // whatever sortField was given; sortType still sets the direction, and anything but ASC
        // (null included) sorts descending.
        request.put(P5528.REQUEST_TYPE, RequestType.MarketAndType);
        request.put(P5528.MARKET_TYPES, new String[]{String.valueOf(13172738)});
        request.put(P5528.SORT_FIELD, P5528.FIELD_TABLE.idOf(P5528.CHANGE_RATE));
        request.put(P5528.SORT_TYPE, sortType == HeaderCell.SortType.ASC ? SortType.ASC : SortType.DESC);
        request.put(P5528.START, 0);
        request.put(P5528.COUNT, ROW_COUNT);
        request.put(P5528.RETURN_FIELDS, new SocketField[]{P5528.CODE, P5528.NAME, P5528.PRICE, P5528.CHANGE_RATE, P5528.DECIMAL});
        // The job name includes the title, so pages with different titles get different job names.
        return SocketJobBuilder.create(new P5528(), "HKTopStockListFragment_P5528_" + title).withRequest(request);
    }
}
