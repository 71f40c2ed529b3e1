/*
 * Hong Kong stock-pick page that lists stage-new-high rows in a sortable table. Clicking a sort
 * tab sets the NewHighStageModel's sort field and order, resets the list and requests data again;
 * the model's first order is RisePercent descending. TableScrollHelper scrolls the sort bar's
 * header together with the rows so columns stay aligned. Tapping a row loads every row into a
 * NearStockManager and opens the tapped stock.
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
import com.elveza.android.stockpick.model.NewHighStageModel;
import com.elveza.android.stockpick.table.RiseColorUtil;
import com.elveza.android.stockpick.table.SortBarUtil;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.table.TableScrollHelper;
import com.elveza.android.stockpick.ui.RefreshableTitleBar;
import com.elveza.android.stockpick.ui.SortableTitleBar;
import com.elveza.service.bean.HKNewHighStage;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.List;

/**
 * 港股选股-阶段新高选股
 */

public class NewHighStageListPage extends BaseListPage implements SortableTitleBar.SortTabClickListener {
    
    /**
     * Both factories call this class's builders, which keeps the NewHighStageModel and
     * NewHighStageItemAdapter casts below valid.
     */
    @Override
    public DataModel createModel(DataCallback callback) {
        return createHighStageModel(callback);
    }
    
    @Override
    public ListAdapter2 createAdapter() {
        return buildAdapter();
    }
    
    public NewHighStageListPage(View rootView, PageContext pageContext) {
        super(rootView, pageContext);
    }
    
    
    @Override
    protected void setupTitleBar(RefreshableTitleBar titleBar) {
        super.setupTitleBar(titleBar);
        
        titleBar.setTitle("阶段新高");
    }
    
    @Override
    protected void setupSortBar(SortableTitleBar sortBar) {
        // sortBarState is later used to find the sort field for a clicked tab.
        sortBarState = SortBarUtil.setupNewHighStageTabs(sortBar);
        sortBar.setOnTabItemClickListener(this);
    }
    
    @Override
    public void onTabItemClick(SortableTitleBar.SortItem sortItem, int desc) {
        String s = SortBarUtil.getSortField(sortBarState, sortItem);
        // Without a mapped field, whether null or empty, the click changes nothing and sends no
        // request.
        if (!TextUtils.isEmpty(s)) {
            // desc == STATE_DESC gives descending (-1). Any other value gives ascending (1).
            int order = desc == SortableTitleBar.STATE_DESC ? -1 : 1;
            
            // The cast relies on createModel returning a NewHighStageModel.
            NewHighStageModel model = (NewHighStageModel) getModel();
            model.setSortField(s);
            model.setSortOrder(order);
            
            // Reset comes before the request that loads the new order.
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
                // diffDistance is applied as an absolute x offset to the header, keeping header
                // and row columns together; y stays 0.
                sortTitleBar.getHeaderContainer().scrollTo(diffDistance, 0);
            }
        });
        mTableScrollHelper.attachToRecyclerView(recyclerView);
        mTableScrollHelper.setParentView(rootView);
    }
    
    public NewHighStageModel createHighStageModel(DataCallback callback) {
        NewHighStageModel model = new NewHighStageModel(callback);
        // Starts on RisePercent descending (-1), the same mapping onTabItemClick gives a tab in
        // the STATE_DESC state.
        model.setSortField("RisePercent");
        model.setSortOrder(-1);
        
        // Added to the page's model manager before being handed back.
        getModelManager().add(model);
        
        return model;
    }
    
    public NewHighStageItemAdapter buildAdapter() {
        NewHighStageItemAdapter adapter = new NewHighStageItemAdapter();
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // A new manager on each tap, filled from the rows loaded at tap time.
                NearStockManager manager = NearStockManager.newInstance();
                
                // Reads the listAdapter field, which must hold this NewHighStageItemAdapter when a
                // tap arrives.
                List<HKNewHighStage> dataList = ((NewHighStageItemAdapter) listAdapter).getDataList();
                int count = dataList.size();
                // List order is kept, so the manager's positions equal adapter positions. Example:
                // 4 rows and a tap on position 3 give 4 stocks, current position 3, and the last
                // row opened.
                for (int i = 0; i < count; i++) {
                    HKNewHighStage item = dataList.get(i);
                    manager.add(item.getSecurityCodeWithMarket(), item.getSecurityName());
                }
                manager.setCurrentPosition(position);
                
                HKNewHighStage item = dataList.get(position);
                Stock stock = new Stock(item.getSecurityCodeWithMarket(), item.getSecurityName());
                
                StockNavigator.open(itemView.getContext(), manager, stock);
            }
        });
        return adapter;
    }
    
    class NewHighStageItemAdapter extends BaseItemAdapter<HKNewHighStage> {
        
        @Override
        protected int getLayoutId() {
            // The DK decision page uses this same layout.
            return R.layout.stkpick_item_new_high_stage;
        }
        
        @Override
        protected void bindItem(final BaseViewHolder holder, HKNewHighStage item, final int position) {
            ((SimpleScaleTextView) holder.getView(R.id.tv_stock_name)).setText(item.getSecurityName());
            ((SimpleScaleTextView) holder.getView(R.id.tv_stock_code)).setText(item.getSecurityCode());
            SimpleScaleTextView riseValue = (SimpleScaleTextView) holder.getView(R.id.tv_price);
            riseValue.setText(item.getNewPrice());
            SimpleScaleTextView risePercent = (SimpleScaleTextView) holder.getView(R.id.tv_increase);
            risePercent.setText(item.getRisePercent());
            ((SimpleScaleTextView) holder.getView(R.id.tv_date)).setText(item.getInsertTime());
            
            //当前所在位置涨跌幅的颜色
            int percentColor = RiseColorUtil.getColor(item.getRiseValue());
            // One color from the rise value is used for both price and rise percent.
            riseValue.setTextColor(percentColor);
            risePercent.setTextColor(percentColor);

            ((SimpleScaleTextView) holder.getView(R.id.tv_insert_price)).setText(item.getInsertPrice());

            // Each bind replaces the recycled view's listener; the position is fixed when the row
            // is bound.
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
