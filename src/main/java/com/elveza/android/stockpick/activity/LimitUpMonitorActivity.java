/*
 * Lists stocks for a limit-up monitor type read from the intent ("monitor_type", default 1, and
 * "date"), under a sortable header. Type 1 gets a five-column header of fixed dp widths that
 * scrolls sideways, with the rows' scroll synced to it. Every other type gets a four-column header
 * that doesn't scroll. The page builds two LimitUpMonitorModel instances, each carrying the type
 * and date; a header tap writes one sort key and order to both and reloads. onResume either
 * refreshes an empty page or calls onScrollIdle, and onPause cancels that. A row tap opens the
 * stock detail with every row loaded as its neighbours.
 */
package com.elveza.android.stockpick.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elveza.android.adapter.ListAdapter2;
import com.elveza.android.display.model.DataModel;
import com.elveza.android.display.model.callback.DataCallback;
import com.elveza.android.stock.R;
import com.elveza.android.stockpick.adapter.ItemClickListener;
import com.elveza.android.stockpick.adapter.LimitUpMonitorAdapter;
import com.elveza.android.stockpick.activity.base.StockPickDsyActivity;
import com.elveza.android.stockpick.model.LimitUpMonitorModel;
import com.elveza.android.stockpick.list.BaseStockPickList;
import com.elveza.android.stockpick.table.StockNavigator;
import com.elveza.android.stockpick.table.TableScrollHelper;
import com.elveza.android.stockpick.ui.SortableTitleBar;
import com.elveza.android.stockpick.ui.SortableTitleBar.SortItem;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.DensityUtil;
import com.elveza.service.bean.LimitUpMonitor;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;

import java.util.List;

/**
 * monitorType and date are set once in onCreate and then read by the title, the header, the models
 * and the adapter.
 */
public class LimitUpMonitorActivity extends StockPickDsyActivity {

