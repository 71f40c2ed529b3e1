/*
 * Loads a stock's daily bars when the fragment becomes active and turns them into the fields that
 * refresh and the inner KLineLayer read. onActivate reads the indicator settings and sends the
 * request. setBars fills the price arrays and works out every indicator. refresh picks the window
 * of bars that fits the width, sets the price range and hands a coordinate converter to the
 * drawing board. The bar arrays, start, barWidth and the price range are shared state, so setBars
 * and refresh must finish before the layer draws from them.
 */
package com.elveza.android.stockdetail.fragment.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elveza.android.activity.KLineConfigActivity;
import com.elveza.android.chart.ChartFragment;
import com.elveza.android.chart.ChartView;
import com.elveza.android.data.DataBundle;
import com.elveza.android.drawing.DrawingBoard;
import com.elveza.android.drawing.coordinate.KLineCoordinateConverter;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.protocol.kline.KLineProtocol;
import com.elveza.android.stock.R;
import com.elveza.android.stockdetail.fragment.chart.layer.ChartGridLayer;
import com.elveza.android.stockdetail.fragment.chart.layer.TextLayer;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.config.KLineDrawingConfig;
import com.elveza.stock.bean.Stock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 日K线: the stock's daily bars (P6030) as candles, the newest that fit, with what the K-line
 * settings ({@link KLineConfigActivity}) switch on: the 5, 10 and 20 day averages over them, and
 * volume, MACD, KDJ and RSI each in a cell below. When the remote config turns K-line drawing on,
 * a {@link DrawingBoard} lies over the candles with a converter made from the bars shown; "画线"
 * opens its tools, and what is drawn is kept for the stock.
 */
public class KLineChartFragment extends ChartFragment {

    /**
     * The order here is the order of the cells below the candles. drawCell tests only "VOL",
     * "MACD" and "KDJ"; any other name is drawn as RSI.
     */
    static final String[] SUB_CHARTS = {"VOL", "MACD", "KDJ", "RSI"};
    private static final int[] MA_DAYS = {5, 10, 20};
    /**
     * LINE_COLORS[j] colours average j, and it is also used for the DIF and DEA lines, the K, D
     * and J lines and the RSI line. So it needs at least as many entries as MA_DAYS and as the
     * three KDJ lines.
     */
    private static final int[] LINE_COLORS = {R.color.em_skin_color_24, R.color.em_skin_color_28, R.color.em_skin_color_21};

    private final ChartGridLayer gridLayer = new ChartGridLayer();
    private final TextLayer textLayer = new TextLayer();
    private FrameLayout rootView;
    private ChartView chartView;
    private DrawingBoard drawingBoard;
    private TextView drawButton;
    /**
     * The cache key last given to the board. A different stock gives a new key, which makes
     * updateDrawingBoard restore that stock's drawings instead of only moving the current ones.
     */
    private String boardKey;
    private boolean editing;

