/*
 * Shows the user's recently viewed stocks as a sortable table and keeps the rows live with
 * repeating socket requests. onResume reloads the codes from StockListManager into
 * codeWithMarketList and stockInfos. refreshData then splits those codes between a 5059 self-stock
 * request and a 5502 quote request, and sends HK codes in a separate 5502 job when the user lacks
 * HK permission. Each callback parses its rows and merges them through the shared StockListUtil;
 * postStockList then updates stockInfos and posts a copy to dataHandler, which gives it to the
 * adapter on the main thread. Sorting, scrolling, pull-to-refresh and the refresh button all go
 * back through refreshData, which reads sortColumn, sortOrder and the visible row window.
 */
package com.elveza.android.stocktable.ui.fragment.selfstock;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.sdk.net.socket.PermissionManager2;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.protocol.common.ResponseFieldKeys;
import com.elveza.android.sdk.net.socket.protocol.nature.NatureFields;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5059.SelfStockQuoteRequest;
import com.elveza.android.sdk.net.socket.protocol.p5059.dto.SortType;
import com.elveza.android.sdk.net.socket.protocol.p5501.ShQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5502.ShQuoteRequest;
import com.elveza.android.sdk.net.socket.protocol.p5502.dto.RequestType;
import com.elveza.android.stock.R;
import com.elveza.android.stocktable.helper.StockListUtil;
import com.elveza.android.stocktable.ui.fragment.BaseStockTableFragment;
import com.elveza.android.stocktable.ui.view.table.BaseTableAdapter;
import com.elveza.android.stocktable.ui.view.table.TableItemView;
import com.elveza.android.stocktable.ui.view.table.UnitaryTableView;
import com.elveza.android.ui.titlebar.EMTitleBar;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.stock.bean.NearStockManager;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.bean.StockInfo;
import com.elveza.stock.manager.StockListManager;
import com.elveza.stock.util.StockCodeUtil;
import skin.lib.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近浏览的fragment
 */
public class RecentlyViewedFragment extends BaseStockTableFragment {

    public static String TAG = "RecentlyViewedFragment";
    private UnitaryTableView tableView;
    private TextView noStockView;
    private RecentlyViewedAdapter adapter;

    /**
     * True while a header sort is applied; passed to getMergedStocks and updateStockList so
     * merging and list updates both see the current sort state.
     */
    private boolean isSortActive = false;
    /**
     * One instance shared by every response callback; refreshData resets its state before each
     * round, and the request methods set its pagingEnabled, pageCached and windowCached flags
     * depending on which requests they send.
     */
    private StockListUtil stockListUtil;

    /**
     * Rows shown in the table, in list order; replaced as a whole by reloadStockList and
     * refreshTable, and updated in place by postStockList through StockListUtil.updateStockList.
     */
    private ArrayList<StockInfo> stockInfos;
    /**
     * Codes of every row kept by reloadStockList, in stored order; refreshData splits these
     * between the two requests, and refreshTable uses them to restore the unsorted row order.
     */
    private List<String> codeWithMarketList;
    /**
     * Header column id (1 latest, 2 change rate, 3 change) or 0 for no sort; it is also added to
     * 1000 to form the request id.
     */
    private int sortColumn;
    /**
     * Sort direction from the header, clamped to 0 or above; both sort setters map 1 to descending
     * and any other value to ascending.
     */
    private int sortOrder;
    /**
     * Number of rows the table can show at once, set in onActivityCreated; each request asks for
     * the start index plus this many rows.
     */
    private int visibleRowCount;
    /**
     * Count of rows whose code StockCodeUtil.isNonAShare rejects, rebuilt in reloadStockList and
     * passed to updateStockList.
     */
    private int aShareCount;

    // 5502请求参数
    private DataBundle quoteParams = new DataBundle();
    // 5059请求参数
    private DataBundle selfStockParams = new DataBundle();

    /**
     * The latest repeating 5059 and 5502 jobs, kept so they can be stopped when a later refresh
     * has no codes for them.
     */
    Job quoteJob, selfStockJob;
    /**
     * Set in onResume from PermissionManager2.hasHkPermission; when false, reloadStockList caps
     * the number of HK codes and requestQuotes sends HK codes in their own job.
     */
    boolean hasLevel2Right;

