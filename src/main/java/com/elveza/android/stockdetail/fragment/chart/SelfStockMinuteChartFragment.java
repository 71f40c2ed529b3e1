/*
 * Draws an intraday minute chart for one stock with a price board on its right side, showing high,
 * low and amount, plus up/flat/down counts for codes starting with SH or SZ that are not routed to
 * the windows server. onReset builds the chart layers and clears the board state, and onActivate
 * then starts the minute request through showLoadingChart. Quote callbacks and realtime deltas
 * write formatted strings into priceBoard. refresh copies dayData under the instance lock and
 * installs the grid, minute-line and board renderers. Lifecycle hooks call inactivate and then
 * activate again after the first resume and whenever the fragment becomes visible.
 */
package com.elveza.android.stockdetail.fragment.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elveza.android.chart.ChartView;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5056.StockQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5501.ShQuoteFields;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.bean.OneDayData;
import com.elveza.android.stockdetail.bean.PriceBoardData;
import com.elveza.android.stockdetail.fragment.chart.layer.ChartGridLayer;
import com.elveza.android.stockdetail.fragment.chart.layer.MinuteLineLayer;
import com.elveza.android.stocktable.ui.view.RiseFallBar;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.log.Logger;
import com.elveza.stock.bean.Stock;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;

import skin.lib.SkinTheme;

/**
 * 自选股分时图Fragment，右侧附带最高/最低/金额等价格面板
 */
public class SelfStockMinuteChartFragment extends AbsMinuteChartFragment {
    /**
     * Read only in updatePriceBoard and set only through setPriceBoardEnabled.
     */
    private boolean priceBoardEnabled = false;// 为 true 时，把涨跌家数通过事件总线发出
    /**
     * Read only when restartChart builds the grid layer, so a change takes effect only after the
     * next onReset.
     */
    private boolean compactMode = false;// 是否启用简洁模式
    /**
     * Appended to every request tag built here; onReset loads it from the REQS_TAG_SUFFIX
     * parameter, defaulting to empty.
     */
    private String reqTagSuffix = "";
    /**
     * Saved in onSaveInstanceState and read back in onActivityCreated, so a recreated fragment
     * keeps the value it had before recreation.
     */
    private boolean firstIn = true;// 标记首次进入
    private ChartGridLayer layerOptions;
    private MinuteLineLayer chartLayer;
    private PriceBoardRenderer priceBoardLayer;

    /**
     * Collects price board fields across responses: the first RESULT_DATA becomes the stored
     * bundle, and later ones are merged into it.
     */
    private DataBundle pushData; //数据包
    /**
     * Display strings read by PriceBoardRenderer on every draw; onReset replaces it with a new
     * empty instance.
     */
    private PriceBoardData priceBoard;

