/*
 * Draws a bar chart of the parsed company sums, one bar per list position, after the base class
 * has fetched and parsed the market data. onCreateView only inflates the layout and sets the
 * no-data text, so the chart stays empty until a response arrives. onEventSuccess lets the parent
 * parse and then, on the UI thread, calls updateChart when end dates exist. updateChart sets up
 * the chart, builds the bars, labels positions with months taken from the end dates and caps the
 * value axis with axisMax.
 */
package com.elveza.android.news.thirdmarket.data.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elveza.android.network.connect.NetworkEvent;
import com.elveza.android.news.R;
import com.elveza.android.thirdmarket.ThirdMarketUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 每月挂牌情况统计柱状图
 */
public class MonthlyListingStatisticsFragment extends BaseChartFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    private View rootView;

    private BarChart barChart;

    private TextView errorTip;

    public MonthlyListingStatisticsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The param arguments are optional and are only stored.
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.thirdmarket_fragment_monthly_statistics, container, false);
        barChart = (BarChart) rootView.findViewById(R.id.monthly_listing_statistics_bar_chart);
        barChart.setNoDataText(getString(R.string.no_chart_data));
        barChart.setNoDataTextColor(getResources().getColor(R.color.color_333333));
        barChart.setNoDataTextSize(200);
        errorTip = (TextView)rootView.findViewById(R.id.error_tip);

        return rootView;

    }

    @Override
    protected void onEventSuccess(NetworkEvent event, boolean isLoadData) {
        // Parsing in super must come first. Drawing then moves to the UI thread and is skipped
        // when no end dates arrived.
        super.onEventSuccess(event, isLoadData);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getEndDates() != null) {
                    updateChart();
                }
            }
        });
    }

    private void updateChart() {

        //图属性配置
        barChart.getDescription().setEnabled(false);
        barChart.getLegend().setEnabled(false);
        barChart.setDrawValueAboveBar(false);
        barChart.setFitBars(true);
        barChart.setTouchEnabled(false);

        barChart.getAxisRight().setEnabled(false);

        XAxis xAxis = barChart.getXAxis();
        xAxis.enableGridDashedLine(4f, 6f, 0f);
        // The label count follows the number of end dates, while the bars come from the
        // company-sum list, so the two lists are expected to have the same length.
        xAxis.setLabelCount(getEndDates().size());
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        List<BarEntry> entries = new ArrayList<>();

        if(getCompanySums() != null) {
            // Each bar's x is its list index, the same index the formatter uses to look up the end
            // date.
            for (int i = 0; i < getCompanySums().size(); i++) {
                entries.add(new BarEntry(i, getCompanySums().get(i)));
            }
        }
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Every position the axis asks to label must be a valid index into the end dates.
                // Position 0 and any January show yy-MM for yyyy-MM-dd text, and the rest show the
                // two-digit month.
                return (int)value != 0 && !extractMonth(ThirdMarketUtils.toSafeString(getEndDates().get((int)value))).equals("01") ? extractMonth(ThirdMarketUtils.toSafeString(getEndDates().get((int)value))) : ThirdMarketUtils.decodeText(getEndDates().get((int)value)).substring(2, 7);
            }
        });

        YAxis y = barChart.getAxisLeft();
        y.setAxisMinimum(0f);
        y.setLabelCount(6, true);
        // The two null series count as 0 in maxValue, so the cap comes from the company sums
        // alone; with no company sums the cap is 0.
        y.setAxisMaximum(axisMax(getCompanySums(), null, null));


        if(entries != null) {
            BarDataSet dataSet = new BarDataSet(entries, "");

            dataSet.setColor(0xff2eb4e8);

            BarData cd = new BarData(dataSet);
            cd.setDrawValues(false);

            barChart.setData(cd);
        }
        barChart.invalidate();

    }
}
