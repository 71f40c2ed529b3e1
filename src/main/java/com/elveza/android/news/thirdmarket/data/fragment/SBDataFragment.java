/*
 * Shows a data-center screen: a grid of category shortcuts, two pagers of monthly listing and
 * transaction statistics, and two pie charts filled from network responses. onCreateView inflates
 * the layout and builds every view, including the empty charts. onResume then logs a click and
 * fires three requests, storing each request id. Responses come back through onDataEvent and are
 * handled on the UI thread by handleContent. It uses the stored ids to either save the newest
 * trade date, which grid clicks pass on, or rebuild one chart's entries and data.
 */
package com.elveza.android.news.thirdmarket.data.fragment;

import com.elveza.config.url.BlockUrlConfig;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.view.ContextThemeWrapper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elveza.android.network.connect.NetworkEvent;
import com.elveza.android.news.R;
import com.elveza.android.news.fragment.NewsEventBaseFragment;
import com.elveza.android.news.thirdmarket.activity.MarketGuidanceActivity;
import com.elveza.android.news.thirdmarket.data.adapter.MonthlyListingStatisticsViewPagerAdapter;
import com.elveza.android.news.thirdmarket.data.adapter.MonthlyTransactionsViewPagerAdapter;
import com.elveza.android.news.thirdmarket.data.adapter.DataGridAdapter;
import com.elveza.android.news.thirdmarket.ui.MeasuredGridView;
import com.elveza.android.news.thirdmarket.ui.MeasuredViewPager;
import com.elveza.android.util.DateUtils;
import com.elveza.android.thirdmarket.ThirdMarketUtils;
import com.elveza.android.thirdmarket.db.UserClickDbHelper;
import com.elveza.android.thirdmarket.b.ClickTracker;
import com.elveza.android.thirdmarket.b.a.JsonUtils;
import com.elveza.service.news.api.NewsApiImpl;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SBDataFragment extends NewsEventBaseFragment {
    private static final String LOG_TAG = SBDataFragment.class.getName();
    private MeasuredGridView gridView;
    private DataGridAdapter gridAdapter;
    private MeasuredViewPager listingStatisticsViewPager;
    private List<Fragment> listingFragments;
    private View rootView;
    private TabLayout transactionsTabLayout;
    private MeasuredViewPager transactionsViewPager;
    private List<String> transactionTitles;
    private List<Fragment> transactionFragments;

    private PieChart pieChart1;
    private PieChart pieChart2;
    private UserClickDbHelper dbHelper;
    /**
     * Entry lists reused across responses, one per chart; handleContent clears a list before
     * refilling it so repeated onResume calls do not pile up slices.
     */
    private ArrayList<PieEntry> pieEntries1 = new ArrayList<>();
    private ArrayList<PieEntry> pieEntries2 = new ArrayList<>();
    /**
     * Set by the trade-date response and read by grid clicks; it stays null until a valid response
     * arrives, so an early click passes null.
     */
    private String newestTradeDate;
    /**
     * Each id stays -1 until onResume issues its request; handleContent compares incoming event
     * ids against these to decide how to parse the content.
     */
    private int tradeDateRequestId = -1, industryRequestId = -1, ratioRequestId = -1;
    private String param1;
    private String param2;

    public static SBDataFragment newInstance() {
        return new SBDataFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    protected void onDataEvent(final NetworkEvent event, boolean isSticky) {
        // Hops to the UI thread because handleContent ends by updating chart views; the payload is
        // cast to String, so the content is expected as text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(LOG_TAG, "event------------>" + event.toString());
                String content = (String) event.data;
                handleContent(content, event);
            }
        });
    }

    @Override
    protected void onDataEventEnd(NetworkEvent networkEvent, boolean b) {

    }

    /**
     * Runs on every resume, so each return to the screen logs a click and re-requests all three
     * data sets.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Fallback for the helper normally set in onCreateView, so the writable database is always
        // available for the click record below.
        if (dbHelper == null) {
            dbHelper = UserClickDbHelper.getInstance(getActivity());
        }
        ClickTracker.recordClick(getResources().getString(R.string.shujuzhongxin), "NEEQC://DATA_ANDROID", dbHelper.getWritableDatabase());

        String tradeDateUrl = "http://open.data-service.example/data/API/EMFun/100000000016831/TradeDate=N,N=0,Texch=CNSESH";
        // Only the request id is kept; the response arrives asynchronously through onDataEvent and
        // is matched by this id.
        tradeDateRequestId = NewsApiImpl.getInstance().getLiveUrl(tradeDateUrl).requestId;

        // The industry and ratio requests differ only in rankType, and their ids decide which
        // chart a response fills.
        String industryUrl = BlockUrlConfig.blockUrl.get() + "RPT_NTSAPP_BLOCKINFO/top=4,rankType=1";
        industryRequestId = NewsApiImpl.getInstance().getLiveUrl(industryUrl).requestId;

        String ratioUrl = BlockUrlConfig.blockUrl.get() + "RPT_NTSAPP_BLOCKINFO/top=4,rankType=2";
        ratioRequestId = NewsApiImpl.getInstance().getLiveUrl(ratioUrl).requestId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through a cloned inflater wrapped in MyAppTheme makes the layout's views take
        // that theme rather than the host activity's.
        LayoutInflater contextThemeWrapper = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MyAppTheme));
        rootView = contextThemeWrapper.inflate(R.layout.thirdmarket_fragment_sbdata, container, false);
        initViews();
        // Set here as well as in onResume so the helper exists as soon as the view does.
        dbHelper = UserClickDbHelper.getInstance(getActivity());
        return rootView;
    }

    /**
     * Must run after rootView is inflated, since every lookup here goes through it; it also
     * creates the charts that later responses draw into.
     */
    private void initViews() {
        gridView = (MeasuredGridView) rootView.findViewById(R.id.data_grid_view);
        gridAdapter = new DataGridAdapter(getActivity());
        gridView.setAdapter(gridAdapter);
        listingStatisticsViewPager = (MeasuredViewPager) rootView.findViewById(R.id.monthly_listing_statistics_view_pager);
        Fragment currentMonthListingStatisticsFragment = new MonthlyListingStatisticsFragment();
        Fragment monthlyListingStatisticsFragment = new HistoryMonthlyListingStatisticsFragment();
        listingFragments = new ArrayList<>();
        listingFragments.add(currentMonthListingStatisticsFragment);
        listingFragments.add(monthlyListingStatisticsFragment);
        // Child fragment manager is used because the pager pages are fragments nested inside this
        // fragment.
        MonthlyListingStatisticsViewPagerAdapter listingViewPagerAdapter = new MonthlyListingStatisticsViewPagerAdapter(getChildFragmentManager(), getActivity(), listingFragments);
        listingStatisticsViewPager.setAdapter(listingViewPagerAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 7 map to a title string and a type code equal to the position;
                // any other position leaves title null and type 0.
                String title = null;
                int type = 0;
                switch (position) {
                    case 0:
                        title = getString(R.string.fencengdabiao);
                        break;
                    case 1:
                        title = getString(R.string.fenhong);
                        type = 1;
                        break;
                    case 2:
                        title = getString(R.string.binggouchongzu);
                        type = 2;
                        break;
                    case 3:
                        title = getString(R.string.zhubanjuanshang);
                        type = 3;
                        break;
                    case 4:
                        title = getString(R.string.shangshifudao);
                        type = 4;
                        break;
                    case 5:
                        title = getString(R.string.zuoshishang);
                        type = 5;
                        break;
                    case 6:
                        title = getString(R.string.shangshigongsitouzi);
                        type = 6;
                        break;
                    case 7:
                        title = getString(R.string.guquanzhiya);
                        type = 7;
                        break;
                }
                Intent intent = new Intent(getActivity(), MarketGuidanceActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("type", type);
                // Passes the latest parsed trade date, which may still be null if the trade-date
                // response has not arrived.
                intent.putExtra("newestTradeDate", newestTradeDate);
                startActivity(intent);
            }
        });
        transactionsTabLayout = (TabLayout) rootView.findViewById(R.id.monthly_transactions_tabLayout);
        transactionsViewPager = (MeasuredViewPager) rootView.findViewById(R.id.monthly_transactions_view_pager);
        // Titles and fragments are kept in the same order, and each fragment gets its own index 0,
        // 1 or 2 via newInstance.
        transactionTitles = new ArrayList<>();
        transactionFragments = new ArrayList<>();
        transactionTitles.add("月成交股票数");
        transactionTitles.add("成交金额（万元）");
        transactionTitles.add("成交数量（万股）");
        transactionFragments.add(MonthlyChengJiaoFragment.newInstance(0));
        transactionFragments.add(MonthlyChengJiaoFragment.newInstance(1));
        transactionFragments.add(MonthlyChengJiaoFragment.newInstance(2));
        MonthlyTransactionsViewPagerAdapter pagerAdapter = new MonthlyTransactionsViewPagerAdapter(getChildFragmentManager(), getActivity(), transactionTitles, transactionFragments);
        transactionsViewPager.setAdapter(pagerAdapter);
        // Links the tabs to the pager so selecting a tab switches pages and swiping updates the
        // selected tab.
        transactionsTabLayout.setupWithViewPager(transactionsViewPager);
        setupPieCharts();
    }

    /**
     * Empty content is ignored. Content is parsed as a JSON array for the trade-date id and as a
     * JSON object with a dataset key for any other id. A JSONException is caught and printed,
     * leaving the previous state in place.
     */
    private void handleContent(String content, NetworkEvent event) {
        try {
            if (!TextUtils.isEmpty(content)) {
                if (event.requestId == tradeDateRequestId) {
                    Log.i(LOG_TAG, "content----->" + content);
                    List<Map<String, Object>> tradeDateMap = JsonUtils.parseMapArray(content);
                    if (tradeDateMap != null && tradeDateMap.size() > 0) {
                        // Every row with a valid date overwrites newestTradeDate, so the last such
                        // row in the array wins.
                        for (int i = 0; i < tradeDateMap.size(); i++) {
                            String dateStr = (String) tradeDateMap.get(i).get("Column1");
                            if (!TextUtils.isEmpty(dateStr)) {
                                Log.i(LOG_TAG, "dateStr----->" + dateStr);
                                // Expected as "<date> <time>"; only the date part is kept
                                String[] split = dateStr.split(" ");
                                if (split.length == 2) {
                                    String mTradeTime = split[0];
                                    // The slash-separated date part is parsed and reformatted with
                                    // dashes before being stored.
                                    newestTradeDate = DateUtils.formatTime(DateUtils.parseTime(mTradeTime, "yyyy/MM/dd"), "yyyy-MM-dd");
                                    Log.i(LOG_TAG, "mNewestTradeDate----->" + newestTradeDate);
                                }
                            }
                        }
                    }
                } else {
                    // Content without a dataset key is dropped without touching either chart.
                    JSONObject jsonObject = new JSONObject(content);
                    if (jsonObject.has("dataset")) {
                        List<Map<String, Object>> mapList = JsonUtils.parseMapList(content, "dataset");
                        if (event.requestId == industryRequestId) {
                            // Only the chart whose id matches is cleared and redrawn; a response
                            // matching neither id is parsed but changes nothing.
                            pieEntries1.clear();
                        } else if (event.requestId == ratioRequestId) {
                            pieEntries2.clear();
                        }
                        if (mapList != null && mapList.size() > 0) {
                            for (int i = 0; i < mapList.size(); i++) {
                                Map<String, Object> stringObjectMap = mapList.get(i);
                                // Each dataset item holds its rows as a JSON array string under
                                // data, so it is parsed a second time.
                                String s = ThirdMarketUtils.toSafeString(stringObjectMap.get("data"));
                                List<Map<String, Object>> mapList1 = JsonUtils.parseMapArray(s);
                                if (mapList1 != null && mapList1.size() > 0) {
                                    for (Map<String, Object> stringObjectMap1 : mapList1) {
                                        String String1 = ThirdMarketUtils.toSafeString(stringObjectMap1.get("INDUSTRY"));
                                        String String2 = ThirdMarketUtils.toSafeString(stringObjectMap1.get("RATIO"));
                                        // INDUSTRY and RATIO each hold a list encoded as a string;
                                        // the two lists are paired by index into slices.
                                        List<String> list1 = JsonUtils.parseStringList(String1);
                                        List<String> list2 = JsonUtils.parseStringList(String2);
                                        if (event.requestId == industryRequestId) {
                                            fillPieEntries(list1, list2, pieEntries1);
                                        } else if (event.requestId == ratioRequestId) {
                                            fillPieEntries(list1, list2, pieEntries2);
                                        }
                                    }
                                }
                            }
                        }
                        if (event.requestId == industryRequestId) {
                            // Runs even when no rows were parsed, so an empty response replaces
                            // the chart with an empty data set.
                            setupPieData(pieEntries1, pieChart1);
                        } else if (event.requestId == ratioRequestId) {
                            setupPieData(pieEntries2, pieChart2);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one slice per label in list, pairing it with ratioList at the same index. A missing
     * or unparsable ratio gives value 0; extra ratios beyond the label count are ignored. Entries
     * are appended, so callers clear the list first.
     */
    private void fillPieEntries(List<String> list, List<String> ratioList, List<PieEntry> pieEntries) {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            String key = null;
            float value = 0;
            if (i < list.size()) {
                String str = list.get(i);
                key = ThirdMarketUtils.toSafeString(str);
                key = ThirdMarketUtils.decodeText(key);
                // Labels longer than six characters are cut to five plus an ellipsis, e.g. an
                // eight-character label becomes its first five characters followed by "..."; a
                // six-character label is kept whole.
                if (key.length() > 6) {
                    key = key.substring(0, 5) + "...";
                }
            }
            if (i < ratioList.size()) {
                String ratio = ratioList.get(i);
                ratio = ThirdMarketUtils.toSafeString(ratio);
                ratio = ThirdMarketUtils.decodeText(ratio);
                if (!TextUtils.isEmpty(ratio)) {
                    // Drop the trailing unit character before parsing the number
                    String replace = ratio.substring(0, ratio.length() - 1);
                    // A ratio that is only one character leaves an empty string here and keeps
                    // value 0; a text like 12.5 followed by its unit becomes 12.5f.
                    if (!TextUtils.isEmpty(replace)) {
                        try {
                            value = Float.parseFloat(replace);
                        } catch (NumberFormatException e) {
                            value = 0;
                        }
                    }
                }
            }
            PieEntry pieEntry = new PieEntry(value, key);
            pieEntries.add(pieEntry);
        }
    }

    /**
     * Configures both charts once at view creation; later responses only swap in data through
     * setupPieData. Percent mode makes each slice value show as its share of the chart total.
     */
    private void setupPieCharts() {
        pieChart1 = (PieChart) rootView.findViewById(R.id.pie_chart_1);
        pieChart2 = (PieChart) rootView.findViewById(R.id.pie_chart_2);
        // Shown until a response supplies data, or when data is set with no entries.
        pieChart1.setNoDataText(getString(R.string.no_chart_data));
        pieChart2.setNoDataText(getString(R.string.no_chart_data));
        pieChart1.setNoDataTextColor(getResources().getColor(R.color.color_333333));
        pieChart2.setNoDataTextColor(getResources().getColor(R.color.color_333333));
        pieChart1.setNoDataTextSize(200);
        pieChart2.setNoDataTextSize(200);
        pieChart1.getLegend().setEnabled(false);
        pieChart2.getLegend().setEnabled(false);
        pieChart1.setEntryLabelTextSize(10);
        pieChart1.setUsePercentValues(true);
        pieChart2.setUsePercentValues(true);
        pieChart1.getDescription().setEnabled(false);
        pieChart2.getDescription().setEnabled(false);
        pieChart1.setHoleRadius(30f);
        pieChart1.setTransparentCircleRadius(40f);
        pieChart2.setHoleRadius(30f);
        pieChart2.setTransparentCircleRadius(40f);
        pieChart1.setEntryLabelColor(Color.GRAY);
        pieChart2.setEntryLabelColor(Color.GRAY);
        pieChart1.getDescription().setEnabled(false);
        pieChart2.getDescription().setEnabled(false);
        pieChart1.setRotationEnabled(false);
        pieChart2.setRotationEnabled(false);
    }

    /**
     * Builds a fresh data set from the entry list and replaces the chart's data each time. Labels
     * are drawn outside slices on gray value lines, and values inside. With percent mode on,
     * entries 30 and 10 display as 75% and 25% through the PercentFormatter.
     */
    private void setupPieData(ArrayList<PieEntry> pieEntryList, PieChart chart) {
        PieDataSet pieDataSet = new PieDataSet(pieEntryList, "");
        pieDataSet.setSliceSpace(1f);
        pieDataSet.setSelectionShift(0f);
        ArrayList<Integer> colors = new ArrayList<>();
        for (int i : ColorTemplate.f) {
            colors.add(i);
        }
        pieDataSet.setColors(colors);
        pieDataSet.setValueLineColor(Color.GRAY);
        pieDataSet.setValueLinePart1OffsetPercentage(70f);
        pieDataSet.setValueLinePart1Length(0.4f);
        pieDataSet.setValueLinePart2Length(0.6f);
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.INSIDE_SLICE);
        PieData pieData = new PieData(pieDataSet);
        pieData.setValueFormatter(new PercentFormatter());
        pieData.setValueTextSize(11f);
        pieData.setValueTextColor(Color.WHITE);
        chart.setData(pieData);
        // Clears any highlighted slice left from the previous data before redrawing.
        chart.highlightValues(null);
        // Forces a redraw so the new data appears immediately.
        chart.invalidate();
    }
}
