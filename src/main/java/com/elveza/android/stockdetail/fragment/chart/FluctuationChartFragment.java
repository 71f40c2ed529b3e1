/*
 * Draws a small intraday line chart of the SH000001 index for one chosen trade date, with
 * hot-message markers and, optionally, a header showing the name, last price and percentage
 * change. Callers set the date with setTradeDate, which cancels the running job, clears cached
 * messages and restarts the fragment so the chart is rebuilt. Quote updates pick a request by
 * date: today's date gets the minute-snapshot request, and other dates get a looping
 * history-minute job whose responses fill dayData. refresh copies dayData under a lock, hands the
 * copy to the layers and redraws. The layer stack holds either three or four renderers, and
 * layerIndex records where the hot-message layer sits so a marker click can redraw only that
 * layer.
 */
package com.elveza.android.stockdetail.fragment.chart;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;

import com.elveza.android.chart.ChartView;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.protocol.p6025.HistoryMinuteProtocol;
import com.elveza.android.sdk.net.socket.protocol.p6025.dto.ClientAgentType;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.bean.OneDayData;
import com.elveza.android.stockdetail.fragment.chart.layer.ChartGridLayer;
import com.elveza.android.stockdetail.fragment.chart.layer.HotMsgLayer;
import com.elveza.android.stockdetail.fragment.chart.layer.MinuteLineLayer;
import com.elveza.android.stocktable.ui.fragment.decision.hot.bean.HotMessage;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.util.StockCodeUtil;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 上证指数分时简图，带热点消息标记
 */
public class FluctuationChartFragment extends AbsMinuteChartFragment implements HotMsgLayer.OnItemClickListener {

    private ChartGridLayer chartLayer;
    private MinuteLineLayer priceLayer;
    private HeaderPainter headerPainter;
    private HotMsgLayer hotMsgLayer;
    /**
     * Holds the messages until the layers exist, and after a reset, because computeChangeFields
     * copies this list into a fresh layer that has none.
     */
    private List<HotMessage> hotMessages;
    /**
     * Read only by initLayers and refresh, so a change takes effect after the layers are rebuilt.
     */
    private boolean showExtra;
    /**
     * The last job started by applyQuoteData; it is cancelled before a replacement starts so two
     * loops never run together.
     */
    private Job activeJob;

    public FluctuationChartFragment() {
        showExtra = true;
    }

    private long tradeDate;

    /**
     * Zero means no date has been chosen, and then no data request is made at all.
     */
    private boolean showLoadingChart() {
        return tradeDate != 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onReset();
    }

    @Override
    public Stock getStock() {
        return stock;
    }

