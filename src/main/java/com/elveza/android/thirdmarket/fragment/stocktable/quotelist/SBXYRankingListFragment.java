/*
 * Shows the same quote table as SBRankingListFragment, but requests the T44_JHJJZR stock type;
 * setRequestParams is the only method that differs.
 */
package com.elveza.android.thirdmarket.fragment.stocktable.quotelist;

import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.p5068.StockListRequest;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.SortType;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.StockType;
import com.elveza.android.ui.tableview.HeaderCell;

public class SBXYRankingListFragment extends SBRankingListFragment{

	/**
	 * Sets the same three fields as the parent's newInstance, but on an instance of this class, so
	 * the inherited initView builds its first request through the override below.
	 */
	public static SBXYRankingListFragment newInstance3(final StockType stockType ,final HeaderCell.SortType sortType,final SocketField sortField) {
		final SBXYRankingListFragment frag = new SBXYRankingListFragment();
		frag.stockType = stockType;
		frag.sortType = sortType;
		frag.sortField = sortField;
		return frag;
	}
	
    @Override
    protected void setRequestParams() {
        // Repeats the parent's steps in full: sort code falling back to 0, only ASC or DESC kept,
        // paging sent as shorts and two extra fields appended to the columns.
        requestParams.clear();
        Short sortCode = 0;
        SortType sortType;// 排序类型

        if (sortField != null) {
            Short sc = StockListRequest.SORT_CODE_CONVERTER.toSortCode(sortField);
            if (sc != null) {
                sortCode = sc;
            }
        }

        if (this.sortType == HeaderCell.SortType.ASC) {
            sortType = SortType.ASC;
        } else if (this.sortType == HeaderCell.SortType.DESC) {
            sortType = SortType.DESC;
        } else {
            sortCode = 0;
            sortType = SortType.DESC;
        }

        requestParams.put(StockListRequest.KEY_FLAG_A, 0);
        requestParams.put(StockListRequest.KEY_FLAG_B, 0);
        // The only line that differs from the parent. Later header sorting and scrolling change
        // only sort and index keys in this map, so this stock type stays in every request.
        requestParams.put(StockListRequest.KEY_STOCK_TYPE, StockType.T44_JHJJZR);
        requestParams.put(StockListRequest.KEY_SORT_CODE, sortCode);
        requestParams.put(StockListRequest.KEY_SORT_TYPE, sortType);
        requestParams.put(StockListRequest.KEY_START_INDEX, Short.valueOf((short) startIndex));
        requestParams.put(StockListRequest.KEY_PAGE_SIZE, Short.valueOf((short) pageSize));

        SocketField[] columnArray = columnSet.getAllFields();
        SocketField[] extraColumns = {StockListRequest.KEY_PREV_CLOSE,StockListRequest.KEY_MARGIN_FLAG};
        SocketField[] newColumns = new SocketField[columnArray.length + extraColumns.length];
        System.arraycopy(columnArray, 0, newColumns, 0, columnArray.length);
        System.arraycopy(extraColumns, 0, newColumns, columnArray.length, extraColumns.length);
        requestParams.put(StockListRequest.KEY_COLUMNS, newColumns);
    }
}
