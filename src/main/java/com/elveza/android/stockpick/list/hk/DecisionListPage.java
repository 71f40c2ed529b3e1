/*
 * Hong Kong stock-pick page that shows DK decision rows in a sortable table. Each sort-bar tab
 * maps to a sort field and order on the DecisionModel, after which the list is reset and the model
 * is requested again; the model starts on RisePercent descending. TableScrollHelper mirrors
 * horizontal row scrolling onto the sort bar's header. Tapping a row builds a NearStockManager
 * from every loaded row and opens the tapped stock.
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
import com.elveza.android.stockpick.model.DecisionModel;
import com.elveza.android.stockpick.table.RiseColorUtil;
import com.elveza.android.stockpick.table.SortBarUtil;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.table.TableScrollHelper;
import com.elveza.android.stockpick.ui.RefreshableTitleBar;
import com.elveza.android.stockpick.ui.SortableTitleBar;
import com.elveza.service.bean.HKDKDecision;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.List;

/**
 * 港股选股 DK决策
 */

public class DecisionListPage extends BaseListPage implements SortableTitleBar.SortTabClickListener {
    
    /**
     * Both factory overrides delegate to this class's builders, so the model and adapter types
     * match the casts in onTabItemClick and in the click listener.
     */
    @Override
    public DataModel createModel(DataCallback callback) {
        return createDecisionModel(callback);
    }
    
    @Override
    public ListAdapter2 createAdapter() {
        return buildAdapter();
    }
    
    public DecisionListPage(View rootView, PageContext pageContext) {
        super(rootView, pageContext);
    }
    
    
    @Override
    protected void setupTitleBar(RefreshableTitleBar titleBar) {
        super.setupTitleBar(titleBar);
        
        titleBar.setTitle("DK决策");
    }
    
    @Override
    protected void setupSortBar(SortableTitleBar sortBar) {
        // The returned state is kept in sortBarState, which later turns a clicked tab into a sort
        // field.
        sortBarState = SortBarUtil.setupDecisionTabs(sortBar);
        sortBar.setOnTabItemClickListener(this);
    }
    
    @Override
    public void onTabItemClick(SortableTitleBar.SortItem sortItem, int desc) {
        String s = SortBarUtil.getSortField(sortBarState, sortItem);
        // A tab with no mapped field, whether null or empty, is ignored: no sort change and no
        // request.
        if (!TextUtils.isEmpty(s)) {
            // desc == STATE_DESC means descending (-1). Any other value sorts ascending (1).
            int order = desc == SortableTitleBar.STATE_DESC ? -1 : 1;
            
            // The cast holds because createModel returns a DecisionModel.
            DecisionModel model = (DecisionModel) getModel();
            model.setSortField(s);
            model.setSortOrder(order);
            
            // The list is reset before the request for the new order is sent.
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
                // scrollTo sets an absolute offset, so diffDistance becomes the header's x
                // position and its columns follow the rows; y stays 0.
                sortTitleBar.getHeaderContainer().scrollTo(diffDistance, 0);
            }
        });
        mTableScrollHelper.attachToRecyclerView(recyclerView);
        mTableScrollHelper.setParentView(rootView);
        
    }
    
    public DecisionModel createDecisionModel(DataCallback callback) {
        DecisionModel model = new DecisionModel(callback);
        // Initial order is RisePercent descending, the same as a sort tab with desc == STATE_DESC.
        model.setSortField("RisePercent");
        model.setSortOrder(-1);
        
        // Besides being returned, the model is added to the page's model manager.
        getModelManager().add(model);
        
        return model;
    }
    
    public DecisionItemAdapter buildAdapter() {
        DecisionItemAdapter adapter = new DecisionItemAdapter();
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // A new manager is built on each tap from the rows loaded at that moment.
                NearStockManager manager = NearStockManager.newInstance();
                
                // Reads the listAdapter field rather than the local adapter, so that field must
                // hold this DecisionItemAdapter by the time of a tap.
                List<HKDKDecision> dataList = ((DecisionItemAdapter) listAdapter).getDataList();
                int count = dataList.size();
                // Rows are added in list order, so manager indices equal adapter positions.
                // Example: 3 rows and a tap on position 1 give a manager of 3 stocks with current
                // position 1, and row 1 is opened.
                for (int i = 0; i < count; i++) {
                    HKDKDecision item = dataList.get(i);
                    manager.add(item.getSecurityCodeWithMarket(), item.getSecurityName());
                }
                manager.setCurrentPosition(position);
                
                HKDKDecision item = dataList.get(position);
                Stock stock = new Stock(item.getSecurityCodeWithMarket(), item.getSecurityName());
                
                StockNavigator.open(itemView.getContext(), manager, stock);
            }
        });
        return adapter;
    }
    
    class DecisionItemAdapter extends BaseItemAdapter<HKDKDecision> {
        
        @Override
        protected int getLayoutId() {
            // Uses the same layout as the new-high-stage rows, so the view ids bound below must
            // exist in it.
            return R.layout.stkpick_item_new_high_stage;
        }
        
        @Override
        protected void bindItem(final BaseViewHolder holder, HKDKDecision item, final int position) {
            ((SimpleScaleTextView) holder.getView(R.id.tv_stock_name)).setText(item.getSecurityName());
            ((SimpleScaleTextView) holder.getView(R.id.tv_stock_code)).setText(item.getSecurityCode());
            SimpleScaleTextView riseValue = (SimpleScaleTextView) holder.getView(R.id.tv_price);
            riseValue.setText(item.getNewPrice());
            SimpleScaleTextView risePercent = (SimpleScaleTextView) holder.getView(R.id.tv_increase);
            risePercent.setText(item.getRisePercent());
            ((SimpleScaleTextView) holder.getView(R.id.tv_date)).setText(item.getDPointDateTime());
            
            //当前所在位置涨跌幅的颜色
            int percentColor = RiseColorUtil.getColor(item.getRiseValue());
            // Price and rise percent get the same color, derived from the rise value.
            riseValue.setTextColor(percentColor);
            risePercent.setTextColor(percentColor);

            ((SimpleScaleTextView) holder.getView(R.id.tv_insert_price)).setText(item.getInsertPrice());

            // Set on every bind, replacing the listener of a recycled view; the position passed on
            // is the one captured at bind time.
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
