/*
 * Wires a BaseListPage to show HK value-growth rows. createModel supplies a ValueGrowthModel
 * registered with the page context, and createAdapter supplies the row adapter. Each row shows
 * name, code, price, rise percent, date, ROE and an insert price. Tapping a row opens a stock
 * viewer seeded with every row currently loaded, so the user can move between neighbouring stocks.
 * Header clicks rewrite the model's sort field and order, clear the list and request again.
 */
package com.elveza.android.stockpick.list.hk;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.adapter.BaseViewHolder;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.PageContext;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.ui.SimpleScaleTextView;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.adapter.BaseItemAdapter;
import com.elveza.android.stockpick.adapter.ItemClickListener;
import com.elveza.android.stockpick.model.ValueGrowthModel;
import com.elveza.android.stockpick.table.RiseColorUtil;
import com.elveza.android.stockpick.table.SortBarUtil;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.table.TableScrollHelper;
import com.elveza.android.stockpick.ui.RefreshableTitleBar;
import com.elveza.android.stockpick.ui.SortableTitleBar;
import com.elveza.service.bean.HKValueGrowth;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.List;

/**
 * List page for value-growth rows from ValueGrowthModel. Sorting is done by the model on request,
 * and the header scrolls sideways in step with the rows.
 */
public class ValueGrowthPage extends BaseListPage  implements SortableTitleBar.SortTabClickListener {

    public ValueGrowthAdapter createListAdapter() {
        ValueGrowthAdapter adapter = new ValueGrowthAdapter();
        // The page's listAdapter field is cast back to ValueGrowthAdapter, which holds because
        // createAdapter returns this adapter.
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                NearStockManager nearStockManager = NearStockManager.newInstance();
                List<HKValueGrowth> dataList = ((ValueGrowthAdapter) ValueGrowthPage.this.listAdapter).getDataList();
                int len = dataList.size();
                // Every loaded row is added in list order, then the cursor is set to the tapped
                // position. For example, with three rows and a tap on position 1, the viewer holds
                // all three and opens the second stock.
                for (int i = 0; i < len; i++) {
                    HKValueGrowth item = dataList.get(i);
                    nearStockManager.add(item.getSecurityCodeWithMarket(), item.getSecurityName());
                }
                nearStockManager.setCurrentPosition(position);
                HKValueGrowth item = dataList.get(position);
                Stock stock = new Stock(item.getSecurityCodeWithMarket(), item.getSecurityName());
                StockNavigator.openNearStocks(v.getContext(), nearStockManager, stock);
            }
        });
        return adapter;
    }

    class ValueGrowthAdapter extends BaseItemAdapter<HKValueGrowth> {
        @Override
        protected int getLayoutId() {
            // Reuses this row layout. Its tv_other view is filled with ROE here.
            return R.layout.stkpick_item_dividend_yield_ratio;
        }

        @Override
        protected void bindItem(final BaseViewHolder holder, HKValueGrowth item, final int position) {
            SimpleScaleTextView stockName = (SimpleScaleTextView) holder.getView(R.id.tv_stock_name);
            stockName.setText(item.getSecurityName());
            SimpleScaleTextView code = (SimpleScaleTextView) holder.getView(R.id.tv_stock_code);
            code.setText(item.getSecurityCode());
            SimpleScaleTextView price = (SimpleScaleTextView) holder.getView(R.id.tv_price);
            price.setText(item.getNewPrice());
            SimpleScaleTextView riseRate = (SimpleScaleTextView) holder.getView(R.id.tv_increase);
            riseRate.setText(item.getRisePercent());
            SimpleScaleTextView date = (SimpleScaleTextView) holder.getView(R.id.tv_date);
            date.setText(item.getInsertTime());
            SimpleScaleTextView other = (SimpleScaleTextView) holder.getView(R.id.tv_other);
            other.setText(item.getROE());
            SimpleScaleTextView insertPrice = (SimpleScaleTextView) holder.getView(R.id.tv_insert_price);
            insertPrice.setText(item.getInsertPrice());
            // A single colour, derived from the row's rise value, is applied to both the price and
            // the rise-percent text.
            int color = RiseColorUtil.getColor(item.getRiseValue());
            price.setTextColor(color);
            riseRate.setTextColor(color);
            // The listener is set again on each bind and captures that bind's position, which is
            // the index used for the data-list lookup in the click handler.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(holder.itemView, position);
                    }
                }
            });
        }
    }

    public ValueGrowthPage(View parentView, PageContext pageContext) {
        super(parentView, pageContext);
    }

    @Override
    protected void setupTitleBar(RefreshableTitleBar titleBar) {
        super.setupTitleBar(titleBar);
        titleBar.setTitle("价值成长");
    }

    @Override
    protected void setupSortBar(SortableTitleBar titleBar) {
        // sortBarState maps header columns to model sort keys.
        sortBarState = SortBarUtil.setupValueGrowthTabs(titleBar);
        // Header clicks come back to onTabItemClick on this page.
        titleBar.setOnTabItemClickListener(this);
    }

    @Override
    public void onTabItemClick(SortableTitleBar.SortItem item, int status) {
        String sortKey = SortBarUtil.getSortKey(sortBarState, item);
        // Columns with no mapped sort key are ignored, so the model's sort settings stay as they
        // are.
        if (TextUtils.isEmpty(sortKey)) {
            return ;
        }
        // Status STATE_DESC gives order -1 and any other status gives 1. The model starts at -1 on
        // RisePercent.
        int order = status == SortableTitleBar.STATE_DESC ? -1 : 1;
        // getModel returns the model built by createModel, so the cast holds.
        ValueGrowthModel model = (ValueGrowthModel) getModel();
        model.setSortField(sortKey);
        model.setSortOrder(order);
        // The list is cleared before the new request, so rows sorted the old way are not mixed
        // with the new response.
        resetList();
        model.request();
    }

    /**
     * 平行滚动
     */
    @Override
    public void setupList(RecyclerView recyclerView) {
        super.setupList(recyclerView);
        TableScrollHelper scrollHelper = new TableScrollHelper(new TableScrollHelper.ScrollListener() {
            @Override
            public void onScroll(int offset) {
                // Applies the rows' horizontal offset to the header container so its columns stay
                // aligned with the data columns.
                sortTitleBar.getHeaderContainer().scrollTo(offset, 0);
            }
        });
        scrollHelper.attachToRecyclerView(recyclerView);
        // The parent view is set right away from rootView.
        scrollHelper.setParentView(rootView);
    }

    @Override
    public DataModel createModel(DataCallback callback) {
        // The model comes from createRisePercentAdapter, which also registers it with the page
        // context.
        return createRisePercentAdapter(callback);
    }

    @Override
    public ListAdapter2 createAdapter() {
        return createListAdapter();
    }

    public ValueGrowthModel createRisePercentAdapter(DataCallback callback) {
        ValueGrowthModel adapter = new ValueGrowthModel(callback);
        adapter.setSortField("RisePercent");
        adapter.setSortOrder(-1);
        // Registered with the page context like the other repositories on these pages.
        getPageContext().register(adapter);
        return adapter;
    }
}
