/*
 * Shows a stock's level-2 book in one of two views that the user taps to switch between. One view
 * is a 20-row list of ten ask and ten bid levels with a recent-trades chart below it. The other is
 * a single chart that draws the top levels above the trade list. Quote levels come from a P5056
 * socket job, or from quote data that other fragments send through onDataReceived; trades come
 * from a P5058 job sized by rowCount. A single-thread executor parses each quote into a fresh
 * queue snapshot, and the UI thread then swaps that snapshot into the adapter, while full
 * responses replace stored data and incremental ones are merged or appended. onBindStock has to
 * run before onActivate because it creates the drawers, adapter and touch handling that the
 * requests and callbacks rely on.
 */
package com.elveza.android.stockdetail.fragment.chart.buydeal.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.elveza.android.activity.StockActivity;
import com.elveza.android.chart.ChartFragment;
import com.elveza.android.chart.ChartView;
import com.elveza.android.data.ContextKey;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.common.ResponseFieldKeys;
import com.elveza.android.sdk.net.socket.protocol.nature.NatureFields;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5056.StockQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5058.P5058Fields;
import com.elveza.android.sdk.net.socket.protocol.p5058.dto.RequestType;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.activity.BuySellQueueDetailActivity;
import com.elveza.android.stockdetail.fragment.chart.PriceBoardFragment;
import com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.util.BuyDealDrawUtil;
import com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.util.ItemClickTouchListener;
import com.elveza.android.stockdetail.fragment.chart.buydeal.fragments.util.QueueViewHolder;
import com.elveza.android.stocktable.helper.L2EntryHighlight;
import com.elveza.android.stocktable.helper.TabIndicatorHelper;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.log.LogUtil;
import com.elveza.android.util.log.Logger;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.stock.bean.Stock;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * priceDecimals and volumeUnit are written on the executor thread and read by the drawers and by
 * buildRows, so they stay meaningful only after a full quote has been handled.
 */
public class L2SHBuyDealFragment extends AbsBuyDealFragment {

    private RecyclerView recyclerView;

    private ChartView chartView;
    /** 成交明细 */
    private ChartView dealChartView;

    private ViewGroup l2Layer;

    private BuyDealChartDrawer buySideDrawer;
    private SellDealChartDrawer sellSideDrawer;

    private View rootView;

    private BuySellQueueAdapter adapter;

    /**
     * The default is 20 deal rows; it can only grow, in the queue-window layout listener. It sets
     * both the count sent to P5058 and how many entries the append methods keep.
     */
    private int rowCount = 20;

    /**
     * -1 means no full quote has arrived yet; buildRows checks it and shows placeholders until
     * then.
     */
    private int priceDecimals = -1;
    /**
     * Holds the previous settle or previous close from the last full quote. It is the reference
     * that priceDiff compares each level price against to pick its colour, and it is also passed
     * to the draw util.
     */
    private long volumeUnit = 0;

    private LinearLayoutManager layoutManager;

