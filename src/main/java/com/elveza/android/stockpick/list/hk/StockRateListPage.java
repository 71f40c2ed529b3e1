/*
 * Hong Kong stock-pick page that lists dividend-yield rows in a sortable table. A sort tab click
 * sets the StockRateModel's sort field and order, then resets the list and requests data again;
 * the first load is RisePercent descending. TableScrollHelper moves the sort bar's header in step
 * with horizontal row scrolling. Tapping a row builds a NearStockManager from all loaded rows and
 * opens the tapped stock.
 */
package com.elveza.android.stockpick.list.hk;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.elveza.android.adapter.BaseViewHolder;
import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.PageContext;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.ui.SimpleScaleTextView;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.adapter.BaseItemAdapter;
import com.elveza.android.stockpick.adapter.ItemClickListener;
import com.elveza.android.stockpick.model.StockRateModel;
import com.elveza.android.stockpick.table.RiseColorUtil;
import com.elveza.android.stockpick.table.SortBarUtil;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.table.TableScrollHelper;
import com.elveza.android.stockpick.ui.RefreshableTitleBar;
import com.elveza.android.stockpick.ui.SortableTitleBar;
import com.elveza.service.bean.HKStockRate;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.List;

/**
 * 港股选股 股息率选股
 */

public class StockRateListPage extends BaseListPage implements SortableTitleBar.SortTabClickListener {
    
    /**
     * The factories delegate to this class's builders, so the StockRateModel and
     * StockRateItemAdapter casts below hold.
     */
    @Override
    public DataModel createModel(DataCallback callback) {
        return createRateModel(callback);
    }
    
    @Override
    public ListAdapter2 createAdapter() {
        return buildAdapter();
    }
    
    public StockRateListPage(View rootView, PageContext pageContext) {
        super(rootView, pageContext);
    }
    
    
    @Override
    protected void setupTitleBar(RefreshableTitleBar titleBar) {
        super.setupTitleBar(titleBar);
        
        titleBar.setTitle("股息率选股");
    }

    @Override
    protected void setupSortBar(SortableTitleBar sortBar) {
        // Keeps the sort bar state so a clicked tab can be turned into a sort field.
        sortBarState = SortBarUtil.setupStockRateTabs(sortBar);
        sortBar.setOnTabItemClickListener(this);
    }
    
    @Override
    public void onTabItemClick(SortableTitleBar.SortItem sortItem, int desc) {
        String s = SortBarUtil.getSortField(sortBarState, sortItem);
        // A clicked tab whose field is null or empty does nothing.
        if (!TextUtils.isEmpty(s)) {
            // desc == STATE_DESC means descending (-1). Any other value gives ascending (1).
            int order = desc == SortableTitleBar.STATE_DESC ? -1 : 1;
            
            // Valid cast because createModel builds a StockRateModel.
            StockRateModel model = (StockRateModel) getModel();
            model.setSortField(s);
            model.setSortOrder(order);
            
            // The list is reset before the model requests data in the new order.
            resetList();
            model.request();
        }
    }

    @Override
    public void setupList(RecyclerView recyclerView) {
        super.setupList(recyclerView);
        TableScrollHelper mTableScrollHelper = new TableScrollHelper(new TableScrollHelper.ScrollListener() {
            @Override
            public void onScroll(int diffDistance) {
                // The header container is scrolled to diffDistance as an absolute x offset, so its
                // columns stay over the row columns; y stays 0.
                sortTitleBar.getHeaderContainer().scrollTo(diffDistance, 0);
            }
        });
        mTableScrollHelper.attachToRecyclerView(recyclerView);
        mTableScrollHelper.setParentView(rootView);
        
    }
    
    public StockRateModel createRateModel(DataCallback callback) {
        StockRateModel model = new StockRateModel(callback);
        // Default order is RisePercent descending, matching a tab click with desc == STATE_DESC.
        model.setSortField("RisePercent");
        model.setSortOrder(-1);
        
        // Also registered with the page's model manager.
        getModelManager().add(model);
        
        return model;
    }
    
    public StockRateItemAdapter buildAdapter() {
        StockRateItemAdapter adapter = new StockRateItemAdapter();
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Created per tap, so it holds the rows present at the moment of the tap.
                NearStockManager manager = NearStockManager.newInstance();
                
                // Relies on the listAdapter field being this StockRateItemAdapter when the row is
                // tapped.
                List<HKStockRate> dataList = ((StockRateItemAdapter) listAdapter).getDataList();
                int count = dataList.size();
                // Rows are added in list order, so a tap on position p makes p the manager's
                // current position. Example: 6 rows and a tap on position 0 give 6 stocks, current
                // position 0, and the first row opened.
                for (int i = 0; i < count; i++) {
                    HKStockRate item = dataList.get(i);
                    manager.add(item.getSecurityCodeWithMarket(), item.getSecurityName());
                }
                manager.setCurrentPosition(position);
                
                HKStockRate item = dataList.get(position);
                Stock stock = new Stock(item.getSecurityCodeWithMarket(), item.getSecurityName());
                
                StockNavigator.open(itemView.getContext(), manager, stock);
            }
        });
        return adapter;
    }
    
    class StockRateItemAdapter extends BaseItemAdapter<HKStockRate> {
        
        @Override
        protected int getLayoutId() {
            // Dividend-yield layout, which provides the tv_other column used below.
            return R.layout.stkpick_item_dividend_yield_ratio;
        }
        
        @Override
        protected void bindItem(final BaseViewHolder holder, HKStockRate item, final int position) {
            ((SimpleScaleTextView) holder.getView(R.id.tv_stock_name)).setText(item.getSecurityName());
            ((SimpleScaleTextView) holder.getView(R.id.tv_stock_code)).setText(item.getSecurityCode());
            SimpleScaleTextView riseValue = (SimpleScaleTextView) holder.getView(R.id.tv_price);
            riseValue.setText(item.getNewPrice());
            SimpleScaleTextView risePercent = (SimpleScaleTextView) holder.getView(R.id.tv_increase);
            risePercent.setText(item.getRisePercent());
            ((SimpleScaleTextView) holder.getView(R.id.tv_date)).setText(item.getInsertTime());
            ((SimpleScaleTextView) holder.getView(R.id.tv_other)).setText(item.getStockRate());
            
            //当前所在位置涨跌幅的颜色
            int percentColor = RiseColorUtil.getColor(item.getRiseValue());
            // Price and rise percent both take the color derived from the rise value.
            riseValue.setTextColor(percentColor);
            risePercent.setTextColor(percentColor);

            ((SimpleScaleTextView) holder.getView(R.id.tv_insert_price)).setText(item.getInsertPrice());

            // Replaces the recycled view's previous listener; position is the one captured when
            // this row was bound.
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
    
    
}