    private SortableTitleBar sortableTitleBar;
    private int monitorType;
    private String date;
    private LimitUpMonitorPage page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stkpick_activity_limit_up_list_all);

        // The intent is read before the title bar and header are set up, since both branch on
        // monitorType. The page is built last because its scroll listener uses sortableTitleBar.
        Intent intent = getIntent();
        // A missing extra falls back to type 1. A missing date arrives as null and is passed as it
        // is to both models.
        monitorType = intent.getIntExtra("monitor_type", 1);
        date = intent.getStringExtra("date");

        initTitleBar();

        initSortableTitleBar();

        initPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate never calls refresh. Loading starts here whenever isEmpty2 reports true, and
        // otherwise onScrollIdle is called on the loaded page.
        if (page != null) {
            if (page.isEmpty2()) {
                page.refresh();
            } else {
                page.onScrollIdle();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (page != null) {
            // This pairs with onScrollIdle in onResume.
            page.cancelScrollIdle();
        }
    }

    private void initPage() {
        page = new LimitUpMonitorPage();
        page.initWithView(findViewById(R.id.rl_content));
    }

    private void initTitleBar() {
        EMTitleBar titleBar = (EMTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Any type other than 2 or 3 gets the same title as type 1. The header, however, uses the
        // four-column layout for every type but 1. For example, type 5 shows the type-1 title with
        // four columns.
        String title = "";
        switch (monitorType) {
            case 1:
                title = "自然涨停";
                break;
            case 2:
                title = "一字涨停";
                break;
            case 3:
                title = "触及涨停";
                break;
            default:
                title = "自然涨停";
        }
        titleBar.setTitleText(title);
    }

    private void initSortableTitleBar() {
        sortableTitleBar = (SortableTitleBar) findViewById(R.id.tb_sortable);
        // The items are final so that the click listener can capture them. seal stays null outside
        // type 1, which the listener checks.
        final SortItem latest, rise, limitUp, seal;
        // Only type 1 enables horizontal scrolling, and bindRecyclerView attaches a
        // TableScrollHelper only for that type. The two settings must change together.
        if (monitorType == 1) {
            sortableTitleBar.setHorizontalScrollEnable(true);
            sortableTitleBar.setPadding(
                    DensityUtil.dpToPx(10.0F), 0, 0, 0);

            SortItem name = new SortItem("名称", false, DensityUtil.dpToPx(105.0F), 3)
                    .setHorizontalPadding(0, DensityUtil.dpToPx(3.0F));
            latest = new SortItem("最新", true, DensityUtil.dpToPx(80.0F), 5);
            rise = new SortItem("涨幅", true, DensityUtil.dpToPx(83.0F), 5)
                    .setHorizontalPadding(DensityUtil.dpToPx(3.0F), 0);
            limitUp = new SortItem("涨停基因", true, DensityUtil.dpToPx(83.0F), 5)
                    .setHorizontalPadding(DensityUtil.dpToPx(3.0F), 0);
            seal = new SortItem("封板时间", true, DensityUtil.dpToPx(93.0F), 5)
                    .setHorizontalPadding(DensityUtil.dpToPx(3.0F), DensityUtil.dpToPx(10.0F));
            sortableTitleBar.setItems(name, latest, rise, limitUp, seal);
        } else {
            sortableTitleBar.setPadding(0, 0, DensityUtil.dpToPx(10.0F), 0);
            sortableTitleBar.setHorizontalScrollEnable(false);

            SortItem name = new SortItem("名称", false, 3, 3)
                    .setHorizontalPadding(DensityUtil.dpToPx(10.0F), 0);
            latest = new SortItem("最新", true, 2, 5)
                    .setHorizontalPadding(DensityUtil.dpToPx(3.0F), 0);
            rise = new SortItem("涨幅", true, 2, 5)
                    .setHorizontalPadding(DensityUtil.dpToPx(3.0F), 0);
            limitUp = new SortItem("涨停基因", true, 2, 5)
                    .setHorizontalPadding(DensityUtil.dpToPx(3.0F), 0);
            sortableTitleBar.setItems(name, latest, rise, limitUp);
            seal = null;
        }

        sortableTitleBar.setOnTabItemClickListener(new SortableTitleBar.SortTabClickListener() {
            @Override
            public void onTabItemClick(SortableTitleBar.SortItem sortText, int sortIndex) {
                // The key is chosen by comparing the tapped item's title with each captured item.
                // A tab that matches none, such as the name column, leaves sort null, and the
                // order is still set and a reload still runs.
                String sort = null;
                if (latest.getTitle().equals(sortText.getTitle())) {
                    sort = "new";
                } else if (rise.getTitle().equals(sortText.getTitle())) {
                    sort = "zf";
                } else if (limitUp.getTitle().equals(sortText.getTitle())) {
                    sort = "limitupgene";
                } else if (seal != null && seal.getTitle().equals(sortText.getTitle())) {
                    sort = "sealeddatetime";
                }

                // Header state STATE_DESC maps to order "0"; every other state maps to "1".
                String order = (sortIndex == SortableTitleBar.STATE_DESC) ? "0" : "1";
                ((LimitUpMonitorModel) page.getModel()).setSort(sort, order);
                ((LimitUpMonitorModel) page.getModel2()).setSort(sort, order);

                // The reload comes only after both models hold the new sort.
                page.reload();
            }
        });
    }

    /**
     * Both models come from the factories below and receive the same type and date; only their
     * constructor flags differ.
     */
    private class LimitUpMonitorPage extends BaseStockPickList {

        @Override
        public DataModel createRequestModel(DataCallback callBack) {
            return createAltModel(callBack);
        }

        @Override
        protected DataModel createModel(DataCallback callBack) {
            return createModel3(callBack);
        }

        @Override
        public ListAdapter2 createAdapter() {
            return createLimitUpAdapter();
        }

        @Override
        public void bindRecyclerView(final RecyclerView recyclerView) {
            super.bindRecyclerView(recyclerView);

            if (monitorType == 1) {
                TableScrollHelper scrollHelper = new TableScrollHelper(new TableScrollHelper.ScrollListener() {
                    @Override
                    public void onScroll(int scrollX) {
                        // The header container follows the rows' horizontal offset, so that the
                        // type-1 columns stay aligned with their cells.
                        sortableTitleBar.getHeaderContainer().scrollTo(scrollX, 0);
                    }
                });
                scrollHelper.setParentView(ptrLayout);
                scrollHelper.attachToRecyclerView(recyclerView);
            }
        }

        /**
         * Built with flag false. onVisibleRangeChanged and getHeaderOffset read this one, while the
         * list model is built with true.
         */
        protected LimitUpMonitorModel createModel3(DataCallback callBack) {
            LimitUpMonitorModel model = new LimitUpMonitorModel(false, callBack);
            model.setDate(date);
            model.setMonitorType(monitorType);
            getReqModelManager().add(model);
            return model;
        }

        /**
         * The visible range is kept on model2; getHeaderOffset returns its start. For example,
         * visible rows 8 to 20 give a header offset of 8.
         */
        @Override
        protected void onVisibleRangeChanged(int startIndex, int endscrollPosition) {
            ((LimitUpMonitorModel) model2).setStartIndex(startIndex);
            ((LimitUpMonitorModel) model2).setEndIndex(endscrollPosition);
        }

        @Override
        protected int getHeaderOffset() {
            return ((LimitUpMonitorModel) model2).getStartIndex();
        }

        public LimitUpMonitorModel createAltModel(DataCallback callBack) {
            LimitUpMonitorModel model = new LimitUpMonitorModel(true, callBack);
            model.setMonitorType(monitorType);
            model.setDate(date);
            getReqModelManager().add(model);
            return model;
        }

        public LimitUpMonitorAdapter createLimitUpAdapter() {
            // The adapter gets monitorType so that its rows can match the header chosen for that
            // type.
            LimitUpMonitorAdapter adapter = new LimitUpMonitorAdapter(monitorType);
            adapter.setItemClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Every row goes into the manager in adapter order, and the tapped position is
                    // marked as current. Each code is the market string joined directly to the
                    // security code with no separator, so "A" and "123" give "A123". The same
                    // joined code builds the Stock that is opened. position must be within the
                    // list, or get throws.
                    NearStockManager stockManager = NearStockManager.newInstance();
                    List<LimitUpMonitor> dataArr = ((LimitUpMonitorAdapter) LimitUpMonitorPage.this.adapter).getDataList();
                    int size = dataArr.size();
                    for (int i = 0; i < size; i++) {
                        LimitUpMonitor data = dataArr.get(i);
                        stockManager.add(data.getMarket() + data.getSecurityCode(), data.getName());
                    }
                    stockManager.setCurrentPosition(position);

                    LimitUpMonitor data = dataArr.get(position);
                    Stock stock = new Stock(data.getMarket() + data.getSecurityCode(), data.getName());
                    StockNavigator.openStock(view.getContext(), stockManager, stock);
                }
            });
            return adapter;
        }
    }

}
