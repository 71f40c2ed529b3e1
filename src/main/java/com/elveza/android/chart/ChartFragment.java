package com.elveza.android.chart;

import android.os.Handler;
import android.os.Looper;
import skin.lib.BaseSkinFragment;

import com.elveza.android.data.DataBundle;
import com.elveza.stock.bean.Stock;

import java.util.HashMap;
import java.util.Map;

/**
 * A chart of one stock. Its host binds the stock and switches the chart on (activate) and off
 * (inactivate); the first activation after a new stock resets the chart first. Charts of one
 * host share data: what one dispatches, the host hands to the others.
 */
public abstract class ChartFragment extends BaseSkinFragment {

    /** Where the chart is shown. */
    public enum ChartMode {
        MAIN_CHART, COMPARE_CHART_NO1, COMPARE_CHART_NO2, SELF_STOCK_LAND_CHART, SUPER_L2_MAIN_CHART
    }

    /** Told of the data that a chart dispatches. */
    public interface OnDataDispatchListener {
        void onDataDispatched(ChartFragment source, DataBundle data);
    }

    private final Map<String, Object> parameters = new HashMap<>();
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private Stock stock;
    private boolean active;
    private boolean resetPending = true;
    private ChartMode chartMode = ChartMode.MAIN_CHART;
    private OnDataDispatchListener dataDispatchListener;
    private DataBundle pendingData;

    public void bindStock(Stock stock) {
        this.stock = stock;
        resetPending = true;
        onBindStock(stock);
    }

    protected void onBindStock(Stock stock) {
    }

    public Stock getStock() {
        return stock;
    }

    /** Starts the chart: it resets first if a stock was bound since, then loads its data. */
    public void activate() {
        if (active || stock == null) {
            return;
        }
        if (resetPending) {
            reset();
        }
        active = true;
        onActivate();
        if (pendingData != null && isDataReady()) {
            DataBundle data = pendingData;
            pendingData = null;
            onDataReceived(data);
        }
    }

    public void inactivate() {
        if (active) {
            active = false;
            onInactivate();
        }
    }

    /** Drops what the chart shows and holds, for the bound stock. */
    public void reset() {
        resetPending = false;
        onReset();
    }

    public boolean isActive() {
        return active;
    }

    /** Marks the chart as on or off without starting or stopping it, so that activate runs again. */
    public void setActive(boolean active) {
        this.active = active;
    }

    protected void onActivate() {
    }

    protected void onInactivate() {
    }

    protected void onReset() {
    }

    /** Draws the chart again from its data. */
    public void refresh() {
    }

    public ChartMode getChartMode() {
        return chartMode;
    }

    public void setChartMode(ChartMode chartMode) {
        this.chartMode = chartMode;
    }

    public void setParameter(String key, Object value) {
        parameters.put(key, value);
    }

    public Object getParameter(String key) {
        return parameters.get(key);
    }

    @SuppressWarnings("unchecked")
    public <T> T getParameter(String key, T fallback) {
        Object value = parameters.get(key);
        return value == null ? fallback : (T) value;
    }

    public void setOnDataDispatchListener(OnDataDispatchListener listener) {
        dataDispatchListener = listener;
    }

    /** Hands data to the other charts of the host. */
    protected void dispatchData(DataBundle data) {
        if (dataDispatchListener != null) {
            dataDispatchListener.onDataDispatched(this, data);
        }
    }

    /** Data from another chart; kept until this chart is ready for it. */
    public void receiveData(DataBundle data) {
        if (active && isDataReady()) {
            onDataReceived(data);
        } else {
            pendingData = data;
        }
    }

    protected boolean isDataReady() {
        return true;
    }

    protected void onDataReceived(DataBundle data) {
    }

    public void runOnUiThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            uiHandler.post(action);
        }
    }
}
