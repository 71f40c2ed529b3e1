/*
 * Shows one of eight paged market report tables, chosen by the integer "type" extra, by fetching
 * rows from a report service and adding them to the table page by page. onCreate builds the first
 * request URL, which also sets the column titles and records a click, and then sizes the table
 * from those titles. The table's pull-to-refresh and load-more callbacks call requestData, and
 * responses come back through EventBus to onEvent. onEvent keeps only the response whose requestId
 * matches the latest request, sends each data map to a type-specific parser that fills dataList,
 * and merges that list into displayList on the UI thread. The loading and refreshing flags,
 * pageNum and totalPages are shared by the callbacks and onEvent to decide when a new request may
 * start and when paging stops.
 */
package com.elveza.android.news.thirdmarket.activity;

import com.elveza.config.url.BlockUrlConfig;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.elveza.android.base.BaseActivity;
import com.elveza.android.news.R;
import com.elveza.android.news.thirdmarket.data.adapter.StockTableAdapter;
import com.elveza.android.news.thirdmarket.ui.NewsDataTableView;
import com.elveza.android.thirdmarket.ThirdMarketUtils;
import com.elveza.android.thirdmarket.db.UserClickDbHelper;
import com.elveza.android.thirdmarket.b.ClickTracker;
import com.elveza.android.thirdmarket.b.a.JsonUtils;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.service.news.api.NewsApiImpl;
import com.elveza.service.news.event.NewsEventSender;
import com.elveza.stock.bean.StockInfo;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

/**
 * 市场指引
 * 分层大表、分红送股、并购重组、主办券商、上市辅导、做市商、上市公司投资、股权质押
 */
public class MarketGuidanceActivity extends BaseActivity implements View.OnClickListener {
    private EMTitleBar titleBar;
    /**
     * Text for the title bar, read from the "title" intent extra.
     */
    private String title;
    /**
     * Report selector read from the intent; defaults to 0. It drives the URL, the column titles,
     * the table's drawing mode and header, the adapter, and which parser handles each response
     * map.
     */
    private int type;
    /**
     * Set only by buildRequestUrl when refreshTitle is true. Its length sets both the number of
     * table columns and the scrolling width in setupTable.
     */
    public String[] columnTitles;

    /**
     * The URL of the latest request, rebuilt before each requestData call; onEvent compares it
     * before and after its fallback rebuild to decide whether to retry.
     */
    private String requestUrl;
    private NewsDataTableView tableView;
    /**
     * One-based page sent as the pageNum parameter. A pull refresh resets it to 1 and load-more
     * increments it; a response for page 1 replaces the shown rows, any later page appends to
     * them.
     */
    private int pageNum = 1;
    /**
     * Rows per page, sent in every URL, including the fallback URLs.
     */
    private int pageSize = 20;
    /**
     * Taken from the "pages" field of the last dataset in the latest response. It is 0 until a
     * response arrives, so a load-more before then moves pageNum to 2, fails the page check and
     * only shows the footer.
     */
    private int totalPages;
    /**
     * True from requestData until a response with the matching requestId arrives, whether or not
     * that response is empty.
     */
    private boolean loading = false;
    /**
     * Id of the most recent request; onEvent drops any event carrying another id, so the response
     * to a superseded request is ignored.
     */
    protected int requestId;

    private StockTableAdapter adapter;
    /**
     * Rows currently shown. The adapter is built on this same list instance, and the list is
     * changed only inside the UI-thread runnable in onEvent.
     */
    List<StockInfo> displayList = new ArrayList<StockInfo>();
    /**
     * Rows parsed from the latest response only; onEvent clears it before each parse.
     */
    List<StockInfo> dataList = new ArrayList<StockInfo>();

