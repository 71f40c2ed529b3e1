package com.elveza.android.stockdetail.fragment.chart;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elveza.android.chart.ChartDataHelper;
import com.elveza.android.stock.R;
import com.elveza.stock.bean.Stock;

/**
 * The small quote of a stock in a title or dock: its name, price and change. Collapsed, or in
 * the dock (display type 3), it shows them on one line. It shares its quote through a chart
 * helper when it is given one.
 */
public class StockTitleChartFragment extends PriceBoardFragment {

    private static final int DISPLAY_DOCK = 3;
    private TextView nameText;
    private LinearLayout rootLayout;
    private int displayType;
    private boolean collapsed;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_stock_title_chart;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        rootLayout = (LinearLayout) view.findViewById(R.id.title_chart_root);
        showStock();
        applyStyle();
        return view;
    }

    @Override
    protected void onBindStock(Stock stock) {
        showStock();
    }

    private void showStock() {
        if (nameText != null && getStock() != null) {
            nameText.setText(getStock().getStockName());
        }
    }

    private void applyStyle() {
        if (rootLayout != null) {
            boolean oneLine = collapsed || displayType == DISPLAY_DOCK;
            rootLayout.setOrientation(oneLine ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        }
    }

    public void setChartHelper(ChartDataHelper helper) {
        helper.addChart(this);
    }

    /** How the quote is laid out: 3 in the dock, one line. */
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
        applyStyle();
    }

    public void setChartType(int chartType) {
        setDisplayType(chartType);
    }

    public void setChartMode(int chartMode) {
        setDisplayType(chartMode);
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        applyStyle();
    }

    public String getLatestPrice() {
        return latestPrice;
    }

    public String getLimitUpPrice() {
        return limitUpPrice;
    }

    public String getLimitDownPrice() {
        return limitDownPrice;
    }
}
