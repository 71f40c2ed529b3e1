package com.elveza.android.stockdetail.fragment.chart;

import com.elveza.android.chart.ChartView;
import com.elveza.android.data.ContextKey;
import com.elveza.android.data.DataBundle;
import com.elveza.android.stockdetail.bean.OneDayData;
import com.elveza.android.stockdetail.fragment.chart.layer.ChartGridLayer;
import com.elveza.android.stockdetail.fragment.chart.layer.MinuteLineLayer;
import com.elveza.stock.bean.Stock;

/**
 * The minute chart of the stock's trading day: price and average lines over the day's grid,
 * kept up to date from the quote server. Charts of the same host ask the host for the full
 * screen by dispatching {@link #KEY_FULL_SCREEN}.
 */
public class OneDayChartFragment extends AbsMinuteChartFragment {

    /** Dispatched by a chart that asks for the full-screen chart. */
    public static final ContextKey<DataBundle> KEY_FULL_SCREEN = ContextKey.create("one_day.full_screen");

    private ChartGridLayer gridLayer;
    private MinuteLineLayer lineLayer;

    @Override
    protected void onReset() {
        super.onReset();
        gridLayer = new ChartGridLayer();
        gridLayer.setRowCount(4);
        gridLayer.setColumnCount(4);
        gridLayer.setSubChartCount(1);
        lineLayer = new MinuteLineLayer(gridLayer);
        lineLayer.setStock(stock);
    }

    @Override
    protected void onActivate() {
        if (stock == null || dayData == null) {
            return;
        }
        super.onActivate();
        dayData.isLoaded = false;
        dayData.subChartCount = 1;
        dayData.labels.put(0, getVolumeLabel(stock));
        if (stock.isToWindowsServer()) {
            requestRealtimeMinute("OneDayChartFragment-P5501-" + stock.getStockNum()).start();
        } else {
            requestMinuteData("OneDayChartFragment-P5056-" + stock.getStockNum()).start();
        }
    }

    @Override
    public void applyQuoteData(DataBundle data, OneDayData dayData, Stock stock) {
        super.applyQuoteData(data, dayData, stock);
        requestMinuteSnapshot(false, "OneDayChartFragment-P5066-" + this.stock.getStockNum()).start();
    }

    @Override
    public void refresh() {
        if (dayData == null || lineLayer == null) {
            return;
        }
        OneDayData data;
        synchronized (this) {
            data = dayData.snapshot();
        }
        lineLayer.setData(data);
        chartView.setRenderers(new ChartView.ChartRenderer[]{gridLayer, lineLayer});
    }
}
