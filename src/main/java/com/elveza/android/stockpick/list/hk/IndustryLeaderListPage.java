/*
 * Hong Kong stock-pick page that lists industry-leader rows in a sortable table. A tab click
 * becomes a sort field and order on the IndustryLeaderModel, then the list is reset and the model
 * is requested again; the first load uses RisePercent descending. TableScrollHelper keeps the sort
 * bar's header scrolled in step with the rows. A row tap fills a NearStockManager with every
 * loaded row and opens the tapped stock.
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
import com.elveza.android.stockpick.model.IndustryLeaderModel;
import com.elveza.android.stockpick.table.RiseColorUtil;
import com.elveza.android.stockpick.table.SortBarUtil;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.table.TableScrollHelper;
import com.elveza.android.stockpick.ui.RefreshableTitleBar;
import com.elveza.android.stockpick.ui.SortableTitleBar;
import com.elveza.service.bean.HKIndustryLeader;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.List;

/**
 * 港股选股 行业龙头
 */

public class IndustryLeaderListPage extends BaseListPage implements SortableTitleBar.SortTabClickListener {
    
    /**
     * Each factory delegates to this class's own builder, so the casts to IndustryLeaderModel and
     * IndustryLeaderItemAdapter below hold.
     */
    @Override
    public DataModel createModel(DataCallback callback) {
        return createLeaderModel(callback);
    }
    
    @Override
    public ListAdapter2 createAdapter() {
        return buildAdapter();
    }
    
    public IndustryLeaderListPage(View rootView, PageContext pageContext) {
        super(rootView, pageContext);
    }
    
    
    @Override
    protected void setupTitleBar(RefreshableTitleBar titleBar) {
        super.setupTitleBar(titleBar);
        
        titleBar.setTitle("行业龙头");
    }
    
    @Override
    protected void setupSortBar(SortableTitleBar sortBar) {
        // The state from SortBarUtil is stored in sortBarState and used to look up a tab's sort
        // field.
        sortBarState = SortBarUtil.setupIndustryLeaderTabs(sortBar);
        sortBar.setOnTabItemClickListener(this);
    }
    
    @Override
    public void onTabItemClick(SortableTitleBar.SortItem sortItem, int desc) {
        String s = SortBarUtil.getSortField(sortBarState, sortItem);
        // Tabs that map to a null or empty field are ignored and send no request.
        if (!TextUtils.isEmpty(s)) {
            // desc == STATE_DESC maps to descending (-1), every other value to ascending (1).
            int order = desc == SortableTitleBar.STATE_DESC ? -1 : 1;
            
            // Safe cast only because createModel builds an IndustryLeaderModel.
            IndustryLeaderModel model = (IndustryLeaderModel) getModel();
            model.setSortField(s);
            model.setSortOrder(order);
            
            // The list is reset first, then the model is asked for data in the new order.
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
                // Absolute scroll: diffDistance is used as the header container's x offset, so
                // header columns line up with row columns; vertical offset stays 0.
                sortTitleBar.getHeaderContainer().scrollTo(diffDistance, 0);
            }
        });
        mTableScrollHelper.attachToRecyclerView(recyclerView);
        mTableScrollHelper.setParentView(rootView);
        
    }
    
    public IndustryLeaderModel createLeaderModel(DataCallback callback) {
        IndustryLeaderModel model = new IndustryLeaderModel(callback);
        // Starts sorted by RisePercent descending, as if that tab had been clicked with
        // desc == STATE_DESC.
        model.setSortField("RisePercent");
        model.setSortOrder(-1);
        
        // The model is registered with the page's model manager as well as returned.
        getModelManager().add(model);
        
        return model;
    }
    
    public IndustryLeaderItemAdapter buildAdapter() {
        IndustryLeaderItemAdapter adapter = new IndustryLeaderItemAdapter();
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Built fresh per tap, so it reflects the rows loaded when the tap happens.
                NearStockManager manager = NearStockManager.newInstance();
                
                // Uses the listAdapter field, which must be this IndustryLeaderItemAdapter when a
                // row is tapped.
                List<HKIndustryLeader> dataList = ((IndustryLeaderItemAdapter) listAdapter).getDataList();
                int count = dataList.size();
                // All loaded rows go in, in list order, so the manager's positions match the
                // adapter's. Example: 5 rows and a tap on position 2 give 5 stocks in the manager,
                // current position 2, and row 2 opened.
                for (int i = 0; i < count; i++) {
                    HKIndustryLeader item = dataList.get(i);
                    manager.add(item.getSecurityCodeWithMarket(), item.getSecurityName());
                }
                manager.setCurrentPosition(position);
                
                HKIndustryLeader item = dataList.get(position);
                Stock stock = new Stock(item.getSecurityCodeWithMarket(), item.getSecurityName());
                
                StockNavigator.open(itemView.getContext(), manager, stock);
            }
        });
        return adapter;
    }
    
    class IndustryLeaderItemAdapter extends BaseItemAdapter<HKIndustryLeader> {
        
        @Override
        protected int getLayoutId() {
            // This page has a layout of its own, with extra columns for industry, YS and
            // performance rise.
            return R.layout.stkpick_item_industry_leader;
        }
        
        @Override
        protected void bindItem(final BaseViewHolder holder, HKIndustryLeader item, final int position) {
            ((SimpleScaleTextView) holder.getView(R.id.tv_stock_name)).setText(item.getSecurityName());
            ((SimpleScaleTextView) holder.getView(R.id.tv_stock_code)).setText(item.getSecurityCode());
            SimpleScaleTextView riseValue = (SimpleScaleTextView) holder.getView(R.id.tv_price);
            riseValue.setText(item.getNewPrice());
            SimpleScaleTextView risePercent = (SimpleScaleTextView) holder.getView(R.id.tv_increase);
            risePercent.setText(item.getRisePercent());
            ((SimpleScaleTextView) holder.getView(R.id.tv_date)).setText(item.getInsertTime());
            ((SimpleScaleTextView) holder.getView(R.id.tv_perform_rise)).setText(item.getPerfmRiseRate());
            
            //当前所在位置涨跌幅的颜色
            int percentColor = RiseColorUtil.getColor(item.getRiseValue());
            // Price and rise percent share one color, derived from the rise value.
            riseValue.setTextColor(percentColor);
            risePercent.setTextColor(percentColor);

            ((SimpleScaleTextView) holder.getView(R.id.tv_industry)).setText(item.getIndustry());
            ((SimpleScaleTextView) holder.getView(R.id.tv_ys)).setText(item.getYS());
            ((SimpleScaleTextView) holder.getView(R.id.tv_insert_price)).setText(item.getInsertPrice());

            // Rebinding a recycled view replaces its listener; position is the bind-time position,
            // not one looked up at click time.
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
