/*
 * Shows a stock's Level-2 order book in two switchable panels: a chart whose renderer draws the
 * latest quote levels above a tick-by-tick deal list, and an overlay with a scrollable list of
 * order-book levels plus a second deal-list chart. Three keep-alive socket jobs feed it: P5056
 * gives precision, previous close and quote levels, P5058 gives recent deals, and P5064 gives a
 * window of sell and buy levels. Responses merge into the renderers, or into a copy of the list's
 * table that the UI thread then hands to the adapter. Scrolling the list recomputes the window and
 * restarts P5064. setupOverlay must build the renderers and adapter before responses arrive.
 */
package com.elveza.android.stockdetail.fragment.chart.buydeal.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.elveza.android.activity.HorizontalSuperLv2Activity;
import com.elveza.android.activity.SuperLv2Activity;
import com.elveza.android.chart.ChartFragment;
import com.elveza.android.chart.ChartView;
import com.elveza.android.data.ContextKey;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.sdk.net.socket.job.JobKeys;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.nature.NatureFields;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5056.StockQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5058.Protocol5058Fields;
import com.elveza.android.sdk.net.socket.protocol.p5058.dto.RequestType;
import com.elveza.android.sdk.net.socket.protocol.p5064.Protocol5064Fields;
import com.elveza.android.sdk.net.socket.protocol.p5064.dto.BigFlag;
import com.elveza.android.sdk.net.socket.protocol.common.ResponseFieldKeys;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.activity.Level2QuotationActivity;
import com.elveza.android.stockdetail.fragment.EntrustDetailDialogFragment;
import com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.util.BuyDealDrawUtil;
import com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.util.BuySellViewHolder;
import com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.util.RecyclerItemClickListener;
import com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.util.WrapLinearLayoutManager;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.log.LogUtil;
import com.elveza.android.util.log.Logger;
import com.elveza.stock.bean.Stock;

import java.util.Arrays;

public class SuperL2SZBuyDealFragment extends AbsBuyDealFragment {

    /**
     * Static, so the chosen panel is shared by every instance of this fragment. onActivate
     * reapplies it and togglePanel writes it; any value other than 0 shows the chart.
     */
    private static byte viewMode = 0; // 0 显示列表层, 1 显示图表
    /**
     * Holds the level list. It has no adapter until both a P5064 table and the P5056 precision are
     * in, and several touch paths test getAdapter() == null to detect that state.
     */
    private RecyclerView recyclerView;
    private ViewGroup overlayLayout;
    /**
     * Rows per side first requested from P5064. The one-shot layout listener in setupOverlay can
     * raise it to fit the list height, but never lowers it below its current value.
     */
    private int pageSize = 10;
    /**
     * Together with the three fields below, this forms the P5064 window. Starts are level numbers
     * counting outward from the best price, with level 1 nearest to it, and a count of 0 asks for
     * nothing on that side. The scroll listener rewrites all four.
     */
    private int sellStart = 1;
    private int sellCount = pageSize;
    private int buyStart = 1;
    private int buyCount = pageSize;
    /**
     * -1 means no full P5056 snapshot has supplied the price decimals yet. Until it changes, the
     * list is not attached and price taps do nothing; onReset sets it back.
     */
    private int precision = -1;
    /**
     * Previous close in raw price units from P5056. It colours prices by comparison with it and is
     * passed to the entrust dialog.
     */
    private long prevClose = 0;

    /**
     * Chart panel, drawn by buyDealDrawer; visible when viewMode is not 0.
     */
    private ChartView chartView;
    /**
     * Draws the deal list in dealDetailChart inside the overlay.
     */
    private SellDealChartDrawer sellDealDrawer;
    /**
     * Draws the chart panel: quote levels, deal list and optional lookup bar.
     */
    private BuyDealChartDrawer buyDealDrawer;
    // 逐笔成交
    private ChartView dealDetailChart;

    /**
     * The current P5064 job. Every path that starts a new one cancels this one first, so only one
     * order-book window is requested at a time.
     */
    private Job job;
    /**
     * Recreated by each setupOverlay call, which also detaches it from the list.
     */
    private DealDetailAdapter adapter;
    private View rootView;
    /**
     * Kept so setupOverlay can remove the previous click listener before adding a new one, so
     * binding another stock does not stack listeners.
     */
    private RecyclerItemClickListener touchListener;
    /**
     * Used to find the visible rows while scrolling and to bring the center row into view when the
     * adapter is attached.
     */
    private WrapLinearLayoutManager layoutManager;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only the chart panel and the overlay container are looked up here. The list, the deal
        // chart and their listeners are wired in setupOverlay, which returns early while
        // overlayLayout is still null, so it depends on this having run.
        rootView = inflater.inflate(R.layout.fragment_buysell_dealdetail, container, false);
        chartView = (ChartView) rootView.findViewById(R.id.chart_view);
        overlayLayout = (ViewGroup) rootView.findViewById(R.id.layer_l2_buysell);
        return rootView;
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Besides cancelRequests, the P5064 job held here is cancelled explicitly. precision goes
        // back to -1 so the list waits for the new stock's P5056 snapshot before it attaches and
        // formats prices.
        cancelRequests();
        if (job != null) {
            job.cancel();
        }

        precision = -1;
        prevClose = 0;
        if (chartView != null) {
            chartView.clear();
        }