    /**
     * 构建价格面板数据（最高、最低、金额、涨跌家数等）的获取Job
     *
     * @param push 是否是push
     * @param flag 请求 tag
     * @return job
     */
    private Job buildPriceBoardJob(boolean push, final String flag) {
        DataBundle reqData = new DataBundle();
        reqData.put(StockQuoteFields.CODE, stock.getStockNum());
        reqData.put(StockQuoteFields.REQUEST_FIELDS, new SocketField[]{
                StockQuoteFields.TODAY_OR_NOW_OPEN_PRICE,
                StockQuoteFields.HIGH_PRICE,
                StockQuoteFields.LOW_PRICE,
                StockQuoteFields.WEI_BI,
                StockQuoteFields.AMOUNT,
                StockQuoteFields.PRICE_DECIMAL,
                StockQuoteFields.OPEN_PRICE,
                StockQuoteFields.UP_COUNT,
                StockQuoteFields.DOWN_COUNT,
                StockQuoteFields.FLAT_COUNT
        });
        // A non-push job marks PUSH_TYPE as REQUEST; a push job leaves PUSH_TYPE unset.
        if (!push) {
            reqData.put(StockQuoteFields.PUSH_TYPE, PushType.REQUEST);
        }

        // The callback drops any result whose CODE differs from the current stock, such as a reply
        // that arrives after the stock has changed, so that data never reaches the board.
        return SocketJobBuilder.create(new StockQuoteFields(), flag).withRequest(reqData).withOwner(this)
                .withOption(JobOptions.PRICE_BOARD).prepare().withCallback(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        DataBundle data = job.getResult();
                        String code = data.get(StockQuoteFields.CODE);
                        if (stock.getStockNum().equals(code)) {
                            updatePriceBoard(data);

                            refresh();
                        }

                    }
                }).build();
    }

    // 更新价格面板数据
    private void updatePriceBoard(DataBundle data) {

        String code = data.get(StockQuoteFields.CODE);
        if (stock.getStockNum().equals(code)) {
            // Merging keeps fields from earlier responses in one bundle, so every read below comes
            // from the combined data, not from the latest reply alone.
            if (pushData.get(StockQuoteFields.RESULT_DATA) != null) {
                pushData.get(StockQuoteFields.RESULT_DATA).merge(data.get(StockQuoteFields.RESULT_DATA)); // 合并新数据
            } else {
                pushData = data;
            }

            // A single PRICE_DECIMAL value sets both the display and the price decimal count for
            // every price on the board.
            short pricePeriod = pushData.get(StockQuoteFields.RESULT_DATA).get(StockQuoteFields.PRICE_DECIMAL);
            priceBoard.displayDecimal = pricePeriod;
            priceBoard.priceDecimal = pricePeriod;

            long openPrice = pushData.get(StockQuoteFields.RESULT_DATA).get(StockQuoteFields.OPEN_PRICE);
            long TodayOrNowOpenPrice = pushData.get(StockQuoteFields.RESULT_DATA).get(StockQuoteFields.TODAY_OR_NOW_OPEN_PRICE);
            // A zero open value shows EMPTY and leaves openPriceValue untouched; a nonzero value
            // stores both the raw number and its formatted string.
            if (TodayOrNowOpenPrice != 0) {
                priceBoard.openPriceValue = TodayOrNowOpenPrice;
                priceBoard.openPrice = DataDefaults.formatPrice(TodayOrNowOpenPrice, pricePeriod, pricePeriod);
            } else {
                priceBoard.openPrice = DataDefaults.EMPTY;
            }
            // basePrice comes from OPEN_PRICE and is the reference the renderer uses to color the
            // high and low values.
            priceBoard.basePrice = DataDefaults.formatPrice(openPrice, pricePeriod);
            long topPrice = pushData.get(StockQuoteFields.RESULT_DATA).get(StockQuoteFields.HIGH_PRICE);
            priceBoard.highPrice = DataDefaults.formatPrice((int) topPrice, pricePeriod, pricePeriod);// 最高
            long bottomPrice = pushData.get(StockQuoteFields.RESULT_DATA).get(StockQuoteFields.LOW_PRICE);
            priceBoard.lowPrice = DataDefaults.formatPrice((int) bottomPrice, pricePeriod, pricePeriod);// 最低

            // 委比
            long weiBi = pushData.get(StockQuoteFields.RESULT_DATA).get(StockQuoteFields.WEI_BI);
            priceBoard.weiBi = DataDefaults.formatWeiBi(weiBi);// 委比

            //成交金额
            long money = pushData.get(StockQuoteFields.RESULT_DATA).get(StockQuoteFields.AMOUNT);
            // Amount has three cases: zero or negative shows EMPTY, below 10000 shows the raw
            // digits, and larger values are divided by 10000 and rounded half-up to a whole
            // number. For example, 125000 gives 12.5, which rounds to 13 before formatWanUnit.
            if (money <= 0) {
                priceBoard.amount = DataDefaults.EMPTY;
            } else {
                if (money < 10000) {
                    priceBoard.amount = String.valueOf(money);
                } else {
                    BigDecimal b = new BigDecimal((1.0 * money) / 10000);
                    priceBoard.amount = DataDefaults.formatWanUnit(b.setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
                }
            }
            //上涨
            int upCount = pushData.get(StockQuoteFields.RESULT_DATA).get(StockQuoteFields.UP_COUNT);
            priceBoard.upCount = "" + upCount;
            //下跌
            int downCount = pushData.get(StockQuoteFields.RESULT_DATA).get(StockQuoteFields.DOWN_COUNT);
            priceBoard.downCount = "" + downCount;
            //平盘
            int flatCount = pushData.get(StockQuoteFields.RESULT_DATA).get(StockQuoteFields.FLAT_COUNT);
            priceBoard.flatCount = "" + flatCount;

            //通过事件总线发出涨跌家数
            if (priceBoardEnabled) {
                // The event carries the same code and counts that were just written to the board.
                RiseFallBar.RiseFallEvent event = new RiseFallBar.RiseFallEvent();
                event.setCode(code);
                event.setFlatCount(flatCount);
                event.setDownCount(downCount);
                event.setUpCount(upCount);
                EventBus.getDefault().post(event);
            }
        }

    }

    /**
     * 更新实时数据，并刷新价格面板的最高、最低、金额和基准价
     *
     * @param data       待更新的数据包
     * @param currentDay 当日分时数据
     * @param lastClose  昨收
     * @param stock      对应的股票
     * @return 父类的返回值
     */
    @Override
    public long applyRealtimeDelta(DataBundle data, OneDayData currentDay, long lastClose, Stock stock) {
        // The superclass handles the delta first, and its server time is returned unchanged after
        // the board fields are overwritten.
        long serverTime = super.applyRealtimeDelta(data, currentDay, lastClose, stock);
        // Decimals here come from currentDay, not from the PRICE_DECIMAL field that
        // updatePriceBoard uses.
        int zb = currentDay.priceDecimal;
        int zf = currentDay.displayDecimal;

        // 最高
        long maxPrice = data.get(ShQuoteFields.RESULT_DATA).get(ShQuoteFields.HIGH_PRICE);
        priceBoard.highPrice = DataDefaults.formatQuotePrice(maxPrice, zb, zf, this.stock.isWaiHui());
        // 最低
        long minPrice = data.get(ShQuoteFields.RESULT_DATA).get(ShQuoteFields.LOW_PRICE);
        priceBoard.lowPrice = DataDefaults.formatQuotePrice(minPrice, zb, zf, this.stock.isWaiHui());
        // 金额
        long amount = data.get(ShQuoteFields.RESULT_DATA).get(ShQuoteFields.AMOUNT);
        priceBoard.amount = DataDefaults.formatAmount(amount);
        // 开盘
        long openPrice = data.get(ShQuoteFields.RESULT_DATA).get(ShQuoteFields.OPEN_PRICE);
        // 昨日结算价
        long closePrice = data.get(ShQuoteFields.RESULT_DATA).get(ShQuoteFields.SETTLE_PRICE);
        // The reference price is yesterday's settle price when the stock uses it, otherwise the
        // open price. This choice changes how the renderer colors high and low.
        if (this.stock.isUseYesterdaySettle()) {
            priceBoard.basePrice = DataDefaults.formatQuotePrice(closePrice, zb, zf, this.stock.isWaiHui());
        } else {
            priceBoard.basePrice = DataDefaults.formatQuotePrice(openPrice, zb, zf, this.stock.isWaiHui());
        }

        return serverTime;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // On both visible and resumed paths, inactivate runs before activate, so activation always
        // starts from the inactive state.
        if (isVisibleToUser) {
            Logger.d("SelfStockMinuteChartFragment", "activate in setUserVisibleHint");
            inactivate();
            activate();
        } else {
            Logger.d("SelfStockMinuteChartFragment", "inactivate in setUserVisibleHint");
            inactivate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the fragment while it is paused; onResume activates it again on every resume
        // except the first.
        inactivate();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume skips reactivation, and every later resume restarts the fragment.
        if (firstIn) {
            firstIn = false;
            Logger.d("SelfStockMinuteChartFragment", "firstIn is true");
        } else {
            inactivate();
            activate();
            Logger.d("SelfStockMinuteChartFragment", "firstIn is false");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("firstIn", firstIn);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a saved "firstIn" key, the flag falls back to true.
        if (savedInstanceState != null)
            firstIn = savedInstanceState.getBoolean("firstIn", true);// 恢复首次进入标识
    }

    @Override
    public void reSkin(SkinTheme skinTheme) {
        super.reSkin(skinTheme);
        // Rebuilds the renderer list so the board is drawn again. The divider color is read on
        // each draw, but labelColor was fixed when the renderer was built.
        refresh();
    }

    @Override
    protected void onReset() {
        super.onReset();
        // restartChart reads stock and compactMode, so both must already be set when onReset runs.
        restartChart();
        priceBoard = new PriceBoardData();
        pushData = new DataBundle();
        reqTagSuffix = getParameter("REQS_TAG_SUFFIX", "");
    }

    @Override
    protected void onActivate() {
        if (stock != null) {
            Logger.d("SelfStockMinuteChartFragment", "onActivate:" + stock.getStockNum());
        }
        // Activation needs dayData and stock. If either is null, only an error is logged and the
        // superclass activation is skipped.
        if (dayData != null && stock != null) {
            super.onActivate();
            dayData.isLoaded = false;
            // The data is marked not loaded and typed as 1, and its label 0 is set to the volume
            // label before any request is sent.
            dayData.dataType = 1;
            dayData.labels.put(0, getVolumeLabel(stock));
            showLoadingChart();
        } else {
            Logger.e("SelfStockMinuteChartFragment", "onActivate invoked before onReset!!!");
        }

    }

    @Override
    protected void onInactivate() {
        if (stock != null) {
            Logger.d("SelfStockMinuteChartFragment", "onInactivate:" + stock.getStockNum());
        }
    }

    @Override
    public void applyQuoteData(DataBundle resultData, OneDayData currentDay, Stock stock) {
        super.applyQuoteData(resultData, currentDay, stock);
        // Each applied quote starts a non-push minute snapshot request whose tag carries the stock
        // code and suffix.
        requestMinuteSnapshot(false, "SelfStockMinuteChartFragment-P5066-" + this.stock.getStockNum() + reqTagSuffix).start();
    }

    private void showLoadingChart() {
        Logger.d("SelfStockMinuteChartFragment", "send minute data request");
        Job job;
        // A windows-server stock gets only the realtime minute job. Any other stock gets the
        // minute data job, and the price board job is started before it.
        if (stock.isToWindowsServer()) {
            job = requestRealtimeMinute("SelfStockMinuteChartFragment-P5501-" + stock.getStockNum() + reqTagSuffix);
        } else {
            job = requestMinuteData("SelfStockMinuteChartFragment-P5056-meta-" + stock.getStockNum() + reqTagSuffix);
            // 价格面板数据单独请求，不等待分时数据
            buildPriceBoardJob(false, "SelfStockMinuteChartFragment-P5056-priceboard-" + stock.getStockNum() + reqTagSuffix).start();
        }
        job.start();
    }

    @Override
    public void refresh() {
        OneDayData dayData;
        // The copy is taken under the same lock that guards dayData, so the chart layer gets a
        // consistent copy while updates continue.
        synchronized (this) {
            dayData = this.dayData.snapshot();
        }
        computeChangeFields(dayData);
        // The array holds the grid first, then the minute line, then the price board.
        chartView.setRenderers(new ChartView.ChartRenderer[]{layerOptions, chartLayer, priceBoardLayer});
    }

    public void setPriceBoardEnabled(boolean priceBoardEnabled) {
        this.priceBoardEnabled = priceBoardEnabled;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    private void restartChart() {

        // The grid is a single hidden cell with a fixed scale.
        layerOptions = new ChartGridLayer();
        layerOptions.setScalable(false);
        layerOptions.setGridVisible(false);
        layerOptions.setRowCount(1);
        layerOptions.setColumnCount(1);
        layerOptions.setGridStyle(3);
        layerOptions.setCompactMode(compactMode);

        // 右侧留出 117dp 给价格面板
        layerOptions.setMargins(0, 1, 117, 0);

        priceBoardLayer = new PriceBoardRenderer();

        // The minute line is built on the same grid options, so it shares the grid's margins and
        // compact mode.
        chartLayer = new MinuteLineLayer(layerOptions);

        chartLayer.setStock(stock);

        chartLayer.setScaleEnabled(false);

    }

    private void computeChangeFields(OneDayData dayData) {

        // The chart layer receives the snapshot taken in refresh, not the live dayData.
        chartLayer.setData(dayData);

    }


    /**
     * Draws a vertical divider at the board's left edge, then label and value rows. Row n sits at
     * n times baseline, with three rows always shown and three more for SH/SZ codes.
     */
    private class PriceBoardRenderer extends ChartView.ChartRenderer {
        float textSize = 0;
        int padding = DensityUtil.dpToPx(5.0F);
        int labelColor;
        Paint linePaint;
        Paint textPaint;
        Rect textBounds = new Rect();

        PriceBoardRenderer() {
            labelColor = ColorUtil.getColor(R.color.em_skin_color_17);
            textPaint = new Paint();
            textPaint.setColor(labelColor);
            textPaint.setAntiAlias(true);
            linePaint = new Paint();
            linePaint.setColor(ColorUtil.getColor(R.color.em_skin_color_18));
            linePaint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public void draw(Canvas canvas) {
            // The font is fitted once, on the first draw. fitTextSize also leaves textPaint at the
            // chosen size and textBounds measured for "最高", and baseline and textStart depend on
            // both.
            if (textSize == 0) {
                textSize = this.fitTextSize(canvas.getHeight(), (int) DensityUtil.spToPx(14.0F));
            }


            int width = 117;
            int x = canvas.getWidth() - DensityUtil.dpToPx(width);
            linePaint.setColor(ColorUtil.getColor(R.color.em_skin_color_18));
            canvas.drawLine(x, 0, x, canvas.getHeight(), linePaint);

            // Each row is one text height plus one padding tall. For example, a 30px text height
            // with 10px padding puts the rows at 40, 80 and 120.
            float baseline = this.textBounds.height() + this.padding;
            // Values start after the label's width plus two paddings: one before the label and one
            // gap after it.
            float textStart = x + this.textBounds.width() + 2 * this.padding;

            textPaint.setColor(labelColor);
            canvas.drawText("最高", x + this.padding, baseline, textPaint);
            // High and low are colored by comparing them with basePrice through
            // PriceBoardData.getPriceColor.
            int maxColor = PriceBoardData.getPriceColor(priceBoard.highPrice, priceBoard.basePrice);
            textPaint.setColor(maxColor);
            canvas.drawText(priceBoard.highPrice, textStart, baseline, textPaint);

            textPaint.setColor(labelColor);
            canvas.drawText("最低", x + this.padding, baseline * 2, textPaint);
            int minColor = PriceBoardData.getPriceColor(priceBoard.lowPrice, priceBoard.basePrice);
            textPaint.setColor(minColor);
            canvas.drawText(priceBoard.lowPrice, textStart, baseline * 2, textPaint);

            textPaint.setColor(labelColor);
            canvas.drawText("金额", x + this.padding, baseline * 3, textPaint);
            // Amount is drawn in the label color, not colored against a reference price.
            canvas.drawText(priceBoard.amount, textStart, baseline * 3, textPaint);

            // 沪深股票额外显示涨跌家数
            if (!stock.isToWindowsServer() && isMarketStock(getStock())) {
                textPaint.setColor(labelColor);
                canvas.drawText("上涨", x + this.padding, baseline * 4, textPaint);

                //上涨数
                textPaint.setColor(ColorUtil.getColor(R.color.em_skin_color_20));
                canvas.drawText(priceBoard.upCount, textStart, baseline * 4, textPaint);

                //平盘数
                textPaint.setColor(labelColor);
                canvas.drawText("平盘", x + this.padding, baseline * 5, textPaint);
                canvas.drawText(priceBoard.flatCount, textStart, baseline * 5, textPaint);

                //下跌数
                textPaint.setColor(labelColor);
                canvas.drawText("下跌", x + this.padding, baseline * 6, textPaint);

                textPaint.setColor(ColorUtil.getColor(R.color.em_skin_color_19));
                canvas.drawText(priceBoard.downCount, textStart, baseline * 6, textPaint);
            }
        }

        private boolean isMarketStock(Stock stock) {
            // Returns false for a null stock.
            return stock != null && (stock.getStockNum().startsWith("SH") || stock.getStockNum().startsWith("SZ"));
        }

        // 缩小字号，直到六行文字能放进给定高度（最小 6）
        private int fitTextSize(float viewHeight, int fontSize) {
            // Measures "最高" at the given size and needs six text heights plus seven paddings. It
            // lowers the size by one until that fits the view height. For example, a 200px view
            // with 10px padding needs a text height of at most 21.6px.
            textPaint.setTextSize(fontSize);
            textPaint.getTextBounds("最高", 0, 2, textBounds);
            float y = 6f * textBounds.height() + 7f * this.padding;
            while (y > viewHeight && --fontSize >= 6) {
                textPaint.setTextSize(fontSize);
                textPaint.getTextBounds("最高", 0, 2, textBounds);
                y = 6f * textBounds.height() + 7f * this.padding;
            }
            return fontSize;
        }
    }


}
