package com.elveza.android.chart;

import com.elveza.android.data.DataBundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The data hub of a group of charts: what one chart dispatches goes to the other charts and to
 * the listeners, such as the screen's title that shows the latest price.
 */
public class ChartDataSource implements ChartFragment.OnDataDispatchListener {

    public interface Listener {
        void onDataChanged(DataBundle data);
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<ChartFragment> charts = new CopyOnWriteArrayList<>();

    public void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** The chart's dispatched data is shared through this source from now on. */
    public void addChart(ChartFragment chart) {
        if (!charts.contains(chart)) {
            charts.add(chart);
        }
        chart.setOnDataDispatchListener(this);
    }

    public void removeChart(ChartFragment chart) {
        charts.remove(chart);
        chart.setOnDataDispatchListener(null);
    }

    @Override
    public void onDataDispatched(ChartFragment source, DataBundle data) {
        for (ChartFragment chart : charts) {
            if (chart != source) {
                chart.receiveData(data);
            }
        }
        for (Listener listener : listeners) {
            listener.onDataChanged(data);
        }
    }
}