        if (dealDetailChart != null) {
            dealDetailChart.clear();
        }
    }

    @Override
    protected void onBindStock(Stock stock) {
        super.onBindStock(stock);
        // Rebuilding the overlay for each stock gives a fresh adapter, a detached list and new
        // renderers, so rows from the previous stock are not reused.
        setupOverlay();
    }

    @Override
    protected void onActivate() {
        super.onActivate();
        if (stock == null) {
            return;
        }

        // 每次激活的时候都需要将要现在的显示模式恢复
        setViewMode(viewMode);
        // After the first load, every activation sends the requests again. Before it, a fragment
        // that is not yet resumed leaves the first request to onResume, and loaded keeps onResume
        // from sending it a second time.
        if (loaded || isResumed()) {
            requestAllData(stock);
            loaded = true;
        }
    }

    /**
     * Number of deals requested from P5058, and the cap on deals each renderer keeps and draws.
     */
    private int maxRows = 20;
    /**
     * Set once the first full set of requests has been started; read by onActivate and onResume.
     */
    boolean loaded = false;

    @Override
    public void onResume() {
        super.onResume();
        // 如果在onActivate的时候处在不可见，这儿需要重复检测，否则请求不发
        if (!loaded && isActive()) {
            requestAllData(stock);
            loaded = true;
        }
    }

    private void requestAllData(final Stock stock) {
        // The Handler is bound to the calling thread's Looper, so the jobs start on a later pass
        // of that thread's message loop rather than inside the lifecycle callback.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // All three jobs are built with requestPush true, so none of them is tagged
                // PushType.REQUEST.
                basicInfoJob = buildBasicInfoJob(stock, true);
                basicInfoJob.start();
                if (job != null) {
                    job.cancel();
                }
                job = buildBuySellJob(stock, sellStart, sellCount, buyStart, buyCount, true);
                job.start();
                dealDetailJob = buildBuyDealJob(stock, maxRows, true);
                dealDetailJob.start();
            }
        });
    }

    private Job buildBasicInfoJob(Stock stock, boolean requestPush) {
        // When requestPush is false the request is tagged PushType.REQUEST; otherwise no push type
        // is set. It asks only for previous close, current price, price decimals and the buy/sell
        // levels, which handleBuyDealData and the chart renderer use.
        DataBundle reqData = new DataBundle();
        if (!requestPush) {
            reqData.put(NatureFields.PUSH_TYPE, PushType.REQUEST);
        }
        reqData.put(StockQuoteFields.STOCK_CODE, stock.getStockNum());
        SocketField[] fieldList = new SocketField[]{StockQuoteFields.PRE_CLOSE_PRICE, StockQuoteFields.CURRENT_PRICE,
                StockQuoteFields.PRICE_DECIMALS, StockQuoteFields.BUY_SELL_LEVELS};
        reqData.put(StockQuoteFields.REQUEST_FIELDS, fieldList);

        return SocketJobBuilder.create(new StockQuoteFields(), "SuperL2BuyDealFragment-P5056-requestStockBasicInfo" + jobTagSuffix)
                .setRequest(reqData)
                .keepAlive()
                .bindLifecycle(this)
                .setOptions(JobOptions.LEVEL2)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {//job回调
                        // Success covers both the first full response and later increments;
                        // handleBuyDealData tells them apart by the response type. Failures are
                        // only logged, so the panel keeps its last data.
                        handleBuyDealData(job.getResponse());
                    }
                })
                .onFail(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        //请求失败回调
                        Logger.debug("");
                    }
                }).build();
    }

    private Job buildBuyDealJob(Stock stock, int rowCount, boolean requestPush) {
        // Asks for the last rowCount deals (RequestType.COUNT), each with time, price, volume,
        // direction and order count. handleDealDetailData passes the same response to both
        // renderers.
        DataBundle reqData = new DataBundle();
        if (!requestPush) {
            reqData.put(NatureFields.PUSH_TYPE, PushType.REQUEST);
        }
        reqData.put(Protocol5058Fields.STOCK_CODE, stock.getStockNum());
        reqData.put(Protocol5058Fields.REQUEST_FIELDS, new SocketField[]{Protocol5058Fields.DEAL_TIME,
                Protocol5058Fields.DEAL_PRICE, Protocol5058Fields.DEAL_VOLUME, Protocol5058Fields.DEAL_DIRECTION,
                Protocol5058Fields.DEAL_ORDER_COUNT});
        reqData.put(Protocol5058Fields.REQUEST_TYPE, RequestType.COUNT);
        reqData.put(Protocol5058Fields.REQUEST_COUNT, rowCount);
        return SocketJobBuilder.create(new Protocol5058Fields(), "SuperL2BuyDealFragment-P5058" + jobTagSuffix)
                .setRequest(reqData)
                .bindLifecycle(this)
                .setOptions(JobOptions.LEVEL2)
                .keepAlive()
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        handleDealDetailData(job.getResponse());
                    }
                })
                .onFail(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        //请求失败回调
                        Logger.info("");
                    }
                }).build();
    }

    private Job buildBuySellJob(Stock stock, int sellStart, int sellCount, int buyStart, int buyCount, boolean requestPush) {
        // The start and count values set here are read back from the response's JobKeys.REQUEST
        // bundle in expandTables. That method pads each side's table to the requested count, so
        // these values fix the table size as well as the query.
        DataBundle reqData = new DataBundle();
        if (!requestPush) {
            reqData.put(NatureFields.PUSH_TYPE, PushType.REQUEST);
        }
        reqData.put(Protocol5064Fields.STOCK_CODE, stock.getStockNum());
        reqData.put(Protocol5064Fields.REQUEST_FIELDS, new SocketField[]{Protocol5064Fields.LEVEL_INDEX,
                Protocol5064Fields.PRICE, Protocol5064Fields.VOLUME, Protocol5064Fields.BIG_FLAG});
        reqData.put(Protocol5064Fields.SELL_START, sellStart);
        reqData.put(Protocol5064Fields.SELL_COUNT, sellCount);
        reqData.put(Protocol5064Fields.BUY_START, buyStart);
        reqData.put(Protocol5064Fields.BUY_COUNT, buyCount);
        return SocketJobBuilder.create(new Protocol5064Fields(), "SuperL2BuyDealFragment-P5064" + jobTagSuffix)
                .setRequest(reqData)
                .bindLifecycle(this)
                .setOptions(JobOptions.LEVEL2)
                .keepAlive()
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        // Both order-book snapshots and increments arrive here.
                        handleThousandBuyDealData(job.getResponse());
                    }
                })
                .onFail(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        //请求失败回调
                        Logger.info("onFail 5064");
                    }
                }).build();
    }

    /**
     * 处理五档图的数据
     */
    private void handleBuyDealData(DataBundle ret) {
        // Handles P5056. A full response sets precision, previous close and the renderer's quote
        // levels; an increment only merges new levels into them. Any exception, such as one from a
        // missing field, is logged and that update is dropped.
        try {
            boolean isIncrement = ret.get(ResponseFieldKeys.RESPONSE_TYPE).isIncrement();
            final DataBundle data = ret.get(StockQuoteFields.RESPONSE_DATA);
            if (!isIncrement) {
                precision = data.get(StockQuoteFields.PRICE_DECIMALS).shortValue();
            }

            if (!isIncrement) {
                buyDealDrawer.setBuySell(data);
                prevClose = data.get(StockQuoteFields.PRE_CLOSE_PRICE);
                // If a P5064 table arrived while precision was still -1, handleThousandBuyDealData
                // left the list detached. This attaches it now and scrolls the first buy row to
                // half the list height.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null && adapter.hasData() && recyclerView.getAdapter() == null) {
                            recyclerView.setAdapter(adapter);
                            layoutManager.scrollToPositionWithOffset((int) adapter.getCenterIndex(), recyclerView.getHeight() / 2);
                        }
                    }
                });
            } else {
                buyDealDrawer.updateBuySell(data);
            }
            // Both charts get their renderers set again after every update; the arrays hold the
            // same drawer objects built in setupOverlay.
            chartView.setRenderers(new ChartView.ChartRenderer[]{buyDealDrawer});
            dealDetailChart.setRenderers(new ChartView.ChartRenderer[]{sellDealDrawer});
        } catch (Exception e) {
            Logger.e("SuperL2BuyDealFragment", "exception handleBuyDealData:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 处理逐笔成交的5058
     */
    private void handleDealDetailData(DataBundle ret) {
        // Handles P5058. A full response replaces each renderer's deal list with its own clone; an
        // increment appends the new deals and trims the list to the last maxRows. Both chart views
        // then have their renderers set again.
        try {
            boolean isIncrement = ret.get(ResponseFieldKeys.RESPONSE_TYPE).isIncrement();
            if (!isIncrement) {
                buyDealDrawer.setDealDetails(ret);
                sellDealDrawer.setDealDetails(ret);
            } else {
                buyDealDrawer.appendDealDetails(ret);
                sellDealDrawer.appendDealDetails(ret);
            }
            chartView.setRenderers(new ChartView.ChartRenderer[]{buyDealDrawer});
            dealDetailChart.setRenderers(new ChartView.ChartRenderer[]{sellDealDrawer});
        } catch (Exception e) {
            Logger.e("SuperL2BuyDealFragment", "exception handleDealDetailData:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 五档+个股上委托的买卖队列数据
     */
    private void handleThousandBuyDealData(DataBundle ret) {
        // Handles P5064 by copy-on-write. The latest merged table (pending, not the one on screen)
        // is deep-copied, and the snapshot or increment is applied to the copy. The copy becomes
        // pending at once on the callback thread, so the next response builds on it. The UI thread
        // then shows that same copy, and later responses modify a fresh copy rather than the table
        // the list reads.
        try {
            boolean isIncrement = ret.get(ResponseFieldKeys.RESPONSE_TYPE).isIncrement();
            final DealDetailAdapter.DealTableData table = adapter.getPendingData().copyData();
            if (!isIncrement) {
                table.applySnapshot(ret);
            } else {
                table.applyUpdate(ret);
            }
            adapter.setPendingData(table);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setData(table);
                    // The list is touched only once precision is known. Until then the table is
                    // kept, and handleBuyDealData attaches it later.
                    if (precision != -1) {
                        if (recyclerView.getAdapter() == null) {
                            recyclerView.setAdapter(adapter);
                            // First attach: the center index equals sellLevelCount, the position
                            // of buy level 1, so that row is scrolled to half the list height.
                            final int centerRow = (int) adapter.getCenterIndex();
                            layoutManager.scrollToPositionWithOffset(centerRow, recyclerView.getHeight() / 2);

                        } else {
                            // Sell rows are listed farthest level first, so extra sell levels
                            // appear at the top and push every row down. Example: sellLevelCount
                            // grows from 10 to 15, so changedCount is 5 and positions 0 to 4 are
                            // reported as inserted. A posted full refresh then rebinds the rows
                            // whose level labels moved.
                            final int insertedRowCount = adapter.getInsertedRowCount();
                            if (insertedRowCount > 0) {
                                adapter.notifyItemRangeInserted(0, insertedRowCount);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
        } catch (Exception e) {
            Logger.e("SuperL2BuyDealFragment", "exception handleThousandBuyDealData:" + e.getMessage());
            e.printStackTrace();
        }
    }

    private boolean needsBottomPadding() {
        // The bottom lookup bar and its hit area are used only when thousandEnabled is set and the
        // chart is not in SELF_STOCK_LAND_CHART mode.
        return thousandEnabled && getChartMode() != ChartFragment.ChartMode.SELF_STOCK_LAND_CHART;
    }

    private void setupOverlay() {
        // Needs both the overlay view and a Context; returning early leaves the previous renderers
        // and adapter in place. It can run again for each bound stock, so listeners that would
        // pile up are removed before new ones are added.
        if (overlayLayout == null) {
            return;
        }

        final Context ctx = getContext();
        if (ctx == null) {
            return;
        }

        // 点击切换显示模式
        overlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel();
            }
        });

        // lookup详情
        TextView tvLookupBuySell = (TextView) overlayLayout.findViewById(R.id.tv_lookup_thousand_buysell);
        tvLookupBuySell.setText("");
        tvLookupBuySell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLevel2Quotation();
            }
        });

        // 设置显示数据
        recyclerView = (RecyclerView) overlayLayout.findViewById(R.id.rv_level2);
        dealDetailChart = (ChartView) overlayLayout.findViewById(R.id.chart_view_dealdetail);
        // Both renderers are created here, and the data handlers call them directly, so they must
        // exist before responses arrive.
        sellDealDrawer = new SellDealChartDrawer();
        dealDetailChart.setRenderers(new ChartView.ChartRenderer[]{sellDealDrawer});

        buyDealDrawer = new BuyDealChartDrawer();
        chartView.setRenderers(new ChartView.ChartRenderer[]{buyDealDrawer});

        // The lookup link is offered only when thousandEnabled is set, matching
        // needsBottomPadding.
        if (thousandEnabled) {
            tvLookupBuySell.setVisibility(View.VISIBLE);
        } else {
            tvLookupBuySell.setVisibility(View.GONE);
        }

        // setAdapter(null) keeps the list detached until data and precision are both ready. The
        // new adapter starts with empty tables of 10 sell and 10 buy levels.
        recyclerView.setLayoutManager(layoutManager = new WrapLinearLayoutManager(ctx));
        recyclerView.setAdapter(null);
        adapter = new DealDetailAdapter(ctx);
        // Clearing scroll listeners and removing the saved touch listener stop a repeated
        // setupOverlay from stacking handlers on the same RecyclerView.
        recyclerView.clearOnScrollListeners();
        recyclerView.removeOnItemTouchListener(touchListener);
        recyclerView.addOnItemTouchListener(touchListener = new RecyclerItemClickListener(ctx, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // In price-click mode, a tap on a row that has a price hands that price, formatted
                // to precision, to whichever of the two hosting Level-2 activities is present.
                // Placeholder rows, and taps before precision is known, do nothing. Outside that
                // mode the tap switches panels.
                if (isPriceClickEnabled()) {
                    // 点击价格
                    if (precision != -1) {
                        DataBundle item = adapter.getItemAt(position);
                        String price = DataDefaults.PLACEHOLDER;
                        if (item != null && item.get(Protocol5064Fields.PRICE) != null) {
                            price = DataDefaults.formatPrice(item.get(Protocol5064Fields.PRICE), precision);
                        }

                        if (!DataDefaults.PLACEHOLDER.equals(price)) {
                            if (activityRef.get() instanceof SuperLv2Activity) {
                                ((SuperLv2Activity) activityRef.get()).onPriceSelected(price);
                            } else if (activityRef.get() instanceof HorizontalSuperLv2Activity) {
                                ((HorizontalSuperLv2Activity) activityRef.get()).onPriceSelected(price);
                            }
                        }
                    }
                } else {
                    togglePanel();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                // A long press on a row that has a price opens the entrust detail dialog. It
                // passes a side flag of 0 or 1 taken from the row's sideKey label, plus the raw
                // price, volume, previous close and precision. Which log event is sent depends on
                // the chart orientation parameter.
                DataBundle item = adapter.getItemAt(position);

                String price = DataDefaults.PLACEHOLDER;
                if (item != null && item.get(Protocol5064Fields.PRICE) != null) {
                    price = DataDefaults.formatPrice(item.get(Protocol5064Fields.PRICE), precision);
                }

                if (!DataDefaults.PLACEHOLDER.equals(price)) {
                    if ("CHART_ORIENTATION_PORTRAIT".equals(getParameter("KEY_CHART_ORIENTATION_TYPE"))) {
                        EMLogEvent.logEvent(getContext(), "");
                    } else {
                        EMLogEvent.logEvent(getContext(), "");
                    }
                    EntrustDetailDialogFragment dialogFragment = new EntrustDetailDialogFragment();
                    dialogFragment.setStock(stock);
                    dialogFragment.setEntrustData(item.get(sideKey).startsWith("") ? 0 : 1,
                            item.get(Protocol5064Fields.PRICE), item.get(Protocol5064Fields.VOLUME), prevClose, precision);
                    dialogFragment.show(getChildFragmentManager(), "EntrustDialogFragment");
                }
            }
        }));

        // One-shot: at the first layout it removes itself, using the older removal method before
        // Jelly Bean, and then sizes the window to the measured list height.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            @SuppressWarnings("deprecation")
            public void onGlobalLayout() {
                if (recyclerView == null) {
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Example with 16dp = 48px: a 960px list gives 960/48 = 20, minus 10 is 10, plus 1
                // is 11, so pageSize becomes max(11, 10) = 11. A 480px list gives 1, so pageSize
                // stays 10. Both side counts then take pageSize, and the starts are kept.
                pageSize = Math.max((int) (recyclerView.getMeasuredHeight() * 1.0 / DensityUtil.dp2px(16) - 10) + 1, pageSize);
                buyCount = sellCount = pageSize;
                // The window is requested again only when the fragment is visible to the user. In
                // COMPARE_CHART_NO2 mode the request is tagged PushType.REQUEST.
                if (getUserVisibleHint()) {
                    boolean requestPush = ChartFragment.ChartMode.COMPARE_CHART_NO2 != getChartMode();
                    if (job != null) {
                        job.cancel();
                    }
                    job = buildBuySellJob(stock, sellStart, sellCount, buyStart, buyCount, requestPush);
                    job.start();
                }
            }
        });

        // Decides who gets drags on the list. While the list is detached, a single tap toggles the
        // panel and is consumed. Otherwise the listener only adjusts whether the parent may
        // intercept, and returns false so the RecyclerView still handles the event.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            int scaledTouchSlop = ViewConfiguration.get(ctx).getScaledTouchSlop();
            GestureDetector gd = new GestureDetector(ctx, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
            boolean isFirstMove;
            boolean isHorizontalScrolling;
            float lastX;
            float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean mHandled = true;
                // gd reports true for the up event of a single tap because onSingleTapUp returns
                // true.
                if (gd.onTouchEvent(event) && recyclerView.getAdapter() == null) {
                    togglePanel();
                } else {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = event.getX();
                            lastY = event.getY();
                            isFirstMove = true;
                            isHorizontalScrolling = false;
                            // If list is empty, parent must handle touch event.
                            if (recyclerView.getAdapter() == null) {
                                recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                            } else {
                                recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Lifts the intercept block when the finger is raised, so the next
                            // gesture starts from the default again.
                            recyclerView.requestDisallowInterceptTouchEvent(false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float offsetX = event.getX() - lastX;
                            float offsetY = event.getY() - lastY;
                            float absOffsetX = Math.abs(offsetX);
                            float absOffsetY = Math.abs(offsetY);
                            if (absOffsetX < scaledTouchSlop && absOffsetY < scaledTouchSlop) {
                                // Haven't move far enough, wait for next ACTION_MOVE event.
                                break;
                            }

                            // The first real move decides the scroll direction.
                            if (isFirstMove) {
                                isFirstMove = false;
                                // Horizontal wins only when strictly larger, so a drag at 45
                                // degrees counts as vertical and stays with the list.
                                if (absOffsetX > absOffsetY) {
                                    isHorizontalScrolling = true;
                                    // Parent handles horizontal scrolling, so allow it to intercept.
                                    recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                                }
                            }

                            // List is already at the top, let the parent take the vertical move.
                            if (!isHorizontalScrolling) {
                                // canScrollVertically(-1) is false at the first row, so a further
                                // drag is offered to the parent.
                                if (!ViewCompat.canScrollVertically(recyclerView, -1)) {
                                    recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                                }
                            }

                            // Update positions.
                            lastY = event.getY();
                            lastX = event.getX();
                            break;
                    }
                    mHandled = false;
                }
                return mHandled;
            }
        });

        // Tracks the visible range while scrolling and, once scrolling stops, asks P5064 for only
        // the levels around it. A position below the center index is sell level centerIndex -
        // position; a position from the center on is buy level position - centerIndex + 1.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            int startRow;
            int endRow;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    final long centerIndex = adapter.getCenterIndex();
                    int count = endRow - startRow + 1;
                    // Only sell rows are visible. Example: centerIndex 30, rows 5 to 14. count is
                    // 10, so sellCount is 11, and sellStart is 30 - 14 = 16. That requests sell
                    // levels 16 to 26 while the rows show levels 25 to 16, and the buy side is
                    // switched off.
                    if (endRow < centerIndex) {
                        buyCount = 0;
                        buyStart = 0;
                        sellCount = count + 1;
                        sellStart = (int) (centerIndex - endRow);
                    } else if (startRow > centerIndex) {
                        // Only buy rows are visible. Example: centerIndex 10, rows 15 to 24. count
                        // is 10, so buyCount is 11, and buyStart is 15 - 10 = 5. That requests buy
                        // levels 5 to 15 while the rows show 6 to 15, and the sell side is
                        // switched off.
                        sellCount = 0;
                        sellStart = 0;
                        buyCount = count + 1;
                        buyStart = (int) (startRow - centerIndex);
                    } else {
                        // The center is in view, so both sides start at level 1. Example:
                        // centerIndex 10, rows 5 to 14. sellCount is 10 - 5 + 1 = 6 for the five
                        // visible sell levels, and buyCount is 14 - 10 + 1 = 5 for buy levels 1 to
                        // 5.
                        sellStart = 1;
                        buyStart = 1;
                        sellCount = (int) (centerIndex - startRow) + 1;
                        buyCount = (int) (endRow - centerIndex) + 1;
                    }

                    boolean requestPush = ChartFragment.ChartMode.COMPARE_CHART_NO2 != getChartMode();
                    if (job != null) {
                        job.cancel();
                    }
                    job = buildBuySellJob(stock, sellStart, sellCount, buyStart, buyCount, requestPush);
                    job.start();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                startRow = layoutManager.findFirstVisibleItemPosition();
                endRow = layoutManager.findLastVisibleItemPosition();
            }

        });
    }

    /**
     * Opens the Level-2 quotation screen with the current stock as a Serializable extra under
     * "stock", then logs an event.
     */
    private void openLevel2Quotation() {
        Intent intent = new Intent();
        intent.setClass(getContext(), Level2QuotationActivity.class);
        Bundle args = new Bundle();
        args.putSerializable("stock", stock);
        intent.putExtras(args);
        getContext().startActivity(intent);
        EMLogEvent.logEvent(getContext(), "");
    }

    /**
     * Applies a stored mode only when the overlay exists. INVISIBLE rather than GONE keeps the
     * hidden panel's size in the layout.
     */
    private void setViewMode(byte mode) {
        if (overlayLayout != null) {
            if (mode == 0) {
                chartView.setVisibility(View.INVISIBLE);
                overlayLayout.setVisibility(View.VISIBLE);
            } else {
                chartView.setVisibility(View.VISIBLE);
                overlayLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Picks the new mode from the chart's current visibility rather than from viewMode. It then
     * stores the mode in the static viewMode, so later activations, including those of other
     * instances, restore it.
     */
    private void togglePanel() {
        if (chartView.getVisibility() == View.VISIBLE) {
            chartView.setVisibility(View.INVISIBLE);
            overlayLayout.setVisibility(View.VISIBLE);
            viewMode = 0;
        } else {
            chartView.setVisibility(View.VISIBLE);
            overlayLayout.setVisibility(View.INVISIBLE);
            viewMode = 1;
        }
    }

    // 关于排列结构的类
    private class DealDetailAdapter extends RecyclerView.Adapter<BuySellViewHolder> {

        /**
         * Rows run from the farthest sell level down to sell level 1, then from buy level 1
         * outward. The adapter keeps two tables: data, which the list shows, and pendingData, the
         * latest merged table that the P5064 handler copies and updates off the UI thread.
         */
        LayoutInflater inf;

        public DealDetailAdapter(Context ctx) {
            inf = LayoutInflater.from(ctx);
            // Both tables start empty with the default counts of 10 and 10 levels, so the row
            // count is 20 before any data arrives.
            data = new DealTableData();
            pendingData = new DealTableData();
        }

        public DealTableData getPendingData() {
            return pendingData;
        }

        public void setPendingData(DealTableData pendingData) {
            this.pendingData = pendingData;
        }

        public void setData(DealTableData data) {
            this.data = data;
        }

        /**
         * True only after a P5064 snapshot, because applySnapshot and expandTables are the only
         * places that fill buyRows.
         */
        public boolean hasData() {
            return data != null && data.buyRows != null;
        }

        /**
         * Sell levels added by the last apply, which handleThousandBuyDealData reports as rows
         * inserted at the top.
         */
        public int getInsertedRowCount() {
            return data.changedCount;
        }

        /**
         * Position of buy level 1, since every sell level takes one row before it.
         */
        public long getCenterIndex() {
            return data.sellLevelCount;
        }

        @Override
        public BuySellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inf.inflate(R.layout.list_item_super_l2_hs_buysell, parent, false);
            BuySellViewHolder h2 = new BuySellViewHolder(view);
            // The big-order flag icon is always visible; bindItemView picks which drawable it
            // shows.
            h2.ivBigFlag.setVisibility(View.VISIBLE);
            return h2;
        }

        @Override
        public void onBindViewHolder(BuySellViewHolder holder, int position) {
            bindItemView(holder, position);
        }

        public void bindItemView(BuySellViewHolder holder, int position) {
            // Rows without a price show placeholders and the neutral flag. Priced rows are
            // coloured against prevClose and formatted to precision, and show a placeholder volume
            // when both price and volume are 0. The big-order icon uses the sell or buy style
            // according to the row's side label, and the marker view's visibility also follows
            // that label.
            DataBundle item = getItemAt(position);
            String indexContent = item.get(sideKey);
            if ("".equals(indexContent)) {
                holder.markView.setVisibility(View.VISIBLE);
            } else {
                holder.markView.setVisibility(View.GONE);
            }
            if (item.get(Protocol5064Fields.PRICE) == null) {
                holder.tvPrice.setTextColor(ColorUtil.getColor(R.color.equal_white));
                holder.tvPrice.setText(DataDefaults.PLACEHOLDER);
                holder.tvVolume.setText(DataDefaults.PLACEHOLDER);
                holder.ivBigFlag.setImageDrawable(ColorUtil.getDrawable(R.drawable.big_flag_no));
            } else {
                long priceRaw = item.get(Protocol5064Fields.PRICE);
                long amountRaw = item.get(Protocol5064Fields.VOLUME);

                holder.tvPrice.setTextColor(BuyDealDrawUtil.getPriceColor(DataDefaults.comparePrice(priceRaw, prevClose)));
                String priceContent = DataDefaults.formatPrice(priceRaw, precision);
                String vhContent = DataDefaults.formatVolume(amountRaw);
                if (priceRaw == 0 && amountRaw == 0) {
                    vhContent = DataDefaults.PLACEHOLDER;
                }
                holder.tvPrice.setText(priceContent);
                holder.tvVolume.setText(vhContent);
                BigFlag bigFlagRaw = item.get(Protocol5064Fields.BIG_FLAG);
                if (bigFlagRaw == BigFlag.YES) {
                    if (indexContent.startsWith("")) {
                        holder.ivBigFlag.setImageDrawable(ColorUtil.getDrawable(R.drawable.big_flag_sell));
                    } else {
                        holder.ivBigFlag.setImageDrawable(ColorUtil.getDrawable(R.drawable.big_flag_buy));
                    }
                } else {
                    holder.ivBigFlag.setImageDrawable(ColorUtil.getDrawable(R.drawable.big_flag_no));
                }
            }

            holder.tvIndex.setText(indexContent);
        }

        @Override
        public int getItemCount() {
            // One row per known level on each side, including levels with no data yet. Within one
            // adapter the totals only grow, so the row count does not shrink.
            return (int) (data.buyLevelCount + data.sellLevelCount);
        }

        /**
         * 前 sellLevelCount 行为卖盘数据，之后为买盘数据
         **/
        public DataBundle getItemAt(int position) {
            // Maps a position to a level, then into the partial row arrays through the base level.
            // Example: sellLevelCount 10, sellBase 3, five sell rows. Position 4 is sell level 6,
            // index 3 in sellRows; position 0 is level 10, index 7, which is out of range, so the
            // placeholder is returned. A base of 0 means no rows yet. The level number is written
            // under sideKey into whatever bundle is returned, including the placeholder.
            DataBundle item = data.placeholder;
            if (position < data.sellLevelCount) {
                int sellerIndex = (int) (data.sellLevelCount - position);
                int innerIndex = sellerIndex - data.sellBase;

                if (data.sellBase != 0 && data.sellRows != null && innerIndex >= 0 && innerIndex < data.sellRows.length) {
                    item = data.sellRows[innerIndex];
                }
                item.put(sideKey, sellerIndex + "");
            } else {
                // Example: with sellLevelCount 10, position 12 is buy level 3; with buyBase 1 that
                // is buyRows[2].
                int buyerIndex = (int) (position - data.sellLevelCount) + 1;
                int innerIndex = buyerIndex - data.buyBase;
                if (data.buyBase != 0 && data.buyRows != null && innerIndex >= 0 && innerIndex < data.buyRows.length) {
                    item = data.buyRows[innerIndex];
                }
                item.put(sideKey, buyerIndex + "");
            }
            return item;
        }

        private DealTableData data;
        private DealTableData pendingData;

        /**
         * Each side holds a contiguous run of levels starting at its base level, not the whole
         * book. The level totals can exceed the rows held, and levels without a row fall back to
         * the placeholder.
         */
        class DealTableData implements Cloneable {
            /**
             * LEVEL_INDEX of the first row in sellRows and buyRows; 0 until a snapshot supplies
             * rows.
             */
            private int sellBase;
            private int buyBase;
            private DataBundle[] buyRows;
            private DataBundle[] sellRows;
            /**
             * Total levels reported for each side. Both start at 10 and are only ever raised.
             */
            private long sellLevelCount = 10;
            private long buyLevelCount = 10;
            private DataBundle placeholder = new DataBundle();
            /**
             * Sell levels added by the most recent applySnapshot or applyUpdate; 0 when none were
             * added.
             */
            private int changedCount;

            @Override
            protected Object clone() throws CloneNotSupportedException {
                // Returns the deep copy made by copyData instead of Object's shallow clone.
                return copyData();
            }

            public synchronized void applySnapshot(DataBundle ret) {
                // Replaces both row arrays with the response's tables and takes each base from its
                // first row. It then raises the totals, records how far the sell side grew, and
                // pads both arrays to the requested counts. An empty or missing table leaves the
                // previous base in place.
                changedCount = 0;
                sellRows = ret.get(Protocol5064Fields.SELL_TABLE);
                buyRows = ret.get(Protocol5064Fields.BUY_TABLE);
                if (sellRows != null && sellRows.length != 0) {
                    this.sellBase = sellRows[0].get(Protocol5064Fields.LEVEL_INDEX);
                }
                if (buyRows != null && buyRows.length != 0) {
                    this.buyBase = buyRows[0].get(Protocol5064Fields.LEVEL_INDEX);
                }

                long oldSellLevelCount = sellLevelCount;
                sellLevelCount = Math.max(ret.get(Protocol5064Fields.SELL_LEVEL_TOTAL), sellLevelCount);
                buyLevelCount = Math.max(ret.get(Protocol5064Fields.BUY_LEVEL_TOTAL), buyLevelCount);
                if (oldSellLevelCount < sellLevelCount) {
                    changedCount = (int) (sellLevelCount - oldSellLevelCount);
                }
                expandTables(ret);
                LogUtil.debug("", String.format("sellTableData:%s\nbuyTableData:%s", Arrays.toString(sellRows), Arrays.toString(buyRows)));
            }

            /**
             * Pads each side up to the count given in the originating request. The new bundles
             * carry only a LEVEL_INDEX, continuing from the request's start. Example: sellStart
             * 16, sellCount 11, 8 rows returned: sellIndex starts at 16 + 8 - 1 = 23, so the three
             * new rows get levels 24, 25 and 26. Arrays already at or above the count are left as
             * they are.
             */
            private void expandTables(DataBundle ret) {
                //扩容 sellTableData 、 buyTableData
                if (sellRows == null) {
                    sellRows = new DataBundle[0];
                }
                int sellRowCount = sellRows.length;
                int sellCountLimit = ret.get(JobKeys.REQUEST).get(Protocol5064Fields.SELL_COUNT);
                int sellStart = ret.get(JobKeys.REQUEST).get(Protocol5064Fields.SELL_START);
                if (sellRowCount < sellCountLimit) {
                    int sellIndex = sellStart + sellRowCount - 1;
                    //扩容
                    DataBundle[] dataBundles = new DataBundle[sellCountLimit];
                    System.arraycopy(sellRows, 0, dataBundles, 0, sellRows.length);

                    // Padded rows have no price, so they show as placeholders until applyUpdate
                    // merges an update for their level into them.
                    for (int i = sellRows.length; i < dataBundles.length; i++) {
                        DataBundle dataBundle = new DataBundle();
                        dataBundle.put(Protocol5064Fields.LEVEL_INDEX, ++sellIndex);
                        dataBundles[i] = dataBundle;
                    }
                    sellRows = dataBundles;
                }

                if (buyRows == null) {
                    buyRows = new DataBundle[0];
                }
                int buyRowCount = buyRows.length;
                int buyCountLimit = ret.get(JobKeys.REQUEST).get(Protocol5064Fields.BUY_COUNT);
                int buyStart = ret.get(JobKeys.REQUEST).get(Protocol5064Fields.BUY_START);
                if (buyRowCount < buyCountLimit) {
                    int buyIndex = buyStart + buyRowCount - 1;
                    //扩容
                    DataBundle[] dataBundles = new DataBundle[buyCountLimit];
                    System.arraycopy(buyRows, 0, dataBundles, 0, buyRows.length);

                    for (int i = buyRows.length; i < dataBundles.length; i++) {
                        DataBundle dataBundle = new DataBundle();
                        dataBundle.put(Protocol5064Fields.LEVEL_INDEX, ++buyIndex);
                        dataBundles[i] = dataBundle;
                    }
                    buyRows = dataBundles;
                }
            }

            public synchronized void applyUpdate(DataBundle changedData) {
                // Merges each changed row into the stored row with the same LEVEL_INDEX, found by
                // a linear scan. Changes for levels not held are dropped, and nothing is merged
                // before a snapshot has created the arrays. Totals and changedCount are then
                // handled as in applySnapshot.
                changedCount = 0;
                DataBundle[] sTempData = changedData.get(Protocol5064Fields.SELL_TABLE);
                DataBundle[] bTempData = changedData.get(Protocol5064Fields.BUY_TABLE);
                LogUtil.debug("", String.format("changedData:sellTableData:%s\nbuyTableData:%s", Arrays.toString(sTempData), Arrays.toString(bTempData)));

                if (sTempData != null && sTempData.length != 0 && sellRows != null) {
                    for (DataBundle item : sTempData) {
                        int curSellLevel = item.get(Protocol5064Fields.LEVEL_INDEX);
                        for (DataBundle dataBundle : sellRows) {
                            if (curSellLevel == dataBundle.get(Protocol5064Fields.LEVEL_INDEX)) {
                                dataBundle.merge(item);
                                break;
                            }
                        }
                    }
                }

                if (bTempData != null && bTempData.length != 0 && buyRows != null) {
                    for (DataBundle item : bTempData) {
                        int curBuyLevel = item.get(Protocol5064Fields.LEVEL_INDEX);
                        for (DataBundle dataBundle : buyRows) {
                            if (dataBundle.get(Protocol5064Fields.LEVEL_INDEX) == curBuyLevel) {
                                dataBundle.merge(item);
                                break;
                            }
                        }
                    }
                }

                long oldSellLevelCount = sellLevelCount;
                sellLevelCount = Math.max(changedData.get(Protocol5064Fields.SELL_LEVEL_TOTAL), sellLevelCount);
                buyLevelCount = Math.max(changedData.get(Protocol5064Fields.BUY_LEVEL_TOTAL), buyLevelCount);
                if (oldSellLevelCount < sellLevelCount) {
                    changedCount = (int) (sellLevelCount - oldSellLevelCount);
                }
                LogUtil.debug("", String.format("alterUpdate:sellTableData:%s\nbuyTableData:%s", Arrays.toString(sellRows), Arrays.toString(buyRows)));
            }

            /**
             * super.clone copies the fields, including counts and bases. The arrays, each row and
             * the placeholder are then replaced with their clone() results, so merges made on this
             * copy go into those rather than into the bundles of the table being shown.
             */
            protected DealTableData copyData() throws CloneNotSupportedException {
                DealTableData data = (DealTableData) super.clone();
                data.placeholder = (DataBundle) placeholder.clone();
                if (buyRows != null) {
                    data.buyRows = buyRows.clone();
                    for (int i = 0; i < buyRows.length; i++) {
                        data.buyRows[i] = (DataBundle) buyRows[i].clone();
                    }
                }
                if (sellRows != null) {
                    data.sellRows = sellRows.clone();
                    for (int i = 0; i < sellRows.length; i++) {
                        data.sellRows[i] = (DataBundle) sellRows[i].clone();
                    }
                }
                return data;
            }
        }

    }

    /**
     * Key under which getItemAt stores each row's level number as text; bindItemView and the click
     * handlers read it back.
     */
    private static ContextKey<String> sideKey = ContextKey.create("");

    /**
     * Draws the overlay's deal chart: an arrow title strip on top and the recent deals below. It
     * keeps its own copy of the P5058 deal list.
     */
    private class SellDealChartDrawer extends ChartView.ChartRenderer {

        DataBundle dealDetails;
        /**
         * Also used as the height of each deal row.
         */
        final int padding = DensityUtil.dp2px(16);
        Paint paint;
        Bitmap arrowIcon;

        SellDealChartDrawer() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(DensityUtil.dp2px(12));
            paint.setColor(ColorUtil.getColor(R.color.equal_white));

            Paint.FontMetrics fm = paint.getFontMetrics();
            // Scales the arrow bitmap to the text height, from the font's top to its descent, so
            // it matches the 12dp title text.
            int arrowIconSize = (int) Math.ceil(fm.descent - fm.top);
            // 按字体设置图片大小
            arrowIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.arrow_up_buysell), arrowIconSize, arrowIconSize, false);
        }

        public synchronized void setDealDetails(DataBundle dealDetails) {
            this.dealDetails = (DataBundle) dealDetails.clone();
        }

        /**
         * Needs a prior setDealDetails, since the old list is read from dealDetails. New deals go
         * after the old ones and only the last maxRows are kept; for example, 20 old plus 3 new
         * gives 23, and rows 3 to 22 are kept. Empty increments are logged and ignored.
         */
        public synchronized void appendDealDetails(DataBundle appendDealDetail) {
            DataBundle[] newArray = appendDealDetail.get(Protocol5058Fields.DEAL_LIST);
            if (newArray == null || newArray.length == 0) {
                LogUtil.e("SuperL2BuyDealFragment", "appendDealDetail error!");
                return;
            }

            DataBundle[] oldArray = dealDetails.get(Protocol5058Fields.DEAL_LIST);
            DataBundle[] temp = new DataBundle[newArray.length + oldArray.length];
            System.arraycopy(oldArray, 0, temp, 0, oldArray.length);
            System.arraycopy(newArray, 0, temp, oldArray.length, newArray.length);
            if (temp.length > maxRows) {
                temp = Arrays.copyOfRange(temp, temp.length - maxRows, temp.length);
            }
            dealDetails.put(Protocol5058Fields.DEAL_LIST, temp);
        }

        @Override
        public void draw(Canvas canvas) {
            // The title strip is 16dp plus 3dp tall. The rest holds as many 16dp rows as fit,
            // capped at maxRows; with 48px per 16dp, a 300px area fits 6 rows.
            int w = canvas.getWidth();
            int h = canvas.getHeight();

            float sellersHeight = padding + DensityUtil.dp2px(3);
            RectF sellersRect = new RectF(0, 0, w, sellersHeight);
            RectF dealDetailRect = new RectF(0, sellersHeight, w, h);

            BuyDealDrawUtil.drawArrowTitle(canvas, sellersRect, paint, arrowIcon);
            int rows = (int) Math.min(dealDetailRect.height() / padding, maxRows);
            BuyDealDrawUtil.drawDealDetails(canvas, dealDetailRect, paint, dealDetails, rows, precision, prevClose);
        }

    }

    /**
     * Draws the chart panel: the latest quote levels, an arrow title and the recent deals, plus a
     * lookup bar at the bottom when needsBottomPadding holds. Its two hit areas split clicks
     * between the lookup bar and everything above it.
     */
    private class BuyDealChartDrawer extends ChartView.ChartRenderer {

        DataBundle latestBuySell;
        DataBundle dealDetails;
        final int padding = DensityUtil.dp2px(16);
        /**
         * In dp; it is converted when used as the lookup bar height.
         */
        final int rowHeight = 22;
        /**
         * Starts from the mode at construction time; drawBuySell recomputes it on every draw.
         */
        int bottomInset = needsBottomPadding() ? DensityUtil.dp2px(rowHeight) : 0;
        HitArea[] hitAreas;
        Paint paint;
        Bitmap arrowIcon;

        BuyDealChartDrawer() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(DensityUtil.dp2px(12));
            paint.setColor(ColorUtil.getColor(R.color.equal_white));


            Paint.FontMetrics fm = paint.getFontMetrics();
            int arrowIconSize = (int) Math.ceil(fm.descent - fm.top);
            // 按字体设置图片大小
            arrowIcon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(AppContext.getContext().getResources(), R.drawable.arrow_down_buysell), arrowIconSize, arrowIconSize, false);
        }

        public synchronized void setDealDetails(DataBundle dealDetails) {
            this.dealDetails = (DataBundle) dealDetails.clone();
        }

        /**
         * Uses the same trimming as the overlay renderer: the previous list first, new deals
         * after, and only the last maxRows kept. setDealDetails must have run first.
         */
        public synchronized void appendDealDetails(DataBundle appendDealDetail) {
            DataBundle[] newArray = appendDealDetail.get(Protocol5058Fields.DEAL_LIST);
            if (newArray == null || newArray.length == 0) {
                LogUtil.e("SuperL2BuyDealFragment", "appendDealDetail error!");
                return;
            }

            DataBundle[] oldArray = dealDetails.get(Protocol5058Fields.DEAL_LIST);
            DataBundle[] temp = new DataBundle[newArray.length + oldArray.length];
            System.arraycopy(oldArray, 0, temp, 0, oldArray.length);
            System.arraycopy(newArray, 0, temp, oldArray.length, newArray.length);
            if (temp.length > maxRows) {
                temp = Arrays.copyOfRange(temp, temp.length - maxRows, temp.length);
            }
            dealDetails.put(Protocol5058Fields.DEAL_LIST, temp);
        }

        public synchronized void setBuySell(DataBundle latestBuySell) {
            this.latestBuySell = (DataBundle) latestBuySell.clone();
        }

        /**
         * Merges new quote levels into the stored snapshot's BUY_SELL_LEVELS bundle. Without a
         * prior setBuySell, the increment is logged and dropped.
         */
        public synchronized void updateBuySell(DataBundle buySell) {
            if (latestBuySell == null || buySell == null) {
                LogUtil.e("SuperL2BuyDealFragment", "updateBuySellData error!");
                return;
            }

            latestBuySell.get(StockQuoteFields.BUY_SELL_LEVELS).merge(buySell.get(StockQuoteFields.BUY_SELL_LEVELS));
        }

        @Override
        public HitArea[] getHitAreas() {
            // Built once from the first known size and bottomInset, then cached. The upper area
            // covers everything above the lookup bar and the lower area covers the bar, which has
            // zero height when no inset is used.
            if (hitAreas == null) {
                Rect buySellRect = new Rect(0, 0, getWidth(), getHeight() - bottomInset);
                Rect lookupRect = new Rect(0, getHeight() - bottomInset, getWidth(), getHeight());
                hitAreas = new HitArea[]{
                        new HitArea("按钮上方区域", buySellRect),
                        new HitArea("", lookupRect),
                };
            }
            return hitAreas;
        }

        @Override
        public void onClick(HitArea hitArea) {
            // Dispatches by area name: the lookup bar's area goes to onLookupAreaClick, and any
            // other area toggles the panel.
            if (hitArea.name.equals("")) {
                onLookupAreaClick();
            } else {
                togglePanel();
            }
        }

        @Override
        public void draw(Canvas canvas) {
            drawBuySell(canvas);
        }

        private void drawBuySell(Canvas canvas) {
            int h = canvas.getHeight();
            int w = canvas.getWidth();

            // The lookup bar takes the bottom rowHeight dp and is left out of the height used
            // below.
            if (needsBottomPadding()) {
                bottomInset = DensityUtil.dp2px(rowHeight);
                BuyDealDrawUtil.drawLookupBar(canvas, new Rect(0, h - (bottomInset), w, h), paint);
            } else {
                bottomInset = 0;
            }
            h -= bottomInset;

            // Layout from the top, with p = 16dp: the quote section is 2p + 6dp = 38dp, the arrow
            // title runs from 38dp to 57dp, and the deals fill from 57dp to the bottom. Example at
            // density 1 with a 400px canvas and the bar shown: the height becomes 378, the deals
            // area is 321px, so rows = min(20, 20) = 20.
            float latestBuySellHeight = padding * 2 + DensityUtil.dp2px(6);
            float sellersHeight = latestBuySellHeight + padding;
            float buyersHeight = sellersHeight + DensityUtil.dp2px(3);
            RectF latestBuySellRect = new RectF(0, 0, w, latestBuySellHeight);
            RectF sellersRect = new RectF(0, latestBuySellHeight, w, buyersHeight);
            RectF buyersRect = new RectF(0, buyersHeight, w, h);

            int rows = Math.min((int) (buyersRect.height() / padding), maxRows);
            // Before any P5056 snapshot arrives, the quote section is drawn with null levels.
            BuyDealDrawUtil.drawBuySell(canvas, latestBuySellRect, paint, latestBuySell != null ? latestBuySell.get(StockQuoteFields.BUY_SELL_LEVELS) : null, 1, precision, prevClose);
            BuyDealDrawUtil.drawArrowTitle(canvas, sellersRect, paint, arrowIcon);
            BuyDealDrawUtil.drawDealDetails(canvas, buyersRect, paint, dealDetails, rows, precision, prevClose);
        }

    }

}