    /**
     * Database that ClickTracker.recordClick writes to each time buildRequestUrl runs with
     * refreshTitle true.
     */
    private UserClickDbHelper dbHelper = UserClickDbHelper.getInstance(this);
    /**
     * Value of the "newestTradeDate" extra, used as a filter by types 2, 4 and 6. It is null when
     * the extra is absent.
     */
    private String tradeDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thirdmarket_activity_market_guidance);

        // Registered before any request can be sent so that onEvent receives the responses;
        // onDestroy undoes this.
        EventBus.getDefault().register(this);
        title = getIntent().getStringExtra("title");
        type = getIntent().getIntExtra("type", 0);
        // Read before buildRequestUrl below, because types 2, 4 and 6 put this value into the URL.
        tradeDate = getIntent().getStringExtra("newestTradeDate");

        // Must run before setupTable, which reads columnTitles.length. Only types 0 to 7 assign
        // columnTitles. Passing true also records one click for the opened report.
        buildRequestUrl(type, true);

        // Runs before setupTitleBar because titleBar stays null until findViews assigns it.
        findViews();
        setupTitleBar();
        setupTable();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 创建请求的URL
     * @param type 数据类型
     * @param refreshTitle 是否同时设置列标题并记录点击
     */
    private void buildRequestUrl(final int type, boolean refreshTitle){
        StringBuffer url = new StringBuffer();
        // Each case appends the base address from BlockUrlConfig, then a report name and
        // comma-separated key=value filters. The page parameters are added after the switch, so a
        // type with no case gets a URL holding only those parameters.
        switch (type){
            case 0://分层大表
                // The year filter is the current four-digit year from the device clock. If the
                // response is empty, onEvent retries with buildClassUrl, which asks for the year
                // before.
                url.append(BlockUrlConfig.blockUrl.get()).append("RPT_NTSAPP_CLASS/sortC=1,sortColumn=MSECUCODE,level=1,year=");
                url.append(new SimpleDateFormat("yyyy").format(new Date()));
                // refreshTitle is true on the first build and on pull refresh. Load-more passes
                // false, so paging neither records another click nor replaces the titles.
                if(refreshTitle){
                    columnTitles = new String[]{"符合标准", "变动状态", "最新报告期", "投资型行业"};
                    ClickTracker.recordClick(getResources().getString(R.string.fencengdabiao),
                            "NEEQC://CLASS_ANDROID", dbHelper.getWritableDatabase());
                }
                break;
            case 1://分红送股
                url.append(BlockUrlConfig.blockUrl.get()).append("RPT_NTSAPP_Distribution_Share2/sortC=1,sortColumn=MSECUCODE,securitycode=,");
                url.append("startdate=");
                // Start year is the current year minus one, so the range covers the whole of the
                // previous calendar year.
                int startyear = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date())) - 1;
                url.append(startyear).append("-01-01,");
                url.append("enddate=");
                // The month argument is zero-based, so 12 is one past December, and day 0 means
                // the day before the first. The lenient calendar therefore normalizes this to the
                // last day of December of startyear, making days 31 and enddate read
                // startyear-12-31.
                int days = new GregorianCalendar(startyear, 12, 0).getActualMaximum(Calendar.DAY_OF_MONTH);
                url.append(startyear + "-12-" + days).append(",sort=1,");
                url.append("reporttype=6,");
                // EXDIVIDENDDATE is left empty; the page parameters are appended next, starting
                // with their own comma.
                url.append("EXDIVIDENDDATE=");
                if(refreshTitle){
                    ClickTracker.recordClick(getResources().getString(R.string.fenhong),
                            "DISTRIBUTION_ANDROID", dbHelper.getWritableDatabase());
                    columnTitles = new String[]{"派息(税前)", "派息(税后)", "送股", "转增", "报告期", "实施方案公告日",
                            "股权登记日", "除权除息日", "方案说明"};
                }
                break;
            case 2://并购重组
                url.append(BlockUrlConfig.blockUrl.get()).append("RPT_NTSAPP_TRANSFER_DETAIL/sortC=1,sortColumn=NOTICEDATE,FAJD=-,ISASSRREO=1,");
                url.append("STARTDATE=");
                // STARTDATE is tradeDate moved back one year. For a tradeDate with dash-separated
                // parts Y, M and D, the year part is parsed and reduced by one, and the other
                // parts are appended unchanged, giving (Y-1)-M-D. An empty or null tradeDate
                // leaves STARTDATE empty.
                if(!TextUtils.isEmpty(tradeDate)){
                    String[] date = tradeDate.split("-");
                    if(date.length > 0){
                        try {
                            // parseInt throws before anything is appended, so a year part that is
                            // not numeric leaves STARTDATE empty, and the month and day are
                            // skipped as well.
                            url.append((Integer.parseInt(date[0]) -1) + "");
                            if(date.length > 1){
                                url.append("-").append(date[1]);
                            }
                            if(date.length > 2){
                                url.append("-").append(date[2]);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // tradeDate is appended as it stands. StringBuffer.append writes a null String as
                // the four characters "null".
                url.append(",ENDDATE=").append(tradeDate);
                if(refreshTitle) {
                    ClickTracker.recordClick(getResources().getString(R.string.binggouchongzu), "NEEQC://BGCZ_ANDROID", dbHelper.getWritableDatabase());
                    columnTitles = new String[]{"事件类型", "买方名称", "卖方名称", "标的名称", "最新进度", "最新公告日期"};
                }
                break;
            case 3://主办券商
                // DAT_STARTDATE is sent with no value.
                url.append(BlockUrlConfig.blockUrl.get()).append("RPT_NTSAPP_SB_HOSTBROKERDD/sortC=1,sortColumn=INT_SECUCODE,DAT_STARTDATE=");
                if(refreshTitle){
                    ClickTracker.recordClick(getResources().getString(R.string.zhubanjuanshang), "NEEQC://ZBQS_ANDROID", dbHelper.getWritableDatabase());
                columnTitles = new String[]{"挂牌家数", "创新层数量","基础层数量","做市股票数量"};
                }
                break;
            case 4://上市辅导
                // Covers everything from a fixed start date up to tradeDate. As in type 2, a null
                // tradeDate is written as the text "null".
                url.append(BlockUrlConfig.blockUrl.get()).append("RPT_NTSAPP_SSFDBig/sortC=1,sortColumn=STARTDATE,startDate=2000-01-01,endDate=");
                url.append(tradeDate);
                url.append(",SECUCODE=-");
                if(refreshTitle) {
                    ClickTracker.recordClick(getResources().getString(R.string.shangshifudao), "NEEQC://SSFD_ANDROID", dbHelper.getWritableDatabase());
                    columnTitles = new String[]{"上市辅导机构", "上市辅导起始日", "公告日期"};
                }
                break;
            case 5://做市商
                // No date filter for this report; rows are sorted by DEC_SHARENUM.
                url.append(BlockUrlConfig.blockUrl.get()).append("RPT_NTSAPP_ZSVIEW2/sortC=1,sortColumn=DEC_SHARENUM,makerCode=-,makername=-,secucode=-");
                if(refreshTitle){
                    ClickTracker.recordClick(getResources().getString(R.string.zuoshishang), "NEEQC://ZSSKCG_ANDROID", dbHelper.getWritableDatabase());
                    columnTitles = new String[]{"做市商名称", "做市起始日", "库存股数量(万股)", "库存股占总股本比(%)", "成交均价(前复权)(元)", "差价率(%)"};
                }
                break;
            case 6://上市公司投资
                // The report date is tradeDate, followed by an MSECUCODE filter given as "-".
                url.append(BlockUrlConfig.blockUrl.get()).append("RPT_NTSAPP_SB_LISTCOMPSON/sortC=1,sortColumn=MSECUCODE,REPORTDATE=");
                url.append(tradeDate);
                url.append(",MSECUCODE=-");
                if(refreshTitle){
                    ClickTracker.recordClick(getResources().getString(R.string.shangshigongsitouzi), "NEEQC://SSGSTZ_ANDROID", dbHelper.getWritableDatabase());
                    columnTitles = new String[]{"参股家数", "参股公司", "主办券商", "参股比例"};
                }
                break;
            case 7://股权质押
                // All three filters are sent empty; rows are sorted by notice date.
                url.append(BlockUrlConfig.blockUrl.get()).append("RPT_NTSAPP_INTERSETIMPAWN/sortC=1,sortColumn=NOTICEDATE,secuCode=,startDate=,endDate=");
                if(refreshTitle){
                    ClickTracker.recordClick(getResources().getString(R.string.guquanzhiya), "NEEQC://GQZY_ANDROID", dbHelper.getWritableDatabase());
                    columnTitles = new String[]{"股东名称", "质押权人", "质押股数(万股)", "质押股数占总股本比例(%)",
                            "质押起始日", "解押日期", "平仓预警状态", "公告日期"};
                }
                break;
        }

        // pageNum is read from the field, so callers set it before calling; onRefresh resets it to
        // 1 first and onLoadMore increments it first.
        url.append(",pageNum=").append(pageNum);
        url.append(",pageSize=").append(pageSize);
        // Overwrites the previous URL; requestData and the fallback check in onEvent read this
        // field.
        requestUrl = url.toString();

    }

    /**
     * 请求数据
     */
    public void requestData(){
        // The request id from getLiveUrl's result is stored so that onEvent can pick out this
        // response from the other events on the bus.
        requestId = NewsApiImpl.getInstance().getLiveUrl(requestUrl).requestId;
        // Stays true until onEvent receives the event with this id.
        loading = true;
    }

    private void findViews(){
        titleBar = (EMTitleBar) findViewById(R.id.marketGuidanceHeader);
    }

    private void setupTitleBar(){
        // The title bar's left button closes the activity.
        titleBar.setLeftClickListener(new FinishClickListener());
        titleBar.setTitleText(title);
    }

    private void setupTable(){
        tableView = (NewsDataTableView) findViewById(R.id.ndTableView);

        Paint textPaint = new Paint();
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.rankinglistrow_text_size_middle));

        // Integer division comes first: on a screen 1080 pixels wide, 1080 / 5 = 216, and 216 * 2
        // gives a fixed left column of 432.
        int leftWidth = getResources().getDisplayMetrics().widthPixels / 5 * 2;
        // Each right column gets half of the remaining width, and the result is multiplied by the
        // column count. With 1080 pixels and 4 titles: (1080 - 432) / 2 = 324 per column, and 324
        // * 4 = 1296, which is wider than the screen, so the right part scrolls.
        int rightWidth = (getResources().getDisplayMetrics().widthPixels - leftWidth) / 2 * columnTitles.length;
        int totalWidth = getResources().getDisplayMetrics().widthPixels;

        // The column count passed here must match the number of values each parser puts into a
        // StockInfo after its leading fields.
        tableView.setLayoutMetrics(leftWidth, rightWidth, totalWidth, columnTitles.length);
        // Type 1 turns on the table's dividend drawing flag; every other type leaves it unset.
        if(type == 1) {//分红送股，特殊的绘制
            tableView.setFENHONGTYPE(true);
        }
        // The fixed left column is headed with the broker label for type 3, whose rows begin with
        // a broker name, and with the stock-name label for every other type.
        if(type == 3) {//主办券商，自定义标题
            tableView.setTitles(getResources().getString(R.string.zhubanjuanshang), false, columnTitles, 14);
        }else{
            tableView.setTitles(getResources().getString(R.string.stockName), false, columnTitles, 14);
        }
        // The adapter receives displayList itself, so onEvent's clear and addAll change the same
        // list the adapter was built with.
        adapter = new StockTableAdapter(this, displayList, leftWidth, rightWidth, type);
        tableView.setAdapter(adapter, null);
        tableView.setOnRefreshDataListener(new NewsDataTableView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Proceeds unless loading and refreshing are both true. An earlier refresh still
                // waiting blocks a new one, but a pending load-more alone does not.
                if(!loading || !refreshing) {
                    // Resetting to page 1 makes the response replace the shown rows rather than
                    // append to them.
                    pageNum = 1;
                    // Passing true records the click again and reassigns columnTitles with the
                    // same titles.
                    buildRequestUrl(type, true);
                    refreshing = true;
                    // refreshing is set before the request, so a load-more fired meanwhile backs
                    // off at its first check.
                    requestData();
                }else{
                    // A refresh is already waiting, so only the pull indicator is closed.
                    tableView.hideHeaderRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                // While any request is pending, load-more sends nothing and only closes an
                // indicator: onRefreshComplete when only loading is set, hideFooterLoading when a
                // pull refresh is pending.
                if (loading || refreshing) {
                    if(!refreshing){
                        tableView.onRefreshComplete();
                    }else {
                        tableView.hideFooterLoading();
                    }
                    return;
                }


                //若没有下一页,显示“没有更多数据”
                pageNum ++;
                // pageNum is incremented before the check and not rolled back. With totalPages 3
                // and pageNum 3, it becomes 4, the check fails, and the footer shows; a further
                // call makes it 5. A pull refresh resets it to 1.
                if (pageNum <= totalPages) {
                    // false keeps the current titles and records no click for paging.
                    buildRequestUrl(type, false);
                    requestData();
                }else {
                    tableView.showFooterLoading();
                }
            }
        });
        // Shows the pull indicator once setup ends. requestData is called only from this listener
        // and from the fallback in onEvent, so the first load comes through these callbacks.
        tableView.showHeaderRefresh();
    }

    /**
     * True from a pull refresh until its matching response arrives. onRefresh and onLoadMore use
     * it to decide whether to request and which indicator to close.
     */
    private boolean refreshing = false;
    /** 收到请求结果，界面更新切回主线程 */
    public void onEvent(NewsEventSender event) {
        // Events from other requests share the bus; only the response to the latest requestData
        // call goes further.
        if(requestId != event.requestId){
            return;
        }

        // The header indicator is closed on the UI thread for every matching response, including
        // empty ones that lead to a fallback retry.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(tableView != null) {
                    tableView.hideHeaderRefresh();
                }
            }
        });

        // Both flags are cleared before parsing, so a new refresh or load-more is accepted as soon
        // as this response is handled.
        loading = false;
        refreshing = false;
        String json = (String)event.data;
        // An empty or null body skips parsing and leaves the table unchanged.
        if(TextUtils.isEmpty(json)){
            // 无数据时改为请求上一年的数据
            String lastUrl = requestUrl;
            // Only types 0 and 1 have a fallback; for the other types requestUrl does not change,
            // so there is no retry.
            switch (type) {
                case 0:
                    buildClassUrl();
                    break;
                case 1:
                    buildDistributionUrl();
                    break;
                default:
                    break;
            }
            // The retry happens only when the rebuilt URL differs, which limits it to one. For
            // type 0, the first request asks for the current year and an empty answer switches to
            // the previous year. If that is empty too, buildClassUrl produces the same URL again
            // and no request is sent. A later pull refresh starts again from the current year.
            if(!TextUtils.equals(requestUrl, lastUrl)) {
                requestData();
            }
            return;
        }
        // Each dataset carries a "pages" count and a "data" string; rows from the latest response
        // are rebuilt from scratch in dataList.
        List<Map<String, Object>> datasets = JsonUtils.parseMapList(json, "dataset");
        dataList.clear();
        // When there are no datasets, dataList stays empty; on page 1 the runnable below still
        // clears displayList, so the table empties.
        if(datasets != null && datasets.size() > 0) {
            for(Map<String, Object> mapData : datasets){
                // Overwritten for each dataset, so with several datasets the last one's page count
                // is the one kept.
                totalPages = ThirdMarketUtils.toSafeInt(mapData.get("pages"));
                // The "data" string is parsed into an array of maps. Each map holds whole columns,
                // and one map can yield many rows.
                List<Map<String, Object>> list = JsonUtils.parseMapArray(ThirdMarketUtils.toSafeString(mapData.get("data")));
                if(list != null && list.size() > 0){
                    for(Map<String, Object> map : list){
                        // Chooses the parser by type; a type outside 0 to 7 adds no rows.
                        if(type == 0) {
                            parseClassReport(map);
                        }else if(type == 1){
                            parseDividends(map);
                        }else if(type == 2){
                            parseTransferRecords(map);
                        }else if(type == 4){
                            parseTutors(map);
                        }else if(type == 5){
                            parseMarketMakers(map);
                        }else if(type == 6){
                            parseParticipants(map);
                        }else if(type == 7){
                            parseEquityPledges(map);
                        }else if(type == 3){
                            parseHostBrokers(map);
                        }
                    }
                }
            }
        }

        // The shown list and adapter are changed only on the UI thread, working from the dataList
        // filled above.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads pageNum when the runnable runs: page 1 replaces the rows, any other page
                // appends.
                if(pageNum == 1){
                    displayList.clear();
                }
                displayList.addAll(dataList);
                // The adapter gets the updated list first and is then told to redraw.
                adapter.setItemsSilently(displayList);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same report and filters as type 0 in buildRequestUrl, but for the year before the current
     * one. It sets neither titles nor a click, and keeps the current pageNum.
     */
    private void buildClassUrl(){
        String url = BlockUrlConfig.blockUrl.get() + "RPT_NTSAPP_CLASS/sortC=1,sortColumn=MSECUCODE,level=1,year="
                + (Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date())) - 1) + ",pageNum=" + pageNum + ",pageSize=" + pageSize;
        requestUrl = url.toString();
    }

    /**
     * Same request as type 1 in buildRequestUrl, but starting two years before the current year.
     * The day count works the same way and gives 31, so the range ends on December 31 of that
     * year.
     */
    private void buildDistributionUrl(){
        StringBuffer url = new StringBuffer();
        url.append(BlockUrlConfig.blockUrl.get()).append("RPT_NTSAPP_Distribution_Share2/sortC=1,sortColumn=MSECUCODE,securitycode=,");
        url.append("startdate=");
        int startyear = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date())) - 2;
        url.append(startyear).append("-01-01,");
        url.append("enddate=");
        int days = new GregorianCalendar(startyear, 12, 0).getActualMaximum(Calendar.DAY_OF_MONTH);
        url.append(startyear + "-12-" + days).append(",sort=1,");
        url.append("reporttype=6,");
        url.append("EXDIVIDENDDATE=");
        url.append(",pageNum=").append(pageNum);
        url.append(",pageSize=").append(pageSize);
        requestUrl = url.toString();
    }

    /** 解析主办券商 */
    private void parseHostBrokers(Map<String, Object> mapData) {
        // Each response field is a JSON list holding one column; entry i of every list together
        // forms row i. Missing fields come through toSafeString and parseStringList, and the size
        // checks below rely on getting lists back.
        List<String> hostBrokerName =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("STR_HOSTBROKER_NAME")));//主办券商名称
        List<String> secuCode =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("INT_SECUCODE")));//挂牌家数
        List<String> cxSecuCount =//创新层数量
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("INT_CXSECOUNT")));
        List<String> jcSecuCount =//基础层数量
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("INT_JCSECOUNT")));
        List<String> zsSecuCount =//做市股票数量
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("INT_ZSCOUNT")));
        // Both the name and code lists must be non-empty. The number of rows follows the name
        // list, and a shorter list gives null for the rows it lacks: with 3 names and 2 codes, the
        // third row's code is null.
        if(hostBrokerName.size() > 0 && secuCode.size() > 0) {
            for (int i = 0; i < hostBrokerName.size(); i++) {
                String s_hostBrokerName = null;
                String s_secuCode = null;
                String s_cxSecuCount = null;
                String s_jcSecuCount = null;
                String s_zsSecuCount = null;

                if(i < hostBrokerName.size()){
                    // Only the broker name goes through decodeText; the three counts are kept as
                    // plain strings.
                    s_hostBrokerName = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(hostBrokerName.get(i)));
                }

                if(i < secuCode.size()){
                    s_secuCode = ThirdMarketUtils.toSafeString(secuCode.get(i));
                }

                if(i < cxSecuCount.size()){
                    s_cxSecuCount = ThirdMarketUtils.toSafeString(cxSecuCount.get(i));
                }

                if(i < jcSecuCount.size()){
                    s_jcSecuCount = ThirdMarketUtils.toSafeString(jcSecuCount.get(i));
                }

                if(i < zsSecuCount.size()){
                    s_zsSecuCount = ThirdMarketUtils.toSafeString(zsSecuCount.get(i));
                }

                // After the broker name, the four counts follow the order of the type 3 column
                // titles.
                StockInfo info = new StockInfo(s_hostBrokerName, s_secuCode, s_cxSecuCount, s_jcSecuCount, s_zsSecuCount);
                dataList.add(info);
            }
        }
    }

    /** 解析上市公司投资 */
    private void parseParticipants(Map<String, Object> map) {
        // Uses the same column-per-list pattern as parseHostBrokers, here for type 6.
        List<String> sublevel =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("SUBLEVEL")));//挂牌层级
        List<String> tradeMethod =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("STR_TRADEMETHOD")));//交易方式
        List<String> secuCode =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("MSECUCODE")));//挂牌代码
        List<String> shortName =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("SECURITYSHORTNAME")));//挂牌简称
        List<String> secCount =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("INT_SEC")));//参股家数
        List<String> secuCodeHs =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("STR_MSECUCODE_HS")));//参股公司
        List<String> secuCodeSc =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("STR_HOSTBROKER")));//主办券商
        List<String> shareHdRatio =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("STR_SHAREHDRATIO")));//参股比例

        // The number of rows follows the code list; other lists may be shorter and then give null
        // for the missing rows.
        if(secuCode.size() > 0) {
            for (int i = 0; i < secuCode.size(); i++) {
                String s_subLevel = null;
                String s_tradeMethod = null;
                String s_secuCode = null;
                String s_shortName = null;
                String s_secCount = null;
                String s_secuCodeHs = null;
                String s_secuCodeSc = null;
                String s_shareHdRatio = null;

                if(i < sublevel.size()){
                    s_subLevel = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(sublevel.get(i)));
                }

                if(i < tradeMethod.size()){
                    s_tradeMethod = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(tradeMethod.get(i)));
                }

                if(i < secuCode.size()){
                    s_secuCode = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(secuCode.get(i)));
                }

                if(i < shortName.size()){
                    s_shortName = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(shortName.get(i)));
                }

                if(i < secCount.size()){
                    // The count is kept as a plain string; the other text fields go through
                    // decodeText.
                    s_secCount = ThirdMarketUtils.toSafeString(secCount.get(i));
                }

                if(i < secuCodeHs.size()){
                    s_secuCodeHs = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(secuCodeHs.get(i)));
                }

                if(i < secuCodeSc.size()){
                    s_secuCodeSc = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(secuCodeSc.get(i)));
                }

                // Numeric cells left empty or equal to the exact text "7.0E28" stay null. Others
                // are parsed as a float and formatted with formatMoney; a parse failure is caught
                // and also leaves the cell null.
                if(i < shareHdRatio.size()
                        && !TextUtils.isEmpty(ThirdMarketUtils.toSafeString(shareHdRatio.get(i))) && !ThirdMarketUtils.toSafeString(shareHdRatio.get(i)).equals("7.0E28")){
                    try {
                        s_shareHdRatio = ThirdMarketUtils.formatMoney(Float.parseFloat(ThirdMarketUtils.toSafeString(shareHdRatio.get(i))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // After code, name, level and method, the four values follow the type 6 title
                // order, and a fixed label string is passed last.
                StockInfo info = new StockInfo(s_secuCode, s_shortName, s_subLevel, s_tradeMethod, s_secCount, s_secuCodeHs, s_secuCodeSc, s_shareHdRatio, "上市公司投资");
                dataList.add(info);
            }
        }
    }

    /** 解析并购重组 */
    private void parseTransferRecords(Map<String, Object> map) {
        // Parses the type 2 columns with the same pattern; every field here is text and goes
        // through decodeText.
        List<String> subLevel = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("SUBLEVEL")));//挂牌层级
        List<String> tradeMethod = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("TRADEMETHOD")));//交易方式
        List<String> secuCode = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("MSECUCODE")));//挂牌代码
        List<String> secuName = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("SECURITYNAME")));//证券简称
        List<String> isAssrreo = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("ISASSRREO")));//是否重组
        List<String> nameBuy = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("NAME_BUY")));//买方名称
        List<String> nameSell = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("NAME_SELL")));//卖方名称
        List<String> nameObj = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("NAME_OBJ")));//标的名称
        List<String> fajd = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("FAJD")));//最新进度
        List<String> noticeDate = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("NOTICEDATE")));//最新公告日期

        // Needs both codes and names to be present; the number of rows follows the code list.
        if(secuCode.size() > 0 && secuName.size() > 0) {
            for (int i = 0; i < secuCode.size(); i++) {
                String sName = null;
                String sCode = null;
                String subLevelS = null;
                String tradeMethodS = null;
                String isAssrreoS = null;
                String nameBuyS = null;
                String nameSellS = null;
                String nameObjS = null;
                String fajdS = null;
                String noticeDateS = null;

                if(i < secuName.size()){
                    sName = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(secuName.get(i)));
                }

                if(i < secuCode.size()){
                    sCode = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(secuCode.get(i)));
                }

                if(i < subLevel.size()){
                    subLevelS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(subLevel.get(i)));
                }

                if(i < tradeMethod.size()){
                    tradeMethodS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(tradeMethod.get(i)));
                }

                if(i < isAssrreo.size()){
                    isAssrreoS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(isAssrreo.get(i)));
                }

                if(i < nameBuy.size()){
                    nameBuyS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(nameBuy.get(i)));
                }

                if(i < nameSell.size()){
                    nameSellS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(nameSell.get(i)));
                }

                if(i < nameObj.size()){
                    nameObjS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(nameObj.get(i)));
                }

                if(i < fajd.size()){
                    fajdS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(fajd.get(i)));
                }

                if(i < noticeDate.size()){
                    noticeDateS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(noticeDate.get(i)));
                }
                // The six values from isAssrreoS to noticeDateS match the six type 2 titles in
                // count, and the activity's type is passed last.
                StockInfo info = new StockInfo(sCode, sName, subLevelS, tradeMethodS, isAssrreoS, nameBuyS, nameSellS,
                        nameObjS, fajdS, noticeDateS, type);
                dataList.add(info);
            }
        }
    }

    /** 解析股权质押 */
    private void parseEquityPledges(Map<String, Object> map) {
        // Parses the type 7 columns; two of them are numeric and the rest are decoded text.
        List<String> subLevel =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("SUBLEVEL")));//挂牌层级
        List<String> tradeMethod =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("EXCHANGEMETHOD")));//交易方式
        List<String> secuCode =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("MSECUCODE")));//挂牌代码
        List<String> shortName =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("SECURITYSHORTNAME")));//简称
        List<String> shareHdName =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("SHAREHDNAME")));//股东名称
        List<String> frozenInst =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("FROZENINST")));//质押权人
        List<String> shareFrozenNum =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("SHAREFROZENNUM")));//质押股数
        List<String> frozenIntotal =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("FROZENINTOTAL")));//质押股数占总股本比例
        List<String> frozenStartDate =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("FROZENSTARTDATE")));//质押起始日期
        List<String> freeDate =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("FREEDATE")));//解押日期
        List<String> PcyjZt =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("PCYJZT")));//平仓预警状态
        List<String> noticeDate =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("NOTICEDATE")));//公告日期
        // The number of rows follows the code list; no other list has to be non-empty.
        if(secuCode.size() > 0) {
            for (int i = 0; i < secuCode.size(); i++) {
                String subLevelS = null;
                String tradeMethodS = null;
                String secuCodeS = null;
                String shortNameS = null;
                String shareHdNameS = null;
                String frozenInstS = null;
                String shareFrozenNumS = null;
                String frozenIntotalS = null;
                String frozenStartDateS = null;
                String freeDateS = null;
                String PcyjZtS = null;
                String noticeDateS = null;


                if(i < subLevel.size()){
                    subLevelS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(subLevel.get(i)));
                }

                if(i < tradeMethod.size()){
                    tradeMethodS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(tradeMethod.get(i)));
                }

                if(i < secuCode.size()){
                    secuCodeS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(secuCode.get(i)));
                }

                if(i < shortName.size()){
                    shortNameS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(shortName.get(i)));
                }

                if(i < shareHdName.size()){
                    shareHdNameS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(shareHdName.get(i)));
                }

                if(i < frozenInst.size()){
                    frozenInstS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(frozenInst.get(i)));
                }

                // Pledged share count: the same empty and "7.0E28" filter and formatMoney step as
                // the ratio below; both are left null when filtered out or when parsing fails.
                if(i < shareFrozenNum.size()
                        && !TextUtils.isEmpty(ThirdMarketUtils.toSafeString(shareFrozenNum.get(i))) && !ThirdMarketUtils.toSafeString(shareFrozenNum.get(i)).equals("7.0E28")){
                    try {
                        shareFrozenNumS = ThirdMarketUtils.formatMoney(Float.parseFloat(ThirdMarketUtils.toSafeString(shareFrozenNum.get(i))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(i < frozenIntotal.size()
                        && !TextUtils.isEmpty(ThirdMarketUtils.toSafeString(frozenIntotal.get(i))) && !ThirdMarketUtils.toSafeString(frozenIntotal.get(i)).equals("7.0E28")){
                    try {
                        frozenIntotalS = ThirdMarketUtils.formatMoney(Float.parseFloat(ThirdMarketUtils.toSafeString(frozenIntotal.get(i))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(i < frozenStartDate.size()){
                    frozenStartDateS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(frozenStartDate.get(i)));
                }

                if(i < freeDate.size()){
                    freeDateS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(freeDate.get(i)));
                }

                if(i < PcyjZt.size()){
                    PcyjZtS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(PcyjZt.get(i)));
                }

                if(i < noticeDate.size()){
                    noticeDateS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(noticeDate.get(i)));
                }
                // The eight values after code, name, level and method follow the order of the type
                // 7 titles.
                StockInfo info = new StockInfo(secuCodeS, shortNameS, subLevelS, tradeMethodS, shareHdNameS, frozenInstS, shareFrozenNumS, frozenIntotalS,
                        frozenStartDateS, freeDateS, PcyjZtS, noticeDateS);
                dataList.add(info);
            }
        }
    }

    /** 解析做市商 */
    private void parseMarketMakers(Map<String, Object> map) {
        // Parses the type 5 columns; six are text and four are numeric.
        List<String> sublevel =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("SUBLEVEL")));//挂牌层级
        List<String> tradeMethod =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("TRADEMETHOD")));//交易方式
        List<String> secuCode =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("MSECUCODE")));//挂牌代码
        List<String> shortName =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("SECURITYSHORTNAME")));//挂牌简称
        List<String> buyerName =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("STR_BUYERNAME")));//做市商名称
        List<String> zsStartDate =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("ZSSTARTDATE")));//做市起始日
        List<String> shareNum =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("DEC_SHARENUM")));//库存股数量
        List<String> shareNumRate =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("DEC_SHARENUMRATE")));//库存股占总股本比
        List<String> perpriceQfq =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("DEC_PERPRICEQFQ")));//成交均价
        List<String> costRate =
                JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("COSTRATE")));//差价率
        // The number of rows follows the code list.
        if(secuCode.size() > 0) {
            for (int i = 0; i < secuCode.size(); i++) {
                String subLevel = null;
                String tradeMethodS = null;
                String secuCodeS = null;
                String shortNameS = null;
                String buyerNameS = null;
                String zsStartDateS = null;
                String shareNumS = null;
                String shareNumRateS = null;
                String perpriceQfqS = null;
                String costRateS = null;


                if(i < sublevel.size()){
                    subLevel = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(sublevel.get(i)));
                }

                if(i < tradeMethod.size()){
                    tradeMethodS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(tradeMethod.get(i)));
                }

                if(i < secuCode.size()){
                    secuCodeS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(secuCode.get(i)));
                }

                if(i < shortName.size()){
                   shortNameS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(shortName.get(i)));
                }

                if(i < buyerName.size()){
                    buyerNameS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(buyerName.get(i)));
                }

                if(i < zsStartDate.size()){
                    zsStartDateS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(zsStartDate.get(i)));
                }

                // Inventory share count passes the same filter, but its raw string is kept without
                // formatMoney, unlike the three numeric cells after it.
                if(i < shareNum.size()
                        && !TextUtils.isEmpty(ThirdMarketUtils.toSafeString(shareNum.get(i))) && !ThirdMarketUtils.toSafeString(shareNum.get(i)).equals("7.0E28")){
                     shareNumS = ThirdMarketUtils.toSafeString(shareNum.get(i));
                }

                if(i < shareNumRate.size()
                        && !TextUtils.isEmpty(ThirdMarketUtils.toSafeString(shareNumRate.get(i))) && !ThirdMarketUtils.toSafeString(shareNumRate.get(i)).equals("7.0E28")){
                    try {
                        shareNumRateS = ThirdMarketUtils.formatMoney(Float.parseFloat(ThirdMarketUtils.toSafeString(shareNumRate.get(i))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(i < perpriceQfq.size()
                        && !TextUtils.isEmpty(ThirdMarketUtils.toSafeString(perpriceQfq.get(i))) && !ThirdMarketUtils.toSafeString(perpriceQfq.get(i)).equals("7.0E28")){
                    try {
                        perpriceQfqS = ThirdMarketUtils.formatMoney(Float.parseFloat(ThirdMarketUtils.toSafeString(perpriceQfq.get(i))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if(i < costRate.size()
                        && !TextUtils.isEmpty(ThirdMarketUtils.toSafeString(costRate.get(i))) && !ThirdMarketUtils.toSafeString(costRate.get(i)).equals("7.0E28")){
                    try {
                        costRateS = ThirdMarketUtils.formatMoney(Float.parseFloat(ThirdMarketUtils.toSafeString(costRate.get(i))));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The six values after the four leading fields follow the order of the type 5
                // titles.
                StockInfo info = new StockInfo(secuCodeS, shortNameS, subLevel, tradeMethodS, buyerNameS, zsStartDateS, shareNumS, shareNumRateS,
                        perpriceQfqS, costRateS);
                dataList.add(info);
            }
        }
    }


    /** 解析上市辅导 */
    private void parseTutors(Map<String, Object> map) {
        // Parses the type 4 columns. Every field is text that goes through decodeText; nothing is
        // formatted as a number.
        List<String> subLevel = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("SUBLEVEL")));//挂牌层级
        List<String> tradeMethod = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("EXCHANGEMETHOD")));//交易方式
        List<String> code = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("CODE")));//代码
        List<String> name = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("NAME")));//简称
        List<String> noticeDate = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("NOTICEDATE")));//公告日期
        List<String> startDate = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("STARTDATE")));//上市辅导起始日
        List<String> inst = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(map.get("INST")));//上市辅导机构

        // The number of rows follows the CODE list.
        if(code.size() > 0) {
            for (int i = 0; i < code.size(); i++) {
                String subLevelS = null;
                String tradeMethodS = null;
                String codeS = null;
                String nameS = null;
                String noticeDateS = null;
                String startDateS = null;
                String instS = null;

                if(i < subLevel.size()){
                    subLevelS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(subLevel.get(i)));
                }

                if(i < tradeMethod.size()){
                    tradeMethodS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(tradeMethod.get(i)));
                }

                if(i < code.size()){
                    codeS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(code.get(i)));
                }

                if(i < name.size()){
                    nameS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(name.get(i)));
                }

                if(i < noticeDate.size()){
                    noticeDateS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(noticeDate.get(i)));
                }

                if(i < startDate.size()){
                    startDateS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(startDate.get(i)));
                }

                if(i < inst.size()){
                    instS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(inst.get(i)));
                }
                StockInfo info = new StockInfo(codeS, nameS, subLevelS, tradeMethodS, noticeDateS, startDateS, instS);
                dataList.add(info);
            }
        }
    }

    /** 解析分层大表 */
    private void parseClassReport(Map<String, Object> mapData){
        // Parses the type 0 columns; every field is text passed through decodeText.
        List<String> level = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("LEVEL")));
        List<String> tradeMethod = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("TRADEMETHOD")));
        List<String> secuCode = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("MSECUCODE")));
        List<String> secName = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("SECNAME")));
        List<String> standard = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("STANDARD")));
        List<String> changeType = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("CHANGETYPE")));
        List<String> reportDate = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("REPORTDATE")));
        List<String> hyfl = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("HYFL")));

        // Needs both codes and names to be present; the number of rows follows the code list.
        if(secuCode.size() > 0 && secName.size() > 0) {
            for (int i = 0; i < secuCode.size(); i++) {
                String levelS = null;
                String tradeMethodS = null;
                String secuCodeS = null;
                String secNameS = null;
                String standardS = null;
                String changeTypeS = null;
                String reportDateS = null;
                String hyflS = null;

                if(i < secName.size()){
                    secNameS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(secName.get(i)));
                }

                if(i < secuCode.size()){
                    secuCodeS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(secuCode.get(i)));
                }

                if(i < level.size()){
                    levelS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(level.get(i)));
                }

                if(i < tradeMethod.size()){
                    tradeMethodS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(tradeMethod.get(i)));
                }

                if(i < standard.size()){
                    standardS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(standard.get(i)));
                }

                if(i < changeType.size()){
                    changeTypeS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(changeType.get(i)));
                }

                if(i < reportDate.size()){
                    reportDateS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(reportDate.get(i)));
                }

                if(i < hyfl.size()){
                    hyflS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(hyfl.get(i)));
                }


                // standardS, changeTypeS, reportDateS and hyflS fill the four type 0 columns in
                // title order.
                StockInfo info = new StockInfo(secuCodeS, secNameS, levelS, tradeMethodS, standardS, changeTypeS,
                        reportDateS, hyflS);
                dataList.add(info);
            }
        }
    }

    /** 解析分红送股 */
    private void parseDividends(Map<String, Object> mapData){
        // The local names repeat those in parseClassReport but hold different keys. standard,
        // changeType, reportDate and hyfl take the pre-tax cash, after-tax cash, bonus ratio and
        // transfer ratio fields; noticeDate takes DAT_BAOGAOQI, rightDate takes NOTICEDATE,
        // registerDate takes RIGHTREGDATE, and recoveryDate takes EXDIVIDENDDATE.
        List<String> level = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("SUBLEVEL")));
        List<String> tradeMethod = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("EXCHANGEMETHOD")));
        List<String> secuCode = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("MSECUCODE")));
        List<String> secName = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("SECURITYSHORTNAME")));
        List<String> standard = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("CASHBTAXF")));
        List<String> changeType = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("CASHATAXF")));
        List<String> reportDate = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("BONUSRATIO")));
        List<String> hyfl = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("TRANSFERRATIO")));
        List<String> noticeDate = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("DAT_BAOGAOQI")));
        List<String> rightDate = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("NOTICEDATE")));
        List<String> registerDate = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("RIGHTREGDATE")));
        List<String> recoveryDate = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("EXDIVIDENDDATE")));
        List<String> des = JsonUtils.parseStringList(ThirdMarketUtils.toSafeString(mapData.get("ASSIGNDSCRPT")));

        // Unlike the other parsers, the number of rows follows the name list; codes must still be
        // non-empty.
        if(secuCode.size() > 0 && secName.size() > 0) {
            for (int i = 0; i < secName.size(); i++) {
                String levelS = null;
                String tradeMethodS = null;
                String secuCodeS = null;
                String secNameS = null;
                String standardS = null;
                String changeTypeS = null;
                String reportDateS = null;
                String hyflS = null;
                String noticeDateS = null;
                String rightDateS = null;
                String registerDateS = null;
                String recoveryDateS = null;
                String desS = null;

                if(i < secName.size()){
                    secNameS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(secName.get(i)));
                }

                if(i < secuCode.size()){
                    secuCodeS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(secuCode.get(i)));
                }

                if(i < level.size()){
                    levelS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(level.get(i)));
                }

                if(i < tradeMethod.size()){
                    tradeMethodS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(tradeMethod.get(i)));
                }

                if(i < standard.size()){
                    // The four amount and ratio columns each go through the empty and "7.0E28"
                    // filter and then formatMoney; a cell that is filtered out or fails to parse
                    // stays null.
                    if(!TextUtils.isEmpty(ThirdMarketUtils.toSafeString(standard.get(i))) && !ThirdMarketUtils.toSafeString(standard.get(i)).equals("7.0E28")){
                        String value = ThirdMarketUtils.toSafeString(standard.get(i));
                        if(!TextUtils.isEmpty(value)) {
                            try {
                                standardS = ThirdMarketUtils.formatMoney(Float.parseFloat(value));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

                if(i < changeType.size()){
                    if (!TextUtils.isEmpty(ThirdMarketUtils.toSafeString(changeType.get(i))) && !ThirdMarketUtils.toSafeString(changeType.get(i)).equals("7.0E28")){
                        String value = ThirdMarketUtils.toSafeString(changeType.get(i));
                        if(!TextUtils.isEmpty(value)) {
                            try {
                                changeTypeS = ThirdMarketUtils.formatMoney(Float.parseFloat(value));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

                if(i < reportDate.size()){
                    if(!TextUtils.isEmpty(ThirdMarketUtils.toSafeString(reportDate.get(i))) && !ThirdMarketUtils.toSafeString(reportDate.get(i)).equals("7.0E28")){
                        String value = ThirdMarketUtils.toSafeString(reportDate.get(i));
                        if(!TextUtils.isEmpty(value)) {
                            try {
                                reportDateS = ThirdMarketUtils.formatMoney(Float.parseFloat(value));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

                if(i < hyfl.size()){
                    if(!TextUtils.isEmpty(ThirdMarketUtils.toSafeString(hyfl.get(i))) && !ThirdMarketUtils.toSafeString(hyfl.get(i)).equals("7.0E28")){
                        String value = ThirdMarketUtils.toSafeString(hyfl.get(i));
                        if(!TextUtils.isEmpty(value)) {
                            try {
                                hyflS = ThirdMarketUtils.formatMoney(Float.parseFloat(value));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                }

                // This list holds DAT_BAOGAOQI, which fills the report-period column.
                if(i < noticeDate.size()){
                    noticeDateS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(noticeDate.get(i)));
                }

                if(i < rightDate.size()){
                    rightDateS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(rightDate.get(i)));
                }

                if(i < registerDate.size()){
                    registerDateS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(registerDate.get(i)));
                }

                if(i < recoveryDate.size()){
                    recoveryDateS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(recoveryDate.get(i)));
                }

                if(i < des.size()){
                    desS = ThirdMarketUtils.decodeText(ThirdMarketUtils.toSafeString(des.get(i)));
                }

                // The nine values after the four leading fields follow, in order, the nine type 1
                // titles set in buildRequestUrl, so the key mapping above decides which data lands
                // in which column.
                StockInfo info = new StockInfo(secuCodeS, secNameS, levelS, tradeMethodS, standardS, changeTypeS,
                        reportDateS, hyflS, noticeDateS, rightDateS, registerDateS, recoveryDateS, desS);
                dataList.add(info);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            default:break;
        }
    }

    /**
     * Closes the activity; it is attached to the title bar's left button.
     */
    class FinishClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the register call in onCreate; after this, onEvent is no longer called for this
        // activity.
        EventBus.getDefault().unregister(this);
    }
}
