/*
 * Shows one trio of monthly series as a three-line chart once the parent's request has returned.
 * The type argument from newInstance picks the trio: 0 for the stock sums, 1 for trade amounts, 2
 * for trade counts, each as a total line and two tier lines. onEventSuccess lets the base class
 * parse first, then posts updateChart to the UI thread. updateChart sets up the axes and builds
 * entries indexed by end-date position. It either swaps the values of the existing data sets or
 * creates them on the first call.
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
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 成交量/成交额/成交笔数折线图
 */
public class MonthlyChengJiaoFragment extends BaseChartFragment {
    private View rootView;

    private TextView errorTip;

    private LineChart lineChart;

    public MonthlyChengJiaoFragment() {
        // Required empty public constructor
    }

    /**
     * The type is read again on every updateChart call; any value other than 0, 1 or 2 leaves all
     * three lines empty.
     */
    public static MonthlyChengJiaoFragment newInstance(int type) {
        MonthlyChengJiaoFragment fragment = new MonthlyChengJiaoFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.thirdmarket_monthly_cheng_jiao, container, false);
        errorTip = (TextView)rootView.findViewById(R.id.error_tip);

        lineChart = (LineChart)rootView.findViewById(R.id.line_chart_1);
        lineChart.setNoDataText(getString(R.string.no_chart_data));
        lineChart.setNoDataTextColor(getResources().getColor(R.color.color_333333));
        lineChart.setNoDataTextSize(200);

        return rootView;
    }

    @Override
    protected void onEventSuccess(NetworkEvent event, boolean isLoadData) {
        // super must run first, because it is what fills the lists read below.
        super.onEventSuccess(event, isLoadData);
        // Chart views are changed only on the UI thread. The null check skips drawing when the
        // response had no end dates, which leaves the no-data text in place.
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
        lineChart.getDescription().setEnabled(false);
        lineChart.setScaleEnabled(false);
        lineChart.setTouchEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        Legend legend = lineChart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setXEntrySpace(50f);
        XAxis x = lineChart.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        // Gives one label slot per end date. The axis runs from 0 to size, so the last point at
        // size-1 has space, and the formatter blanks the extra slot.
        x.setLabelCount(getEndDates().size());
        x.setAxisMinimum(0f);
        x.setAxisMaximum(getEndDates().size());
        x.enableGridDashedLine(4f, 6f, 0f);
        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setAxisMinimum(0f);
        leftAxis.setLabelCount(6, true);
        leftAxis.setDrawGridLines(true);
        YAxis rightAxis = lineChart.getAxisRight();
        rightAxis.setAxisMinimum(0f);
        rightAxis.setDrawGridLines(true);

        List<Entry> value1 = new ArrayList<>();
        List<Entry> value2 = new ArrayList<>();
        List<Entry> value3 = new ArrayList<>();

        // Index i walks the end dates, so each chosen series needs at least as many values as
        // there are end dates. The axis maximum is set again on every pass with the same result.
        for (int i = 0; i < getEndDates().size(); i++) {
            if(getArguments() != null) {
                switch (getArguments().getInt("type")) {
                    case 0:
                        // If any of the three lists is null, nothing is added on that pass, and
                        // all three data sets end up empty.
                        if(getStockSums() != null && getStockSumsCx() != null && getStockSumsJc() != null) {
                            leftAxis.setAxisMaximum(axisMax(getStockSums(), getStockSumsCx(), getStockSumsJc()));
                            value1.add(new Entry(i, getStockSums().get(i)));
                            value2.add(new Entry(i, getStockSumsCx().get(i)));
                            value3.add(new Entry(i, getStockSumsJc().get(i)));
                        }
                        break;
                    case 1:
                        if(getTradeAmtSums() != null && getTradeAmtSumsCx() != null && getTradeAmtSumsJc() != null) {
                            leftAxis.setAxisMaximum(axisMax(getTradeAmtSums(), getTradeAmtSumsCx(), getTradeAmtSumsJc()));
                            value1.add(new Entry(i, getTradeAmtSums().get(i)));
                            value2.add(new Entry(i, getTradeAmtSumsCx().get(i)));
                            value3.add(new Entry(i, getTradeAmtSumsJc().get(i)));
                        }
                        break;
                    case 2:
                        if(getTradeNumSums() != null && getTradeNumSumsCx() != null && getTradeNumSumsJc() != null) {
                            leftAxis.setAxisMaximum(axisMax(getTradeNumSums(), getTradeNumSumsCx(), getTradeNumSumsJc()));
                            value1.add(new Entry(i, getTradeNumSums().get(i)));
                            value2.add(new Entry(i, getTradeNumSumsCx().get(i)));
                            value3.add(new Entry(i, getTradeNumSumsJc().get(i)));
                        }
                        break;
                }
            }
        }
        x.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Positions at or past the end of the list, such as the closing slot at size, get
                // no label. Otherwise position 0 and any January show decoded characters 2 to 6,
                // which is yy-MM for yyyy-MM-dd text, and every other position shows only the
                // two-digit month. This marks the year once at the start and again at each new
                // year.
                if((int) value >= getEndDates().size()) {
                    return "";
                }else
                    return (int)value != 0 && !extractMonth(ThirdMarketUtils.toSafeString(getEndDates().get((int)value))).equals("01") ? extractMonth(ThirdMarketUtils.toSafeString(getEndDates().get((int)value))) : ThirdMarketUtils.decodeText(getEndDates().get((int)value)).substring(2, 7);
            }
        });

        if(value1 != null && value2 != null && value3 != null) {
            // After the first update the chart already holds the three sets created below, so
            // later responses only swap their values and notify both the data and the chart so the
            // ranges are recomputed. The casts and indexes 0 to 2 depend on that layout.
            if (lineChart.getData() != null && lineChart.getData().getDataSetCount() > 0) {
                LineDataSet set1 = (LineDataSet) lineChart.getData().getDataSetByIndex(0);
                LineDataSet set2 = (LineDataSet) lineChart.getData().getDataSetByIndex(1);
                LineDataSet set3 = (LineDataSet) lineChart.getData().getDataSetByIndex(2);
                set1.setValues(value1);
                set2.setValues(value2);
                set3.setValues(value3);

                lineChart.getData().notifyDataChanged();
                lineChart.notifyDataSetChanged();
            } else {
                // create a dataset and give it a type
                LineDataSet set1 = new LineDataSet(value1, "合计");
                LineDataSet set2 = new LineDataSet(value2, "创新层");
                LineDataSet set3= new LineDataSet(value3, "基础层");
                // The labels 合计, 创新层 and 基础层 go with the plain, Cx and Jc lists. Each line is a
                // smoothed curve with no point circles, value text or fill, and the three differ
                // only in color.
                set1.setColor(0xff2eb4e8);
                set1.setDrawCircles(false);
                set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                set1.setDrawValues(false);
                set1.setDrawCircleHole(false);
                set1.setDrawFilled(false);

                set2.setColor(0xfffa8c2a);
                set2.setDrawCircles(false);
                set2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                set2.setDrawValues(false);
                set2.setDrawCircleHole(false);
                set2.setDrawFilled(false);

                set3.setColor(0xffff0000);
                set3.setDrawCircles(false);
                set3.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                set3.setDrawValues(false);
                set3.setDrawCircleHole(false);
                set3.setDrawFilled(false);

                // create a data object with the data sets
                LineData data = new LineData(set1, set2, set3);
                // A new data object is handed to the chart only on the first call; later calls
                // reuse it.
                lineChart.setData(data);
            }
        }

        // Redraws after either branch.
        lineChart.invalidate();
    }
}