    @Override
    public void applyQuoteData(DataBundle bundle, OneDayData dayData, Stock stock) {
        super.applyQuoteData(bundle, dayData, stock);
        if (showLoadingChart()) {
            Date date = new Date();
            // Today's date as a yyyyMMdd number, in the same form as tradeDate, so the two can be
            // compared directly.
            long currentDate = Long.valueOf(new SimpleDateFormat("yyyyMMdd").format(date));
            if (activeJob != null) {
                activeJob.cancel();
            }
            if (tradeDate == 0 || tradeDate == currentDate) {
                activeJob = requestMinuteSnapshot(false, "FluctuationChartFragment-P5066");
            } else {
                activeJob = createQuoteJob(this.stock, "FluctuationChartFragment-P6025");
            }
            activeJob.start();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Whatever stock was set before, the chart is always pointed back at the index, and the
        // layers are rebuilt against it.
        stock = new Stock("SH000001", "上证指数");
        initLayers();
    }

    @Override
    protected void onActivate() {
        super.onActivate();
        dayData.realtime = false;
        dayData.showAuction = false;
        dayData.subChartCount = 1;
        // Only one sub-chart is configured, and its caption is the volume label for this stock.
        dayData.subChartNames.put(0, getVolumeLabel(stock));
        restartChart();
    }

    private void restartChart() {
        if (showLoadingChart()) {
            requestMinuteData("FluctuationChartFragment-P5056").start();
        }
    }

    /**
     * Builds a looping history-minute request for tradeDate; the market is taken from the
     * fragment's own stock field and the code from the argument.
     */
    private Job createQuoteJob(Stock stock, String tag) {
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
                        // Drops responses for any other date, so a reply that arrives after
                        // setTradeDate has switched dates cannot overwrite the new chart.
                        if (tradeDate == data.get(HistoryMinuteProtocol.TRADE_DATE)) {
                            handleQuoteResponse(data);
                            refresh();
                        }
                    }
                })
                .build();
    }

    /**
     * Unpacks the reply into rows of [time, price, average, volume, amount] and folds each row
     * into dayData's running extremes. An empty or missing list leaves the old rows in place, but
     * preClose is still updated.
     */
    private void handleQuoteResponse(DataBundle data) {
        dayData.preClose = data.get(HistoryMinuteProtocol.PRE_CLOSE).intValue();
        List<DataBundle> datas = data.get(HistoryMinuteProtocol.MINUTE_LIST);
        if (datas != null && datas.size() > 0) {
            long lines[][] = new long[datas.size()][5];
            for (int i = 0; i < datas.size(); ++i) {
                lines[i][0] = datas.get(i).get(HistoryMinuteProtocol.TIME);
                // Prices not bound for the Windows server come back unscaled and are passed
                // through DataDefaults.scalePrice. Prices bound for it are stored as they are.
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
            finalizePriceBounds(dayData);
        }

    }

    @Override
    public void refresh() {
        if (dayData != null) {
            // The header reads the last row, so nothing is drawn until at least one minute has
            // arrived.
            if (dayData.minuteData.length > 0) {
                OneDayData data;
                // The copy is taken under the lock so the layers draw a stable snapshot while
                // responses keep updating dayData.
                synchronized (this) {
                    data = dayData.copy();
                }
                computeChangeFields(data);

                if (showExtra && headerPainter != null) {
                    chartView.drawRenderers(new ChartView.ChartRenderer[]{
                            chartLayer, priceLayer, headerPainter, this.hotMsgLayer});
                    // With the header in slot 2, the hot-message layer moves to slot 3.
                    layerIndex = 3;
                } else {
                    chartView.drawRenderers(new ChartView.ChartRenderer[]{
                            chartLayer, priceLayer, this.hotMsgLayer});
                    layerIndex = 2;
                }
            }
        }
    }

    private int layerIndex = 2;

    private void initLayers() {
        chartLayer = new ChartGridLayer();
        chartLayer.setDrawBorder(false);
        chartLayer.setDrawGrid(false);
        chartLayer.setSubChartCount(1);
        chartLayer.setRowCount(3);
        chartLayer.setColumnCount(3);

        if (showExtra) {
            // A top padding of 23 leaves room for the header band, whose divider line is drawn at
            // a baseline of 22dp.
            chartLayer.setPadding(0, 23, 0, 0);
            headerPainter = new HeaderPainter();
            layerIndex = 3;
        } else {
            chartLayer.setPadding(0, 1, 0, 0);
            headerPainter = null;
            layerIndex = 2;
        }

        priceLayer = new MinuteLineLayer(chartLayer);
        hotMsgLayer = new HotMsgLayer(chartLayer);
        hotMsgLayer.setOnItemClickListener(this);
        priceLayer.setStock(stock);
        priceLayer.setDrawAverageLine(false);
        priceLayer.setDrawPriceLabels(false);
    }

    private void computeChangeFields(OneDayData data) {
        priceLayer.setData(data);
        hotMsgLayer.setData(data);
        // The cached list is applied only when the layer has no messages yet, so a list set
        // directly through setHotMessages is not replaced.
        if (hotMsgLayer.getHotMessages() == null && hotMessages != null) {
            hotMsgLayer.setHotMessages(hotMessages);
        }
        if (showExtra && headerPainter != null) {
            headerPainter.setData(data);
        }
    }

    public void setHotMessages(List<HotMessage> hotMessages) {
        this.hotMessages = hotMessages;
        // Before initLayers has run, the list is only stored; computeChangeFields applies it
        // later.
        if (hotMsgLayer != null) {
            hotMsgLayer.setHotMessages(hotMessages);
            refresh();
        }
    }

    /**
     * Paints the header line: the stock name, then the last price and its percentage change
     * against preClose, coloured by sign, then a divider across the width.
     */
    private class HeaderPainter extends ChartView.ChartRenderer {
        private int baseline;
        private Paint paint;
        private OneDayData data;

        private HeaderPainter() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setTextSize(DensityUtil.dp2px(14f));
            baseline = DensityUtil.dp2px(22f);
        }

        @Override
        public void draw(Canvas canvas) {
            paint.setColor(ColorUtil.getColor(R.color.em_skin_color_12));
            float x = DensityUtil.dp2px(6f);
            drawText(stock.getStockName(), x, baseline, paint, canvas);
            x += paint.measureText(stock.getStockName()) + DensityUtil.dp2px(8f);

            long price = data.minuteData[data.minuteData.length - 1][1];
            long delta = price - data.preClose;
            // Example: price 3050 and preClose 3000 give a delta of 50, and 50/3000*100 = 1.666…,
            // which rounds to 1.67.
            double deltaRatio = round(delta * 1.0 / data.preClose * 100, 2);
            // A rise, a fall and no change each get their own skin colour.
            if (delta > 0) {
                paint.setColor(ColorUtil.getColor(R.color.em_skin_color_20));
            } else if (delta < 0) {
                paint.setColor(ColorUtil.getColor(R.color.em_skin_color_19));
            } else {
                paint.setColor(ColorUtil.getColor(R.color.em_skin_color_14));
            }
            drawText(DataDefaults.formatPrice(price, 2, 2) + "  " + deltaRatio + "%", x, baseline, paint, canvas);

            paint.setColor(ColorUtil.getColor(R.color.em_skin_color_9_1));
            canvas.drawLine(0, baseline, canvas.getWidth(), baseline, paint);
        }

        /**
         * Centres the text vertically in the band from 0 to y, not on y itself. The full font
         * height is centred about y/2, and bottom is then subtracted to reach the drawing
         * baseline.
         */
        private void drawText(String text, float x, float y, Paint paint, Canvas canvas) {
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float textHeight = fontMetrics.bottom - fontMetrics.top;
            float textY = y / 2 + textHeight / 2 - fontMetrics.bottom;
            canvas.drawText(text, x, textY, paint);
        }

        private double round(double v, int scale) {
            // Uses half-up rounding, so 1.665 becomes 1.67 where the double's exact value allows
            // it.
            return new BigDecimal(v).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
        }

        void setData(OneDayData data) {
            this.data = data;
        }
    }

    /**
     * 修改交易日
     */
    public void setTradeDate(long tradeDate) {
        // Setting the same date again does nothing, so no needless reload happens.
        if (this.tradeDate != tradeDate) {
            if (activeJob != null) {
                activeJob.cancel();
            }
            this.hotMessages = null;
            this.tradeDate = tradeDate;
            inactivate();
            reset();
            activate();
        }
    }

    /**
     * 点击了提醒事件
     */
    @Override
    public void onItemClick(int position) {
        // Redraws only the hot-message slot so the selected marker updates, then tells listeners
        // which item was picked.
        chartView.drawRenderersAt(layerIndex, new ChartView.ChartRenderer[]{hotMsgLayer});
        Intent intent = new Intent("select_item");
        intent.putExtra("select_position", position);
        LocalBroadcastUtil.sendBroadcastWithoutContext(intent);
    }

    public void setShowExtra(boolean b) {
        showExtra = b;
    }
}
