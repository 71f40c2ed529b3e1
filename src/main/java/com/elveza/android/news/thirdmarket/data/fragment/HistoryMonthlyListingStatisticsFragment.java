/*
 * Draws a fixed bar chart from the hard-coded dataPoints array, with month-labelled x positions
 * and no touch, legend or description. It makes no network request. onCreate only copies the two
 * optional string arguments into fields, and onCreateView inflates the layout and then calls
 * setupChart, which needs rootView to be set first.
 */
package com.elveza.android.news.thirdmarket.data.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elveza.android.news.R;
import com.elveza.android.news.thirdmarket.data.pair.FloatPair;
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

public class HistoryMonthlyListingStatisticsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String firstParam;
    private String secondParam;

    private View rootView;

    private BarChart chart;

    /**
     * Each pair gives an x position, read as a month number, and a bar height; months not listed
     * get no bar.
     */
    private FloatPair[] dataPoints = {new FloatPair(1.0f, 2.0f), new FloatPair(2.0f, 4.0f),
        new FloatPair(4.0f, 1.0f), new FloatPair(5.0f, 2.0f), new FloatPair(6.0f, 6.0f), new FloatPair(12.0f, 5.0f)};

    public HistoryMonthlyListingStatisticsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are optional, and without them both fields stay null.
        if (getArguments() != null) {
            firstParam = getArguments().getString(ARG_PARAM1);
            secondParam = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.thirdmarket_fragment_history_statistics, container, false);
        // This must run after inflation, because setupChart looks up the chart inside rootView.
        setupChart();
        return rootView;
    }

    private void setupChart() {

        chart = (BarChart) rootView.findViewById(R.id.history_monthly_listing_statistics_bar_chart);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);

        chart.setDrawValueAboveBar(false);
        chart.setFitBars(true);
        chart.setTouchEnabled(false);

        chart.getAxisRight().setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.enableGridDashedLine(4f, 6f, 0f);
        // Asks for twelve axis labels, one for each month.
        xAxis.setLabelCount(12);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Truncates the axis position to an int and appends the month character, so 6.0
                // becomes 6月.
                return (int)value + "月";
            }
        });

        YAxis y = chart.getAxisLeft();
        // Starts the bars from zero.
        y.setAxisMinimum(0f);

        List<BarEntry> entries = new ArrayList<>();

        for (FloatPair p : dataPoints) {
            entries.add(new BarEntry(p.getFirst(), p.getSecond()));
        }

        // The label is left empty because the legend is disabled.
        BarDataSet dataSet = new BarDataSet(entries, "");

        BarData cd = new BarData(dataSet);
        // Hides the value text on each bar.
        cd.setDrawValues(false);

        chart.setData(cd);
        // Forces a redraw with the new data.
        chart.invalidate();

    }
}
