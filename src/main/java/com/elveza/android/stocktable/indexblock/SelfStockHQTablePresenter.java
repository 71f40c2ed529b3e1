/*
 * Drives a quote table of the user's self-selected stocks. It builds the row list and code list
 * from the self-stock manager's current group, lays out columns from the display-key
 * configuration, and requests live quotes through socket jobs. Two shared request bundles are
 * used: pushRequest for the 5059 self-stock request and quoteRequest for the 5502 request.
 * buildQuoteRequests fixes their field lists, and each request call rewrites codes, count, push
 * key and sort. Responses are parsed against cachedStockList (or stockList), merged by a
 * StockListUtil helper and folded into stockList, and a clone is posted to a main-thread handler
 * that feeds the adapter. bindTableView has to run before anything that touches the adapter,
 * table, stockList or dataHelper, and updateDisplayKeys has to run before the first quote request.
 */
package com.elveza.android.stocktable.indexblock;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elveza.android.lifecycle.ActivityBinder;
import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.logevent.EMLogEvent;
import com.elveza.android.sdk.net.socket.PermissionManager2;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.protocol.nature.NatureFields;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5059.SelfStockQuoteRequest;
import com.elveza.android.sdk.net.socket.protocol.p5059.dto.SortType;
import com.elveza.android.sdk.net.socket.protocol.p5501.ShQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5502.ShQuoteRequest;
import com.elveza.android.sdk.net.socket.protocol.p5502.dto.RequestType;
import com.elveza.android.sdk.net.socket.protocol.common.ResponseFieldKeys;
import com.elveza.android.stock.R;
import com.elveza.android.stocktable.adapter.SelfStockTableAdapter;
import com.elveza.android.stocktable.cache.StockListCache;
import com.elveza.android.stocktable.helper.StockListUtil;
import com.elveza.android.stocktable.ui.view.table.UnitaryTableView;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.config.PushConfig;
import com.elveza.stock.bean.StockInfo;
import com.elveza.stock.selfstock.SelfStockConfig;
import com.elveza.stock.selfstock.bean.SelfDisplayKeyConfigPo;
import com.elveza.stock.selfstock.bean.SelfStockGroupPo;
import com.elveza.stock.selfstock.bean.SelfStockPo;
import com.elveza.stock.selfstock.manager.SelfStockManager;
import com.elveza.stock.selfstock.manager.StandaloneKeyConfig;
import com.elveza.stock.util.PreferenceHelper;
import com.elveza.stock.util.StockCodeUtil;
import com.elveza.threadpool.EMThreadFactory;

import java.util.ArrayList;
import java.util.List;

public class SelfStockHQTablePresenter {
    /**
     * When true, the column layout uses the larger screen dimension and shows up to six value
     * columns, and the adapter is built in its non-simple form. When false, it uses the smaller
     * dimension and at most three columns.
     */
    private boolean isFullWidth;
    private UnitaryTableView tableView;
    private SelfStockTableAdapter adapter;
    private Fragment fragment;
    private Activity activity;
    /**
     * Rows as displayed, in display order, without hidden stocks. setSelfStocks,
     * loadSelfStockGroup and sortStockList assign a new list to it, so any held reference goes
     * stale after a reload.
     */
    private ArrayList<StockInfo> stockList;
    /**
     * Every loaded stock of the group, hidden ones included when loadSelfStockGroup builds it.
     * Quote parsing uses it as the lookup reference, so existing StockInfo objects are reused, and
     * saveDataToCache persists it.
     */
    private List<StockInfo> cachedStockList;
    /**
     * Codes of the visible rows in the group's own order. Sorting reorders only stockList, so this
     * list can restore the default order and supply the quote window.
     */
    private ArrayList<String> codes = null;
    /**
     * After a load this equals codes.size(). During the build loops it briefly holds the raw input
     * size.
     */
    private int stockCount = 0;
    /**
     * Number of visible codes that StockCodeUtil does not flag as non-A-share. It feeds the
     * push-limit check and updateStockList.
     */
    private int aShareCount;
    /**
     * Group loaded by the last reloadGroup call. Its default is 0, so an initial group id of 0
     * without a sort reset is treated as already loaded.
     */
    private int lastGroupId;

    /**
     * Column configuration in display order. keysChanged compares it with a new list by keyId
     * only.
     */
    private List<SelfDisplayKeyConfigPo> displayKeys;
    /**
     * The entry of displayKeys that orders the table, or null for the group's own order. Its
     * clickState gives the direction: 1 is sent as descending and any other value as ascending.
     */
    private SelfDisplayKeyConfigPo sortKey;
    private IndexBlockHQPresenter listener;
    /**
     * Bound to the main looper. Background threads and job callbacks post list clones here, so the
     * adapter is only touched on the UI thread.
     */
    private Handler handler;
    private boolean isStandalone;
    /**
     * Merge state for quote responses. The request methods set its pagingEnabled, windowCached and
     * pageCached flags, and requestVisibleQuotes resets it before each round.
     */
    private StockListUtil dataHelper;
    /**
     * Size of the quote window, in rows, as adjusted by setVisibleRowCount.
     */
    protected int visibleRowCount;
    /**
     * Starts true. Only the accessors below read or change it.
     */
    private boolean pendingRefresh = true;

    /**
     * The activity is captured once from the fragment here, so the fragment must already be
     * attached when the presenter is constructed.
     */
    public SelfStockHQTablePresenter(Fragment f, boolean isFullWidth) {
        this.fragment = f;
        this.activity = f.getActivity();
        this.isFullWidth = isFullWidth;
        initHandler(activity);
        // The fragment's canonical class name prefixes every job name built below, which keeps the
        // jobs of different host fragments apart.
        tag = f.getClass().getCanonicalName();
    }

    /**
     * Starts listening for the table text-size preference. Pair each call with unregister so the
     * listener does not outlive the view.
     */
    public void register() {
        PreferenceHelper.registerListener(preferenceListener);
    }

    public void unregister() {
        PreferenceHelper.unregisterListener(preferenceListener);
    }