    /**
     * One worker thread, so quote updates are applied one at a time and in arrival order; an
     * incremental merge can never overtake the full snapshot it builds on.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private ItemClickTouchListener itemTouchListener;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    /**
     * Static, so the list or chart choice carries over to every instance and to later stock
     * bindings; onActivate restores it.
     */
    private static byte viewMode = 0;// 0: 显示L2买卖队列, 1: 显示图表

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        rootView = layoutInflater.inflate(R.layout.fragment_buysell_dealdetail, viewGroup, false);
        chartView = rootView.findViewById(R.id.chart_view);
        l2Layer = rootView.findViewById(R.id.layer_l2_buysell);
        return rootView;
    }

    @Override
    protected boolean isDataReady() {
        // All four are set only by onBindStock via initViews, so this stays false until a stock is
        // bound and its views exist.
        return stock != null && recyclerView != null && buySideDrawer != null && adapter != null;
    }

    @Override
    protected void onDataReceived(DataBundle data) {
        super.onDataReceived(data);
        // Hidden tabs drop updates at once instead of queueing parsing work.
        if (!getUserVisibleHint()) {// 避免隐藏的Tab页面刷新数据
            LogUtil.d(L2SHBuyDealFragment.class.getSimpleName(), String.format("Fragment is not visible to user:%s", this.stock));
            return;
        }
        // Expects the QUOTE_DATA then BASIC_INFO nesting, the same shape that dispatchBasicInfo
        // builds.
        DataBundle priceBoard = data.get(PriceBoardFragment.QUOTE_DATA);
        if (priceBoard != null) {
            final DataBundle basicInfo = priceBoard.get(PriceBoardFragment.BASIC_INFO);
            if (basicInfo != null) {// 可能已经获取到行情基本信息了
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the worker thread because the tab may have been hidden
                        // while the task sat in the queue.
                        if (!getUserVisibleHint()) {// 避免刷新隐藏的Tab页面
                            LogUtil.d(L2SHBuyDealFragment.class.getSimpleName(), String.format("Fragment is not visible to user:%s", L2SHBuyDealFragment.this.stock));
                            return;
                        }
                        handleBuySellData(basicInfo);
                    }
                });
            }
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        cancelJobs();
        // Going back to -1 and 0 makes list rows show placeholders again until the next full quote
        // for the new stock.
        priceDecimals = -1;
        volumeUnit = 0;
        if (chartView != null) {
            chartView.clear();
        }
        if (dealChartView != null) {
            dealChartView.clear();
        }
    }

    /**
     * 先调用父类的该方法，再执行一些特殊的逻辑
     */
    @Override
    protected void onBindStock(Stock stock) {
        super.onBindStock(stock);
        // initViews must run before setupLayoutListener, which reads dealChartView and l2Layer
        // contents that initViews looks up.
        initViews();
        setupLayoutListener();
    }

    /**
     * 先调用父类的该方法，再执行一些特殊的逻辑
     */
    @Override
    protected void onActivate() {
        super.onActivate();
        // Reapplies the shared viewMode so a freshly activated page shows the same view as the
        // last one toggled.
        setViewVisibility(viewMode);
        applyHeaderTextColor();
        // Requests are sent on every activation, after views exist, because the job callbacks
        // write straight into the drawers and adapter.
        requestData();
    }

    /**
     * 入口处于高亮状态时设置文字颜色
     */
    private void applyHeaderTextColor() {
        if (l2Layer != null) {
            if (L2EntryHighlight.isHighlighted()) {
                TextView tv_lookup_l2 = l2Layer.findViewById(R.id.tv_lookup_thousand_buysell);
                tv_lookup_l2.setTextColor(AppContext.get().getResources().getColor(R.color.tab_selected_btn_text));
            }
        }
    }

    private void requestData() {
        requestBuySellData(stock);
        requestDealDetail(stock);
    }

    private void setupLayoutListener() {
        // Inside the queue detail window, the page uses its full measured height to size the trade
        // chart and the trade count.
        if (isFromBuySellQueue()) {
            if (rootView != null) {
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (rootView != null) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                // The listener removes itself on its first callback, so the sizing
                                // and job restart happen once, after the first real measurement.
                                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            int layerHeight = rootView.getMeasuredHeight();
                            // Despite its name this is a number of 16dp rows. Example at density
                            // 3: a height of 1200px divided by 48px gives 25, so rowCount becomes
                            // max(20, 27) = 27.
                            int rowHeight = layerHeight / DensityUtil.dp2px(16.0F);
                            rowCount = Math.max(rowCount, rowHeight + 2);
                            if (dealChartView != null) {
                                ViewGroup.LayoutParams lp = dealChartView.getLayoutParams();
                                // The trade chart takes everything except a fixed 323dp block for
                                // the rest of the window.
                                lp.height = layerHeight - DensityUtil.dp2px(323.0F);
                                dealChartView.setLayoutParams(lp);

                                // Replaces the trade job started in onActivate with one that asks
                                // for the recalculated row count as a live push.
                                dealDetailJob = createDealDetailJob(stock, rowCount, true);
                                dealDetailJob.start();
                            }
                        }
                    }
                });
                // Border lines are shown only in the queue-window variant.
                rootView.findViewById(R.id.line_left).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.line_top).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.line_right).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.line_bottom).setVisibility(View.VISIBLE);
            }
        } else {
            if (l2Layer != null) {
                // The previous listener is removed first, so rebinding a stock does not stack
                // several resize listeners on the same layer.
                l2Layer.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
                l2Layer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    final int minHeight = DensityUtil.dp2px(70.0F);
                    final int threshold = L2HKBuyDealFragment.RESERVED_HEIGHT + minHeight;
                    // Remembers the last handled height; setLayoutParams triggers another layout
                    // pass, and this check stops it from resizing again at the same height.
                    int lastHeight = 0;

                    @Override
                    public void onGlobalLayout() {
                        if (l2Layer != null && dealChartView != null) {
                            int layerHeight = l2Layer.getMeasuredHeight();
                            if (layerHeight != lastHeight) {
                                lastHeight = layerHeight;
                                ViewGroup.LayoutParams lp = dealChartView.getLayoutParams();
                                // Above the threshold the trade chart gets everything except
                                // RESERVED_HEIGHT. Otherwise it is pinned at 70dp, so it never
                                // shrinks below that floor.
                                if (layerHeight > threshold) {
                                    lp.height = layerHeight - L2HKBuyDealFragment.RESERVED_HEIGHT;
                                } else {
                                    lp.height = minHeight;
                                }
                                dealChartView.setLayoutParams(lp);
                            }
                        }
                    }
                });
            }
        }
    }

    private void requestDealDetail(Stock stock) {
        boolean iSync = getChartMode() != ChartFragment.ChartMode.COMPARE_CHART_NO2;// 是否实时同步数据，比如对比走势是没有Push数据的，需要主动去请求数据
        // rowCount here is still the default unless the queue-window listener has already enlarged
        // it.
        dealDetailJob = createDealDetailJob(stock, rowCount, iSync);
        dealDetailJob.start();
    }

    private Job createDealDetailJob(Stock stock, int rowCount, boolean iSync) {
        DataBundle p58in = new DataBundle();
        if (!iSync) {// 如果是对比走势，则主动发起请求
            p58in.put(NatureFields.PUSH_TYPE, PushType.REQUEST);
        }
        p58in.put(P5058Fields.STOCK_CODE, stock.getStockNum());// 股票代码
        // Asks for time, price, volume, type and count for each trade, and the drawers render
        // these fields.
        p58in.put(P5058Fields.REQUEST_FIELDS, new SocketField[]{P5058Fields.DEAL_TIME, P5058Fields.DEAL_PRICE, P5058Fields.DEAL_VOLUME, P5058Fields.DEAL_TYPE, P5058Fields.DEAL_COUNT});
        // A count-type request: the server returns the latest rowCount trades instead of a time
        // range.
        p58in.put(P5058Fields.REQUEST_TYPE, RequestType.COUNT);
        p58in.put(P5058Fields.REQUEST_COUNT, rowCount);
        // The job name includes sessionId, which ties it to this fragment's current session.
        return SocketJobBuilder.create(new P5058Fields(), "BuySellAndDealDetailChartFragment-P5058" + sessionId).withRequest(p58in).bindTo(this).withOption(JobOptions.DEFAULT).prepare().onSuccess(new JobCallback() {
            @Override
            public void run(Job job) {
                DataBundle data = job.getResponse();
                onDealDetailResponse(data);
            }
        }).onFail(new JobCallback() {
            @Override
            public void run(Job job) {
                Logger.warn("onFail p5058");
            }
        }).build();
    }

    private void onDealDetailResponse(DataBundle data) {
        // The header's incremental flag chooses between replacing the trade list and appending the
        // new trades to it.
        boolean bChanged = data.get(ResponseFieldKeys.HEADER).isIncremental();
        if (!bChanged) {
            // The buy-side drawer keeps trades in dealData, while the sell-side drawer keeps them
            // in source; both receive the same response.
            buySideDrawer.setDealData(data);
            sellSideDrawer.setSourceData(data);
        } else {
            buySideDrawer.appendDealDetail(data);
            sellSideDrawer.appendDealDetail(data);
        }

        // Re-attaches each drawer to its view after the data change.
        chartView.setRenderers(new ChartView.ChartRenderer[]{buySideDrawer});
        dealChartView.setRenderers(new ChartView.ChartRenderer[]{sellSideDrawer});
    }

    private void requestBuySellData(Stock stock) {
        boolean iSync = getChartMode() != ChartFragment.ChartMode.COMPARE_CHART_NO2;// 是否实时同步数据，比如对比走势是没有Push数据的，需要主动去请求数据
        // Quote data is fetched here only for options, the compare chart and the self-stock
        // landscape chart; in other modes it is expected through onDataReceived.
        if (stock.isStockOptions() || getChartMode() == ChartFragment.ChartMode.COMPARE_CHART_NO2 || getChartMode() == ChartFragment.ChartMode.SELF_STOCK_LAND_CHART) {
            basicInfoJob = createBasicInfoJob(stock, iSync);
            basicInfoJob.start();
        }
        // The queue window always opens its own live quote subscription. If both conditions hold,
        // this later job overwrites the field set above.
        if (isFromBuySellQueue()) {
            basicInfoJob = createBasicInfoJob(stock, true);
            basicInfoJob.start();
        }
        // Runs in every case, after any job has been started.
        requestEmptyData();
    }

    private Job createBasicInfoJob(Stock stock, boolean iSync) {
        DataBundle p5056input = new DataBundle();
        if (!iSync) {// 如果是对比走势，则主动发起请求
            p5056input.put(NatureFields.PUSH_TYPE, PushType.REQUEST);
        }
        p5056input.put(StockQuoteFields.STOCK_CODE, stock.getStockNum());// 股票代码
        // Previous close and previous settle give the colour reference, price decimals give
        // formatting, and BUY_SELL gives the levels.
        SocketField[] fields = new SocketField[]{StockQuoteFields.PRE_CLOSE, StockQuoteFields.PRE_SETTLE, StockQuoteFields.PRICE_DECIMALS, StockQuoteFields.BUY_SELL};
        p5056input.put(StockQuoteFields.REQUEST_FIELDS, fields);
        return SocketJobBuilder.create(new StockQuoteFields(), "BuySellAndDealDetailChartFragment-P5056-requestStockBasicInfo" + sessionId).withRequest(p5056input).prepare()
                .bindTo(this)
                .withOption(JobOptions.DEFAULT)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        final DataBundle response = job.getResponse();
                        // The response is shared with other fragments on the callback thread,
                        // while parsing for this view is handed to the executor.
                        dispatchBasicInfo(response);
                        executor.submit(new Runnable() {
                            @Override
                            public void run() {
                                handleBuySellData(response);
                            }
                        });
                    }
                }).onFail(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        Logger.info("onFail P5056");
                    }
                }).build();
    }

    private void handleBuySellData(DataBundle priceBoard) {
        try {
            // A missing header or BASIC_INFO throws here; the catch below logs it, and that update
            // is skipped.
            boolean bChanged = priceBoard.get(ResponseFieldKeys.HEADER).isIncremental();
            DataBundle basic = priceBoard.get(StockQuoteFields.BASIC_INFO);
            if (!bChanged) {//说明是全量数据
                // Must be set before setSource below, because buildRows only formats levels once
                // priceDecimals is no longer -1.
                priceDecimals = basic.get(StockQuoteFields.PRICE_DECIMALS).shortValue();
            }
            BuySellQueueAdapter.QueueSnapshot snapshot;
            // Works on a deep copy so the snapshot shown on screen is never changed mid-update on
            // this worker thread.
            snapshot = adapter.getAskQueue().copySnapshot();
            if (!bChanged) {
                // Instruments marked to use yesterday's settle are coloured against that price
                // instead of the previous close.
                if (stock.isUseYesterdaySettle()) {
                    volumeUnit = basic.get(StockQuoteFields.PRE_SETTLE).longValue();
                } else {
                    volumeUnit = basic.get(StockQuoteFields.PRE_CLOSE).longValue();
                }
                // A full quote replaces the stored levels of both the list snapshot and the chart
                // drawer.
                snapshot.setSource(basic);
                buySideDrawer.setSourceData(basic);
            } else {
                snapshot.updateSnapshot(basic);
                buySideDrawer.updateBuySellData(basic);
            }
            // askQueue is the working copy that the next update copies from; the UI thread later
            // publishes the same object as bidQueue.
            adapter.setAskQueue(snapshot);
            final BuySellQueueAdapter.QueueSnapshot finalSnapshot = snapshot;
            // Adapter changes and RecyclerView calls must happen on the main thread; the snapshot
            // is already complete when it is handed over.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setBidQueue(finalSnapshot);
                    // The first data turns the adapter on, replacing the empty initial style. It
                    // scrolls to row 10 (buy 1) at half the list height so the ask/bid boundary
                    // sits mid-view.
                    if (recyclerView.getAdapter() == null) {
                        recyclerView.setAdapter(adapter);
                        layoutManager.scrollToPositionWithOffset(10, recyclerView.getHeight() / 2);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            // Both charts get their drawers re-set here, as in the trade response path.
            chartView.setRenderers(new ChartView.ChartRenderer[]{buySideDrawer});
            dealChartView.setRenderers(new ChartView.ChartRenderer[]{sellSideDrawer});
        } catch (Exception e) {
            Logger.e(L2SHBuyDealFragment.class.getSimpleName(), "exception handleBuySellData:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 分发行情概要信息
     */
    private void dispatchBasicInfo(DataBundle basicInfo) {
        // Builds the same QUOTE_DATA then BASIC_INFO nesting that onDataReceived reads, so
        // receivers can treat this as a price-board quote.
        DataBundle mainDis = new DataBundle();
        mainDis.put(PriceBoardFragment.BASIC_INFO, basicInfo);
        DataBundle disData = new DataBundle();
        disData.put(PriceBoardFragment.QUOTE_DATA, mainDis);
        dispatchData(disData);
    }

    /**
     * 不用请求行情概要的基本信息
     */
    private void requestEmptyData() {
        // Dispatches an empty bundle under NO_BASIC_INFO.
        DataBundle disData = new DataBundle();
        disData.put(PriceBoardFragment.NO_BASIC_INFO, new DataBundle());
        dispatchData(disData);
    }

    private boolean isFromBuySellQueue() {
        if (getArguments() != null) {
            // The caller is identified by a string argument stored under a key equal to the
            // activity's name; it matches only when its value is that class's simple name.
            String caller = getArguments().getString("BuySellQueueDetailActivity");
            if (BuySellQueueDetailActivity.class.getSimpleName().equals(caller)) {// 代表从买卖盘窗口传递过来的
                return true;
            }
        }
        return false;
    }

    private void initViews() {
        if (l2Layer != null) {
            final Context context = getContext();
            if (context != null) {
                // The list and the trade chart sit inside l2Layer, while chartView belongs to the
                // root layout.
                recyclerView = l2Layer.findViewById(R.id.rv_level2);
                dealChartView = l2Layer.findViewById(R.id.chart_view_dealdetail);
                final TextView tv_lookup_l2 = l2Layer.findViewById(R.id.tv_lookup_thousand_buysell);
                String l2Name = RemoteConfigManager.getInstance().getSuperL2Name();
                // A remote-config name is shown when it is non-empty; otherwise a built-in label
                // is used.
                tv_lookup_l2.setText(TextUtils.isEmpty(l2Name) ? "超级L2看盘" : l2Name);
                tv_lookup_l2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openSuperL2();
                        if (L2EntryHighlight.isHighlighted()) {
                            L2EntryHighlight.clear();// 清空高亮状态
                            tv_lookup_l2.setTextColor(ColorUtil.getColor(R.color.stock_code));
                        }
                    }
                });
                // The same condition also sizes the drawers' bottom button strip, so the entry
                // link and the "more trades" button appear together.
                if (isChartEnabled()) {
                    tv_lookup_l2.setVisibility(View.VISIBLE);
                } else {
                    tv_lookup_l2.setVisibility(View.GONE);
                }

                // New drawers are created on each bind, dropping any data held for the previous
                // stock.
                buySideDrawer = new BuyDealChartDrawer();
                chartView.setRenderers(new ChartView.ChartRenderer[]{buySideDrawer});

                sellSideDrawer = new SellDealChartDrawer();
                dealChartView.setRenderers(new ChartView.ChartRenderer[]{sellSideDrawer});

                layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                // With no adapter, the list shows its initial look; the touch code also treats a
                // null adapter as "no data yet".
                recyclerView.setAdapter(null);// 用于显示初始化的样式
                // Creating a new adapter resets both snapshots to placeholder rows.
                adapter = new BuySellQueueAdapter(context);

                recyclerView.clearOnScrollListeners();
                l2Layer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        toggleChartVisibility();
                    }
                });
                // Removes the listener from any earlier bind before adding a new one, so taps are
                // not handled twice.
                recyclerView.removeOnItemTouchListener(itemTouchListener);
                recyclerView.addOnItemTouchListener(itemTouchListener = new ItemClickTouchListener(context, recyclerView,
                        new ItemClickTouchListener.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // When trade linking is on, a row tap sends that level's price to
                                // the trade panel; otherwise it switches to the chart view.
                                if (isTradeLinkEnabled()) {
                                    DataBundle row = adapter.getRow(position);
                                    String price = DataDefaults.PLACEHOLDER;
                                    ContextKey<String> priceKey = adapter.getPriceKey();
                                    if (row != null) {
                                        price = row.get(priceKey);
                                    }
                                    // Placeholder rows, such as before data or empty levels, send
                                    // nothing.
                                    if (!DataDefaults.PLACEHOLDER.equals(price)) {
                                        ((StockActivity) activityRef.get()).notifyTradeFragment(price);
                                    }
                                } else {
                                    toggleChartVisibility();
                                }
                            }

                            @Override
                            public void onItemLongClick(View view, int position) {

                            }
                        }));

                // Decides between list scrolling and letting the parent take the gesture, which
                // matters inside a horizontally paged or scrolling parent.
                recyclerView.setOnTouchListener(new View.OnTouchListener() {
                    int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();// 系统默认的触发距离
                    float lastX, lastY;
                    boolean horizontal;// 是否是横向滑动，横向滑动让父类View不拦截
                    boolean firstMove;
                    // Only single-tap-up reports true, so the check below fires on taps and not on
                    // drags.
                    GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return true;
                        }
                    });

                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        boolean consumed = false;
                        // Before data arrives the list cannot be scrolled, so a tap anywhere on it
                        // switches the view instead.
                        if (gestureDetector.onTouchEvent(motionEvent) && recyclerView.getAdapter() == null) {
                            toggleChartVisibility();
                            consumed = true;
                        } else {
                            switch (motionEvent.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    lastX = motionEvent.getX();
                                    lastY = motionEvent.getY();

                                    horizontal = false;
                                    firstMove = true;
                                    // With no data the parent may intercept from the start; with
                                    // data the list claims the gesture until the move direction is
                                    // known.
                                    if (recyclerView.getAdapter() == null) {
                                        recyclerView.getParent().requestDisallowInterceptTouchEvent(false);
                                    } else {
                                        recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                                    }
                                    break;
                                case MotionEvent.ACTION_MOVE:
                                    float curX = motionEvent.getX();
                                    float curY = motionEvent.getY();
                                    float xDxX = curX - lastX;
                                    float yDxY = curY - lastY;
                                    float absXDxX = Math.abs(xDxX);
                                    float absYDxY = Math.abs(yDxY);
                                    // Movement smaller than the system touch slop is ignored, and
                                    // the reference point stays at the down position until the
                                    // slop is passed.
                                    if (absXDxX >= touchSlop || absYDxY >= touchSlop) {// 是触发了滑动
                                        if (firstMove) {
                                            firstMove = false;
                                            // The direction is fixed on the first move past the
                                            // slop. If horizontal is larger, for example dx 30 and
                                            // dy 10, the parent takes over.
                                            if (absXDxX > absYDxY) {// 是横向滑动操作
                                                horizontal = true;
                                                recyclerView.getParent().requestDisallowInterceptTouchEvent(false);// 不拦截，让父View可以滑动
                                            }
                                        }
                                        // A vertical drag while the list is already at its top
                                        // hands the gesture to the parent, so pulling down scrolls
                                        // the outer page.
                                        if (!horizontal && !ViewCompat.canScrollVertically(recyclerView, -1)) {
                                            recyclerView.getParent().requestDisallowInterceptTouchEvent(false);// 子View不拦截，让父View拦截
                                        }
                                        lastY = motionEvent.getY();
                                        lastX = motionEvent.getX();
                                    }
                                    break;
                                case MotionEvent.ACTION_UP:
                                    // Releases the disallow request at the end of the gesture so
                                    // the next gesture starts from normal interception.
                                    recyclerView.requestDisallowInterceptTouchEvent(false);
                                    break;
                            }
                        }
                        return consumed;
                    }
                });
            }
        }
    }

    /**
     * 0 shows the list layer; any other value shows the chart. INVISIBLE keeps each view's layout
     * space, so measured heights do not change on a switch.
     */
    private void setViewVisibility(byte viewMode) {
        if (l2Layer != null) {
            if (viewMode == 0) {
                chartView.setVisibility(View.INVISIBLE);
                l2Layer.setVisibility(View.VISIBLE);
            } else {
                chartView.setVisibility(View.VISIBLE);
                l2Layer.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void toggleChartVisibility() {
        // The current visibility of chartView, not viewMode, decides the direction, and the new
        // choice is then stored in the shared static.
        if (chartView.getVisibility() == View.VISIBLE) {
            chartView.setVisibility(View.INVISIBLE);
            l2Layer.setVisibility(View.VISIBLE);
            viewMode = 0;
        } else {
            chartView.setVisibility(View.VISIBLE);
            l2Layer.setVisibility(View.INVISIBLE);
            viewMode = 1;
        }
        // Tab indicators are refreshed after every switch.
        TabIndicatorHelper.refresh();
    }

    /**
     * 是否显示超级L2入口及"更多成交"按钮
     */
    private boolean isChartEnabled() {
        // chartAllowed comes from the parent class; the self-stock landscape chart always hides
        // these entries.
        return chartAllowed && (getChartMode() != ChartFragment.ChartMode.SELF_STOCK_LAND_CHART);
    }

    /************************************* Private Inner Classes *****************************************/

    private class BuyDealChartDrawer extends ChartView.ChartRenderer {

        /**
         * Both fields hold clones, so later changes to a response do not alter what is drawn. All
         * mutators and drawContent synchronize on this drawer, because writes come from job and
         * executor threads.
         */
        DataBundle source;// 买卖盘数据
        DataBundle dealData;// 分时成交单

        /**
         * Each trade row and queue row is 16dp high; row counts are derived by dividing by it.
         */
        final int rowHeight = DensityUtil.dp2px(16.0F);
        Paint paint;
        Bitmap arrowDown;
        final int footerSize = 22;
        int bottomInset;

        {
            // Set here for the first touch-area build and set again on each draw, because
            // isChartEnabled can change after creation.
            bottomInset = isChartEnabled() ? DensityUtil.dp2px(22.0F) : 0;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(DensityUtil.dp2px(12.0F));
            paint.setColor(ColorUtil.getColor(R.color.equal_white));

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // The arrow is scaled to a square the height of one text line (top to descent), so it
            // lines up with the 12dp text.
            int size = (int) Math.ceil(fontMetrics.descent - fontMetrics.top);
            arrowDown = BitmapFactory.decodeResource(AppContext.get().getResources(), R.drawable.arrow_down_buysell);
            arrowDown = Bitmap.createScaledBitmap(arrowDown, size, size, false);
        }

        /**
         * 全部替换
         */
        public synchronized void setDealData(DataBundle data) {
            dealData = (DataBundle) data.clone();
        }

        /**
         * 追加，只保留最后rowCount条
         */
        public synchronized void appendDealDetail(DataBundle lastAdded) {
            // An empty or missing list is logged and ignored, leaving the current trades
            // unchanged.
            DataBundle[] added_ = lastAdded.get(P5058Fields.DEAL_LIST);
            if (added_ == null || added_.length == 0) {
                LogUtil.e(L2SHBuyDealFragment.class.getSimpleName(), "appendDealDetail error!");
                return;
            }
            // Relies on an earlier full response having set dealData through setDealData.
            DataBundle[] old_ = dealData.get(P5058Fields.DEAL_LIST);
            // Old trades come first and new ones are appended after them. Example with rowCount
            // 20: 18 old plus 5 new makes 23, and copyOfRange keeps indexes 3 to 22, the newest
            // 20.
            DataBundle[] merged = new DataBundle[added_.length + old_.length];
            System.arraycopy(old_, 0, merged, 0, old_.length);
            System.arraycopy(added_, 0, merged, old_.length, added_.length);
            DataBundle[] dest = merged;
            if (merged.length > rowCount) {
                dest = Arrays.copyOfRange(merged, merged.length - rowCount, merged.length);
            }
            dealData.put(P5058Fields.DEAL_LIST, dest);
        }

        public synchronized void setSourceData(DataBundle data) {
            source = (DataBundle) data.clone();//深拷贝
        }

        /**
         * 增量更新买卖盘数据
         */
        public synchronized void updateBuySellData(DataBundle buysellData) {
            // Merges only the BUY_SELL part into the stored full quote; with no prior full quote,
            // the update is logged and dropped.
            if (source != null && buysellData != null) {
                DataBundle buySellSource = source.get(StockQuoteFields.BUY_SELL);
                buySellSource.merge(buysellData.get(StockQuoteFields.BUY_SELL));
            } else {
                LogUtil.e(L2SHBuyDealFragment.class.getSimpleName(), "updateBuySellData error!");
            }
        }

        @Override
        public TouchArea[] buildTouchAreas() {
            // The view is split into the body and a bottom strip of bottomInset height. When
            // bottomInset is 0 the strip is empty, so every tap lands in the body.
            final Rect rectTop = new Rect(0, 0, getWidth(), getHeight() - bottomInset);
            final Rect rectBottom = new Rect(0, getHeight() - bottomInset, getWidth(), getHeight());
            return new TouchArea[]{
                    new TouchArea("按钮上方区域", rectTop),
                    new TouchArea("更多成交", rectBottom)
            };
        }

        @Override
        public void onClick(TouchArea t) {
            // The bottom strip opens the full trade list; any other tap switches back to the list
            // view.
            if (t.name.equals("更多成交")) {
                openDealDetail();
            } else {
                toggleChartVisibility();
            }
        }

        @Override
        public void drawFrame(Canvas canvas) {

            drawContent(canvas);
        }

        private synchronized void drawContent(Canvas canvas) {
            final int h = canvas.getHeight();
            final int w = canvas.getWidth();

            final int mh, qh, ah;
            if (isChartEnabled()) {
                // The "more trades" strip is drawn first along the bottom edge, and its height is
                // taken out of the space left for trades.
                bottomInset = DensityUtil.dp2px(22.0F);
                BuyDealDrawUtil.drawMoreButton(canvas, new Rect(0, h - bottomInset, w, h), paint);
            } else {
                bottomInset = 0;
            }
            final int eh = h - bottomInset;
            // Three bands from the top: two rows plus 6dp for the levels, then one row plus 3dp
            // for the arrow, then trades down to eh. Example at density 3: 114px for levels, 57px
            // for the arrow, trades from 171px.
            mh = rowHeight * 2 + DensityUtil.dp2px(6.0F);
            qh = rowHeight;
            ah = DensityUtil.dp2px(3.0F);

            RectF cellRectBuy = new RectF(0, 0, w, mh);
            RectF cellRectArrow = new RectF(0, mh, w, mh + qh + ah);
            RectF cellRectDeal = new RectF(0, mh + qh + ah, w, eh);
            float dealHeight = cellRectDeal.height();
            // Only whole rows that fit are drawn, capped at rowCount. Example: canvas 600px, strip
            // 66px, eh 534px gives a deal height of 363px, 363/48 floors to 7, and min(7, 20) is
            // 7.
            final int realRowCount = Math.min((int) (dealHeight / rowHeight), rowCount);

            // With no full quote yet, null is passed and the util decides how empty levels look.
            DataBundle buySell = source != null ? source.get(StockQuoteFields.BUY_SELL) : null;
            BuyDealDrawUtil.drawBuySell(canvas, cellRectBuy, paint, buySell, 1, priceDecimals, volumeUnit);

            BuyDealDrawUtil.drawArrow(canvas, cellRectArrow, paint, arrowDown);

            BuyDealDrawUtil.drawDealDetail(canvas, cellRectDeal, paint, dealData, realRowCount, priceDecimals, volumeUnit);
        }

    }

    /**
     * Draws only an up arrow and the trade list into the separately sized trade chart under the
     * queue list. Its lock guards source against the job thread.
     */
    private class SellDealChartDrawer extends ChartView.ChartRenderer {

        final int rowHeight = DensityUtil.dp2px(16.0F);

        /**
         * Holds a clone of the whole P5058 response, and the trade list inside it is replaced on
         * each append.
         */
        DataBundle source;// 成交单

        Paint paint;
        Bitmap arrowUp;

        {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(DensityUtil.dp2px(12.0F));
            paint.setColor(ColorUtil.getColor(R.color.equal_white));

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            int size = (int) Math.ceil(fontMetrics.descent - fontMetrics.top);
            arrowUp = BitmapFactory.decodeResource(AppContext.get().getResources(), R.drawable.arrow_up_buysell);
            arrowUp = Bitmap.createScaledBitmap(arrowUp, size, size, false);
        }

        public synchronized void setSourceData(DataBundle data) {
            source = (DataBundle) data.clone();//深拷贝
        }

        /**
         * 追加，只保留最后rowCount条
         */
        public synchronized void appendDealDetail(DataBundle lastAdded) {
            DataBundle[] added_ = lastAdded.get(P5058Fields.DEAL_LIST);
            if (added_ == null || added_.length == 0) {
                LogUtil.e(L2SHBuyDealFragment.class.getSimpleName(), "appendDealDetail error!");
                return;
            }
            // Expects setSourceData to have run with a full response first, since the existing
            // list is read from source.
            DataBundle[] old_ = source.get(P5058Fields.DEAL_LIST);
            DataBundle[] merged = new DataBundle[added_.length + old_.length];
            System.arraycopy(old_, 0, merged, 0, old_.length);
            System.arraycopy(added_, 0, merged, old_.length, added_.length);
            DataBundle[] dest = merged;
            if (merged.length > rowCount) {
                dest = Arrays.copyOfRange(merged, merged.length - rowCount, merged.length);
            }
            source.put(P5058Fields.DEAL_LIST, dest);
        }

        @Override
        public synchronized void drawFrame(Canvas canvas) {
            final int w = canvas.getWidth();
            final int h = canvas.getHeight();
            final int ah = DensityUtil.dp2px(3.0F);
            // A top strip one row plus 3dp high holds the arrow, and trades fill the rest of the
            // view.
            RectF cellRectArrow = new RectF(0, 0, w, rowHeight + ah);
            RectF cellRectDeal = new RectF(0, rowHeight + ah, w, h);
            BuyDealDrawUtil.drawArrow(canvas, cellRectArrow, paint, arrowUp);
            // The same whole-row fit as in the buy-side drawer, with no bottom button strip.
            final int realRowCount = (int) Math.min(cellRectDeal.height() / rowHeight, rowCount);
            BuyDealDrawUtil.drawDealDetail(canvas, cellRectDeal, paint, source, realRowCount, priceDecimals, volumeUnit);
        }
    }

    /**
     * Always shows exactly 20 rows: indexes 0 to 9 are asks from level 10 down to level 1, and 10
     * to 19 are bids from level 1 to level 10. Rows are read from bidQueue, while askQueue is the
     * copy the worker thread updates from.
     */
    private class BuySellQueueAdapter extends RecyclerView.Adapter<QueueViewHolder> {

        LayoutInflater inflater;

        /**
         * 买卖队列显示数据的快照
         */
        class QueueSnapshot implements Cloneable {

            /**
             * A clone of the last full quote; incremental updates are merged into it, and the rows
             * are rebuilt from it.
             */
            DataBundle source;
            /**
             * 各档显示数据
             */
            DataBundle[] rows = new DataBundle[20];

            /**
             * 行数据的键
             */
            ContextKey<String> priceKey = ContextKey.of("price");
            /**
             * Keys into each row bundle. The adapter always reads them through bidQueue, and since
             * copySnapshot copies them as they are, every snapshot uses the same keys.
             */
            ContextKey<String> noKey = ContextKey.of("no");
            ContextKey<Integer> colorKey = ContextKey.of("priceColor");
            ContextKey<String> volumeKey = ContextKey.of("volume");

            @Override
            protected Object clone() throws CloneNotSupportedException {
                // Redirects Object.clone to the deep copy, so any clone call duplicates source and
                // every row.
                return copySnapshot();
            }

            {
                // Starts with 20 placeholder rows, so the list can bind before any quote arrives.
                rows = buildRows(null);
            }

            /**
             * The quote is cloned before rows are built, so the caller's bundle is never changed
             * by later merges.
             */
            public synchronized void setSource(DataBundle data) {
                source = (DataBundle) data.clone();//深拷贝
                rows = buildRows(source);
            }

            /**
             * 增量更新买卖盘数据并重建显示数据
             */
            public synchronized void updateSnapshot(DataBundle buysellData) {
                // Without a prior full quote nothing is merged and the rows are left as they were.
                // If source lacks BUY_SELL, the rows are still rebuilt from source.
                if (source != null && buysellData != null) {
                    DataBundle buySellSource = source.get(StockQuoteFields.BUY_SELL);
                    if (buySellSource != null) {
                        buySellSource.merge(buysellData.get(StockQuoteFields.BUY_SELL));
                    }
                    rows = buildRows(source);
                } else {
                    LogUtil.e(L2SHBuyDealFragment.class.getSimpleName(), "updateBuySellData error!");
                }
            }

            /**
             * 根据买卖盘信息构建窗口显示数据
             */
            private DataBundle[] buildRows(DataBundle buySellData) {
                // A new array is built each time, so a row array already handed out is never
                // changed in place.
                DataBundle[] qd = new DataBundle[20];
                for (int i = 0; i < qd.length; i++) {
                    DataBundle view = new DataBundle();
                    String no;
                    String price = DataDefaults.PLACEHOLDER;
                    String volume = DataDefaults.PLACEHOLDER;
                    Integer priceColor = ColorUtil.getColor(R.color.equal_white);
                    // Labels run downward for asks and upward for bids. For example i=0 gives ask
                    // 10, i=9 gives ask 1, i=10 gives bid 1 and i=19 gives bid 10.
                    if (i < 10) {
                        no = "卖" + (10 - i);
                    } else {
                        no = "买" + (i - 9);
                    }
                    // Both a quote and known decimals are required; until then each row keeps its
                    // label, placeholders and the neutral colour.
                    if (buySellData != null && priceDecimals != -1) {
                        long[] pv = BuyDealDrawUtil.getPriceVolume(buySellData.get(StockQuoteFields.BUY_SELL), i);
                        price = DataDefaults.formatPrice(pv[0], priceDecimals);
                        // pv holds {price, volume}. A level with both at zero is treated as empty,
                        // so its volume shows the placeholder, but its price is still formatted.
                        volume = pv[0] == 0 && pv[1] == 0 ? DataDefaults.PLACEHOLDER : DataDefaults.formatVolume(pv[1]);
                        // The colour comes from the price compared with volumeUnit, the previous
                        // close or settle stored from the last full quote.
                        priceColor = BuyDealDrawUtil.getPriceColor(DataDefaults.priceDiff(pv[0], volumeUnit));
                    }
                    view.put(noKey, no);
                    view.put(colorKey, priceColor);
                    view.put(priceKey, price);
                    view.put(volumeKey, volume);
                    qd[i] = view;
                }
                return qd;
            }

            /**
             * 深拷贝
             */
            protected QueueSnapshot copySnapshot() throws CloneNotSupportedException {
                // super.clone copies the fields as references; source and each row bundle are then
                // cloned so the copy can be changed on its own.
                QueueSnapshot clone = (QueueSnapshot) super.clone();
                if (source != null) {
                    clone.source = (DataBundle) source.clone();
                }
                if (rows != null) {
                    clone.rows = rows.clone();
                    for (int i = 0; i < rows.length; i++) {
                        clone.rows[i] = (DataBundle) rows[i].clone();
                    }
                }
                return clone;
            }
        }

        /**
         * 对应的UI数据
         */
        QueueSnapshot askQueue;
        QueueSnapshot bidQueue;

        BuySellQueueAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            // Both queues start as separate placeholder snapshots, so getRow works before the
            // first publish.
            bidQueue = new QueueSnapshot();
            askQueue = new QueueSnapshot();
        }

        public ContextKey<String> getPriceKey(){
            // Every snapshot uses the same key objects, so reading the key from bidQueue works for
            // rows from any snapshot.
            return bidQueue.priceKey;
        }

        public void setBidQueue(QueueSnapshot dd) {
            this.bidQueue = dd;
        }

        public void setAskQueue(QueueSnapshot dd) {
            this.askQueue = dd;
        }

        public QueueSnapshot getAskQueue() {
            return askQueue;
        }

        @Override
        public QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.list_item_hs_buysell, parent, false);
            return new QueueViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(QueueViewHolder holder, int position) {
            DataBundle dd = getRow(position);
            // Index 9 is ask 1, the last ask row, so the divider separates asks from bids.
            if (position == 9) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
            String price = dd.get(bidQueue.priceKey);
            String volume = dd.get(bidQueue.volumeKey);
            holder.noText.setText(dd.get(bidQueue.noKey));
            holder.priceText.setTextColor(dd.get(bidQueue.colorKey).intValue());
            holder.priceText.setText(price);
            holder.volumeText.setText(volume);
        }

        @Override
        public int getItemCount() {
            // The count is fixed and does not depend on the data, which matches the 20 rows that
            // buildRows always produces.
            return 20;
        }

        public DataBundle getRow(int pos) {
            // Reads from the published snapshot, so taps and binding see the same data as the
            // screen; a position outside 0 to 19 throws.
            return bidQueue.rows[pos];
        }
    }
}
