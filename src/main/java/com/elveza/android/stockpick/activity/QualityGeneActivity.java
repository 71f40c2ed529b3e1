/*
 * Shows a sortable stock list for the date given in the intent extra "date". An inner list page
 * builds two DnaDataModel instances, one with flag true and one with false, both set to that date
 * and registered with the request-model manager. It also builds an adapter whose rows open a stock
 * page with the whole list as neighbours. A sort header drives ordering: a click sets the same
 * sort key and direction on both models and reloads. The header scrolls sideways with the table
 * through TableScrollHelper, onResume loads an empty list or resumes scroll-idle work, and onPause
 * cancels that work.
 */
package com.elveza.android.stockpick.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.adapter.ItemClickListener;
import com.elveza.android.stockpick.adapter.DigDnaAdapter;
import com.elveza.android.stockpick.activity.base.StockPickDsyActivity;
import com.elveza.android.stockpick.list.BaseStockPickList;
import com.elveza.android.stockpick.model.DnaDataModel;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.table.TableScrollHelper;
import com.elveza.android.stockpick.ui.SortableTitleBar;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.DensityUtil;
import com.elveza.service.bean.DigDNA;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.List;

/**
 * 涨停基因
 */
public class QualityGeneActivity extends StockPickDsyActivity implements SortableTitleBar.SortTabClickListener {

    /**
     * Set in initContent; the lifecycle methods check it for null.
     */
    private GeneListPage listPage;
    private SortableTitleBar sortBar;