    @SuppressWarnings("unchecked")
    private void initHandler(final Activity activity) {
        // Using the activity's main looper makes handleMessage run on the UI thread no matter
        // which thread sent the message.
        handler = new Handler(activity.getMainLooper()) {

            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                // A message is dropped if the activity is finishing, no table or adapter is bound
                // yet, or the payload is null. This covers posts that arrive after the screen is
                // gone.
                if (activity == null || !hasTableView() || activity.isFinishing() || msg.obj == null
                        || adapter == null) {
                    return;
                }

                // Message codes: 1 only swaps in new rows; 2 also syncs the header's sort
                // indicator; 3 restores the default order and changes the adapter and listener
                // state first.
                if (msg.what == 1) {
                    //实时数据
                    ArrayList<StockInfo> source = (ArrayList<StockInfo>) msg.obj;
                    adapter.updateStocks(source, false);
                } else if (msg.what == 2) {
                    ArrayList<StockInfo> source = (ArrayList<StockInfo>) msg.obj;
                    adapter.updateStocks(source, false);
                    // The first argument is true when there is no sort key, so the header shows
                    // the unsorted state after a group reload or a scroll.
                    tableView.setSortState(!hasSortKey(), getSortKeyId(), getSortClickState());
                } else if (msg.what == 3) {
                    //恢复默认顺序
                    if (adapter != null) {
                        // With the adapter inactive, applyStockList and onPushQuotes stop posting
                        // updates until onVisibilityChanged activates it again.
                        adapter.setActive(false);
                    }
                    if (listener != null) {
                        listener.setPaused(false);
                    }
                    ArrayList<StockInfo> stocks = (ArrayList<StockInfo>) msg.obj;
                    adapter.updateStocks(stocks, false);
                }

            }
        };

    }

    public void setListener(IndexBlockHQPresenter listener) {
        this.listener = listener;
    }


    public IndexBlockHQPresenter getListener() {
        return listener;
    }

    /**
     * Reads the display keys from the standalone config or the self-stock manager; a null list
     * leaves everything as it was. If the key ids match the current ones in the same order, it
     * only swaps displayKeys and re-picks sortKey. Otherwise it rebuilds the column headers, the
     * widths and the request field lists.
     */
    public void updateDisplayKeys() {
        List<SelfDisplayKeyConfigPo> temp;

        if (isStandalone) {
            temp = StandaloneKeyConfig.getDisplayKeyList();
        } else {
            temp = SelfStockManager.getInstance().getDisplayKeyList();
        }

        if (temp == null) {
            return;
        }

        // Cleared first, so a key list in which no entry has a sort state leaves the table
        // unsorted.
        sortKey = null;
        if (keysChanged(temp)) {
            displayKeys = temp;
        } else {
            displayKeys = temp;
            // On this unchanged path the first key with a sort state wins, and the column layout
            // and request fields built earlier stay in use.
            for (int i = 0, n = temp.size(); i < n; i++) {
                SelfDisplayKeyConfigPo c = temp.get(i);
                if (c.isSortState()) {
                    sortKey = c;
                    return;
                }
            }

            return;
        }

        int len = temp.size();
        List<UnitaryTableView.ColumnInfo> cols = new ArrayList<>();
        // On the rebuild path the loop does not stop at a match, so the last key with a sort state
        // becomes sortKey.
        for (int i = 0; i < len; i++) {
            SelfDisplayKeyConfigPo config = temp.get(i);
            if (config.isSortState()) {
                sortKey = config;
            }
            UnitaryTableView.ColumnInfo info = new UnitaryTableView.ColumnInfo(config.getKeyId(),
                    config.getKeyName());
            cols.add(info);
        }
        int keyNumber = cols.size();
        // With no keys it returns before any layout work, which also keeps the division below away
        // from zero. The old columns and request fields remain.
        if (keyNumber == 0)
            return;
        Paint paint = new Paint();
        float textSize = activity.getResources().getDimension(
                R.dimen.TextSize14sp);
        paint.setTextSize(textSize);
        // The name column is as wide as a fixed sample string measured at the 14sp table text
        // size, plus 3 pixels.
        int theStockNameColumnWidth = (int) paint.measureText("融长虹长虹B1") + 3;

        // currentWidth holds the screen height. Full width takes the larger of height and width
        // and the simple mode takes the smaller, so the result does not depend on orientation.
        int currentWidth = DensityUtil.getScreenHeight();
        int width = DensityUtil.getScreenWidth();
        if (isFullWidth) {
            width = currentWidth > width ? currentWidth : width;
        } else {
            width = currentWidth > width ? width : currentWidth;
        }
        // keyNumber is the number of columns visible at once. The simple mode caps it at 3 and
        // full width caps it at 6; with fewer keys the count stays as it is.
        if (!isFullWidth && keyNumber >= 3) {
            keyNumber = 3;
        } else if (keyNumber >= 3 && isFullWidth && keyNumber > 6) {
            keyNumber = 6;
        }
        // For example, width 1080, a 300-pixel name column, five keys and simple mode give
        // keyNumber 3, columnWidth 780 / 3 = 260 and scrollWidth 260 * 5 = 1300, so two columns
        // sit off screen until scrolled.
        int columnWidth = (width - theStockNameColumnWidth) / keyNumber;
        int scrollWidth = columnWidth * cols.size();
        tableView.setColumnWidths(theStockNameColumnWidth, scrollWidth, width);
        tableView.setColumns("初始", cols, textSize);

        if (adapter != null) {
            adapter.setColumnWidths(theStockNameColumnWidth, scrollWidth, displayKeys);
        }

        // The quote field lists follow displayKeys, so they are rebuilt only when the columns
        // change.
        buildQuoteRequests();
    }

    /**
     * Returns true when there is no previous list, the sizes differ, or any position holds a
     * different keyId. Names and sort states are ignored. For example, ids [1,2,5] against [1,5,2]
     * count as changed.
     */
    private boolean keysChanged(List<SelfDisplayKeyConfigPo> newKeys) {
        if (displayKeys != null) {
            int size = newKeys.size();
            if (size == displayKeys.size()) {
                for (int i = 0; i < size; i++) {
                    SelfDisplayKeyConfigPo n = newKeys.get(i);
                    SelfDisplayKeyConfigPo d = displayKeys.get(i);
                    if (n.getKeyId() != d.getKeyId()) {
                        return true;
                    }
                }
                return false;
            }

        }
        return true;
    }

    /** Set while a refresh of the list waits for the self-stock sync to end. */
    public void setPendingRefresh(boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public boolean hasTableView() {
        return tableView != null;
    }

    /**
     * Order matters: loadStockInfo creates the empty stockList that the adapter is then built on.
     * The simple layout applies only to a non-standalone table that is not full width.
     */
    public void bindTableView(UnitaryTableView tableView, boolean isStandalone) {
        this.tableView = tableView;
        this.isStandalone = isStandalone;
        dataHelper = new StockListUtil();


        loadStockInfo(isStandalone);
        boolean isSimple = !isStandalone && !isFullWidth;
        adapter = new SelfStockTableAdapter(activity, stockList, isSimple);
        adapter.setSelfStockMode(!isStandalone);
    }

    public void setSelectPosition(int position) {
        // Passing a null view attaches the adapter and restores the position without supplying any
        // extra view.
        attachAdapter(null, position);
    }

    /**
     * Unlike attachAdapter, this re-sets the existing adapter on the table without handing it
     * stockList, so the adapter keeps its current rows after reset.
     */
    public void resetAdapter(int position) {
        adapter.reset();
        if (listener != null) {
            listener.pause();
        }
        tableView.setTableViewAdapter(adapter);
        tableView.setSelectPosition(position);
    }

    /**
     * Attaches the adapter, restores the scroll position, then reloads the adapter from stockList
     * and pauses the listener.
     */
    public void attachAdapter(View view, int position) {
        // 填充ListView
        tableView.attachAdapter(adapter, view);
        tableView.setSelectPosition(position);
        adapter.reset();
        adapter.setStocks(stockList);
        if (listener != null) {
            listener.pause();
        }
    }

    /**
     * Each call replaces stockList with a new empty list. For a non-standalone table, a background
     * thread then fills zero-priced rows from the persisted self-stock cache and posts the result
     * as message 1.
     */
    public void loadStockInfo(boolean isStandalone) {
        stockList = new ArrayList<>();
        if (!isStandalone) {
            EMThreadFactory.newThread().start(new Runnable() {

                @Override
                public void run() {
                    List<StockInfo> cache = StockListCache.SelfStockCache
                            .getSelfStockList();
                    if (cache == null || stockList == null) {
                        return;
                    }

                    boolean updated = false;
                    // Locks the list that is current at this point. setSelfStocks and
                    // loadSelfStockGroup lock the same object before they rebuild, and the fill is
                    // skipped while a sort key is set.
                    synchronized (stockList) {
                        if (!hasSortKey()) {
                            updated = StockListUtil
                                    .replaceZeroPriceStocks(cache, stockList);
                        }
                    }

                    if (updated) {
                        if (stockList == null) {
                            return;
                        }

                        // ArrayList.clone copies the list but shares the StockInfo objects. The
                        // clone goes through replaceWithExisting with cachedStockList and becomes
                        // the message payload, so the adapter does not hold the list this
                        // presenter keeps changing.
                        ArrayList<StockInfo> source = (ArrayList<StockInfo>) stockList
                                .clone();
                        StockListUtil.replaceWithExisting(cachedStockList,
                                source);
                        Message msg = handler.obtainMessage(1);
                        msg.obj = source;
                        msg.sendToTarget();
                    }
                }
            });
        }
    }

    /**
     * Persists cachedStockList. It does nothing before the first load, and any exception from the
     * cache is logged and swallowed.
     */
    public void saveDataToCache() {
        if (cachedStockList != null) {
            try {
                StockListCache.SelfStockCache.setSelfStockList(cachedStockList);
            } catch (Exception e) {
                Logger.error("SelfStockHQTablePresenter",
                        "error in saveDataToCache()", e);
            }
        }
    }

    /**
     * Resets the adapter first. With newTask true, existing codes return true without a reload,
     * while an empty or missing code list goes to setSelfStocks(null), which shows the empty view
     * and returns false. With newTask false, the group is reloaded and the listener receives the
     * codes list.
     */
    public boolean refreshData(boolean newTask) {
        boolean ret = false;
        if (adapter != null) {
            adapter.reset();
        }

        if (newTask) {
            ArrayList<String> codes = getCodes();
            if (codes != null && codes.size() != 0) {
                ret = true;
            } else {
                ret = setSelfStocks((List<SelfStockPo>) null);
            }
        } else {
            ret = loadSelfStockGroup();
            if (listener != null) {
                // The listener receives the field's list object, which later loads clear and
                // refill in place once it exists.
                listener.setMatchedCodes(codes);
            }
        }

        return ret;
    }

    /**
     * A null list shows the empty view and returns false. An empty list returns false and sets
     * stockCount to 0 but leaves codes and stockList untouched. Unlike loadSelfStockGroup, this
     * path does no name repair, no hidden-stock filtering and no sorting, and stockList and
     * cachedStockList become the same list.
     */
    public boolean setSelfStocks(List<SelfStockPo> list) {
        boolean success = false;
        if (list == null) {
            tableView.showEmptyView();
        } else {
            stockCount = list.size();
            if (stockCount > 0) {
                synchronized (stockList) {
                    ArrayList<StockInfo> sl = new ArrayList<>(stockCount);
                    if (codes == null) {
                        codes = new ArrayList<>(stockCount);
                    } else {
                        codes.clear();
                    }
                    int aStock = 0;
                    for (int i = 0; i < stockCount; ++i) {
                        SelfStockPo ssp = list.get(i);
                        String code = ssp.getCodeWithMarket();
                        String name = ssp.getName();
                        // A row is skipped when its code is null, its name is invalid by the
                        // manager's rule, or its trimmed name equals its code.
                        if (code == null
                                || SelfStockManager.isInvalidName(name)) {
                            continue;
                        }

                        name = name.trim();
                        if (name.equals(code)) {
                            continue;
                        }

                        StockInfo ss = new StockInfo(code, name);
                        sl.add(ss);

                        if (!StockCodeUtil.isNonAShare(code)) {
                            ++aStock;
                        }
                        codes.add(code);
                    }
                    stockList = sl;
                    cachedStockList = sl;
                    // Recounted after the skips. For example, ten entries with two skipped leave
                    // stockCount 8.
                    stockCount = codes.size();
                    aShareCount = aStock;
                }
                success = true;
                // The adapter is updated outside the lock and only when at least one entry was
                // given.
                adapter.setStocks(stockList);
            }
        }

        return success;
    }

    /**
     * Returns false without doing anything when the current group is already loaded and no sort
     * reset is asked for. Otherwise it refreshes the keys and rows, scrolls to the top and posts
     * message 2.
     */
    public boolean reloadGroup(boolean resetSorting) {
        if (lastGroupId == SelfStockConfig.currentGroupId && !resetSorting) {
            return false;
        }

        lastGroupId = SelfStockConfig.currentGroupId;
        // The keys are updated before refreshData so that loadSelfStockGroup sorts by the sortKey
        // of the new configuration.
        updateDisplayKeys();

        if (resetSorting) {
            // This global flag holds back requestQuotesInBackground until a response from one of
            // the one-shot push-key-2000 requests clears it.
            SelfStockConfig.sortReset = true;
        }

        boolean flag = refreshData(false);

        // Selection falls back to the first row. findStock reads this value minus one as a row
        // index.
        SelfStockConfig.selectedPosition = 0;
        tableView.resetScroll();
        if (stockList != null) {
            Message msg = handler.obtainMessage(2);
            ArrayList<StockInfo> source = (ArrayList<StockInfo>) stockList
                    .clone();
            msg.obj = source;
            msg.sendToTarget();
        }

        return flag;
    }

    /**
     * Returns null for an empty list. Otherwise it returns the first row in the current display
     * order.
     */
    public StockInfo getFirstStock() {
        synchronized (stockList) {
            return stockList.size() > 0 ? stockList.get(0) : null;
        }
    }

    /**
     * If the key is not found, it falls back to row selectedPosition - 1, clamped to 0, and
     * records that row's code as the selection. For example, selectedPosition 0 gives index -1 and
     * becomes 0; selectedPosition 5 with three rows gives index 4 and also becomes 0. With no rows
     * it returns null.
     */
    public StockInfo findStock(String key) {
        StockInfo ss = StockListUtil.findStockByCode(stockList, key);
        if (ss == null) {
            synchronized (stockList) {
                int size = stockList.size();
                if (size > 0) {
                    int pos = SelfStockConfig.selectedPosition - 1;
                    if (pos >= size || pos < 0) {
                        pos = 0;
                    }
                    ss = stockList.get(pos);
                    SelfStockConfig.selectedCode = ss.getCodeWithMarket();
                }
            }
        }

        return ss;
    }

    public void highlightStock(String code) {
        if (adapter != null) {
            adapter.setHighlightCode(code);
        }
    }

    /**
     * Rebuilds the rows from the manager's current group and returns true only if at least one
     * visible row results. A null group leaves every list and the adapter unchanged. A group whose
     * stocks are not carried by isGetStockOnGroup shows the empty view and clears both lists in
     * place.
     */
    public boolean loadSelfStockGroup() {
        boolean success = false;
        tableView.hideEmptyView();
        SelfStockManager sm = SelfStockManager.getInstance();
        SelfStockGroupPo g = sm.getGroup(false);
        if (g != null) {
            synchronized (stockList) {
                if (codes == null) {
                    codes = new ArrayList<>();
                } else {
                    codes.clear();
                }

                if (sm.isGetStockOnGroup(g)) {
                    ArrayList<SelfStockPo> copySelfStockList = sm.getCopySelfStockList(false);
                    stockCount = copySelfStockList.size();

                    if (stockCount > 0) {
                        ArrayList<StockInfo> sl = new ArrayList<>(stockCount);
                        List<StockInfo> all = new ArrayList<>(stockCount);
                        int aStock = 0;
                        for (int i = 0; i < stockCount; ++i) {
                            SelfStockPo ssp = copySelfStockList.get(i);
                            if (ssp == null) {
                                continue;
                            }

                            String code = ssp.getCodeWithMarket();
                            if (code == null) {
                                continue;
                            }

                            String name = ssp.getName();
                            // For an invalid name, or a name equal to the code, the manager is
                            // asked for a fresh entry. An exception drops that stock, and a name
                            // that is still unusable drops it at the check below.
                            try {
                                if (SelfStockManager
                                        .isInvalidName(name)
                                        || name.trim().equals(code)) {
                                    SelfStockPo temp = sm.updateSelfStockValue(code);
                                    if (temp != null) {
                                        name = temp.getName();
                                    }
                                }
                            } catch (Exception e) {
                                continue;
                            }
                            if (SelfStockManager.isInvalidName(name)
                                    || name.trim().equals(code)) {
                                continue;
                            }

                            // An existing StockInfo for the code is reused, so the quote data
                            // already on it survives a reload and stays shared with
                            // cachedStockList.
                            List<StockInfo> ref = (cachedStockList != null ? cachedStockList
                                    : stockList);
                            StockInfo ss = StockListUtil.findStockByCode(ref, code);
                            if (ss == null) {
                                ss = new StockInfo(code, name);
                            }
                            // all takes every usable stock. Only stocks that are not hidden go
                            // into sl and codes and count toward the A-share total, so
                            // cachedStockList can be larger than stockList.
                            all.add(ss);

                            if (!SelfStockConfig.isHiddenStock(code)) {
                                sl.add(ss);

                                if (!StockCodeUtil.isNonAShare(code)) {
                                    ++aStock;
                                }
                                codes.add(code);
                            }
                        }
                        stockCount = codes.size();
                        aShareCount = aStock;

                        // Only sl is sorted. codes keeps the group order for sortStockList and the
                        // quote window.
                        if (hasSortKey() && sl.size() > 0) {
                            StockListUtil.sortStocks(sl, getSortKeyId(),
                                    getSortClickState() == 1);
                        }

                        stockList = sl;
                        cachedStockList = all;

                        success = !stockList.isEmpty();
                    } else {
                        // The existing lists are cleared rather than replaced. stockCount is 0
                        // here, taken from the empty source list.
                        stockList.clear();
                        if (cachedStockList != null) {
                            cachedStockList.clear();
                        }
                    }
                } else {
                    tableView.showEmptyView();
                    stockList.clear();
                    if (cachedStockList != null) {
                        cachedStockList.clear();
                    }
                }
            }
            // Runs for every branch that had a group, so the adapter also gets the cleared list.
            adapter.setStocks(stockList);
        }

        return success;
    }

    public int getStockCount() {
        return stockCount;
    }

    public ArrayList<String> getCodes() {
        return codes;
    }

    public ArrayList<StockInfo> getAdapterStocks(boolean includeHeader) {
        return adapter.getStocks(includeHeader);
    }

    /**
     * The adapter's active flag and the listener's paused flag both take the same value. When the
     * adapter ends up active, the listener receives stockList itself and the adapter receives a
     * clone through message 1.
     */
    public void onVisibilityChanged(boolean visible) {
        if (adapter != null) {
            adapter.setActive(visible);
        }

        if (listener != null) {
            listener.setPaused(visible);
        }

        if (stockList != null && adapter != null && adapter.isActive()) {
            if (listener != null) {
                listener.onPushQuotes(stockList);
            }
            Message msg = handler.obtainMessage(1);
            msg.obj = stockList.clone();
            msg.sendToTarget();
        }
    }

    /**
     * Counts of at least PORTFOLIO_PUSH_COUNT are kept as they are. Below that, counts above 16
     * give 29, and smaller counts are scaled by 1.8 and truncated. For example, 16 gives 28 and 12
     * gives 21.
     */
    public void setVisibleRowCount(int count) {
        if (count >= PushConfig.PORTFOLIO_PUSH_COUNT) {
            visibleRowCount = count;
        } else if (count > 16) {
            visibleRowCount = 29;
        } else {
            visibleRowCount = (int) (count * 1.8f);
        }
    }

    /**
     * With a sort key, stockList is re-sorted in place. The adapter is rebound when the list's
     * first visible row differs from pos or no adapter is attached. Message 2 then posts a clone
     * and syncs the header.
     */
    public void onScrollTo(int pos) {
        if (hasSortKey() && stockList.size() > 0) {
            StockListUtil.sortStocks(stockList, getSortKeyId(),
                    getSortClickState() == 1);
        }

        if (tableView.getListViewFirstVisiblePosition() != pos
                || tableView.getAdapter() == null) {
            resetAdapter(pos);
        }

        if (stockList != null) {
            Message msg = handler.obtainMessage(2);
            msg.obj = stockList.clone();
            msg.sendToTarget();
        }
    }

    public void onSortKeyClicked(UnitaryTableView.ColumnInfo info) {
        // Acts only when at least one of info and sortKey is set and they differ, meaning one is
        // null, the key ids differ or the click states differ. A repeated identical click just
        // asks for quotes again.
        if ((info != null || sortKey != null)
                && (info == null || sortKey == null
                || info.keyId != sortKey.getKeyId() || info.getClickState() != sortKey
                .getClickState())) {
            if (sortKey != null) {
                // The old key's clickState is reset so it no longer reads as sorted. If info's
                // keyId is absent from displayKeys, sortKey remains that old key with state 0.
                sortKey.setClickState(0);
            }
            if (info != null) {
                for (int i = 0, n = displayKeys.size(); i < n; i++) {
                    SelfDisplayKeyConfigPo p = displayKeys.get(i);
                    if (p.getKeyId() == info.keyId) {
                        sortKey = p;
                        sortKey.setClickState(info.getClickState());
                        break;
                    }
                }
                logSortKeyClick(info.keyId);
            } else {
                // A null info returns the table to the group's own order and logs its own event.
                sortKey = null;
                EMLogEvent.log(activity.getApplicationContext(),
                        "zd.zx.default");
            }

            // Without a sort key this restores the code order. With a key it only resets the
            // scroll, and the sorted order then arrives through the requests, which carry the sort
            // field.
            sortStockList(hasSortKey());
            requestVisibleQuotes();
        } else {
            requestVisibleQuotes();
        }
    }

    /**
     * Does nothing without rows or codes. Otherwise it scrolls to the top and, with no sort key,
     * rebuilds stockList by looking each code up in the current rows. Codes with no matching row
     * are dropped, and the result is posted as message 3.
     */
    private void sortStockList(boolean hasSortKey) {
        if (stockList == null || codes == null || codes.size() < 1) {
            return;
        }

        tableView.resetScroll();

        if (!hasSortKey) {
            synchronized (codes) {
                ArrayList<StockInfo> sl = new ArrayList<>(stockCount);

                for (int i = 0; i < stockCount; ++i) {
                    String code = codes.get(i);
                    if (StringUtils.isEmpty(code)) {
                        continue;
                    }

                    StockInfo ss = StockListUtil.findStockByCode(stockList, code);
                    if (ss != null) {
                        sl.add(ss);
                    }
                }

                stockList = sl;
            }

            Message msg = handler.obtainMessage(3);
            msg.obj = stockList.clone();
            msg.sendToTarget();
        }
    }

    /**
     * The push key is 1000 plus the sort key id, so no sort key gives 999 and key 2 gives 1002.
     * This keeps it apart from 2000, which the background full request uses.
     */
    private int getPushKey() {
        return 1000 + getSortKeyId();
    }

    /**
     * Within the push limit, only a window of codes around the first visible row is requested:
     * codes that filterValidCodes keeps go to 5502, the rest to 5059. Beyond the limit, every code
     * is sent to both requests, with the count capped at the end of the visible range.
     */
    public void requestVisibleQuotes() {
        int firstVisible = 0;
        int minVisible = 0;

        dataHelper.resetState();

        firstVisible = tableView.getListViewFirstVisiblePosition();
        final int pushKey = getPushKey();
        final int minInfoPos = 1;

        if (StockListUtil.isWithinPushLimit(aShareCount, sortKey != null,
                visibleRowCount)) {
            if (visibleRowCount >= PushConfig.PORTFOLIO_PUSH_COUNT) {
                // Large windows start one row above the first visible row. Smaller ones back off
                // by 2/9 of the window, floored at 0. For example, a window of 18 with first row
                // 10 starts at 10 - 4 = 6, and a window of 29 with first row 2 gives 2 - 6, which
                // becomes 0.
                minVisible = firstVisible > minInfoPos ? firstVisible - minInfoPos : minVisible;
            } else {
                minVisible = firstVisible - (int) (visibleRowCount * 2.0f / 9.0f);
                minVisible = minVisible >= 0 ? minVisible : 0;
            }
            List<String> codes = StockListUtil.subListOrCopy(hasSortKey(), this.codes, minVisible, visibleRowCount);
            if (codes != null) {
                LoopJob.Life lifeCycle = StockListUtil.getLoopJobLife(codes);
                //5502 报价单独请求
                ArrayList<String> bj = StockListUtil.filterValidCodes(codes);
                // The 5502 request is built first. Its codes are then removed from the window list
                // so the 5059 request does not ask for them again. Passing -1 makes each request
                // take its whole list.
                requestPriceQuotes(pushKey, -1, bj, lifeCycle);

                //其余代码走 5059，去掉已单独请求的
                if (bj != null) {
                    codes.removeAll(bj);
                }
                requestQuotes(pushKey, -1, codes, lifeCycle);
            }
        } else {
            minVisible = firstVisible > minInfoPos ? firstVisible - minInfoPos : minVisible;
            // The end of the range is capped at the list size. For example, minVisible 9, a window
            // of 29 and 30 stocks give 30, not 38.
            final int maxVisible = minVisible + visibleRowCount < stockCount ? minVisible + visibleRowCount
                    : stockCount;

            LoopJob.Life lifeCycle = StockListUtil
                    .getLoopJobLife(this.codes);
            requestQuotes(pushKey, maxVisible, StockListUtil.filterInvalidCodes(this.codes), lifeCycle);
            requestPriceQuotes(pushKey, maxVisible, StockListUtil.filterValidCodes(this.codes), lifeCycle);
        }
    }

    /**
     * Runs only when the list is longer than the quote window and no sort reset is pending. Push
     * key 2000 makes both requests one-shot, cover every code, and clear sortReset when they
     * answer.
     */
    public void requestQuotesInBackground() {
        if (stockCount > visibleRowCount && !SelfStockConfig.sortReset) {
            LoopJob.Life lifeCycle = StockListUtil
                    .getLoopJobLife(this.codes);
            List<String> codes = StockListUtil.filterInvalidCodes(this.codes);
            requestQuotes(2000, codes.size(), codes, lifeCycle);
            ArrayList<String> bj = StockListUtil.filterValidCodes(this.codes);

            requestPriceQuotes(2000, bj.size(), bj, lifeCycle);
        }
    }

    /**
     * Starts each field list with the base fields, then adds the extra fields for each display key
     * id. Ids with no case add nothing. Some keys map to different fields in the two protocols,
     * such as key 15, which asks 5502 for a market value and 5059 for a share count.
     */
    private void buildQuoteRequests() {
        int len = displayKeys.size();
        List<SocketField> shFlds = new ArrayList<>(len + 5);
        shFlds.add(ShQuoteFields.CODE);
        shFlds.add(ShQuoteFields.NAME);
        shFlds.add(ShQuoteFields.MARKET);
        shFlds.add(ShQuoteFields.DECIMAL);
        shFlds.add(ShQuoteFields.STATUS);
        shFlds.add(ShQuoteFields.LATEST_PRICE);
        shFlds.add(ShQuoteFields.CHANGE_RATE);
        shFlds.add(ShQuoteFields.CHANGE);

        List<SocketField> selfFlds = new ArrayList<>(len + 6);
        selfFlds.add(SelfStockQuoteRequest.CODE);
        selfFlds.add(SelfStockQuoteRequest.NAME);
        selfFlds.add(SelfStockQuoteRequest.MARKET);
        selfFlds.add(SelfStockQuoteRequest.LATEST_PRICE);
        selfFlds.add(SelfStockQuoteRequest.PREV_CLOSE);
        selfFlds.add(SelfStockQuoteRequest.DECIMAL);
        selfFlds.add(SelfStockQuoteRequest.STATUS);

        for (int i = 0; i < len; i++) {
            SelfDisplayKeyConfigPo key = displayKeys.get(i);
            switch (key.getKeyId()) {
                case 4:
                    selfFlds.add(SelfStockQuoteRequest.RISE_SPEED);
                    shFlds.add(ShQuoteFields.RISE_SPEED);
                    break;
                case 5:
                    shFlds.add(ShQuoteFields.VOLUME);
                    selfFlds.add(SelfStockQuoteRequest.VOLUME);
                    break;
                case 6:
                    selfFlds.add(SelfStockQuoteRequest.CURRENT_VOLUME);
                    selfFlds.add(SelfStockQuoteRequest.CURRENT_VOLUME_SIDE);
                    shFlds.add(ShQuoteFields.CURRENT_VOLUME);
                    shFlds.add(ShQuoteFields.CURRENT_VOLUME_SIDE);
                    break;
                case 7:
                    shFlds.add(ShQuoteFields.AMOUNT);
                    selfFlds.add(SelfStockQuoteRequest.AMOUNT);
                    break;
                case 8:
                    shFlds.add(ShQuoteFields.VOLUME_RATIO);
                    selfFlds.add(SelfStockQuoteRequest.VOLUME_RATIO);
                    break;
                case 9:
                    shFlds.add(ShQuoteFields.HIGH);
                    selfFlds.add(SelfStockQuoteRequest.HIGH);
                    break;
                case 10:
                    shFlds.add(ShQuoteFields.LOW);
                    selfFlds.add(SelfStockQuoteRequest.LOW);
                    break;
                case 11:
                    shFlds.add(ShQuoteFields.AMPLITUDE);
                    selfFlds.add(SelfStockQuoteRequest.HIGH);
                    selfFlds.add(SelfStockQuoteRequest.LOW);
                    break;
                case 12:
                    shFlds.add(ShQuoteFields.TURNOVER);
                    selfFlds.add(SelfStockQuoteRequest.TURNOVER);
                    break;
                case 13:
                    shFlds.add(ShQuoteFields.PE);
                    selfFlds.add(SelfStockQuoteRequest.EPS);
                    selfFlds.add(SelfStockQuoteRequest.REPORT_PERIOD);
                    selfFlds.add(SelfStockQuoteRequest.PE);
                    break;
                case 14:
                    selfFlds.add(SelfStockQuoteRequest.AVERAGE_PRICE);
                    shFlds.add(ShQuoteFields.AVERAGE_PRICE);
                    break;
                case 15:
                    shFlds.add(ShQuoteFields.TOTAL_MARKET_VALUE);
                    selfFlds.add(SelfStockQuoteRequest.TOTAL_SHARES);
                    break;
                case 16:
                    shFlds.add(ShQuoteFields.FLOAT_MARKET_VALUE);
                    selfFlds.add(SelfStockQuoteRequest.FLOAT_SHARES);
                    break;
            }
        }

        int num;

        num = shFlds.size();
        // Request type, field list and offset are set only here. Codes, count, push key and sort
        // are rewritten by every later request call on these same shared bundles.
        quoteRequest.put(ShQuoteRequest.REQUEST_TYPE, RequestType.T1_ZI_XUAN);
        quoteRequest.put(ShQuoteRequest.FIELDS,
                shFlds.toArray(new SocketField[num]));
        quoteRequest.put(ShQuoteRequest.OFFSET, 0);


        num = selfFlds.size();
        pushRequest.put(SelfStockQuoteRequest.REQUEST_TYPE,
                com.elveza.android.sdk.net.socket.protocol.p5059.dto.RequestType.T3_SELF_STOCK);
        pushRequest.put(SelfStockQuoteRequest.FIELDS,
                selfFlds.toArray(new SocketField[num]));
        pushRequest.put(SelfStockQuoteRequest.OFFSET, 0);
    }

    /**
     * Maps the sort key id to a 5059 field id. No key, or an id with no case, leaves field 0.
     * Click state 1 gives descending and any other state ascending. Key 14 sorts on its own
     * AVERAGE_PRICE_SORT field rather than the field it displays.
     */
    private void setQuoteSortRequest() {
        int clickState = 0;
        short sortField = 0;
        if (sortKey != null) {
            clickState = sortKey.getClickState();
            switch (sortKey.getKeyId()) {
                case 1://最新
                    sortField = SelfStockQuoteRequest.FIELD_IDS.idOf(SelfStockQuoteRequest.LATEST_PRICE).shortValue();
                    break;
                case 2://涨幅
                    sortField = SelfStockQuoteRequest.FIELD_IDS.idOf(SelfStockQuoteRequest.CHANGE_RATE).shortValue();
                    break;
                case 3://涨跌

                    sortField = SelfStockQuoteRequest.FIELD_IDS.idOf(SelfStockQuoteRequest.CHANGE).shortValue();
                    break;
                case 4:
                    sortField = SelfStockQuoteRequest.FIELD_IDS.idOf(SelfStockQuoteRequest.RISE_SPEED).shortValue();
                    break;
                case 5://总手
                    sortField = SelfStockQuoteRequest.FIELD_IDS.idOf(SelfStockQuoteRequest.VOLUME).shortValue();
                    break;
                case 6:
                    sortField = SelfStockQuoteRequest.FIELD_IDS.idOf(SelfStockQuoteRequest.CURRENT_VOLUME).shortValue();
                    break;
                case 7://金额
                    sortField = SelfStockQuoteRequest.FIELD_IDS.idOf(SelfStockQuoteRequest.AMOUNT).shortValue();
                    break;
                case 8://现量比
                    sortField = SelfStockQuoteRequest.FIELD_IDS.idOf(SelfStockQuoteRequest.VOLUME_RATIO).shortValue();
                    break;
                case 9://最高
                    sortField = SelfStockQuoteRequest.FIELD_IDS.idOf(SelfStockQuoteRequest.HIGH).shortValue();
                    break;
                case 10://最低
                    sortField = SelfStockQuoteRequest.FIELD_IDS.idOf(SelfStockQuoteRequest.LOW).shortValue();
                    break;
                case 11://振幅
                    sortField = SelfStockQuoteRequest.FIELD_IDS.idOf(SelfStockQuoteRequest.AMPLITUDE).shortValue();
                    break;
                case 12://换手%
                    sortField = SelfStockQuoteRequest.FIELD_IDS.idOf(SelfStockQuoteRequest.TURNOVER).shortValue();
                    break;
                case 13://市盈率
                    sortField = SelfStockQuoteRequest.FIELD_IDS.idOf(SelfStockQuoteRequest.PE).shortValue();
                    break;
                case 14:
                    sortField = SelfStockQuoteRequest.FIELD_IDS.idOf(SelfStockQuoteRequest.AVERAGE_PRICE_SORT).shortValue();
                    break;
                case 15://总市值
                    sortField = SelfStockQuoteRequest.FIELD_IDS.idOf(SelfStockQuoteRequest.TOTAL_MARKET_VALUE).shortValue();
                    break;
                case 16://流通市值
                    sortField = SelfStockQuoteRequest.FIELD_IDS.idOf(SelfStockQuoteRequest.FLOAT_MARKET_VALUE).shortValue();
                    break;
            }
        }

        pushRequest.put(SelfStockQuoteRequest.SORT_FIELD, sortField);
        SortType st = clickState == 1 ? SortType.DESC : SortType.ASC;
        pushRequest.put(SelfStockQuoteRequest.SORT_TYPE, st);
    }

    /**
     * Same mapping as setQuoteSortRequest but with 5502 field ids, and the field is stored as an
     * int.
     */
    private void setSortRequest() {
        int clickState = 0;
        short sortField = 0;
        if (sortKey != null) {
            clickState = sortKey.getClickState();
            switch (sortKey.getKeyId()) {
                case 1://最新
                    sortField = ShQuoteFields.FIELD_IDS.idOf(ShQuoteFields.LATEST_PRICE).shortValue();
                    break;
                case 2://涨幅
                    sortField = ShQuoteFields.FIELD_IDS.idOf(ShQuoteFields.CHANGE_RATE).shortValue();
                    break;
                case 3://涨跌
                    sortField = ShQuoteFields.FIELD_IDS.idOf(ShQuoteFields.CHANGE).shortValue();
                    break;
                case 4:
                    sortField = ShQuoteFields.FIELD_IDS.idOf(ShQuoteFields.RISE_SPEED).shortValue();
                    break;
                case 5://总手
                    sortField = ShQuoteFields.FIELD_IDS.idOf(ShQuoteFields.VOLUME).shortValue();
                    break;
                case 6:
                    sortField = ShQuoteFields.FIELD_IDS.idOf(ShQuoteFields.CURRENT_VOLUME).shortValue();
                    break;
                case 7://金额
                    sortField = ShQuoteFields.FIELD_IDS.idOf(ShQuoteFields.AMOUNT).shortValue();
                    break;
                case 8://现量比
                    sortField = ShQuoteFields.FIELD_IDS.idOf(ShQuoteFields.VOLUME_RATIO).shortValue();
                    break;
                case 9://最高
                    sortField = ShQuoteFields.FIELD_IDS.idOf(ShQuoteFields.HIGH).shortValue();
                    break;
                case 10://最低
                    sortField = ShQuoteFields.FIELD_IDS.idOf(ShQuoteFields.LOW).shortValue();
                    break;
                case 11://振幅
                    sortField = ShQuoteFields.FIELD_IDS.idOf(ShQuoteFields.AMPLITUDE).shortValue();
                    break;
                case 12://换手%
                    sortField = ShQuoteFields.FIELD_IDS.idOf(ShQuoteFields.TURNOVER).shortValue();
                    break;
                case 13://市盈率
                    sortField = ShQuoteFields.FIELD_IDS.idOf(ShQuoteFields.PE).shortValue();
                    break;
                case 14:
                    sortField = ShQuoteFields.FIELD_IDS.idOf(ShQuoteFields.AVERAGE_PRICE).shortValue();
                    break;
                case 15://总市值
                    sortField = ShQuoteFields.FIELD_IDS.idOf(ShQuoteFields.TOTAL_MARKET_VALUE).shortValue();
                    break;
                case 16://流通市值
                    sortField = ShQuoteFields.FIELD_IDS.idOf(ShQuoteFields.FLOAT_MARKET_VALUE).shortValue();
                    break;
            }
        }

        quoteRequest.put(ShQuoteRequest.SORT_FIELD, (int) sortField);
        com.elveza.android.sdk.net.socket.protocol.p5502.dto.SortType st = clickState == 1
                ? com.elveza.android.sdk.net.socket.protocol.p5502.dto.SortType.DESC
                : com.elveza.android.sdk.net.socket.protocol.p5502.dto.SortType.ASC;
        quoteRequest.put(ShQuoteRequest.SORT_TYPE, st);
    }

    /**
     * Builds the 5059 request. An empty list stops the looped quoteJob and clears pagingEnabled.
     * Push key 2000 gives a one-shot job that also clears sortReset. Any other key gives a looped
     * job kept in quoteJob, so a later empty request can stop it.
     */
    private void requestQuotes(int pushKey, int maxVisible, List<String> quoteCodes, LoopJob.Life lifeCycle) {
        if (quoteCodes == null
                || quoteCodes.size() == 0) {
            dataHelper.pagingEnabled = false;
            if (quoteJob != null) {
                quoteJob.stop();
            }
            return;
        }

        dataHelper.pagingEnabled = true;
        int codeCount = quoteCodes.size();
        pushRequest.put(SelfStockQuoteRequest.PUSH_KEY, pushKey);
        pushRequest.put(SelfStockQuoteRequest.CODES,
                quoteCodes.toArray(new String[codeCount]));
        // The count is capped at maxVisible only when it is positive and below the list size. For
        // example, 30 with 45 codes gives 30, while -1 gives 45.
        int count = (maxVisible > 0 && maxVisible < codeCount) ? maxVisible
                : codeCount;
        // Sorting by key 13 always requests the whole list.
        count = (getSortKeyId() == 13) ? codeCount : count;
        pushRequest.put(SelfStockQuoteRequest.COUNT, count);
        // A full window (-1) or the background key gets PUSH_REQUEST. A capped count from the
        // over-limit branch gets a plain REQUEST.
        if (maxVisible == -1 || pushKey == 2000) {
            pushRequest.put(NatureFields.PUSH_TYPE,
                    PushType.PUSH_REQUEST);
        } else {
            pushRequest.put(NatureFields.PUSH_TYPE, PushType.REQUEST);
        }
        setQuoteSortRequest();

        if (pushKey == 2000) {
            //全量
            SocketJobBuilder.create(new SelfStockQuoteRequest(), tag + "-P5059-all")
                    .withRequest(pushRequest).onSuccess(new JobCallback() {
                @Override
                public void run(Job job) {
                    DataBundle response = job.getResponse();
                    boolean isReady = response.get(ResponseFieldKeys.STATUS)
                            .isReady();
                    // The push key is read back from the response, not taken from the argument, so
                    // the merge priority follows the key the server returns.
                    int pushKey = response.get(SelfStockQuoteRequest.PUSH_KEY).intValue();
                    // The first successful full response clears the reset flag, which lets later
                    // background requests run.
                    SelfStockConfig.sortReset = false;
                    List<DataBundle> source = response.get(SelfStockQuoteRequest.RESULT_LIST);
                    onSelfStockResponse(source, isReady, pushKey);
                }
            }).bindTo(new ActivityBinder(fragment))
                    .withLife(lifeCycle)
                    .build().start();
        } else {
            // The looped job is kept in quoteJob so an empty request list can stop it.
            quoteJob = SocketJobBuilder.create(new SelfStockQuoteRequest(), tag + "-P5059")
                    .withRequest(pushRequest).onSuccess(new JobCallback() {
                        @Override
                        public void run(Job job) {
                            DataBundle response = job.getResponse();
                            boolean isReady = response.get(ResponseFieldKeys.STATUS)
                                    .isReady();
                            int pushKey = response.get(SelfStockQuoteRequest.PUSH_KEY).intValue();
                            List<DataBundle> source = response.get(SelfStockQuoteRequest.RESULT_LIST);
                            onSelfStockResponse(source, isReady, pushKey);
                        }
                    }).bindTo(new ActivityBinder(fragment))
                    .withLife(lifeCycle)
                    .loop().build();
            quoteJob.start();
        }
    }

    /**
     * Set in the constructor from the host fragment's class name and used only as a prefix for job
     * names.
     */
    String tag;

    /**
     * A null or empty list clears both cache flags and stops the looped 5502 job. Otherwise the
     * list is cloned, so removing HK codes leaves the caller's list untouched.
     */
    private void requestPriceQuotes(int pushKey, int maxVisible, ArrayList<String> codes, LoopJob.Life lifeCycle) {
        List<String> tempCodes;
        if (codes == null) {
            dataHelper.windowCached = false;
            dataHelper.pageCached = false;
            if (refreshJob != null) {
                refreshJob.stop();
            }
            return;
        }

        tempCodes = (List<String>) codes.clone();
        int count = tempCodes.size();
        if (count == 0) {
            dataHelper.windowCached = false;
            dataHelper.pageCached = false;
            if (refreshJob != null) {
                refreshJob.stop();
            }
            return;
        }

        // Push key and sort are written before any HK split, so the HK request below shares them.
        quoteRequest.put(ShQuoteRequest.PUSH_KEY, (short) pushKey);
        setSortRequest();

        boolean hasHkPermission = PermissionManager2.hasHkPermission();
        List<String> hkCodes = null;
        // Without HK permission, HK stocks and HK indexes are pulled out into a separate one-shot
        // request.
        if (!hasHkPermission) {
            //港股代码单独请求
            for (int i = 0; i < count; i++) {
                String code = tempCodes.get(i);
                if (StockCodeUtil.isHkStock(code)
                        || StockCodeUtil.isHkIndex(code)) {
                    if (hkCodes == null) {
                        hkCodes = new ArrayList<>();
                    }

                    hkCodes.add(code);
                }
            }
        }
        if (hkCodes != null) {
            dataHelper.windowCached = true;
            // requestHkQuotes writes COUNT and CODES into the same quoteRequest. It has to run
            // before those fields are overwritten below for the remaining codes.
            requestHkQuotes(maxVisible, hkCodes, lifeCycle);
            tempCodes.removeAll(hkCodes);
        }

        // If only HK codes were given, nothing is left for the looped job, so refreshJob is
        // stopped and pageCached is cleared.
        int tempCount = tempCodes.size();
        if (tempCount == 0) {
            dataHelper.pageCached = false;
            if (refreshJob != null) {
                refreshJob.stop();
            }
            return;
        }

        // Marks that a non-HK 5502 request is active for this round.
        dataHelper.pageCached = true;

        count = (maxVisible > 0 && maxVisible < tempCount) ? maxVisible
                : tempCount;
        count = (getSortKeyId() == 13) ? tempCount : count;
        quoteRequest.put(ShQuoteRequest.COUNT, count);
        quoteRequest.put(ShQuoteRequest.CODES,
                tempCodes.toArray(new String[tempCount]));


        // The background key gives a one-shot request that clears sortReset. Any other key gives
        // the looped job kept in refreshJob.
        if (pushKey == 2000) {

            SocketJobBuilder.create(new ShQuoteRequest(), tag + "-P5502-all")
                    .withRequest(quoteRequest).onSuccess(new JobCallback() {
                @Override
                public void run(Job job) {
                    DataBundle response = job.getResponse();
                    int pushKey = response.get(ShQuoteRequest.PUSH_KEY).shortValue();
                    SelfStockConfig.sortReset = false;
                    List<DataBundle> source = response
                            .get(ShQuoteRequest.RESULT_LIST);
                    onStatusResponse(source, pushKey);
                }
            }).bindTo(new ActivityBinder(fragment))
                    .withLife(lifeCycle)
                    .build().start();
        } else {
            refreshJob = SocketJobBuilder.create(new ShQuoteRequest(), tag + "-P5502")
                    .withRequest(quoteRequest).onSuccess(new JobCallback() {
                        @Override
                        public void run(Job job) {
                            DataBundle response = job.getResponse();
                            int pushKey = response.get(ShQuoteRequest.PUSH_KEY).shortValue();
                            List<DataBundle> source = response
                                    .get(ShQuoteRequest.RESULT_LIST);
                            onStatusResponse(source, pushKey);
                        }
                    }).bindTo(new ActivityBinder(fragment))
                    .withLife(lifeCycle)
                    .loop().build();
            refreshJob.start();
        }
    }

    /**
     * Sends HK codes once rather than as a loop, reusing quoteRequest with the push key and sort
     * already set by the caller. Results are merged through onQuoteResponse. The count follows the
     * same rules as the other requests.
     */
    private void requestHkQuotes(int maxVisible, List<String> hkCodes, LoopJob.Life lifeCycle) {
        if (hkCodes == null) {
            return;
        }
        int tempCount = hkCodes.size();
        if (tempCount == 0) {
            return;
        }

        int count = (maxVisible > 0 && maxVisible < tempCount) ? maxVisible
                : tempCount;
        count = (getSortKeyId() == 13) ? tempCount : count;
        quoteRequest.put(ShQuoteRequest.COUNT, count);
        quoteRequest.put(ShQuoteRequest.CODES,
                hkCodes.toArray(new String[tempCount]));

        SocketJobBuilder.create(new ShQuoteRequest(), tag + "-P5502-HK")
                .withRequest(quoteRequest).onSuccess(new JobCallback() {
            @Override
            public void run(Job job) {
                DataBundle response = job.getResponse();
                int pushKey = response.get(ShQuoteRequest.PUSH_KEY).shortValue();
                List<DataBundle> source = response
                        .get(ShQuoteRequest.RESULT_LIST);
                onQuoteResponse(source, pushKey);
            }
        }).bindTo(new ActivityBinder(fragment)).withLife(lifeCycle)
                .build().start();
    }

    /**
     * The latest looped 5059 and 5502 jobs, or null before the first looped request. Empty request
     * lists stop them.
     */
    Job quoteJob, refreshJob;

    /**
     * Each response type fills its own slot of getMergedStocks: 5059 results go first, looped or
     * background 5502 results second, and HK 5502 results third. The push key becomes the merge
     * priority through convertPageType.
     */
    private void onQuoteResponse(List<DataBundle> rawData, int pushKey) {
        List<StockInfo> ret = StockListUtil.parseRealtimeList(rawData,cachedStockList != null ? cachedStockList
                : stockList);
        int importance = StockListUtil.convertPageType(pushKey);
        ret = dataHelper.getMergedStocks(null, null, ret, importance, hasSortKey());
        applyStockList(ret);
    }

    private void onStatusResponse(List<DataBundle> rawData, int pushKey) {
        List<StockInfo> ret = StockListUtil
                .parseRealtimeList(rawData, cachedStockList != null ? cachedStockList
                        : stockList);
        int importance = StockListUtil.convertPageType(pushKey);
        ret = dataHelper.getMergedStocks(null, ret, null, importance, hasSortKey());
        applyStockList(ret);
    }

    private void onSelfStockResponse(List<DataBundle> rawData,
                                     boolean isReady, int importance) {
        // The importance argument carries the push key, which is converted here the same way the
        // other handlers convert it.
        List<StockInfo> ret = StockListUtil.parseQuoteList(rawData, isReady, cachedStockList != null ? cachedStockList
                : stockList);
        ret = dataHelper.getMergedStocks(ret, null, null, StockListUtil.convertPageType(importance), hasSortKey());

        applyStockList(ret);
    }

    /**
     * Null or empty results are ignored. Otherwise the results are folded into stockList using the
     * sort and window settings. An inactive adapter still gets stockList updated but is sent
     * nothing, and the listener receives only the parsed results, not the whole list.
     */
    @SuppressWarnings("unchecked")
    private void applyStockList(List<StockInfo> ret) {
        if (ret == null || ret.size() == 0) {
            return;
        }

        StockListUtil.updateStockList(ret, stockList, hasSortKey(),
                getSortKeyId(), getSortClickState(), visibleRowCount, aShareCount);
        if (stockList != null) {
            ArrayList<StockInfo> source = (ArrayList<StockInfo>) stockList
                    .clone();
            StockListUtil.replaceWithExisting(cachedStockList, source);
            if (adapter != null && adapter.isActive()) {
                if (listener != null) {
                    listener.onPushQuotes(ret);
                }
                Message msg = handler.obtainMessage(1);
                msg.obj = source;
                msg.sendToTarget();
            }
        }
    }

    /**
     * Applies quotes pushed in from outside. They are ignored while a sort key is set, while the
     * adapter is inactive, or when empty. Unlike applyStockList, nothing is forwarded back to the
     * listener.
     */
    public void onPushQuotes(List<StockInfo> source) {
        if (source == null || source.size() == 0
                || adapter == null || !adapter.isActive() || sortKey != null) {
            return;
        }

        StockListUtil.updateStockList(source, stockList, hasSortKey(),
                getSortKeyId(), getSortClickState(), visibleRowCount, aShareCount);

        if (stockList != null) {
            ArrayList<StockInfo> cache = (ArrayList<StockInfo>) stockList
                    .clone();
            StockListUtil.replaceWithExisting(
                    cachedStockList, cache);
            Message msg = handler.obtainMessage(1);
            msg.obj = cache;
            msg.sendToTarget();
        }
    }

    private boolean hasSortKey() {
        return sortKey != null;
    }

    private int getSortKeyId() {
        // -1 means no sort key. getPushKey turns that into 999.
        return sortKey != null ? sortKey.getKeyId() : -1;
    }

    private int getSortClickState() {
        return sortKey != null ? sortKey.getClickState()
                : 0;
    }

    /**
     * Logs an analytics event for the chosen sort column. Ids 4, 6, 11 and 14, and any others
     * without a case, log nothing.
     */
    private void logSortKeyClick(int keyId) {
        switch (keyId) {
            case 1:
                EMLogEvent.log(activity.getApplicationContext(),
                        "zd.zx.zuixin");
                break;
            case 2:
                EMLogEvent.log(activity.getApplicationContext(),
                        "zd.zx.zhangfu");
                break;
            case 3:
                EMLogEvent.log(activity.getApplicationContext(),
                        "zd.zx.zhangdie");
                break;
            case 5:
                EMLogEvent.log(activity.getApplicationContext(),
                        "zd.zx.zongshou");
                break;
            case 7:
                EMLogEvent.log(activity.getApplicationContext(), "zd.zx.jine");
                break;
            case 8:
                EMLogEvent.log(activity.getApplicationContext(),
                        "zd.zx.liangbi");
                break;
            case 9:
                EMLogEvent.log(activity.getApplicationContext(),
                        "zd.zx.zuigao");
                break;
            case 10:
                EMLogEvent.log(activity.getApplicationContext(),
                        "zd.zx.zuidi");
                break;
            case 12:
                EMLogEvent.log(activity.getApplicationContext(),
                        "zd.zx.huanshou");
                break;
            case 13:
                EMLogEvent.log(activity.getApplicationContext(),
                        "zd.zx.shiyin");
                break;
            case 15:
                EMLogEvent.log(activity.getApplicationContext(),
                        "zd.zx.zshizhi");
                break;
            case 16:
                EMLogEvent.log(activity.getApplicationContext(),
                        "zd.zx.ltshizhi");
                break;
            default:
                break;
        }
    }


    /**
     * Reacts only to the table text-size key. It reads the name and value sizes again and applies
     * them to the adapter, and it is active only between register and unregister.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(
                SharedPreferences sharedPreferences, String key) {
            if (adapter != null && key != null
                    && key.equals("hq_table_text_size")) {
                float stockNameSize = PreferenceHelper
                        .getStockNameTextSize();
                float stockValueSize = PreferenceHelper
                        .getStockValueTextSize();
                adapter.setTextSizes(stockNameSize, stockValueSize);
            }
        }
    };

    /**
     * 5502 request bundle shared by requestPriceQuotes, requestHkQuotes and setSortRequest. It is
     * created with the instance, so it exists before buildQuoteRequests fills it.
     */
    private DataBundle quoteRequest = new DataBundle();
    /**
     * 5059 request bundle shared by requestQuotes and setQuoteSortRequest.
     */
    private DataBundle pushRequest = new DataBundle();
}
