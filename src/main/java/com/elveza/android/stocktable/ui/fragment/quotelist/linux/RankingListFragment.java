package com.elveza.android.stocktable.ui.fragment.quotelist.linux;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.protocol.p5068.StockListRequest;
import com.elveza.android.sdk.net.socket.protocol.p5068.dto.StockType;
import com.elveza.android.stock.R;
import com.elveza.android.stocktable.ui.fragment.quote.QuoteTabBaseFragment;
import com.elveza.android.ui.tableview.ColumnSet;
import com.elveza.android.ui.tableview.HeaderCell;
import com.elveza.android.ui.tableview.TableAdapter;
import com.elveza.android.ui.tableview.TableData;
import com.elveza.android.ui.tableview.TableView;
import com.elveza.stock.bean.NearStockManager;

/**
 * Base of the ranking lists: a quote table of a list of stocks (P5068), sorted by a column and
 * fetched a window of rows at a time. Subclasses give the columns, the request, the table and its
 * request; the list is fetched when the page is shown and becomes active.
 */
public abstract class RankingListFragment extends QuoteTabBaseFragment {

    /** The colours and sizes of the table. */
    public static class ColorStyle {
        private final Resources resources;

        ColorStyle(Resources resources) {
            this.resources = resources;
        }

        public int getHeaderBackground() {
            return resources.getColor(R.color.quote_divider_bar_bg);
        }

        public float getHeaderTextSize() {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, resources.getDisplayMetrics());
        }

        public int getNameColor() {
            return resources.getColor(R.color.quote_block_name);
        }

        /** The name of a stock that is in the self-stock list. */
        public int getSelfStockColor() {
            return resources.getColor(R.color.em_skin_color_3);
        }

        public int getCodeColor() {
            return resources.getColor(R.color.quote_flat);
        }

        public int getDefaultColor() {
            return resources.getColor(R.color.quote_block_name);
        }

        /** Red for a rise, green for a fall, grey for none. */
        public int getChangeColor(long change) {
            return resources.getColor(change > 0 ? R.color.quote_rise : change < 0 ? R.color.quote_fall : R.color.quote_flat);
        }
    }

    protected StockType stockType;
    protected HeaderCell.SortType sortType;
    protected SocketField sortField;
    protected ColumnSet columnSet;
    protected final DataBundle requestParams = new DataBundle();
    protected int startIndex;
    protected int pageSize = 40;
    protected TableView tableView;
    protected TableAdapter tableAdapter;
    protected ColorStyle colorStyle;

    protected abstract void initColumns();

    protected abstract void setRequestParams();

    protected abstract void initView(View inflatedView);

    protected abstract void requestData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        colorStyle = new ColorStyle(getResources());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        if (isActive()) {
            requestData();
        }
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (active && tableView != null) {
            requestData();
        }
    }

    /** Drops the rows shown, before a new window of them comes. */
    protected void clearData() {
        if (tableAdapter != null) {
            tableAdapter.setData(null);
        }
    }

    /** The stocks of the rows that have come, for the stock page to step through. */
    protected NearStockManager createNearStockManager(TableData data, int position) {
        NearStockManager manager = NearStockManager.newInstance();
        for (int row = 0; row < data.getCount(); row++) {
            DataBundle item = data.getItem(row);
            if (item != null) {
                manager.add(item.get(StockListRequest.STOCK_CODE), item.get(StockListRequest.STOCK_NAME));
            } else {
                manager.add("", "");
            }
        }
        manager.setCurrentPosition(position);
        return manager;
    }
}
