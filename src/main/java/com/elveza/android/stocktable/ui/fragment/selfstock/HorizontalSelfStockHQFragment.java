/*
 * Shows the landscape quote table for the user's own stock list, with a collapsible chart panel
 * for one selected stock beside it. A SelfStockHQTablePresenter created in onAttach owns the table
 * data, sorting, highlighting and push state. The fragment mostly forwards table events and
 * lifecycle calls to it. onCreateView sizes the chart container and adds a child
 * StockChartGroupFragment. onActivityCreated then looks up the table, panel and drawer button and
 * wires their listeners. The selected stock code and the list scroll position live in static
 * SelfStockConfig fields, which onResume, onPause and row clicks read and write.
 */
package com.elveza.android.stocktable.ui.fragment.selfstock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elveza.android.base.stock.AbsSelfStockFragment;
import com.elveza.android.exposure.ExposureTracker;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.fragment.chart.StockChartGroupFragment;
import com.elveza.android.stocktable.indexblock.SelfStockHQTablePresenter;
import com.elveza.android.stocktable.ui.view.table.UnitaryTableView;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.FragmentUtil;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.bean.StockInfo;
import com.elveza.stock.selfstock.SelfStockConfig;
import com.elveza.stock.selfstock.manager.RefreshScheduler;

import java.util.ArrayList;

import skin.lib.SkinManager;

/**
 * 横版行情界面
 */

public class HorizontalSelfStockHQFragment extends AbsSelfStockFragment {

    /**
     * Created in onAttach with this fragment and true; it must exist before the broadcast receiver
     * fires, since onReceive dereferences it.
     */
    private SelfStockHQTablePresenter tableController;

    private View rootView;

    /**
     * One instance is registered for both the RECEIVE_REFRESH and INIT_SUCCESS actions, so a
     * single unregister call in onDestroy removes both.
     */
    private RefreshCastReceiver refreshReceiver;

    /**
     * Assigned in initTableView; onPause reads its scroll position, so the table must be bound
     * before the first pause.
     */
    private UnitaryTableView tableView;


    // 指标框的可展开layout
    private FrameLayout indicatrixLayout;

    // 展开指标框的大箭头
    private ImageView drawerButton;