    /** The bars, the oldest first: dates (yyyymmdd), prices in yuan, volumes; null while loading. */
    long[] dates;
    /**
     * Every array has the same length, since setBars fills them all in one loop.
     */
    double[] open, high, low, close, volume;
    /** The indicators of each bar (NaN before a bar has enough days). */
    double[][] averages;
    double[][] macd;
    double[][] kdj;
    double[] rsi;
    /**
     * When set, the averages also widen the price range in refresh, not only their lines.
     */
    boolean showAverages;
    final List<String> subCharts = new ArrayList<>();
    /** The bars shown, from start on, each barWidth wide, and the main area's price range. */
    int start;
    double barWidth;
    double maxPrice;
    double minPrice;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = new FrameLayout(inflater.getContext());
        chartView = new ChartView(inflater.getContext());
        chartView.setName(getClass().getName());
        rootView.addView(chartView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        chartView.setOnSizeChangedListener(new ChartView.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // The number of bars that fit depends on the width, so every size change works the
                // window out again.
                refresh();
            }
        });
        // the main area's top left corner is the chart's, where the drawing board's converter starts
        gridLayer.setPadding(0, 0, 0, 14);
        // dates is still null here, so this shows the loading text.
        refresh();
        return rootView;
    }

    @Override
    protected void onReset() {
        // A null dates makes refresh show the loading text; the older arrays are left in place but
        // are not read while dates is null.
        dates = null;
        // If the board was in edit mode, closing it saves what was drawn before the stock changes.
        setEditing(false);
        refresh();
    }

    @Override
    protected void onActivate() {
        // The settings are read on every activation, so changes made in KLineConfigActivity apply
        // when the user returns.
        showAverages = KLineConfigActivity.isIndicatorOn("MA");
        subCharts.clear();
        for (String name : SUB_CHARTS) {
            if (KLineConfigActivity.isIndicatorOn(name)) {
                subCharts.add(name);
            }
        }
        gridLayer.setSubChartCount(subCharts.size());
        refresh();
        // The callbacks compare this captured stock by reference, so a reply that arrives after
        // the stock changed is ignored.
        final Stock stock = getStock();
        DataBundle request = new DataBundle();
        request.put(KLineProtocol.STOCK_CODE, stock.getStockNum());
        SocketJobBuilder.create(new KLineProtocol(), "KLineChartFragment-P6030")
                .request(request)
                .bindTo(this)
                .onSuccess(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        if (stock == getStock()) {
                            setBars(job.getResponse());
                        }
                    }
                })
                .onFail(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        // a code the quote server doesn't hold has no bars
                        if (stock == getStock()) {
                            // An empty bundle gives zero bars, so refresh shows "暂无数据" instead of
                            // the loading text.
                            setBars(new DataBundle());
                        }
                    }
                })
                .build()
                .start();
    }

    @Override
    protected void onInactivate() {
        setEditing(false);
    }

    void setBars(DataBundle data) {
        List<DataBundle> list = data.get(KLineProtocol.BAR_LIST);
        // A missing bar list is treated like an empty one.
        int n = list == null ? 0 : list.size();
        Short decimal = data.get(KLineProtocol.DECIMAL);
        // Prices arrive as scaled integers, with 2 places when no decimal is sent. For example,
        // OPEN 1234 with decimal 2 becomes 12.34. Volumes are not scaled.
        double scale = Math.pow(10, decimal == null ? 2 : decimal);
        dates = new long[n];
        open = new double[n];
        high = new double[n];
        low = new double[n];
        close = new double[n];
        volume = new double[n];
        for (int i = 0; i < n; i++) {
            DataBundle bar = list.get(i);
            dates[i] = bar.get(KLineProtocol.DATE);
            open[i] = bar.get(KLineProtocol.OPEN) / scale;
            high[i] = bar.get(KLineProtocol.HIGH) / scale;
            low[i] = bar.get(KLineProtocol.LOW) / scale;
            close[i] = bar.get(KLineProtocol.CLOSE) / scale;
            volume[i] = bar.get(KLineProtocol.VOLUME);
        }
        // averages[i] belongs to MA_DAYS[i].
        averages = new double[MA_DAYS.length][];
        for (int i = 0; i < MA_DAYS.length; i++) {
            averages[i] = movingAverage(close, MA_DAYS[i]);
        }
        macd = macd(close);
        kdj = kdj(high, low, close);
        // RSI uses a 6 day smoothing.
        rsi = rsi(close, 6);
        refresh();
    }

    /** The average close of the last days, from the bar that has that many days on. */
    static double[] movingAverage(double[] close, int days) {
        double[] result = new double[close.length];
        double sum = 0;
        for (int i = 0; i < close.length; i++) {
            // A running sum adds the newest close and drops the one leaving the window. With days
            // 5, index 4 gives (c0+…+c4)/5, and index 5 adds c5 and removes c0.
            sum += close[i] - (i >= days ? close[i - days] : 0);
            // Bars before the first full window are NaN. drawLine skips them and refresh leaves
            // them out of the range; with fewer bars than days, every value is NaN.
            result[i] = i >= days - 1 ? sum / days : Double.NaN;
        }
        return result;
    }

    /** MACD(12, 26, 9): DIF, the difference of the 12 and 26 day EMAs; DEA, its 9 day EMA; and 2 × (DIF − DEA). */
    static double[][] macd(double[] close) {
        int n = close.length;
        double[] dif = new double[n];
        double[] dea = new double[n];
        double[] bar = new double[n];
        double ema12 = 0;
        double ema26 = 0;
        for (int i = 0; i < n; i++) {
            // Each EMA weights the new close by 2/(N+1): 2/13 for 12 days and 2/27 for 26 days.
            // Both start at the first close, so dif[0] is 0.
            ema12 = i == 0 ? close[0] : (ema12 * 11 + close[i] * 2) / 13;
            ema26 = i == 0 ? close[0] : (ema26 * 25 + close[i] * 2) / 27;
            dif[i] = ema12 - ema26;
            // DEA weights the new DIF by 2/10 and starts at dif[0].
            dea[i] = i == 0 ? dif[0] : (dea[i - 1] * 8 + dif[i] * 2) / 10;
            bar[i] = 2 * (dif[i] - dea[i]);
        }
        return new double[][]{dif, dea, bar};
    }

    /** KDJ(9, 3, 3): K and D smooth the close's place in the 9 day range (from 50), J = 3K − 2D. */
    static double[][] kdj(double[] high, double[] low, double[] close) {
        int n = close.length;
        double[][] result = new double[3][n];
        double k = 50;
        double d = 50;
        for (int i = 0; i < n; i++) {
            double highest = high[i];
            double lowest = low[i];
            // The window is the last 9 bars including bar i: bars i-8 to i-1 here, plus bar i,
            // which seeds the high and low. Early bars use fewer, for example bars 0 to 3 at i =
            // 3.
            for (int j = Math.max(0, i - 8); j < i; j++) {
                highest = Math.max(highest, high[j]);
                lowest = Math.min(lowest, low[j]);
            }
            // A flat range gives 50, which avoids dividing by zero. Otherwise a close at the
            // window's low gives 0 and one at its high gives 100.
            double rsv = highest == lowest ? 50 : (close[i] - lowest) / (highest - lowest) * 100;
            // Example: from 50, a first RSV of 80 gives K = (100+80)/3 = 60, D = (100+60)/3 ≈
            // 53.33, and J = 180 − 106.67 ≈ 73.33.
            k = (2 * k + rsv) / 3;
            d = (2 * d + k) / 3;
            result[0][i] = k;
            result[1][i] = d;
            // J can leave 0–100, which is why drawCell widens the KDJ range by J.
            result[2][i] = 3 * k - 2 * d;
        }
        return result;
    }

    /** RSI: the smoothed rises over the smoothed moves of the close, in percent, from the second bar on. */
    static double[] rsi(double[] close, int days) {
        double[] result = new double[close.length];
        // Index 0 stays NaN, because the first bar has no change.
        Arrays.fill(result, Double.NaN);
        double rise = 0;
        double move = 0;
        for (int i = 1; i < close.length; i++) {
            double change = close[i] - close[i - 1];
            // Each new change gets weight 1/days. Example with days 6: a first change of +0.6
            // gives rise = move = 0.1, so 100. A next change of −0.3 gives rise ≈ 0.0833 and move
            // ≈ 0.1333, so 62.5.
            rise = (rise * (days - 1) + Math.max(change, 0)) / days;
            move = (move * (days - 1) + Math.abs(change)) / days;
            // A close that has never moved gives 50, which avoids dividing by zero.
            result[i] = move == 0 ? 50 : rise / move * 100;
        }
        return result;
    }

    /** Works out the bars shown and draws them, or the loading or empty text; the board follows. */
    @Override
    public void refresh() {
        // Before onCreateView there is no view to draw on.
        if (chartView == null) {
            return;
        }
        // Null means loading and empty means no bars. A null converter hides the drawing board in
        // both cases.
        if (dates == null || dates.length == 0) {
            textLayer.setText(dates == null ? "正在加载..." : "暂无数据");
            chartView.drawRenderers(new ChartView.ChartRenderer[]{textLayer});
            updateDrawingBoard(null);
            return;
        }
        // The width is 0 before layout; the size listener calls refresh again once the chart has
        // its size.
        if (chartView.getWidth() == 0) {
            // drawn when the chart has its size
            return;
        }
        // the grid's rects come from the chart it is drawn on
        chartView.drawRenderers(new ChartView.ChartRenderer[]{gridLayer, new KLineLayer()});
        Rect content = gridLayer.getContentRect();
        barWidth = DensityUtil.dp2px(6);
        // The last floor(width / barWidth) bars are shown, and at least one. Example: a 900 px
        // content width with 18 px bars fits 50, so 200 bars give start 150 and 30 bars give start
        // 0.
        start = Math.max(0, dates.length - Math.max(1, (int) (content.width() / barWidth)));
        // The range covers the visible highs and lows and, when averages are shown, their non-NaN
        // values.
        maxPrice = -Double.MAX_VALUE;
        minPrice = Double.MAX_VALUE;
        for (int i = start; i < dates.length; i++) {
            maxPrice = Math.max(maxPrice, high[i]);
            minPrice = Math.min(minPrice, low[i]);
            for (int j = 0; showAverages && j < averages.length; j++) {
                if (!Double.isNaN(averages[j][i])) {
                    maxPrice = Math.max(maxPrice, averages[j][i]);
                    minPrice = Math.min(minPrice, averages[j][i]);
                }
            }
        }
        // A flat window, such as every price at 10.00, is widened to 9.99–10.01, so y() never
        // divides by zero.
        if (maxPrice - minPrice < 0.01) {
            maxPrice += 0.01;
            minPrice -= 0.01;
        }
        // The converter gets the price range, all the dates, the first and last visible dates and
        // the sizes, so drawings can be placed by date and price.
        updateDrawingBoard(new KLineCoordinateConverter(maxPrice, minPrice, dates, dates[start], dates[dates.length - 1],
                barWidth, content.width(), content.height()));
    }

    /**
     * The drawing board over the candles, when the remote config turns drawing on: what is drawn
     * for the stock comes back on its converter the first time, later converters move it along.
     */
    private void updateDrawingBoard(KLineCoordinateConverter converter) {
        // Drawing needs both bars (a converter) and the remote flag; Boolean.TRUE.equals treats a
        // null flag as off.
        boolean on = converter != null && Boolean.TRUE.equals(KLineDrawingConfig.isKLineDrawingOn.get());
        // The board and its button are made only the first time drawing is on; after that they are
        // only shown or hidden.
        if (drawingBoard == null) {
            if (!on) {
                return;
            }
            drawingBoard = new DrawingBoard(rootView.getContext());
            rootView.addView(drawingBoard, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            drawButton = new TextView(rootView.getContext());
            drawButton.setId(R.id.btn_kline_drawing);
            drawButton.setText("画线");
            drawButton.setTextColor(ColorUtil.getColor(R.color.em_skin_color_24));
            drawButton.setPadding(DensityUtil.dp2px(8), DensityUtil.dp2px(4), DensityUtil.dp2px(8), DensityUtil.dp2px(4));
            drawButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setEditing(!editing);
                }
            });
            // The button sits at the top right, over the chart and the board.
            rootView.addView(drawButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        }
        drawingBoard.setVisibility(on ? View.VISIBLE : View.GONE);
        drawButton.setVisibility(on ? View.VISIBLE : View.GONE);
        if (!on) {
            return;
        }
        String key = "KlineDrawing" + getStock().getStockNum();
        // For the same stock only the converter changes, so the drawings follow a new window or
        // size. A new stock sets the cache key and restores its saved drawings.
        if (key.equals(boardKey)) {
            drawingBoard.setCoordinateConverter(converter);
        } else {
            boardKey = key;
            drawingBoard.setCacheKey(key);
            drawingBoard.restoreGraphs(converter);
        }
    }

    /** Opens or closes the board's tools; what was drawn is kept when they close. */
    private void setEditing(boolean on) {
        // Without a board there is nothing to switch, and a repeated state would save twice.
        if (drawingBoard == null || editing == on) {
            return;
        }
        if (!on) {
            // The drawings are saved before edit mode is left.
            drawingBoard.saveGraphs();
        }
        editing = on;
        drawingBoard.setEditModeOn(on);
        drawButton.setText(on ? "完成" : "画线");
    }

    DrawingBoard getDrawingBoard() {
        return drawingBoard;
    }

    /** The candles, the averages over them, the cells' indicators, the price and date labels. */
    private class KLineLayer extends ChartView.ChartRenderer {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private float x(int i) {
            // The centre of bar i. Example: start 150, i 152 and barWidth 18 give left + 45.
            return (float) (gridLayer.getContentRect().left + (i - start + 0.5) * barWidth);
        }

        private float y(Rect rect, double value, double max, double min) {
            // Maps max to the rect's top and min to its bottom. Every caller gives max > min:
            // refresh widens a flat range, VOL uses at least 1, MACD at least 1e-6, and KDJ and
            // RSI at least 0–100.
            return (float) (rect.top + (max - value) / (max - min) * rect.height());
        }

        @Override
        public void draw(Canvas canvas) {
            Rect content = gridLayer.getContentRect();
            // The body is one pixel narrower than the slot on each side, and never under 1 px
            // wide.
            float half = (float) Math.max(1, barWidth / 2 - 1);
            for (int i = start; i < dates.length; i++) {
                paint.setColor(ColorUtil.getColor(close[i] >= open[i] ? R.color.em_skin_color_20 : R.color.em_skin_color_19));
                // A rising day (close ≥ open) is drawn hollow in one colour and a falling day is
                // filled in the other.
                paint.setStyle(close[i] >= open[i] ? Paint.Style.STROKE : Paint.Style.FILL);
                canvas.drawLine(x(i), y(content, high[i], maxPrice, minPrice), x(i), y(content, low[i], maxPrice, minPrice), paint);
                float top = y(content, Math.max(open[i], close[i]), maxPrice, minPrice);
                // The body is at least 1 px tall, so a day that opens and closes at the same price
                // still shows.
                float bottom = Math.max(top + 1, y(content, Math.min(open[i], close[i]), maxPrice, minPrice));
                canvas.drawRect(x(i) - half, top, x(i) + half, bottom, paint);
            }
            for (int j = 0; showAverages && j < averages.length; j++) {
                drawLine(canvas, content, averages[j], maxPrice, minPrice, LINE_COLORS[j]);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(DensityUtil.sp2px(10));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            paint.setColor(ColorUtil.getColor(R.color.em_skin_color_14));
            // The range's top is labelled at the upper left and its bottom at the lower left.
            canvas.drawText(String.format("%.2f", maxPrice), content.left + 2, content.top - metrics.ascent, paint);
            canvas.drawText(String.format("%.2f", minPrice), content.left + 2, content.bottom - metrics.descent, paint);
            for (int c = 0; c < subCharts.size(); c++) {
                Rect cell = gridLayer.getCellRect(c);
                paint.setColor(ColorUtil.getColor(R.color.em_skin_color_14));
                // The baseline is just above the cell, so the name sits over its cell.
                canvas.drawText(subCharts.get(c), cell.left + 2, cell.top - metrics.descent, paint);
                drawCell(canvas, cell, subCharts.get(c));
                // drawCell leaves the paint stroking (through drawLine), so fill is restored
                // before the next label.
                paint.setStyle(Paint.Style.FILL);
            }
            float dateY = gridLayer.getPlotRect().bottom - metrics.descent;
            paint.setColor(ColorUtil.getColor(R.color.em_skin_color_14));
            canvas.drawText(String.valueOf(dates[start]), content.left, dateY, paint);
            paint.setTextAlign(Paint.Align.RIGHT);
            // The last date ends at the right edge of the last bar. The alignment is set back so
            // later text starts at the left again.
            canvas.drawText(String.valueOf(dates[dates.length - 1]), x(dates.length - 1) + half, dateY, paint);
            paint.setTextAlign(Paint.Align.LEFT);
        }

        private void drawCell(Canvas canvas, Rect cell, String name) {
            if (name.equals("VOL")) {
                // Volume is scaled from 0 to the largest visible volume, and the floor of 1 keeps
                // all-zero volumes from dividing by zero.
                double max = 1;
                for (int i = start; i < dates.length; i++) {
                    max = Math.max(max, volume[i]);
                }
                drawBars(canvas, cell, volume, max, 0);
            } else if (name.equals("MACD")) {
                // The range is symmetric around the largest visible |DIF|, |DEA| or bar, so zero
                // is the cell's middle line.
                double max = 1e-6;
                for (double[] values : macd) {
                    for (int i = start; i < dates.length; i++) {
                        max = Math.max(max, Math.abs(values[i]));
                    }
                }
                drawBars(canvas, cell, macd[2], max, -max);
                drawLine(canvas, cell, macd[0], max, -max, LINE_COLORS[0]);
                drawLine(canvas, cell, macd[1], max, -max, LINE_COLORS[1]);
            } else if (name.equals("KDJ")) {
                // The cell spans at least 0–100 and is widened by J, the line that can leave that
                // band.
                double max = 100;
                double min = 0;
                for (int i = start; i < dates.length; i++) {
                    max = Math.max(max, kdj[2][i]);
                    min = Math.min(min, kdj[2][i]);
                }
                for (int j = 0; j < kdj.length; j++) {
                    drawLine(canvas, cell, kdj[j], max, min, LINE_COLORS[j]);
                }
            } else {
                // RSI keeps a fixed 0–100 scale, and any name not matched above lands here.
                drawLine(canvas, cell, rsi, 100, 0, LINE_COLORS[0]);
            }
        }

        /** Bars from the zero line (or the cell's bottom), red for a rising day or a positive value. */
        private void drawBars(Canvas canvas, Rect cell, double[] values, double max, double min) {
            float half = (float) Math.max(1, barWidth / 2 - 1);
            float base = y(cell, 0, max, min);
            paint.setStyle(Paint.Style.FILL);
            for (int i = start; i < dates.length; i++) {
                // With a signed range (MACD) a bar is coloured by its sign; with a zero-based one
                // (volume) it takes its day's candle colour.
                boolean up = min < 0 ? values[i] >= 0 : close[i] >= open[i];
                paint.setColor(ColorUtil.getColor(up ? R.color.em_skin_color_20 : R.color.em_skin_color_19));
                float top = y(cell, values[i], max, min);
                canvas.drawRect(x(i) - half, Math.min(top, base), x(i) + half, Math.max(top, base), paint);
            }
        }

        private void drawLine(Canvas canvas, Rect rect, double[] values, double max, double min, int color) {
            Path path = new Path();
            boolean started = false;
            for (int i = start; i < dates.length; i++) {
                // NaN values come only before an indicator has enough bars, so each line starts at
                // its first real value.
                if (Double.isNaN(values[i])) {
                    continue;
                }
                float y = y(rect, values[i], max, min);
                if (started) {
                    path.lineTo(x(i), y);
                } else {
                    path.moveTo(x(i), y);
                    started = true;
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(DensityUtil.dp2px(1));
            paint.setColor(ColorUtil.getColor(color));
            canvas.drawPath(path, paint);
            // The stroke width goes back to 0 (hairline) for the later candle lines.
            paint.setStrokeWidth(0);
        }
    }
}
