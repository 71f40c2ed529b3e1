/*
 * Draws a historical intraday price chart for one trade date, with a long-press crosshair. setArgs
 * supplies the date and two values that onReset copies into dayData's priceDecimal and
 * displayDecimal; this must happen before the fragment resets and activates. onReset shows a
 * loading text, builds a fresh dayData with default trading hours, and builds the grid, line and
 * hover layers. onActivate starts a looping history-minute job and, for stocks bound for the
 * Windows server, also a trading-time job. Their responses update dayData and call refresh, which
 * draws slots 0, 1 and 3. Touch handling moves the crosshair over slot 3 while a long press is
 * held and hides it when the finger lifts.
 */
package com.elveza.android.stockdetail.fragment.chart;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.chart.ChartFragment;
import com.elveza.android.chart.ChartView;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.protocol.p5504.TradeTimeProtocol;
import com.elveza.android.sdk.net.socket.protocol.p6025.HistoryMinuteProtocol;
import com.elveza.android.sdk.net.socket.protocol.p6025.dto.ClientAgentType;
import com.elveza.android.stockdetail.bean.OneDayData;
import com.elveza.android.stockdetail.util.StockTypes;
import com.elveza.android.stockdetail.fragment.chart.layer.ChartGridLayer;
import com.elveza.android.stockdetail.fragment.chart.layer.HoverLineLayer;
import com.elveza.android.stockdetail.fragment.chart.layer.MinuteLineLayer;
import com.elveza.android.stockdetail.fragment.chart.layer.PriceBoardLayer;
import com.elveza.android.stockdetail.fragment.chart.layer.TextLayer;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.util.StockCodeUtil;

import java.util.List;

/**
 * 历史分时简图
 */
public class HistoryMinChartFragment extends ChartFragment {

    private ChartGridLayer gridLayer;
    private MinuteLineLayer lineLayer;
    private HoverLineLayer hoverLayer;

    private PriceBoardLayer crosshairLayer;
    /**
     * The last touch x, kept from DOWN/MOVE events because the long-click callback has no
     * coordinates of its own.
     */
    private float touchX;
    private int hoverIndex;
    /**
     * True from the long click until UP or CANCEL; while true, MOVE events drag the crosshair.
     */
    private boolean longPressed;

    private ChartView chartView;
    private OneDayData dayData;
    private Stock stock;
    private int periodType;
    private int subType;
    private long tradeDate;