    // 指标框
    private StockChartGroupFragment chartGroupFragment;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The presenter is built before the receiver is registered so that an early broadcast
        // never sees a null tableController.
        tableController = new SelfStockHQTablePresenter(this, true);
        registerRefreshReceiver();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_horizontal_selfstock_hq_layout, container, false);
        FrameLayout flIndicator = (FrameLayout) rootView.findViewById(R.id.indicatrix_fl);

        // The cast requires indicatrix_fl to sit directly inside a LinearLayout in the layout,
        // otherwise this throws ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) flIndicator.getLayoutParams();
        int width = DensityUtil.getScreenWidth();
        int height = DensityUtil.getScreenHeight();
        // Takes the longer screen side so the panel is sized for landscape whichever way the
        // metrics are reported; e.g. 1080x1920 gives 1920 * 0.56 = 1075.2, truncated to 1075 px.
        width = width > height ? width : height;
        lp.width = (int) (width * 0.56);
        flIndicator.setLayoutParams(lp);

        // Goes through the child fragment manager with a fixed tag, so the chart fragment is
        // scoped to this fragment.
        chartGroupFragment =
                (StockChartGroupFragment) findOrCreateFragment(R.id.indicatrix_fl,
                        StockChartGroupFragment.class, "SelfSelectedChartGroupFragment");
        return rootView;
    }

    public Fragment findOrCreateFragment(int containerViewId, Class<? extends Fragment> fragmentClaz, String tag) {
        return FragmentUtil.findOrAddFragment(getChildFragmentManager(), containerViewId, fragmentClaz, tag);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //报价表控制器绑定
        initTableView();
        SelfStockConfig.isHorizontalShown = true;
        tableController.loadSelfStockGroup();
        // Clears any pending flag right after loading, so the receiver issues no extra quote
        // request until the presenter marks a refresh pending again.
        tableController.setPendingRefresh(false);
    }


    @Override
    public void onResume() {
        super.onResume();
        tableController.onVisibilityChanged(true); //开启推送
        updatePageSize();
        ExposureTracker.getInstance().startTracking(getView());

        // Restores the position saved in onPause; before any pause it is whatever SelfStockConfig
        // already holds.
        tableController.onScrollTo(SelfStockConfig.firstVisiblePosition); //恢复列表的位置
        // While the scheduler is suspended the refresh is posted on uiHandler for 15000 ms (15 s)
        // later; otherwise it runs at once.
        if (RefreshScheduler.getInstance().isSuspended()) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RefreshScheduler.getInstance().refreshNow();
                }
            }, 15000);
        } else {
            RefreshScheduler.getInstance().refreshNow();
        }

        // false keeps the stock already named in SelfStockConfig.selectedStockCode, if the table
        // still contains it.
        refreshSelectedStock(false); //刷新指标
    }

    /**
     * 设置或更改指标的股票
     *
     * @param isReset false没有任何改变则不设置
     *                true默认追踪第一条股票
     */
    public void refreshSelectedStock(boolean isReset) {
        // A reset takes the table's first stock and stores its code; otherwise the stored code is
        // looked up, which yields null for a missing or null code.
        StockInfo stock;
        if (isReset) {
            stock = tableController.getFirstStock();
            SelfStockConfig.selectedStockCode = stock != null ? stock.getCodeWithMarket() : null;
        } else {
            stock = tableController.findStock(SelfStockConfig.selectedStockCode); //获取指定stockcode的StockInfo的对象
        }

        // With no stock (an empty table or an unknown code), the chart is deactivated, the button
        // is clicked to fold an open panel so the icon and log event follow the usual path, and
        // the button and highlight are removed.
        if (stock == null) {
            chartGroupFragment.inactivate();
            if (indicatrixLayout.getVisibility() == View.VISIBLE) {
                drawerButton.performClick();    //处于展开状态模拟点击事件收缩指标框
            }
            drawerButton.setVisibility(View.GONE);
            tableController.highlightStock(null);
        } else {
            // The chart is reset to the one-day view and deactivated before rebinding, then
            // reactivated with the new stock.
            chartGroupFragment.switchChart(StockChartGroupFragment.StockChart.ONE_DAY);
            chartGroupFragment.setActive(false);
            chartGroupFragment.bindStock(new Stock(stock.getCodeWithMarket(), stock.getName()));
            chartGroupFragment.activate();

            if (drawerButton.getVisibility() != View.VISIBLE) {
                drawerButton.setVisibility(View.VISIBLE);
            }
            // The click toggles the panel, so it is only simulated when the panel is not already
            // visible; clicking an open panel would close it.
            if (indicatrixLayout.getVisibility() != View.VISIBLE) {
                drawerButton.performClick();    //未处于展开状态模拟点击事件展开指标框
            }

            //切换指标改变高亮
            tableController.highlightStock(SelfStockConfig.selectedStockCode);

        }

    }


    @Override
    public void onPause() {
        // The scroll position is kept in a static config field and restored in onResume through
        // onScrollTo.
        SelfStockConfig.firstVisiblePosition = tableView.getListViewFirstVisiblePosition();   //暂存列表的位置
        ExposureTracker.getInstance().stopTracking(getView());
        // Chart updates stop on pause; onResume reactivates them through refreshSelectedStock.
        chartGroupFragment.inactivate();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Push is switched off here and switched back on in onResume through the same presenter
        // call.
        tableController.onVisibilityChanged(false); //暂停推送
        ExposureTracker.getInstance().stopTracking(getView());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        unregisterRefreshReceiver();
        // The receiver is removed first, so no broadcast reaches the presenter after it has
        // unregistered.
        tableController.unregister();
        rootView = null;
        ExposureTracker.getInstance().stopTracking(getView());
        super.onDestroy();
    }


    //初始化表格
    private void initTableView() {
        tableView = (UnitaryTableView) getView().findViewById(R.id.table_view);
        tableView.setPullToRefreshEnable(true);
        // The table must be bound to the presenter before the listeners below start forwarding
        // sort, scroll and refresh events.
        tableController.bindTableView(tableView, false);
        tableView.setOnTitleItemClickListener(new UnitaryTableView.OnTitleItemClickListener() {
            @Override
            public void onTitleItemClick() {
                // The title click without a column passes a null ColumnInfo, cast so the compiler
                // selects the ColumnInfo overload.
                tableController.onSortKeyClicked((UnitaryTableView.ColumnInfo) null);
            }

            @Override
            public void onTitleItemClick(UnitaryTableView.ColumnInfo currentColumn) {
                tableController.onSortKeyClicked(currentColumn);
            }
        });
        //横向滚动监听
        tableView.setOnHorizontalScrollListener(new UnitaryTableView.OnHorizontalScrollListener() {
            @Override
            public void onHorizontalScroll(boolean status) {
                // The scroll flag is passed straight to onVisibilityChanged, the same call that
                // onResume and onStop use to turn push on and off.
                tableController.onVisibilityChanged(status);
            }
        });

        //纵向滚动
        tableView.setOnVerticalScrollDataChangeListener(new UnitaryTableView.OnVerticalScrollDataChangeListener() {
            @Override
            public void onVerticalScrollDataChange() {
                // Runs when vertical scrolling changes the rows on screen, so quotes are requested
                // for the newly visible rows.
                tableController.requestVisibleQuotes();
            }

            @Override
            public void onVerticalScroll(boolean status) {
                tableController.onVisibilityChanged(status);
            }
        });

        //下拉刷新
        tableView.setOnRefreshDataListener(new UnitaryTableView.OnRefreshDataListener() {
            @Override
            public void onRefreshData() {
                tableController.requestVisibleQuotes();
                // The pull-to-refresh indicator closes 300 ms after the request is sent, whether
                // or not the quotes have arrived.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tableView.finishRefresh();
                    }
                }, 300);

            }
        });
        //表格点击
        tableView.setOnItemClickListener(itemClickListener);
        // These views are assigned only here, so refreshSelectedStock and the row click listener
        // rely on initTableView having run.
        indicatrixLayout = (FrameLayout) getView().findViewById(R.id.indicatrix_fl);
        drawerButton = (ImageView) getView().findViewById(R.id.drawer_ib);

        drawerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE opens the panel with the fold icon; any other state, VISIBLE or INVISIBLE,
                // closes it with the expand icon. The log tag is chosen from the state before the
                // toggle.
                int isIndicatrix = indicatrixLayout.getVisibility();
                if (isIndicatrix == View.GONE) {
                    indicatrixLayout.setVisibility(View.VISIBLE);
                    drawerButton.setImageDrawable(SkinManager.getSkinResources()
                            .getDrawable(R.drawable.horizontal_selfstock_hq_fold));

                } else {
                    indicatrixLayout.setVisibility(View.GONE);
                    drawerButton.setImageDrawable(SkinManager.getSkinResources()
                            .getDrawable(R.drawable.horizontal_selfstock_hq_expand));
                }

                EMLogEvent.w(v, isIndicatrix == View.GONE ? "zx.hp.zk" : "zx.hp.sq");

            }
        });


    }

    /**
     * 组装Refresh状态改变的广播
     *
     * @see RefreshCastReceiver
     * @see RefreshScheduler
     */
    private void registerRefreshReceiver() {
        refreshReceiver = new RefreshCastReceiver();
        IntentFilter filter = new IntentFilter("RECEIVE_REFRESH");
        IntentFilter iniSuccessfilter = new IntentFilter("INIT_SUCCESS");

        // Registered against the application context taken from mActivity, which the base class
        // provides by this point in onAttach.
        LocalBroadcastUtil.registerReceiver(mActivity.getApplicationContext(), refreshReceiver, filter);
        LocalBroadcastUtil.registerReceiver(mActivity.getApplicationContext(), refreshReceiver, iniSuccessfilter);
    }

    /**
     * 取消上面的方法注册的广播
     *
     * @see #registerRefreshReceiver()
     */
    private void unregisterRefreshReceiver() {
        // Any exception from unregistering is swallowed; the null check covers a fragment whose
        // receiver was never created.
        try {
            if (refreshReceiver != null) {
                LocalBroadcastUtil.unregisterReceiver(mActivity.getApplicationContext(), refreshReceiver);
            }
        } catch (Exception e) {
        }

    }

    /**
     * 设置列表一屏显示的行数
     */
    private void updatePageSize() {
        // Rows per screen are the screen height minus a 79 dp top area, divided by 48 dp and
        // rounded up so a partly shown row counts. At 3 px per dp and 1080 px: (1080 - 237) / 144
        // = 5.85, giving 6.
        int topHeight = DensityUtil.dp2px(79);
        int bottomHeight = DensityUtil.dp2px(48);
        int pxs = DensityUtil.getScreenHeight() - topHeight;

        double pages = (int) Math.ceil((pxs * 1.0 / bottomHeight));
        tableController.setVisibleRowCount((int) pages);
    }


    //表格点击事件
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {

            // The click position indexes this list directly; the size and position checks skip
            // clicks past its end and clicks on an empty or null list.
            ArrayList<StockInfo> list = tableController
                    .getAdapterStocks(true);
            if (list != null) {
                int size = list.size();
                if (size != 0 && position < size) {
                    StockInfo stockinfo = list.get(position);
                    //点击更改选中股SelfStockConfig.selectedStockCode
                    SelfStockConfig.selectedStockCode = stockinfo.getCodeWithMarket();
                    //切换指标修改高亮
                    tableController.highlightStock(SelfStockConfig.selectedStockCode);

                    //设置指标
                    chartGroupFragment.inactivate();
                    // Unlike refreshSelectedStock, the current chart type is kept and the panel is
                    // opened directly rather than by a click, so no log event is written.
                    chartGroupFragment.bindStock(new Stock(stockinfo.getCodeWithMarket(), stockinfo.getName()));
                    chartGroupFragment.activate();

                    //判断指标框是不是关闭的，如果关闭这开启。
                    if (indicatrixLayout.getVisibility() != View.VISIBLE) {
                        indicatrixLayout.setVisibility(View.VISIBLE);
                        drawerButton.setImageDrawable(SkinManager.getSkinResources()
                                .getDrawable(R.drawable.horizontal_selfstock_hq_fold));
                    }
                }
            }
        }
    };


    /**
     * 重新加载列表，并追踪第一条股票
     */
    public void reloadAfterChange(boolean isZSQH) {
        // Reloads the group and refreshes at once. After 300 ms it rebinds the chart and highlight
        // to whatever getFirstStock returns at that moment.
        tableController.reloadGroup(isZSQH);
        RefreshScheduler.getInstance().refreshNow(); //立即刷新
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshSelectedStock(true); //绑定为显示的第一条股票
            }
        }, 300);
    }


    /***
     * 获取列表控制器
     */
    public SelfStockHQTablePresenter getTableController() {
        // Exposes the presenter created in onAttach; it is null before the fragment is attached.
        return tableController;
    }

    //用于接收挂起刷新和初始化的广播
    public class RefreshCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only when the presenter has marked a refresh pending, and clears the flag
            // first, so each pending refresh triggers one quote request.
            if (tableController.isPendingRefresh()) {
                tableController.setPendingRefresh(false);
                tableController.requestVisibleQuotes();
            }
        }
    }
}
