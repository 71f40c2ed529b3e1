/*
 * Draws the day's minute chart through three layers that share one grid, and keeps three requests
 * running while active: the quote request chosen by the stock's server in onActivate, a minute
 * snapshot started by the first quote in applyQuoteData, and the overlay stock's minutes from
 * requestOverlay. onReset builds the layers and must run before refresh can draw anything.
 * onInactivate cancels every request, and onActivate starts them again, including the overlay when
 * a stock is still chosen. Each answer ends in refresh, which copies the day data under the
 * fragment's lock and picks the renderers.
 */
package com.elveza.android.stockdetail.fragment.chart;

import com.elveza.android.chart.ChartView;
import com.elveza.android.data.ContextKey;
import com.elveza.android.data.DataBundle;
import com.elveza.android.stockdetail.bean.OneDayData;
import com.elveza.android.stockdetail.fragment.chart.layer.ChartGridLayer;
import com.elveza.android.stockdetail.fragment.chart.layer.MinuteLineLayer;
import com.elveza.android.stockdetail.fragment.chart.layer.OverlayLineLayer;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5066.P5066;

import java.util.List;
import com.elveza.stock.bean.Stock;

/**
 * The minute chart of the stock's trading day: price and average lines over the day's grid,
 * kept up to date from the quote server, with a second stock's line laid over it when one is
 * chosen. Charts of the same host ask the host for the full screen by dispatching
 * {@link #KEY_FULL_SCREEN}.
 */
public class OneDayChartFragment extends AbsMinuteChartFragment {

    /** Dispatched by a chart that asks for the full-screen chart. */
    public static final ContextKey<DataBundle> KEY_FULL_SCREEN = ContextKey.create("one_day.full_screen");

    /**
     * One grid of four rows, four columns and one sub chart, given to both line layers so that the
     * price line and the overlay line are placed on the same axes.
     */
    private ChartGridLayer gridLayer;
    private MinuteLineLayer lineLayer;
    private OverlayLineLayer overlayLayer;
    /** The stock laid over the chart, its minutes (time, price, previous close), and their request. */
    private Stock overlayStock;
    /**
     * null until the first answer for the current overlay stock arrives; refresh leaves the
     * overlay out while it is null.
     */
    private long[][] overlayRows;
    private Job overlayJob;
    /** The quote's request, and the minutes' one started by the first quote; both kept while the chart is on. */
    private Job quoteJob;
    private Job minuteJob;

    @Override
    protected void onReset() {
        super.onReset();
        gridLayer = new ChartGridLayer();
        gridLayer.setRowCount(4);
        gridLayer.setColumnCount(4);
        gridLayer.setSubChartCount(1);
        lineLayer = new MinuteLineLayer(gridLayer);
        lineLayer.setStock(stock);
        overlayLayer = new OverlayLineLayer(gridLayer);
        overlayStock = null;
        overlayRows = null;
    }

    @Override
    protected void onActivate() {
        // With no stock or day data the method returns before super.onActivate, so nothing starts
        // and onInactivate later finds every job null.
        if (stock == null || dayData == null) {
            return;
        }
        super.onActivate();
        dayData.isLoaded = false;
        // One sub chart, matching the grid's setSubChartCount(1); its label slot 0 holds the
        // volume label.
        dayData.subChartCount = 1;
        dayData.labels.put(0, getVolumeLabel(stock));
        // Stocks for which isToWindowsServer holds get the realtime minute request; all others get
        // the minute data request.
        if (stock.isToWindowsServer()) {
            quoteJob = requestRealtimeMinute("OneDayChartFragment-P5501-" + stock.getStockNum());
        } else {
            quoteJob = requestMinuteData("OneDayChartFragment-P5056-" + stock.getStockNum());
        }
        quoteJob.start();
        // setOverlayStock only requests while active, so an overlay chosen while inactive, or kept
        // across an inactivation, is requested here.
        if (overlayStock != null) {
            requestOverlay();
        }
    }