    /**
     * postStockList is reached from socket job callbacks, so merged lists are handed to the
     * adapter through this main-looper handler rather than directly.
     */
    private Handler dataHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity is gone or finishing are dropped, so no
            // table update runs on a closing screen.
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            // Only message 1 carries data, and postStockList sets its obj to a copy of stockInfos.
            if (msg.what == 1 && msg.obj != null && adapter != null) {
                @SuppressWarnings("unchecked")
                ArrayList<StockInfo> stockList = (ArrayList<StockInfo>) msg.obj;
                adapter.setData(stockList, false);
                onDataRefreshed();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recently_viewed_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The helper and both lists are created before initViews because the adapter built there
        // wraps stockInfos.
        stockListUtil = new StockListUtil();
        stockInfos = new ArrayList<StockInfo>();
        codeWithMarketList = new ArrayList<String>();
        initViews();
        // This call needs tableView, so it runs after initViews; every request later uses the
        // result to size its row window.
        visibleRowCount = tableView.getVisibleItemCount(27, 48);

        // The fixed parts of both request bundles are filled once here; refreshData adds the
        // codes, count, id and sort on each round.
        initRequests();
    }

    @Override
    public void onPause() {
        super.onPause();
        isShowing = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The permission is read before reloadStockList, which uses it to decide whether HK codes
        // are capped.
        hasLevel2Right = PermissionManager2.hasHkPermission();

        reloadStockList();
        // With no codes the empty-state text replaces the table; otherwise the adapter is reset
        // and refilled with the reloaded rows, and the scroll position and header are reset.
        if (codeWithMarketList.size() == 0) {
            noStockView.setVisibility(View.VISIBLE);
            tableView.setVisibility(View.GONE);
        } else {
            noStockView.setVisibility(View.GONE);
            tableView.setVisibility(View.VISIBLE);
            adapter.reset();
            adapter.setData(stockInfos, true);
            tableView.resetScroll();
            tableView.refreshTitle();
        }
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        // 标题栏
        titleBar = (EMTitleBar) getView().findViewById(R.id.recently_titlebar);
        initTitleBar(titleBar, "最近浏览");
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        // The refresh button requests data starting from row 0.
        titleBar.setRightSecondaryDrawable(ColorUtil.getDrawable(R.drawable.shape_stock_refresh)).getRightSecondaryCtv().
                setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refreshData(false);
                }
            });

        tableView = (UnitaryTableView) getView().findViewById(R.id.recently_tableview);
        tableView.setPullToRefreshEnable(true);

        // These ids match sortColumn and the column ids used by bindItem and calcColumnValue, so a
        // header click maps straight onto a sort field.
        List<UnitaryTableView.ColumnInfo> columnList = new ArrayList<UnitaryTableView.ColumnInfo>();
        columnList.add(new UnitaryTableView.ColumnInfo(1, "最新"));
        columnList.add(new UnitaryTableView.ColumnInfo(2, "涨幅"));
        columnList.add(new UnitaryTableView.ColumnInfo(3, "涨跌"));

        // The name column is as wide as a sample label measured at the 14sp text size plus 3 px,
        // and the value columns get the rest of the screen. For example, a 1080 px screen and a
        // 200 px measurement give 203 px for names and 877 px for values.
        Paint p = new Paint();
        float columnTextSize = mActivity.getResources().getDimension(R.dimen.TextSize14sp);
        p.setTextSize(columnTextSize);
        int firstMaxWidth = (int) p.measureText("长虹长虹B1") + 3;
        int contentWidth = getResources().getDisplayMetrics().widthPixels;
        int listWidth = contentWidth - firstMaxWidth;

        tableView.setColumnWidths(firstMaxWidth, listWidth, contentWidth);
        tableView.setTitles("名称", columnList, columnTextSize);
        adapter = new RecentlyViewedAdapter(mActivity, stockInfos, firstMaxWidth, listWidth);
        tableView.setAdapter(adapter, null);

        tableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks outside the current data, for example after the list shrank, are ignored.
                ArrayList<StockInfo> stockList = adapter.getData(true);
                int size = stockList.size();
                if (size == 0 || position >= size) {
                    return;
                }

                // Every row goes into NearStockManager in display order, and the clicked index
                // becomes the current position; the stock passed to openStockDetail is whatever
                // getNextStock returns after setCurrentPosition and getPreviousStock run in this
                // order.
                NearStockManager nearStockManager = NearStockManager.newInstance();

                for (int i = 0; i < size; i++) {
                    StockInfo stockinfo = stockList.get(i);
                    nearStockManager.add(stockinfo.getCodeWithMarket(), stockinfo.getName(),
                            stockinfo.getDisplayLastSaleValue(), stockinfo.getDisplayNetDeltaValue(),
                            stockinfo.getDisplayParentChgValue());
                }
                nearStockManager.setCurrentPosition(position);
                nearStockManager.getPreviousStock();
                Stock stock = nearStockManager.getNextStock();

                openStockDetail(nearStockManager, stock);
            }
        });

        tableView.setOnTitleItemClickListener(new UnitaryTableView.OnTitleItemClickListener() {
            @Override
            public void onSortReset() {
                // Turning sorting off leaves sortColumn at 0, which both sort setters map to field
                // id 0. The table is then put back in code-list order, and data is requested again
                // from the visible window.
                isSortActive = false;
                sortColumn = -1;

                sortColumn = 0;

                refreshTable(false);
                refreshData(true);
            }

            @Override
            public void onSortChanged(UnitaryTableView.ColumnInfo header) {
                isSortActive = true;

                // The header id becomes the sort column. A negative order from the header is
                // clamped to 0, which the setters send as ascending.
                sortColumn = header.id;
                sortOrder = header.getSortOrder();
                sortOrder = sortOrder < 0 ? 0 : sortOrder;

                refreshData(true);
            }
        });

        tableView.setOnHorizontalScrollListener(new UnitaryTableView.OnHorizontalScrollListener() {
            @Override
            public void onScrollStateChanged(boolean stateIsFling) {
                // The adapter is told when a fling starts or stops; when the horizontal scroll
                // settles, data is requested again starting from row 0.
                if (adapter != null) {
                    adapter.setFlinging(stateIsFling);
                }
                if (!stateIsFling) {
                    refreshData(false);
                }
            }
        });

        tableView.setOnVerticalScrollDataChangeListener(new UnitaryTableView.OnVerticalScrollDataChangeListener() {
            @Override
            public void onScrollStateChanged(boolean stateIsFling) {
                if (adapter != null) {
                    adapter.setFlinging(stateIsFling);
                }
            }

            @Override
            public void onDataChange() {
                // The vertical window moved, so the request starts just above the first visible
                // row.
                refreshData(true);
            }
        });

        tableView.setOnRefreshDataListener(new UnitaryTableView.OnRefreshDataListener() {
            @Override
            public void onRefresh() {
                refreshData(true);

                // The pull indicator is closed after a fixed 300 ms, not when the new data
                // arrives.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tableView.onRefreshComplete();
                    }
                }, 300);
            }
        });

        noStockView = (TextView) getView().findViewById(R.id.recently_no_stock_view);
    }

    /**
     * 初始化请求参数
     */
    private void initRequests() {
        fillQuoteParams();
        fillSelfStockParams();
    }

    /**
     * 填充5502请求参数
     */
    private void fillQuoteParams() {
        // Offset stays 0, so the row window is set by count alone.
        quoteParams.put(ShQuoteRequest.requestType, RequestType.T1_ZI_XUAN);
        quoteParams.put(ShQuoteRequest.fields, getQuoteFieldArray());
        quoteParams.put(ShQuoteRequest.offset, 0);
    }

    /**
     * 行情字段数组
     */
    private SocketField<?, ?>[] getQuoteFieldArray() {
        // Fields asked of the 5502 request; StockListUtil.parseRealtimeList reads the response
        // rows.
        SocketField<?, ?>[] fieldArray = {
                ShQuoteFields.code, ShQuoteFields.market, ShQuoteFields.name,
                ShQuoteFields.latestPrice, ShQuoteFields.changeRate,
                ShQuoteFields.change, ShQuoteFields.yesterdayClosePrice, ShQuoteFields.marginTradingFlag
        };
        return fieldArray;
    }

    /**
     * 填充5059请求参数
     */
    private void fillSelfStockParams() {
        // Request type and push type are fixed here; codes, count, id and sort are written on each
        // refresh.
        selfStockParams.put(SelfStockQuoteRequest.requestType,
                com.elveza.android.sdk.net.socket.protocol.p5059.dto.RequestType.T3_SELF_STOCK);
        selfStockParams.put(NatureFields.pushType, PushType.REQUEST);
        selfStockParams.put(SelfStockQuoteRequest.fields, getSelfStockFieldArray());

        selfStockParams.put(SelfStockQuoteRequest.offset, 0);
    }

    /**
     * 5059协议字段数组
     */
    private SocketField<?, ?>[] getSelfStockFieldArray() {
        // Fields asked of the 5059 request; StockListUtil.parseQuoteList reads the response rows.
        SocketField<?, ?>[] fieldArray = {
                SelfStockQuoteRequest.latestPrice, SelfStockQuoteRequest.yesterdayClosePrice, SelfStockQuoteRequest.highPrice,
                SelfStockQuoteRequest.lowPrice, SelfStockQuoteRequest.openPrice,
                SelfStockQuoteRequest.volume, SelfStockQuoteRequest.amount
        };
        return fieldArray;
    }

    /**
     * 发送5059请求、5502请求
     */
    private void refreshData(boolean isInStandard) {
        // Shared merge state is cleared before new requests go out, so rows from an earlier round
        // do not mix with this one.
        stockListUtil.resetState();

        // isInStandard true starts one row above the first visible row, and false starts at 0. For
        // example, a first visible position of 5 gives startIndex 4, while 0 or 1 gives 0.
        int startIndex = 0;
        if (isInStandard) {
            int firstVisiblePosition = tableView.getListViewFirstVisiblePosition();
            if (firstVisiblePosition > 1) {
                startIndex = firstVisiblePosition - 1;
            }
        }

        beforeRequest();

        // The id echoes the sort column: column 2 gives 1002. Callbacks read it back and pass it
        // to convertPageType. Count covers everything from row 0 to the end of the window, so
        // startIndex 4 with 12 visible rows asks for 16 rows, capped at maxRequestCount.
        int requestId = this.sortColumn + 1000;
        int count = startIndex + visibleRowCount;
        if (count > maxRequestCount) {
            count = maxRequestCount;
        }

        // 发送5059协议请求
        LoopJob.Life life = StockListUtil.getLoopJobLife(codeWithMarketList);
        // The 5059 request gets the codes returned by filterInvalidCodes, and the 5502 request
        // gets those returned by filterValidCodes.
        List<String> selfStockCodes = StockListUtil.filterInvalidCodes(codeWithMarketList);
        requestSelfStock(requestId, sortOrder, sortColumn, count, selfStockCodes, life);

        // 发送5502协议请求
        ArrayList<String> quoteCodes = StockListUtil.filterValidCodes(codeWithMarketList);
        requestQuotes(requestId, sortOrder, sortColumn, count, quoteCodes, life);
    }

    /**
     * 发送5059协议请求
     */
    private void requestSelfStock(int requestId, int sortOrder, int sortColumn, int count, List<String> codes, LoopJob.Life life) {
        // With no codes, paging is switched off and any earlier repeating 5059 job is stopped, so
        // it no longer delivers rows for an old list.
        if (codes == null || codes.size() == 0) {
            stockListUtil.pagingEnabled = false;
            if (selfStockJob != null) {
                selfStockJob.stop();
            }
            return;
        }
        int length = codes.size();
        stockListUtil.pagingEnabled = true;

        selfStockParams.put(SelfStockQuoteRequest.requestId, requestId);
        selfStockParams.put(SelfStockQuoteRequest.codes, codes.toArray(new String[length]));

        // A count of 0 or less, or one at or above the number of codes, becomes the number of
        // codes: 5 codes with count 16 sends 5.
        if (count <= 0 || count >= length) {
            count = length;
        }
        selfStockParams.put(SelfStockQuoteRequest.count, count);
        // The column goes in the first argument and the direction in the second.
        setSelfStockSort(sortColumn, sortOrder);
        // This repeating job is tied to this fragment as owner and to the shared life. Its
        // callback passes the response's quote-right flag and echoed request id on with the rows.
        selfStockJob =
                SocketJobBuilder.create(new SelfStockQuoteRequest(), "RecentlyViewedFragment-P5059")
                        .params(selfStockParams)
                        .callback(new JobCallback() {
                            @SuppressWarnings("unchecked")
                            @Override
                            public void run(Job job) {
                                DataBundle response = job.getResult();
                                boolean isT1Sort = response.get(ResponseFieldKeys.quoteRight).hasRight();
                                int marketType = response.get(SelfStockQuoteRequest.requestId).intValue();
                                List rows = response.get(SelfStockQuoteRequest.resultList);
                                handleSelfStockResult(rows, isT1Sort, marketType);
                            }
                        }).owner(this).life(life).repeat().build();
        selfStockJob.start();
    }

    /**
     * 设置5059协议排序字段
     */
    private void setSelfStockSort(int sortType, int sortCol) {
        // Columns 1, 2 and 3 map to the protocol ids of latest price, change rate and change, and
        // any other column sends 0. The second argument picks the direction: 1 is descending and
        // anything else ascending. For example, (2, 1) sorts by change rate, descending.
        short col;
        switch (sortType) {
            case 1:
                col = SelfStockQuoteRequest.fieldIds.idOf(
                        SelfStockQuoteRequest.latestPrice).shortValue();
                break;
            case 2:
                col = SelfStockQuoteRequest.fieldIds.idOf(
                        SelfStockQuoteRequest.changeRate).shortValue();
                break;
            case 3:
                col = SelfStockQuoteRequest.fieldIds.idOf(
                        SelfStockQuoteRequest.change).shortValue();
                break;
            default:
                col = 0;
                break;
        }
        selfStockParams.put(SelfStockQuoteRequest.sortField, col);
        SortType sort = sortCol == 1 ? SortType.DESC : SortType.ASC;
        selfStockParams.put(SelfStockQuoteRequest.sortType, sort);
    }

    /**
     * 发送5502协议请求
     */
    private void requestQuotes(int requestId, int sortOrder, int sortColumn, int count, List<String> codes, LoopJob.Life life) {
        // With no quote codes, both cache flags are cleared and any earlier 5502 job is stopped.
        if (codes == null || codes.size() == 0) {
            stockListUtil.pageCached = false;
            stockListUtil.windowCached = false;

            if (quoteJob != null) {
                quoteJob.stop();
            }
            return;
        }

        // The 5502 request id is narrowed to a short.
        quoteParams.put(ShQuoteRequest.requestId, (short) requestId);
        setQuoteSort(sortColumn, sortOrder);

        // 没有港股权限时，港股代码单独请求
        List<String> hkCodeList = null;
        // Without HK permission, HK stock and index codes are collected into their own list;
        // hkCodeList stays null when there are none.
        if (!hasLevel2Right) {
            String code = null;
            for (int i = 0; i < codes.size(); i++) {
                code = codes.get(i);
                if (StockCodeUtil.isHkStock(code) || StockCodeUtil.isHkIndex(code)) {
                    if (hkCodeList == null) {
                        hkCodeList = new ArrayList<String>();
                    }
                    hkCodeList.add(code);
                }
            }
        }

        // HK codes get their own job first and are then removed from codes, which is the list
        // built in refreshData, so the main 5502 job carries only the other codes.
        if (hkCodeList != null) {
            stockListUtil.pageCached = true;
            requestHkQuotes(count, hkCodeList, life);
            codes.removeAll(hkCodeList);
        }

        // If only HK codes were present, the main job is stopped and windowCached is cleared.
        // Otherwise count is clamped as in requestSelfStock and a repeating job is started.
        int length = codes.size();
        if (length == 0) {
            stockListUtil.windowCached = false;
            if (quoteJob != null) {
                quoteJob.stop();
            }
        } else {
            stockListUtil.windowCached = true;

            if (count <= 0 || count >= length) {
                count = length;
            }
            quoteParams.put(ShQuoteRequest.count, count);
            quoteParams.put(ShQuoteRequest.codes, codes.toArray(new String[length]));

            quoteJob =
                    SocketJobBuilder.create(new ShQuoteRequest(), "RecentlyViewedFragment-P5502").params(quoteParams)
                            .callback(new JobCallback() {
                                @SuppressWarnings("unchecked")
                                @Override
                                public void run(Job job) {
                                    DataBundle response = job.getResult();
                                    short marketType = response.get(ShQuoteRequest.requestId).shortValue();
                                    List rows = response.get(ShQuoteRequest.resultList);
                                    handleQuoteResult(rows, marketType);
                                }
                            }).owner(this).life(life).repeat().build();
            quoteJob.start();
        }
    }

    /**
     * 请求港股行情
     */
    private void requestHkQuotes(int count, List<String> list, LoopJob.Life life) {
        // Null or empty lists send nothing, and the count clamp matches the other requests. This
        // job fills quoteParams with the HK codes and has no repeat(), so it runs once per
        // refresh.
        if (list == null) {
            return;
        }
        int length = list.size();
        if (length == 0) {
            return;
        }
        if (count <= 0 || count >= length) {
            count = length;
        }
        quoteParams.put(ShQuoteRequest.count, count);
        quoteParams.put(ShQuoteRequest.codes, list.toArray(new String[length]));

        SocketJobBuilder.create(new ShQuoteRequest(), "RecentlyViewedFragment-P5502-HK").params(quoteParams)
                .callback(new JobCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void run(Job job) {
                        DataBundle response = job.getResult();
                        short marketType = response.get(ShQuoteRequest.requestId).shortValue();
                        List rows = response.get(ShQuoteRequest.resultList);
                        handleHkResult(rows, marketType);
                    }
                }).owner(this).life(life).build().start();
    }

    /**
     * HK rows fill the third slot of getMergedStocks, 5502 rows the second and 5059 rows the
     * first. Each parse looks up existing entries in stockInfos.
     */
    private void handleHkResult(List<DataBundle> rows, int marketType) {
        List<StockInfo> list = StockListUtil.parseRealtimeList(rows, stockInfos);
        int type = StockListUtil.convertPageType(marketType);
        List<StockInfo> listApply = stockListUtil.getMergedStocks(null, null, list, type, isSortActive);
        postStockList(listApply);
    }

    /**
     * 设置5502排序字段
     */
    private void setQuoteSort(int sortType, int sortCol) {
        // Uses the same column mapping and direction rule as setSelfStockSort, but takes 5502
        // field ids and stores the field as an int.
        short col;
        switch (sortType) {
            case 1:
                col = ShQuoteFields.fieldIds.idOf(
                        ShQuoteFields.latestPrice).shortValue();
                break;
            case 2:
                col = ShQuoteFields.fieldIds.idOf(
                        ShQuoteFields.changeRate).shortValue();
                break;
            case 3:
                col = ShQuoteFields.fieldIds.idOf(
                        ShQuoteFields.change).shortValue();
                break;
            default:
                col = 0;
                break;
        }
        quoteParams.put(ShQuoteRequest.sortField, (int) col);
        com.elveza.android.sdk.net.socket.protocol.p5502.dto.SortType sort =
                sortCol == 1 ? com.elveza.android.sdk.net.socket.protocol.p5502.dto.SortType.DESC
                        : com.elveza.android.sdk.net.socket.protocol.p5502.dto.SortType.ASC;
        quoteParams.put(ShQuoteRequest.sortType, sort);
    }

    /**
     * 处理5502数据
     */
    private void handleQuoteResult(List<DataBundle> rows, int marketType) {
        List<StockInfo> list = StockListUtil.parseRealtimeList(rows, stockInfos);
        int type = StockListUtil.convertPageType(marketType);
        List<StockInfo> listApply = stockListUtil.getMergedStocks(null, list, null, type, isSortActive);
        postStockList(listApply);
    }

    /**
     * 处理5059数据
     */
    private void handleSelfStockResult(List<DataBundle> rows, boolean isHasQuoteRight, int marketType) {
        // The response's quote-right flag is passed to parseQuoteList with the rows.
        List<StockInfo> list = StockListUtil.parseQuoteList(rows, isHasQuoteRight, stockInfos);
        List<StockInfo> listApply = stockListUtil.getMergedStocks(list, null, null, StockListUtil.convertPageType(marketType), isSortActive);
        postStockList(listApply);
    }

    /**
     * 发消息
     */
    private void postStockList(List<StockInfo> list) {
        // An empty merge result leaves the table as it is.
        if (list == null || list.size() == 0) {
            return;
        }
        // stockInfos is updated in place with the sort and window state, and then a shallow copy
        // is posted, so the adapter holds its own list while later callbacks keep changing
        // stockInfos.
        StockListUtil.updateStockList(list, stockInfos, isSortActive, sortColumn, sortOrder, visibleRowCount, aShareCount);

        Message msg = dataHandler.obtainMessage(1);
        msg.obj = stockInfos.clone();
        msg.sendToTarget();
    }

    /**
     * 重新加载最近浏览的股票列表
     */
    private void reloadStockList() {
        // Rebuilds codes and rows in StockListManager's order. Existing StockInfo objects are
        // reused by code, so quotes that were already received stay on screen.
        List<StockInfo> dataList = StockListManager.getInstance().getStockList();
        synchronized (stockInfos) {
            codeWithMarketList.clear();
            aShareCount = 0;
            if (dataList == null || dataList.size() == 0) {
                stockInfos.clear();
                return;
            }
            boolean isHKAppend = !hasLevel2Right;
            int hkCount = 0;
            int size = dataList.size();
            ArrayList<StockInfo> newList = new ArrayList<StockInfo>(size);
            // HK codes are capped only when HK permission is missing and the list has more than 20
            // entries: the first 20 HK codes are kept and later ones skipped. For example, 30
            // entries with 25 HK codes give 25 rows, 20 of them HK.
            isHKAppend = isHKAppend && size > 20;
            for (int i = 0; i < size; i++) {
                StockInfo stockInfo = dataList.get(i);
                if (stockInfo == null) {
                    continue;
                }
                String code = stockInfo.getCodeWithMarket();
                if (isHKAppend && (StockCodeUtil.isHkStock(code) || StockCodeUtil.isHkIndex(code))) {
                    if (hkCount < 20) {
                        hkCount++;
                    } else {
                        continue;
                    }
                }
                StockInfo stock = StockListUtil.findStockByCode(stockInfos, code);
                if (stock != null) {
                    newList.add(stock);
                } else {
                    newList.add(stockInfo);
                }
                codeWithMarketList.add(code);
                // Only codes that isNonAShare rejects add to aShareCount.
                if (!StockCodeUtil.isNonAShare(code)) {
                    aShareCount++;
                }
            }
            stockInfos = newList;
        }
    }

    /**
     * 按代码列表顺序重建数据并刷新表格
     */
    private void refreshTable(boolean refreshAdapter) {
        // refreshAdapter true only redraws. False rebuilds stockInfos in codeWithMarketList order,
        // skipping empty codes and codes without a row, and then resets the adapter with the new
        // list; onSortReset uses this to undo a sort.
        if (stockInfos == null || codeWithMarketList == null) {
            return;
        }
        int size = codeWithMarketList.size();
        if (size < 1) {
            return;
        }
        if (refreshAdapter) {
            tableView.refresh();
        } else {
            ArrayList<StockInfo> dataList = new ArrayList<StockInfo>(size);
            String code = null;
            StockInfo stockInfo = null;
            for (int i = 0; i < size; i++) {
                code = codeWithMarketList.get(i);
                if (StringUtils.isEmpty(code)) {
                    continue;
                }
                stockInfo = StockListUtil.findStockByCode(stockInfos, code);
                if (stockInfo != null) {
                    dataList.add(stockInfo);
                }
            }
            stockInfos = dataList;
            tableView.refresh();
            adapter.reset();
            adapter.setData(stockInfos, true);
        }
    }

    /**
     * Draws each row as a market badge, a name cell with code and icon, and three colored value
     * cells; it works on the list the fragment passes through setData.
     */
    static class RecentlyViewedAdapter extends BaseTableAdapter {

        private int leftMargin = DensityUtil.dp2px(15);
        private int rowGap = DensityUtil.dp2px(2);
        private float codeTextSize;

        public RecentlyViewedAdapter(Context context, ArrayList<StockInfo> stockInfos, int firstItemWidth, int listItemWidth) {
            super(context, stockInfos, firstItemWidth, listItemWidth);
            codeTextSize = DensityUtil.sp2px(10);
        }

        @Override
        public void initItem(TableItemView item) {
            // The name area starts after the left margin, and the value area uses listItemWidth.
            item.setupLayout(leftMargin, 1, firstItemWidth - leftMargin, 1, listItemWidth, 3, 2, false, itemHeight);
        }

        /**
         * 数据赋值
         */
        @Override
        public void bindItem(TableItemView view, int position) {
            // Position -1 and positions past the data are skipped.
            if (position == -1 || position >= dataList.size()) {
                return;
            }
            StockInfo stockInfo = dataList.get(position);
            // The change value is read before setLastSaleNotChange is called, and it is used at
            // the end to choose the row gradient through getGradientColor.
            int changeLastSaleValue = stockInfo.getChangeLastSaleValue();
            stockInfo.setLastSaleNotChange();

            String code = stockInfo.getCodeWithMarket();
            String marketName;
            int marketColor;
            view.setBackgroundResource(SkinManager.getInstance().getId(R.drawable.unitarytableview_list_selector));

            // Cell 0 is a market badge: US for US stocks and indexes, HK for HK ones, and empty
            // text with color 0 for anything else.
            TableItemView.Cell cellMarket = view.getCell(0);
            if (StockCodeUtil.isUsStock(code)
                    || StockCodeUtil.isUsIndex(code)) {
                marketName = "US";
                marketColor = ColorUtil.getColor(R.color.em_skin_color_34);
            } else if (StockCodeUtil.isHkStock(code)
                    || StockCodeUtil.isHkIndex(code)) {
                marketName = "HK";
                marketColor = ColorUtil.getColor(R.color.em_skin_color_33);
            } else {
                marketName = "";
                marketColor = 0;
            }

            cellMarket.gap = rowGap;
            ((TableItemView.TextCell) cellMarket).setText(
                    marketName, ColorUtil.getColor(R.color.em_skin_color_12_1), codeTextSize);
            ((TableItemView.TextCell) cellMarket).setBackgroundColor(marketColor);

            // Cell 1 shows the name. The code and the margin-trading icon are added only when
            // StockCodeUtil.isCodeHidden is false, and the icon resource is 0 when the flag is
            // off.
            TableItemView.Cell cellStockName = view.getCell(1);
            List<TableItemView.Label> labelList = ((TableItemView.MultiLabelCell) cellStockName).getLabels(0, 1, 2);
            labelList.get(0).setText(stockInfo.getName(),
                    ColorUtil.getColor(R.color.em_skin_color_12),
                    nameTextSize);
            if (!StockCodeUtil.isCodeHidden(code)) {
                labelList = ((TableItemView.MultiLabelCell) cellStockName).getLabels(1, 2, 2);
                labelList.get(0).setText(stockInfo.getDisplayCode(),
                        ColorUtil.getColor(R.color.em_skin_color_16_1),
                        subTextSize);
                labelList.get(1).setImageResource(
                        stockInfo.getRongZiRongQuanFlag() ? R.drawable.rong : 0);
            }

            // Value cells 0 to 2 show columns 1 to 3, matching the header ids, and the last cell
            // uses lastCellStyle.
            for (int index = 0; index < 3; index++) {
                int columnId = index + 1;
                switch (index) {
                    case 1:
                        columnId = 2;
                        break;
                    case 2:
                        columnId = 3;
                        break;
                }

                TableItemView.Cell subItem = view.getValueCell(index);
                if (index == 2) {
                    subItem.applyStyle(lastCellStyle);
                } else {
                    subItem.applyStyle(cellStyle);
                }
                ((TableItemView.TextCell) subItem)
                        .setText(stockInfo.getDisplayValue(columnId), calcColumnValue(columnId, stockInfo), valueTextSize);
            }
            view.setLinearGradientColor(getGradientColor(changeLastSaleValue));
        }

        /**
         * Chooses a text color by passing a value to getValueColor; ids of 0 or below get the
         * default color. Ids 1 to 3 all use net delta, so price, rate and change share one color.
         */
        private int calcColumnValue(int sortColId, StockInfo stockInfo) {
            int color = getDefaultColor();

            if (sortColId <= 0) {
                return color;
            }

            switch (sortColId) {
                case 1:
                case 2:
                case 3:
                    color = getValueColor(stockInfo.getNetDelta());
                    break;
                // High and low are compared with yesterday's close, and a price of 0 gives 0. For
                // example, a low of 9.8 against a close of 10 gives -0.2.
                case 10:// 最低
                    double low =
                            (stockInfo.getLowPrice() == 0) ? 0 : (stockInfo.getLowPrice() - stockInfo.getYesterdayClosePrice());
                    color = getValueColor(low);
                    break;
                case 6:// 内外盘
                {
                    // Flag 1 maps to -1, flag 2 to 1, and any other flag to 0.
                    int bsFlag = stockInfo.getBSFlag();
                    double bsValue = 0;
                    if (bsFlag == 1) {
                        bsValue = -1;
                    } else if (bsFlag == 2) {
                        bsValue = 1;
                    }
                    color = getValueColor(bsValue);
                }
                    break;
                case 4:
                    color = getValueColor(stockInfo.getValue(sortColId));
                    break;
                case 9: // 最高
                    double high =
                            (stockInfo.getHighPrice() == 0) ? 0 : (stockInfo.getHighPrice() - stockInfo.getYesterdayClosePrice());
                    color = getValueColor(high);
                    break;
                default:
                    break;
            }
            return color;
        }
    }
}