    public HistoryMinChartFragment() {
        chartView = new ChartView(AppContext.getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        chartView.setName(getClass().getName());
        chartView.setDebugable(false);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        chartView.setLayoutParams(lp);
        initTouchListeners();
        return chartView;
    }

    private void initTouchListeners() {
        crosshairLayer = new PriceBoardLayer();
        chartView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Stops parent views from taking over the gesture, so the crosshair can be dragged
                // sideways without scrolling them.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                longPressed = true;
                moveCrosshair(touchX);
                return false;
            }
        });
        chartView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gridLayer != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            touchX = event.getX();
                            if (longPressed) {
                                moveCrosshair(touchX);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (longPressed) {
                                longPressed = false;
                                // Removes the crosshair from slot 3 and puts back only the hover
                                // layer, hidden.
                                chartView.removeRenderersAt(3);
                                hoverLayer.setShowing(false);
                                chartView.drawRenderersAt(3, new ChartView.ChartRenderer[]{hoverLayer});
                            }
                            break;
                    }
                }
                // Returning false leaves the event to the view, so long-click detection still
                // fires.
                return false;
            }
        });
    }

    /**
     * Turns a touch x into the index of a minute row, clamps it to the drawn part of the line, and
     * places the price board at that row's time and price. At least two rows are needed.
     */
    private void moveCrosshair(float x) {
        if (gridLayer != null && dayData != null && dayData.minuteData.length > 1) {
            Rect contentRect = gridLayer.getContentRect();
            if (contentRect != null && !contentRect.isEmpty()) {
                float contentLeft = gridLayer.getContentRect().left;
                // The right edge of the drawn data is the filled share of the session times the
                // content width. Example: 120 rows, totalCount 120, left 0 and right 400 give 400,
                // so x = 100 maps to index (100/400)*120 = 30.
                float touchMaxX = dayData.minuteData.length * 1.0f / dayData.totalCount * (gridLayer.getContentRight() - contentLeft) + contentLeft;
                if (x >= touchMaxX) {
                    hoverIndex = dayData.minuteData.length - 1;
                    x = touchMaxX;
                } else if (x <= contentLeft) {
                    hoverIndex = 0;
                    x = contentLeft;
                } else {
                    // Below touchMaxX the ratio stays under 1, so the index never reaches
                    // minuteData.length.
                    hoverIndex = (int) ((x - contentLeft) / (touchMaxX - contentLeft) * dayData.minuteData.length);
                }
                long price = dayData.minuteData[hoverIndex][1];
                float py = priceToY(price);
                boolean isWaiHui = stock.isWaiHui();
                crosshairLayer.setX((int) x);
                crosshairLayer.setY((int) py);
                crosshairLayer.setTime(DataDefaults.formatTime((int) dayData.minuteData[hoverIndex][0]));
                crosshairLayer.setPrice(DataDefaults.formatDisplayPrice(price, dayData.priceDecimal, dayData.displayDecimal, isWaiHui));
                hoverLayer.setShowing(true);
                hoverLayer.setSelectedIndex(hoverIndex);
                chartView.drawRenderersAt(3, new ChartView.ChartRenderer[]{hoverLayer, crosshairLayer});
            }
        }
    }

    /**
     * Maps minPrice to the bottom of the content area and maxPrice to the top. Example: min 970,
     * max 1030, height 300, top 10: price 1000 gives (1 - 30/60)*300 + 10 = 160. After a response,
     * fillPriceRange makes the range at least 4 wide.
     */
    private float priceToY(long price) {
        long total = dayData.maxPrice - dayData.minPrice;
        float scale = gridLayer.getContentRect().height();
        float offset;
        offset = gridLayer.getContentRect().top;
        return (1 - (price - dayData.minPrice) * 1.0f / total) * scale + offset;
    }

    public void setArgs(long tradeDate, int periodType, int subType) {
        this.tradeDate = tradeDate;
        this.periodType = periodType;
        this.subType = subType;
    }

    private void showLoading() {
        TextLayer loadingLayer = new TextLayer();
        loadingLayer.setText("正在加载...");
        chartView.drawRenderers(new ChartView.ChartRenderer[]{loadingLayer});
    }

    /**
     * Sets default session hours; for stocks bound for the Windows server, applyTicks later
     * overwrites them with the server's ranges.
     */
    private void applyTradingHours() {
        if (stock.isTreasuryGZQH()) {
            dayData.startTime = "09:15";
            dayData.endTime = "15:15";
        } else {
            dayData.startTime = "09:30";
            dayData.endTime = "15:00";
        }
    }

    @Override
    protected void onReset() {
        if (chartView != null) {
            chartView.clearRenderers();
            dayData = new OneDayData();
            dayData.priceDecimal = periodType;
            dayData.displayDecimal = subType;
            dayData.realtime = false;
            dayData.subChartCount = 1;
            dayData.subChartNames.put(0, "成交量");
            // The loading text stays up until the first response triggers refresh and redraws the
            // layers.
            showLoading();
            stock = getStock();
            applyTradingHours();
            initLayers();
        }
    }

    @Override
    protected void onActivate() {
        if (chartView != null) {
            requestQuotes();
        }
    }

    private void requestQuotes() {
        // Only stocks bound for the Windows server ask for trading hours. The minute job runs for
        // every stock.
        if (stock.isToWindowsServer()) {
            createTicksJob(stock, "HistoryMinuteFragment-P5504").start();
        }
        createMinuteJob(stock, "HistoryMinuteFragment-P6025").start();
    }

    @Override
    protected void onInactivate() {

    }

    @Override
    public void refresh() {
        OneDayData data;
        synchronized (this) {
            data = dayData.copy();
        }
        updateLayers(data);
        // Slot 2 is not redrawn here. Slot 3 holds the hover layer, which the touch handling also
        // redraws, together with the crosshair.
        chartView.drawRenderersAtIndexes(new int[]{0, 1, 3}, new ChartView.ChartRenderer[]{gridLayer, lineLayer, hoverLayer});
    }

    private void initLayers() {
        gridLayer = new ChartGridLayer();
        gridLayer.setDrawGrid(true);
        gridLayer.setDrawBorder(false);
        gridLayer.setSubChartCount(1);
        gridLayer.setRowCount(3);
        gridLayer.setColumnCount(3);
        gridLayer.setPadding(0, 1, 0, 20);
        lineLayer = new MinuteLineLayer(gridLayer);
        hoverLayer = new HoverLineLayer(gridLayer);
        lineLayer.setStock(stock);
    }

    private void updateLayers(OneDayData data) {
        lineLayer.setData(data);
        hoverLayer.setData(data);
    }

    private Job createMinuteJob(Stock stock, String tag) {
        DataBundle data = new DataBundle();
        data.put(HistoryMinuteProtocol.REQUEST_VERSION, (short) 1);
        data.put(HistoryMinuteProtocol.CLIENT_TYPE, ClientAgentType.ANDROID);
        data.put(HistoryMinuteProtocol.CLIENT_VERSION, DeviceInfo.getVersionCode());
        data.put(HistoryMinuteProtocol.REQUEST_FLAG, (byte) 0);
        data.put(HistoryMinuteProtocol.TRADE_DATE, tradeDate);
        data.put(HistoryMinuteProtocol.RESERVED_FLAG, (byte) 0);
        data.put(HistoryMinuteProtocol.MARKET, StockCodeUtil.getMarket(this.stock.getStockNum()));
        data.put(HistoryMinuteProtocol.STOCK_CODE, stock.getCode());
        return SocketJobBuilder.create(
                new HistoryMinuteProtocol(), tag)
                .request(data)
                .toJobBuilder()
                .loop(LoopJob.DEFAULT_LOOP)
                .attach(this)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle data = job.getResponse();

                        // Ignores replies for any date other than the current tradeDate.
                        if (tradeDate == data.get(HistoryMinuteProtocol.TRADE_DATE)) {
                            handleMinuteResponse(data);
                            refresh();
                        }
                    }
                })
                .build();
    }

    /**
     * Fills dayData the same way as the index chart does: rows of [time, price, average, volume,
     * amount] with running extremes. It can also widen the price range to include the average,
     * then it centres the range on preClose.
     */
    private void handleMinuteResponse(DataBundle data) {
        dayData.preClose = data.get(HistoryMinuteProtocol.PRE_CLOSE).intValue();
        List<DataBundle> datas = data.get(HistoryMinuteProtocol.MINUTE_LIST);
        if (datas != null && datas.size() > 0) {
            long lines[][] = new long[datas.size()][5];
            for (int i = 0; i < datas.size(); ++i) {
                lines[i][0] = datas.get(i).get(HistoryMinuteProtocol.TIME);
                if (!stock.isToWindowsServer()) {
                    lines[i][1] = DataDefaults.scalePrice(datas.get(i).get(HistoryMinuteProtocol.PRICE));
                } else {
                    lines[i][1] = datas.get(i).get(HistoryMinuteProtocol.PRICE);
                }
                lines[i][2] = datas.get(i).get(HistoryMinuteProtocol.AVERAGE_PRICE);
                lines[i][3] = datas.get(i).get(HistoryMinuteProtocol.VOLUME);
                lines[i][4] = datas.get(i).get(HistoryMinuteProtocol.AMOUNT);

                if (lines[i][1] >= dayData.maxPrice) {
                    dayData.maxPrice = lines[i][1];
                }
                if (lines[i][1] <= dayData.minPrice) {
                    dayData.minPrice = lines[i][1];
                }

                if (StockTypes.needAverageInRange(stock)) {
                    long avg = DataDefaults.scalePrice(lines[i][2]);
                    if (avg >= dayData.maxPrice) {
                        dayData.maxPrice = avg;
                    }
                    // The positive check keeps a zero average, meaning no value, from dragging the
                    // range down to zero.
                    if (avg <= dayData.minPrice && avg > 0) {
                        dayData.minPrice = avg;
                    }
                }


                if (lines[i][3] >= dayData.maxVolume) {
                    dayData.maxVolume = lines[i][3];
                }
                if (lines[i][3] <= dayData.minVolume) {
                    dayData.minVolume = lines[i][3];
                }

                if (lines[i][4] >= dayData.maxAmount) {
                    dayData.maxAmount = lines[i][4];
                }
                if (lines[i][4] <= dayData.minAmount) {
                    dayData.minAmount = lines[i][4];
                }
            }
            dayData.minuteData = lines;
            dayData.totalCount = datas.size();
            fillPriceRange(dayData);
        }
    }

    /**
     * The reply has no date check and is applied to whatever dayData is current when it arrives.
     */
    protected final Job createTicksJob(Stock stock, String tag) {
        DataBundle data = new DataBundle();
        data.put(TradeTimeProtocol.STOCK_CODE, stock.getStockNum());
        return SocketJobBuilder.create(
                new TradeTimeProtocol(), tag)
                .request(data)
                .toJobBuilder()
                .loop(LoopJob.DEFAULT_LOOP)
                .attach(this)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle data = job.getResponse();
                        applyTicks(data, dayData);
                        refresh();
                    }
                })
                .build();
    }

    /**
     * The session runs from the start of the first range to the end of the last one. An empty
     * array keeps the default hours.
     */
    public void applyTicks(DataBundle data, OneDayData dayData) {
        DataBundle[] datas = data.get(TradeTimeProtocol.TIME_RANGES);
        if (datas.length > 0) {
            dayData.startTime = DataDefaults.formatTime(datas[0].get(TradeTimeProtocol.START_TIME));
            dayData.endTime = DataDefaults.formatTime(datas[datas.length - 1].get(TradeTimeProtocol.END_TIME));
        }
    }

    /**
     * Makes the price range symmetric about preClose using the larger deviation, with a minimum of
     * 2. Example: preClose 1000, max 1030 and min 980 give diffs 30 and -20, so the range becomes
     * 970 to 1030. A flat day with every price at preClose becomes 998 to 1002.
     */
    public static void fillPriceRange(OneDayData dayData) {
        long diff1 = dayData.maxPrice - dayData.preClose;
        long diff2 = dayData.minPrice - dayData.preClose;
        long diff = Math.max(Math.abs(diff1), Math.abs(diff2));
        if (diff < 2) {
            diff = 2;
        }
        dayData.maxPrice = dayData.preClose + diff;
        dayData.minPrice = dayData.preClose - diff;
    }

}