    /**
     * Only the name item is built with false as its second argument, and a click on it maps to a
     * null sort key in onTabItemClick.
     */
    private SortableTitleBar.SortItem nameSortItem = new SortableTitleBar.SortItem("名称", false, 3, 3).setPadding(DensityUtil.dp2px(10.0F), 0);
    private SortableTitleBar.SortItem priceSortItem = new SortableTitleBar.SortItem("最新", true, 2, 5).setPadding(DensityUtil.dp2px(3.0F), 0);
    private SortableTitleBar.SortItem changeSortItem = new SortableTitleBar.SortItem("涨幅", true, 2, 5).setPadding(DensityUtil.dp2px(3.0F), 0);
    private SortableTitleBar.SortItem dnaSortItem = new SortableTitleBar.SortItem("涨停基因", true, 2, 5).setPadding(DensityUtil.dp2px(3.0F), 0);
    /**
     * Read once in onCreate and given unchanged to both models; it is null if the extra is absent.
     */
    private String selectedDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stkpick_activity_limit_up_list_all);
        this.selectedDate = getIntent().getStringExtra("date");
        initTitleBar();
        // The sort bar is set before the list page is built, and the list's scroll listener moves
        // that bar's header.
        initSortBar();
        initContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listPage != null) {
            // An empty list gets a full refresh; otherwise onScrollIdle resumes the work that
            // onPause cancelled.
            if (listPage.isEmpty2()) {
                listPage.refresh();
            } else {
                listPage.onScrollIdle();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (listPage != null) {
            // Paired with onScrollIdle in onResume, so no scroll-idle work runs while the activity
            // is paused.
            listPage.cancelScrollIdle();
        }
    }

    private void initContent() {
        this.listPage = new GeneListPage();
        listPage.initWithView(findViewById(R.id.rl_content));
    }

    private void initTitleBar() {
        EMTitleBar titleBar = (EMTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitleText("优质基因");
    }

    private void initSortBar() {
        this.sortBar = (SortableTitleBar) findViewById(R.id.tb_sortable);
        sortBar.setHorizontalScrollEnable(false);
        sortBar.setPadding(0, 0, DensityUtil.dp2px(10.0F), 0);
        sortBar.setSortItems(nameSortItem, priceSortItem, changeSortItem, dnaSortItem);
        sortBar.setOnTabItemClickListener(this);
    }

    @Override
    public void onTabItemClick(SortableTitleBar.SortItem sortItem, int sortType) {
        String sort = null;
        if (priceSortItem.getTitle().equals(sortItem.getTitle())) {
            sort = "New";
        } else if (changeSortItem.getTitle().equals(sortItem.getTitle())) {
            sort = "Zdf";
        } else if (dnaSortItem.getTitle().equals(sortItem.getTitle())) {
            sort = "DNA";
        }
        // sortType STATE_DESC gives asc 0; any other value gives 1.
        int asc = sortType == SortableTitleBar.STATE_DESC ? 0 : 1;

        ((DnaDataModel) listPage.getModel()).setSort(sort, asc);
        ((DnaDataModel) listPage.getModel2()).setSort(sort, asc);
        // Both models receive the same sort and direction before the reload, so their requests use
        // the same order.
        listPage.reload();
    }

    /**
     * List page for this screen: createRequestModel builds the flag-true model and createModel the
     * flag-false one, both sharing selectedDate.
     */
    private class GeneListPage extends BaseStockPickList {

        @Override
        public DataModel createRequestModel(DataCallback callback) {
            return createRankedModel(callback);
        }

        @Override
        protected DataModel createModel(DataCallback callback) {
            return createPlainModel(callback);
        }

        @Override
        public ListAdapter2 createAdapter() {
            // Returns a new DigDnaAdapter with its row click handler on each call.
            return scheduleScrollIdle();
        }

        @Override
        public void bindRecyclerView(RecyclerView rv) {
            super.bindRecyclerView(rv);
            // keeps the sortable header in step with the table's horizontal scroll
            TableScrollHelper scrollHelper = new TableScrollHelper(new TableScrollHelper.ScrollListener() {
                @Override
                public void onScroll(int scrollX) {
                    // The header container is scrolled by the table's X offset, so the column
                    // titles stay above their columns.
                    sortBar.getHeaderContainer().scrollTo(scrollX, 0);
                }
            });
            // The list is attached, and its pull-to-refresh layout is kept from taking sideways
            // drags.
            scrollHelper.attachToRecyclerView(recyclerView);
            scrollHelper.setParentView(ptrLayout);
        }

        protected DnaDataModel createPlainModel(DataCallback callback) {
            DnaDataModel m = new DnaDataModel(false, callback);
            m.setDate(selectedDate);
            // Each model is registered with the activity's request-model manager when it is
            // created.
            getReqModelManager().add(m);
            return m;
        }

        @Override
        protected void onVisibleRangeChanged(int firstVisible, int lastVisible) {
            ((DnaDataModel) model2).setFirstVisible(firstVisible);
            ((DnaDataModel) model2).setLastVisible(lastVisible);
        }

        @Override
        protected int getHeaderOffset() {
            // The header offset is read from model2.
            return ((DnaDataModel) model2).getOffset();
        }

        public DnaDataModel createRankedModel(DataCallback callback) {
            DnaDataModel m = new DnaDataModel(true, callback);
            m.setDate(selectedDate);
            getReqModelManager().add(m);
            return m;
        }

        public DigDnaAdapter scheduleScrollIdle() {
            DigDnaAdapter rankedAdapter = new DigDnaAdapter();
            rankedAdapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Every row is added as market plus security code with its name, and the
                    // clicked index is set as current, so the stock page receives the full list.
                    NearStockManager manager = NearStockManager.newInstance();
                    // The list is read through the page's adapter field, not the local
                    // rankedAdapter.
                    List<DigDNA> list = ((DigDnaAdapter) adapter).getDataList();
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        DigDNA l = list.get(i);
                        manager.add(l.getMarket() + l.getSecurityCode(), l.getName());
                    }
                    manager.setCurrentPosition(position);
                    DigDNA _l = list.get(position);
                    // The stock key is built the same way as the neighbour keys, market followed
                    // by security code.
                    Stock stock = new Stock(_l.getMarket() + _l.getSecurityCode(), _l.getName());
                    StockNavigator.openStock(v.getContext(), manager, stock);
                }
            });
            return rankedAdapter;
        }
    }
}