    @Override
    protected void onInactivate() {
        if (quoteJob != null) {
            quoteJob.cancel();
            quoteJob = null;
        }
        if (minuteJob != null) {
            minuteJob.cancel();
            minuteJob = null;
        }
        cancelOverlay();
    }

    private void cancelOverlay() {
        if (overlayJob != null) {
            overlayJob.cancel();
            overlayJob = null;
        }
    }

    /** Lays the stock's price line over the chart; null takes it off. */
    public void setOverlayStock(Stock overlay) {
        // Stops the previous stock's request and clears its rows first, so refresh cannot draw the
        // old line under the new stock's name; the refresh at the end drops the overlay until new
        // rows arrive.
        cancelOverlay();
        overlayStock = overlay;
        overlayRows = null;
        if (overlay != null && isActive()) {
            requestOverlay();
        }
        refresh();
    }

    private void requestOverlay() {
        // Captured so the callback can tell whether its answer still belongs to the chosen stock;
        // an answer for a stock replaced since then is dropped at the check below.
        final Stock overlay = overlayStock;
        DataBundle request = new DataBundle();
        request.put(P5066.STOCK_CODE, overlay.getStockNum());
        request.put(P5066.PUSH_TYPE, PushType.REQUEST);
        request.put(P5066.REQUEST_FIELDS, new SocketField[]{P5066.TIME, P5066.PRICE, P5066.REFERENCE_VALUE});
        overlayJob = SocketJobBuilder.create(new P5066(), "OneDayChartFragment-P5066-overlay-" + overlay.getStockNum())
                .request(request)
                .repeat(LoopJob.DEFAULT_LOOP)
                .owner(this)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        List<DataBundle> minutes = job.getResponse().get(P5066.MINUTE_LIST);
                        if (overlay != overlayStock || minutes == null) {
                            return;
                        }
                        // Each minute becomes one row {time, price, reference}; a missing field
                        // reads as 0 through value, so a minute with a null price and a reference
                        // of 1000 gives {time, 0, 1000}.
                        long[][] rows = new long[minutes.size()][3];
                        for (int i = 0; i < rows.length; i++) {
                            DataBundle minute = minutes.get(i);
                            rows[i][0] = value(minute.get(P5066.TIME));
                            rows[i][1] = value(minute.get(P5066.PRICE));
                            rows[i][2] = value(minute.get(P5066.REFERENCE_VALUE));
                        }
                        // Swapped in whole rather than filled in place, so refresh reads either
                        // the old array or the complete new one; the redraw itself is posted to
                        // the UI thread.
                        overlayRows = rows;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refresh();
                            }
                        });
                    }
                })
                .build();
        overlayJob.start();
    }

    private static long value(Number number) {
        return number == null ? 0 : number.longValue();
    }

    @Override
    public void applyQuoteData(DataBundle data, OneDayData dayData, Stock stock) {
        super.applyQuoteData(data, dayData, stock);
        // minuteJob is null on the first quote after each activation, since onInactivate clears
        // it, so the snapshot request starts once per activation however many quotes follow.
        if (minuteJob == null) {
            minuteJob = requestMinuteSnapshot(false, "OneDayChartFragment-P5066-" + this.stock.getStockNum());
            minuteJob.start();
        }
    }

    @Override
    public void refresh() {
        if (dayData == null || lineLayer == null) {
            return;
        }
        OneDayData data;
        // The copy is taken under the fragment's lock so the layers draw from data that does not
        // change while they draw.
        synchronized (this) {
            data = dayData.snapshot();
        }
        lineLayer.setData(data);
        // The overlay layer joins the renderers only when both the stock and its rows are present;
        // otherwise just the grid and the price line are drawn.
        if (overlayStock != null && overlayRows != null) {
            overlayLayer.setData(data, overlayStock.getStockName(), overlayRows);
            chartView.setRenderers(new ChartView.ChartRenderer[]{gridLayer, lineLayer, overlayLayer});
        } else {
            chartView.setRenderers(new ChartView.ChartRenderer[]{gridLayer, lineLayer});
        }
    }
}
