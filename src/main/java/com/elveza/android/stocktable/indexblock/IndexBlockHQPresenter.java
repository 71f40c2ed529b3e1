/*
 * Feeds live quotes into one or more IndexBlockView widgets, each showing a list of SelfStockItem
 * entries. Callers hand over a view-to-stocks map through setBlockStockMap or its wrappers. That
 * builds one StockInfo per slot in blockStocks, splits the codes into an sh list and an sz list,
 * and starts up to one looping socket job per list. Each job callback parses its response, and
 * mergeQuotes writes quotes with a positive last price into blockStocks. It then posts a copy
 * through a main-looper Handler, which swaps it into stockInfos and redraws every block. Optional
 * listeners hear about matched codes and block presses, and lock guards the rebuild of the shared
 * lists.
 */
package com.elveza.android.stocktable.indexblock;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elveza.android.berlin.AppSession;
import com.elveza.android.data.DataBundle;
import com.elveza.android.data.DataDefaults;
import com.elveza.android.lib.job.JobCallback;
import com.elveza.android.lib.job.jobs.Job;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.lib.net.socket.field.SocketField;
import com.elveza.android.lifecycle.ActivityBinder;
import com.elveza.android.sdk.net.socket.job.SocketJobBuilder;
import com.elveza.android.sdk.net.socket.protocol.nature.NatureFields;
import com.elveza.android.sdk.net.socket.protocol.nature.dto.PushType;
import com.elveza.android.sdk.net.socket.protocol.p5059.SelfStockQuoteRequest;
import com.elveza.android.sdk.net.socket.protocol.p5501.ShQuoteFields;
import com.elveza.android.sdk.net.socket.protocol.p5502.ShQuoteRequest;
import com.elveza.android.sdk.net.socket.protocol.p5502.dto.RequestType;
import com.elveza.android.sdk.net.socket.protocol.p5502.dto.SortType;
import com.elveza.android.stock.R;
import com.elveza.android.stocktable.cache.StockListCache;
import com.elveza.android.stocktable.helper.StockListUtil;
import com.elveza.android.stocktable.ui.view.IndexBlockView;
import com.elveza.android.util.ColorUtil;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.stock.bean.StockInfo;
import com.elveza.stock.selfstock.bean.SelfStockItem;
import com.elveza.stock.selfstock.manager.SelfStockManager;
import com.elveza.stock.util.StockCodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mergeQuotes writes into blockStocks, and only clones of it reach stockInfos, so drawing and
 * click lookups read a snapshot rather than the list being merged into.
 */
public class IndexBlockHQPresenter {
    
    /**
     * While true, mergeQuotes drops every incoming quote list; isActive reports the inverse of
     * this flag.
     */
    protected boolean paused;
    /**
     * Guards the rebuild of blockStockMap, the code lists and blockStocks in setBlockStockMap and
     * replaceBlockStocks; the merge and draw paths do not take it.
     */
    private final Object lock = new Object();
    
    private Fragment fragment;
    private Activity activity;
    /**
     * When true, refreshBlocks adds a highlight color to every filled slot's bundle.
     */
    private boolean highlightEnabled;
    /**
     * Canonical class name of the owning fragment, used as the prefix of both job names, such as
     * pageName + "_Index-P5502".
     */
    String pageName;
    
    private Handler mainHandler;
    /**
     * Shared with the caller: setBlockStockMap stores the given map itself, so replaceBlockStocks
     * later edits that same map object.
     */
    private Map<IndexBlockView, List<SelfStockItem>> blockStockMap;
    /**
     * One StockInfo per non-null slot across all blocks, in map iteration order; mergeQuotes
     * overwrites entries in place as quotes arrive.
     */
    private ArrayList<StockInfo> blockStocks;
    /**
     * Snapshot that refreshBlocks draws from and that the click listener looks stocks up in;
     * within this class it is only ever replaced by a clone, never edited.
     */
    private ArrayList<StockInfo> stockInfos;
    /**
     * Codes are split by StockCodeUtil.isShCode: sh codes go out over the P5502 request, and every
     * other code goes over the P5059 request.
     */
    private List<String> szCodes;
    private List<String> shCodes;
    /**
     * Subset of the block codes the caller asked to hear about through setMatchedCodes; null means
     * nothing matched.
     */
    private List<String> matchedCodes;
    
    /**
     * Current looping quote jobs; each is stopped when its code list turns out empty at request
     * time.
     */
    private Job szJob;
    private Job shJob;
    /**
     * Built by refreshRequests; the request methods skip while a bundle is null or empty, so the
     * bundles must exist before refreshQuotes can start anything.
     */
    private DataBundle szRequest;
    private DataBundle shRequest;
    
    /**
     * Pixel text sizes written into each slot bundle; rateSize serves both the change line and the
     * rate line.
     */
    private int nameSize;
    private int priceSize;
    private int rateSize;
    
    private IndexBlockPressListener pressListener;
    private StocksChangeListener stockListener;
    
    /**
     * Receives quotes for codes in matchedCodes, with one call per incoming quote row that
     * matched.
     */
    public interface StocksChangeListener {
        void onStocksChanged(List<StockInfo> list);
    }
    
    /**
     * Told about a press on a block slot whose stock has a quote with a name SelfStockManager
     * accepts.
     */
    public interface IndexBlockPressListener {
        void onStockPressed(SelfStockItem stock);
        
        void onPressChanged(boolean pressed);
    }
    
    /**
     * Needs a fragment already attached to an activity, because the Handler is built on that
     * activity's main looper; the default text sizes are 13, 18 and 12 dp converted to pixels.
     */
    public IndexBlockHQPresenter(Fragment fragment, boolean highlightEnabled) {
        super();
        this.fragment = fragment;
        this.highlightEnabled = highlightEnabled;
        
        activity = fragment.getActivity();
        initHandler(activity);
        
        pageName = fragment.getClass().getCanonicalName();
        
        setTextSizes(
                DensityUtil.dpToPx(13.0F),
                DensityUtil.dpToPx(18.0F),
                DensityUtil.dpToPx(12.0F)
        );
    }
    
    /**
     * Moves merge results onto the main thread. Only message what 1 is handled, and it is ignored
     * once the activity is finishing.
     */
    private void initHandler(final Activity activity) {
        mainHandler = new Handler(activity.getMainLooper()) {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        // carries a copy of the merged quote list
                        if (msg.obj != null) {
                            stockInfos = (ArrayList<StockInfo>) msg.obj;
                            refreshBlocks();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }
    
    /**
     * New sizes take effect at the next refreshBlocks; nothing is redrawn here.
     */
    public void setTextSizes(int nameSize, int priceSize, int rateSize) {
        this.nameSize = nameSize;
        this.priceSize = priceSize;
        this.rateSize = rateSize;
    }
    
    /**
     * Rebuilds the slot bundles of every block from stockInfos and pushes them to the view with
     * setData. Nothing happens until both a map and a snapshot exist.
     */
    public void refreshBlocks() {
        if (blockStockMap == null || stockInfos == null) {
            return;
        }
        for (Map.Entry<IndexBlockView, List<SelfStockItem>> entry : blockStockMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            IndexBlockView indexBlockView = entry.getKey();
            if (indexBlockView == null) {
                continue;
            }
            final List<SelfStockItem> stockList = entry.getValue();
            if (stockList == null) {
                continue;
            }
            int blockSize = stockList.size();
            DataBundle[] dataFromBlockView = indexBlockView.getMapDatas();
            // The view's own bundle array is reused only when its length equals the block's stock
            // count. For example, a block of 2 stocks whose view holds 3 bundles gets a fresh
            // array of 2. A slot whose stock has no quote keeps its old bundle, or stays null in a
            // fresh array.
            if (dataFromBlockView == null || dataFromBlockView.length != blockSize) {
                dataFromBlockView = new DataBundle[blockSize];
            }
            for (int i = 0; i < blockSize; i++) {
                SelfStockItem stock = stockList.get(i);
                if (stock == null) {
                    continue;
                }
                // The match is an exact string comparison against getCodeWithMarket, so item codes
                // must be in that same form to be drawn.
                StockInfo stockInfo = findStock(stock.getCode(), stockInfos);
                if (stockInfo == null) {
                    continue;
                }
                if (dataFromBlockView[i] == null) {
                    dataFromBlockView[i] = new DataBundle();
                }
                if (highlightEnabled) {
                    dataFromBlockView[i].put(IndexBlockView.HIGHLIGHT_COLOR, ColorUtil.getColor(R.color.block_set_value_gb));
                }
                dataFromBlockView[i].put(IndexBlockView.DRAW_TYPE, IndexBlockView.DrawType.THREE_LINE);
                dataFromBlockView[i].put(IndexBlockView.NAME_TEXT, stockInfo.getName());
                dataFromBlockView[i].put(IndexBlockView.NAME_COLOR, ColorUtil.getColor(R.color.em_skin_color_12));
                dataFromBlockView[i].put(IndexBlockView.NAME_SIZE, nameSize);
                dataFromBlockView[i].put(IndexBlockView.PRICE_TEXT, defaultIfEmpty(stockInfo.getDisplayLastSale()));
                // The price, change and rate lines share one color chosen from the sign of
                // getNetDelta, so a net delta of 0 draws all three in the neutral color with no
                // arrow.
                dataFromBlockView[i].put(IndexBlockView.PRICE_COLOR, colorForChange(stockInfo.getNetDelta()));
                dataFromBlockView[i].put(IndexBlockView.PRICE_SIZE, priceSize);
                dataFromBlockView[i].put(IndexBlockView.ARROW_DRAWABLE, arrowForChange(stockInfo.getNetDelta()));
                dataFromBlockView[i].put(IndexBlockView.CHANGE_TEXT, defaultIfEmpty(stockInfo.getDisplayNetDelta()));
                dataFromBlockView[i].put(IndexBlockView.CHANGE_COLOR, colorForChange(stockInfo.getNetDelta()));
                dataFromBlockView[i].put(IndexBlockView.CHANGE_SIZE, rateSize);
                dataFromBlockView[i].put(IndexBlockView.RATE_TEXT, defaultIfEmpty(stockInfo.getDisplayParentChg()));
                dataFromBlockView[i].put(IndexBlockView.RATE_COLOR, colorForChange(stockInfo.getNetDelta()));
                dataFromBlockView[i].put(IndexBlockView.RATE_SIZE, rateSize);
            }
            indexBlockView.setData(dataFromBlockView);
        }
    }
    
    /**
     * Linear scan returning the first entry whose code-with-market equals stockCode exactly. It
     * returns null for an empty code, a null or empty list, or no match.
     */
    private StockInfo findStock(String stockCode, List<StockInfo> stockList) {
        if (StringUtils.isEmpty(stockCode) || stockList == null) {
            return null;
        }
        int size = stockList.size();
        if (size == 0) {
            return null;
        }
        for (int i = 0; i < size; i++) {
            StockInfo stockInfo = stockList.get(i);
            if (stockInfo == null) {
                continue;
            }
            String stockCodeInfo = stockInfo.getCodeWithMarket();
            if (StringUtils.isEmpty(stockCodeInfo)) {
                continue;
            }
            if (stockCode.equals(stockCodeInfo)) {
                return stockInfo;
            }
        }
        return null;
    }
    
    /**
     * Finds the block's stock list by identity (==), not equals, and returns null for a null or
     * unregistered view. It reads blockStockMap directly, so setBlockStockMap must have run first.
     */
    public List<SelfStockItem> getBlockStocks(IndexBlockView view) {
        if (view == null) {
            return null;
        }
        for (Map.Entry<IndexBlockView, List<SelfStockItem>> entry : blockStockMap.entrySet()) {
            if (entry == null) {
                continue;
            }
            IndexBlockView tmpView = entry.getKey();
            if (tmpView == null) {
                continue;
            }
            if (view == tmpView) {
                return entry.getValue();
            }
        }
        return null;
    }
    
    /**
     * True only if this view's own list holds an item whose code equals stockcode exactly; other
     * blocks are not searched.
     */
    public boolean containsStock(IndexBlockView view, String stockcode) {
        if (view == null || StringUtils.isEmpty(stockcode)) {
            return false;
        }
        List<SelfStockItem> list = getBlockStocks(view);
        if (list == null) {
            return false;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            SelfStockItem stock = list.get(i);
            if (stock == null) {
                continue;
            }
            String stockCode = stock.getCode();
            if (StringUtils.isEmpty(stockCode)) {
                continue;
            }
            if (stockCode.equals(stockcode)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Swaps the given block's contents for this single stock; all other blocks keep theirs.
     */
    public void setBlockStock(IndexBlockView view, SelfStockItem stockitem) {
        if (stockitem != null && view != null) {
            List<SelfStockItem> list = new ArrayList<SelfStockItem>(1);
            list.add(stockitem);
            replaceBlockStocks(view, list);
        }
    }
    
    /**
     * Does nothing until setBlockStockMap has set up the map and code lists, and ignores an empty
     * list. Under the lock it rebuilds blockStocks and both code lists from the whole map. Any
     * existing StockInfo with the same code is reused, so its last quote keeps showing until new
     * data arrives. It reuses the request bundles already built and does not call refreshRequests.
     */
    private void replaceBlockStocks(IndexBlockView view, List<SelfStockItem> list) {
        if (blockStockMap == null || view == null || list == null || list.size() == 0) {
            return;
        }
        synchronized (lock) {
            blockStockMap.remove(view);
            blockStockMap.put(view, list);
            shCodes.clear();
            szCodes.clear();
            ArrayList<StockInfo> stockInfoList = new ArrayList<StockInfo>();
            for (Map.Entry<IndexBlockView, List<SelfStockItem>> entry : blockStockMap.entrySet()) {
                if (entry == null) {
                    continue;
                }
                List<SelfStockItem> stockList = entry.getValue();
                if (stockList == null) {
                    continue;
                }
                int size = stockList.size();
                for (int i = 0; i < size; i++) {
                    SelfStockItem stockItem = stockList.get(i);
                    if (stockItem == null) {
                        continue;
                    }
                    final String stockCode = stockItem.getCode();
                    String stockName = stockItem.getName();
                    StockInfo foundStockInfo = findStock(stockCode, blockStocks);
                    StockInfo stockInfo = foundStockInfo != null ? foundStockInfo : new StockInfo(stockCode, stockName);
                    stockInfoList.add(stockInfo);
                    if (StockCodeUtil.isShCode(stockCode)) {
                        shCodes.add(stockCode);
                    } else {
                        szCodes.add(stockCode);
                    }
                }
            }
            blockStocks = stockInfoList;
            // stockInfos gets its own list copy, so later in-place merges into blockStocks do not
            // reach the drawn data until the handler delivers a new clone.
            stockInfos = (ArrayList<StockInfo>) blockStocks.clone();
        }
        // Draws first with the known data, then restarts the quote jobs with the new code lists.
        refreshBlocks();
        refreshQuotes();
    }
    
    /**
     * Builds a map of up to two single-stock blocks; a pair with a null view or null item is left
     * out. Passing the same view twice keeps only the second stock. Unlike setBlockStock, this
     * replaces the whole map, so blocks not passed here are no longer fed.
     */
    public void setTwoBlockStocks(IndexBlockView view1, SelfStockItem stockItem1, IndexBlockView view2,
            SelfStockItem stockItem2) {
        Map<IndexBlockView, List<SelfStockItem>> map = new HashMap<IndexBlockView, List<SelfStockItem>>();
        if (view1 != null && stockItem1 != null) {
            List<SelfStockItem> list1 = new ArrayList<SelfStockItem>(1);
            list1.add(stockItem1);
            map.put(view1, list1);
        }
        if (view2 != null && stockItem2 != null) {
            List<SelfStockItem> list2 = new ArrayList<SelfStockItem>(1);
            list2.add(stockItem2);
            map.put(view2, list2);
        }
        setBlockStockMap(map);
    }
    
    /**
     * Makes this view the only registered block.
     */
    public void setBlockStockList(IndexBlockView view, List<SelfStockItem> stockItems) {
        if (view != null && stockItems != null) {
            Map<IndexBlockView, List<SelfStockItem>> map = new HashMap<IndexBlockView, List<SelfStockItem>>(1);
            map.put(view, stockItems);
            setBlockStockMap(map);
        }
    }
    
    /**
     * Installs a new view-to-stocks map. Under the lock it resets both code lists and turns off
     * each view's arrow. It rebuilds blockStocks, reusing a known StockInfo by code or else
     * creating a name-only one, and installs a click listener per view. The order after the lock
     * matters: refreshBlocks draws what is known, refreshRequests builds the bundles, and only
     * then can refreshQuotes start jobs.
     */
    public void setBlockStockMap(final Map<IndexBlockView, List<SelfStockItem>> map) {
        if (map != null) {
            synchronized (lock) {
                blockStockMap = map;
                ArrayList<StockInfo> stockInfoList = new ArrayList<StockInfo>();
                if (shCodes == null) {
                    shCodes = new ArrayList<String>();
                } else {
                    shCodes.clear();
                }
                if (szCodes == null) {
                    szCodes = new ArrayList<String>();
                } else {
                    szCodes.clear();
                }
                for (Map.Entry<IndexBlockView, List<SelfStockItem>> entry : map.entrySet()) {
                    if (entry == null) {
                        continue;
                    }
                    IndexBlockView indexBlockView = entry.getKey();
                    if (indexBlockView == null) {
                        continue;
                    }
                    // setArrowShow(false) runs before the null-list check, so it applies to every
                    // non-null view.
                    indexBlockView.setArrowShow(false);
                    List<SelfStockItem> stockList = entry.getValue();
                    if (stockList == null) {
                        continue;
                    }
                    int size = stockList.size();
                    for (int i = 0; i < size; i++) {
                        SelfStockItem stockItem = stockList.get(i);
                        if (stockItem == null) {
                            continue;
                        }
                        final String stockCode = stockItem.getCode();
                        String stockName = stockItem.getName();
                        StockInfo foundStockInfo = findStock(stockCode, blockStocks);
                        StockInfo stockInfo = foundStockInfo != null ? foundStockInfo :
                                                    new StockInfo(stockCode, stockName);
                        stockInfoList.add(stockInfo);
                        // Any code that isShCode rejects goes to szCodes, so the sz request covers
                        // every other code.
                        if (StockCodeUtil.isShCode(stockCode)) {
                            shCodes.add(stockCode);
                        } else {
                            szCodes.add(stockCode);
                        }
                    }
                    // The listener reads stockInfos at click time, so it sees the latest snapshot
                    // rather than the one current when it was installed.
                    indexBlockView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (((IndexBlockView) view).isPressConsumed()) {
                                return;
                            }
                            // Index of the pressed slot, or -1 when none; it indexes this block's
                            // own stock list, so 1 means the block's second item.
                            int position = ((IndexBlockView) view).getWhichBlockPressedIndex();
                            if (position <= -1 || stockInfos == null) {
                                return;
                            }
                            List<SelfStockItem> list = getBlockStocks((IndexBlockView) view);
                            if (list == null || position >= list.size()) {
                                return;
                            }
                            final SelfStockItem stockItem = list.get(position);
                            String stockCode1 = stockItem.getCode();
                            StockInfo stockItem2 = findStock(stockCode1, stockInfos);
                            // A press only reaches the listener when the stock has a quote with an
                            // accepted name. In every case that gets past the early returns, the
                            // view's pressed state is cleared afterwards.
                            if (stockItem2 != null && !SelfStockManager.isInvalidName(stockItem2.getName())) {
                                // onPressChanged brackets onStockPressed: it receives true before
                                // the call and false after it.
                                if (pressListener != null) {
                                    pressListener.onPressChanged(true);
                                }
                                if (pressListener != null) {
                                    pressListener.onStockPressed(stockItem);
                                }
                                if (pressListener != null) {
                                    pressListener.onPressChanged(false);
                                }
                            }
                            ((IndexBlockView) view).clearPressedState();
                        }
                    });
                }
                blockStocks = stockInfoList;
                // Runs before stockInfos is cloned, so any change cacheBlockStocks makes to
                // blockStocks is part of the first draw.
                cacheBlockStocks();
                stockInfos = (ArrayList<StockInfo>) blockStocks.clone();
            }
            refreshBlocks();
            refreshRequests();
            refreshQuotes();
        }
    }
    
    /**
     * Writes the current snapshot to the self-stock index cache; any exception is logged and
     * swallowed.
     */
    public void saveDataToCache2() {
        if (stockInfos != null) {
            try {
                StockListCache.SelfStockCache.setSelfStockIndex(stockInfos);
            } catch (Exception e) {
                Logger.error("IndexBlockHQPresenter", "error in saveDataToCache()", e);
            }
        }
    }
    
    /**
     * Hands the cached self-stock index and blockStocks to StockListUtil.replaceZeroPriceStocks;
     * the raw List cast bridges the generic types, and failures are only logged.
     */
    public void cacheBlockStocks() {
        if (blockStocks != null) {
            try {
                StockListUtil.replaceZeroPriceStocks(StockListCache.SelfStockCache.getSelfStockIndex(),
                        (List) blockStocks);
            } catch (Exception e) {
                Logger.error("IndexBlockHQPresenter", "error in getDataToCache()", e);
            }
        }
    }
    
    public void pause() {
        setPaused(false);
    }
    
    /**
     * Public switch that mergeQuotes consults through isActive.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }
    
    public boolean isActive() {
        return !paused;
    }
    
    /**
     * Rebuilds both request bundles from scratch; each builder does nothing while its code list is
     * null.
     */
    private void refreshRequests() {
        buildShRequest();
        buildSzRequest();
    }
    
    /**
     * Requests sz quotes first, then sh. Each request method stops its job instead of starting one
     * when its code list is empty.
     */
    public void refreshQuotes() {
        requestSzQuotes();
        requestShQuotes();
    }
    
    /**
     * Skips entirely until buildShRequest has produced a bundle. When codes are present, it fills
     * in the count and the code array. It then builds a looping socket job bound to the fragment,
     * with a lifetime that StockListUtil picks from the codes, and starts it. The callback hands
     * RESULT_LIST to onShQuotes.
     */
    private void requestShQuotes() {
        if (shRequest == null || shRequest.size() == 0) {
            return;
        }
        if (shCodes == null) {
            if (shJob != null) {
                shJob.stop();
            }
            return;
        }
        int size = shCodes.size();
        if (size <= 0) {
            if (shJob != null) {
                shJob.stop();
            }
            return;
        }
        LoopJob.Life life = StockListUtil.getLoopJobLife(shCodes);
        // The count and the array come from the same size, so they always agree: 3 sh codes give
        // CODE_COUNT 3 and a 3-element array.
        shRequest.put(ShQuoteRequest.CODE_COUNT, size);
        shRequest.put(ShQuoteRequest.STOCK_CODES, shCodes.toArray(new String[size]));
        shJob = SocketJobBuilder.create(new ShQuoteRequest(), pageName + "_Index-P5502").withRequest(shRequest)
                .withCallback(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        List<DataBundle> dataBundleList = job.getResponse().get(ShQuoteRequest.RESULT_LIST);
                        onShQuotes(dataBundleList);
                    }
                }).loop().bindFragment(fragment).withBinder(new ActivityBinder(fragment)).withLife(life).build();
        shJob.start();
    }
    
    /**
     * Fixed request shape: sort column 0, descending order, request type T1_ZI_XUAN, and start and
     * end positions 0. Codes and count are added at each start in requestShQuotes.
     */
    private void buildShRequest() {
        if (shCodes == null) {
            return;
        }
        shRequest = new DataBundle();
        shRequest.put(ShQuoteRequest.SORT_COLUMN, (short) 0);
        shRequest.put(ShQuoteRequest.REQUEST_TYPE, RequestType.T1_ZI_XUAN);
        shRequest.put(ShQuoteRequest.REQUEST_FIELDS, shRequestFields());
        shRequest.put(ShQuoteRequest.START_POSITION, 0);
        shRequest.put(ShQuoteRequest.END_POSITION, 0);
        shRequest.put(ShQuoteRequest.SORT_TYPE, SortType.DESC);
    }
    
    /**
     * Returns a fresh array on each call; the sz request asks for the same 22 named quote fields
     * through its own P5059 constants.
     */
    private SocketField<?, ?>[] shRequestFields() {
        return new SocketField[]{ShQuoteFields.CODE, ShQuoteFields.MARKET, ShQuoteFields.NAME,
                ShQuoteFields.PRICE_DECIMAL, ShQuoteFields.LAST_PRICE, ShQuoteFields.PREV_CLOSE,
                ShQuoteFields.OPEN_PRICE, ShQuoteFields.HIGH_PRICE, ShQuoteFields.LOW_PRICE,
                ShQuoteFields.VOLUME, ShQuoteFields.AMOUNT, ShQuoteFields.CHANGE, ShQuoteFields.CHANGE_RATE,
                ShQuoteFields.TURNOVER_RATE, ShQuoteFields.AMPLITUDE, ShQuoteFields.VOLUME_RATIO,
                ShQuoteFields.PE_RATIO, ShQuoteFields.BUY_PRICE, ShQuoteFields.SELL_PRICE,
                ShQuoteFields.SUSPENSION_FLAG, ShQuoteFields.TOTAL_MARKET_VALUE,
                ShQuoteFields.CIRCULATING_MARKET_VALUE, };
    }
    
    /**
     * Same shape as the sh bundle but with P5059 types, plus PUSH_TYPE REQUEST. Its RequestType
     * and SortType come from the p5059 package, hence the fully qualified names.
     */
    private void buildSzRequest() {
        if (szCodes == null) {
            return;
        }
        szRequest = new DataBundle();
        szRequest.put(SelfStockQuoteRequest.REQUEST_TYPE, com.elveza.android.sdk.net.socket.protocol.p5059.dto.RequestType.T3_SELF_STOCK);
        szRequest.put(SelfStockQuoteRequest.REQUEST_FIELDS, szRequestFields());
        szRequest.put(SelfStockQuoteRequest.START_POSITION, 0);
        szRequest.put(SelfStockQuoteRequest.END_POSITION, 0);
        szRequest.put(NatureFields.PUSH_TYPE, PushType.REQUEST);
        szRequest.put(SelfStockQuoteRequest.SORT_COLUMN, (short) 0);
        szRequest.put(SelfStockQuoteRequest.SORT_TYPE, com.elveza.android.sdk.net.socket.protocol.p5059.dto.SortType.DESC);
    }
    
    private SocketField<?, ?>[] szRequestFields() {
        return new SocketField[]{ SelfStockQuoteRequest.CODE, SelfStockQuoteRequest.MARKET,
                SelfStockQuoteRequest.NAME, SelfStockQuoteRequest.PRICE_DECIMAL, SelfStockQuoteRequest.LAST_PRICE,
                SelfStockQuoteRequest.PREV_CLOSE, SelfStockQuoteRequest.OPEN_PRICE,
                SelfStockQuoteRequest.HIGH_PRICE, SelfStockQuoteRequest.LOW_PRICE,
                SelfStockQuoteRequest.VOLUME, SelfStockQuoteRequest.AMOUNT,
                SelfStockQuoteRequest.CHANGE, SelfStockQuoteRequest.CHANGE_RATE,
                SelfStockQuoteRequest.TURNOVER_RATE, SelfStockQuoteRequest.AMPLITUDE,
                SelfStockQuoteRequest.VOLUME_RATIO, SelfStockQuoteRequest.PE_RATIO,
                SelfStockQuoteRequest.BUY_PRICE, SelfStockQuoteRequest.SELL_PRICE,
                SelfStockQuoteRequest.SUSPENSION_FLAG, SelfStockQuoteRequest.TOTAL_MARKET_VALUE,
                SelfStockQuoteRequest.CIRCULATING_MARKET_VALUE, };
    }
    
    /**
     * Mirrors requestShQuotes for szCodes using the P5059 request, and its callback hands
     * RESULT_LIST to onSzQuotes.
     */
    private void requestSzQuotes() {
        if (szRequest == null || szRequest.size() == 0) {
            return;
        }
        if (szCodes == null) {
            if (szJob != null) {
                szJob.stop();
            }
            return;
        }
        int size = szCodes.size();
        if (size <= 0) {
            if (szJob != null) {
                szJob.stop();
            }
            return;
        }
        LoopJob.Life life = StockListUtil.getLoopJobLife(szCodes);
        szRequest.put(SelfStockQuoteRequest.STOCK_CODES, szCodes.toArray(new String[size]));
        szRequest.put(SelfStockQuoteRequest.CODE_COUNT, size);
        szJob = SocketJobBuilder.create(new SelfStockQuoteRequest(), pageName + "_Index-P5059").withRequest(szRequest)
                .withCallback(new JobCallback() {
                    @Override
                    public void run(Job job) {
                        List<DataBundle> dataList = job.getResponse().get(SelfStockQuoteRequest.RESULT_LIST);
                        onSzQuotes(dataList);
                    }
                }).bindFragment(fragment).withBinder(new ActivityBinder(fragment)).withLife(life).loop().build();
        szJob.start();
    }
    
    /**
     * The two responses need different StockListUtil parsers, but both results feed mergeQuotes
     * with matched-code notification turned on.
     */
    private void onShQuotes(List<DataBundle> dataList) {
        List<StockInfo> list = StockListUtil.parseRealtimeList(dataList, null);
        mergeQuotes(list, true);
    }
    
    private void onSzQuotes(List<DataBundle> dataList) {
        List<StockInfo> list = StockListUtil.parseQuoteList(dataList, false, null);
        mergeQuotes(list, true);
    }
    
    /**
     * Merges quote rows into blockStocks. Rows with no code or a last price of 0 or less are
     * skipped. Each other row replaces the first blockStocks entry with the same code-with-market.
     * Example: blockStocks [A, B] and rows [B at 10.5, C at 0] replace index 1 with the new B and
     * skip C, so modified is true. Any exception ends the merge without posting, even after
     * entries were replaced.
     */
    private void mergeQuotes(List<StockInfo> list, boolean doMatchedStock) {
        if (isActive() == false || list == null || blockStocks == null) {
            return;
        }
        int listsize = list.size();
        if (listsize == 0) {
            return;
        }
        boolean modified = false;
        try {
            for (int i = 0; i < listsize; ++i) {
                StockInfo listitem = list.get(i);
                if (listitem == null) {
                    continue;
                }
                String code = listitem.getCodeWithMarket();
                if (StringUtils.isEmpty(code)) {
                    continue;
                }
                if (listitem.getLastSale() <= 0) { // 最新价格为0继续
                    continue;
                }
                int selfsize = blockStocks.size();
                for (int j = 0; j < selfsize; ++j) {
                    StockInfo selfitem = blockStocks.get(j);
                    if (selfitem == null) {
                        continue;
                    }
                    String codeCache = selfitem.getCodeWithMarket();
                    if (codeCache.equals(code)) {
                        blockStocks.set(j, listitem);
                        modified = true;
                        break;
                    }
                }
                // Push quotes arrive with doMatchedStock false, so they update the blocks without
                // being echoed to stockListener.
                if (!doMatchedStock) {
                    continue;
                }
                if (stockListener == null || matchedCodes == null) {
                    continue;
                }
                // The row is added once per equal entry in matchedCodes, so a code listed twice
                // there yields a list of two identical rows. The listener is called once per row,
                // not once per merge.
                List<StockInfo> matchedList = null;
                int matchedSize = matchedCodes.size();
                for (int x = 0; x < matchedSize; ++x) {
                    String matchedCode = matchedCodes.get(x);
                    if (matchedCode == null) {
                        continue;
                    }
                    if (matchedCode.equals(code)) {
                        if (matchedList == null) {
                            matchedList = new ArrayList<StockInfo>(matchedSize);
                        }
                        matchedList.add(listitem);
                    }
                }
                if (matchedList == null) {
                    continue;
                }
                stockListener.onStocksChanged(matchedList);
            }
        } catch (Exception e) {
            return;
        }
        // hand a copy to the main thread for redrawing
        if (modified && blockStocks != null) {
            // What 1 is the only message handleMessage acts on.
            Message msg = mainHandler.obtainMessage(1);
            msg.obj = blockStocks.clone();
            msg.sendToTarget();
        }
    }
    
    /**
     * Keeps each code of list that appears in szCodes or shCodes, once for every equal entry, in
     * list order. matchedCodes is reset to null first and stays null when nothing matches.
     * Example: list [X, Y] with only X in szCodes gives [X]. The result reflects the code lists at
     * call time; later map changes do not update it.
     */
    public void setMatchedCodes(List<String> list) {
        matchedCodes = null;
        if (list == null || szCodes == null && shCodes == null) {
            return;
        }
        int listSize = list.size();
        for (int i = 0; i < listSize; ++i) {
            String listStockCode = list.get(i);
            if (listStockCode == null) {
                continue;
            }
            if (szCodes != null) {
                int szCodesSize = szCodes.size();
                for (int j = 0; j < szCodesSize; ++j) {
                    String code = szCodes.get(j);
                    if (code == null) {
                        continue;
                    }
                    if (code.equals(listStockCode)) {
                        if (matchedCodes == null) {
                            matchedCodes = new ArrayList<String>(2);
                        }
                        matchedCodes.add(listStockCode);
                    }
                    
                }
            }
            if (shCodes != null) {
                int shCodesSize = shCodes.size();
                for (int j = 0; j < shCodesSize; ++j) {
                    String code = shCodes.get(j);
                    if (code == null) {
                        continue;
                    }
                    if (code.equals(listStockCode)) {
                        if (matchedCodes == null) {
                            matchedCodes = new ArrayList<String>(3);
                        }
                        matchedCodes.add(listStockCode);
                    }
                    
                }
            }
        }
    }
    
    /**
     * Push data is merged only while some matched code exists, and it never notifies
     * stockListener.
     */
    public void onPushQuotes(List<StockInfo> list) {
        if (list != null && blockStocks != null && matchedCodes != null) {
            mergeQuotes(list, false);
        }
    }
    
    /**
     * Null or "" becomes DataDefaults.PLACEHOLDER; any other string, even a blank one, passes
     * through.
     */
    private String defaultIfEmpty(String val) {
        if (val == null || val.equals("")) {
            return DataDefaults.PLACEHOLDER;
        } else {
            return val;
        }
    }
    
    /**
     * The sign of the change picks the color: above 0 gives color 20, below 0 gives color 19, and
     * exactly 0 gives the neutral color 12 that names also use. A change of -0.3 gives color 19.
     */
    private int colorForChange(double chg) {
        if (chg > 0) {
            return ColorUtil.getColor(R.color.em_skin_color_20);
        } else if (chg < 0) {
            return ColorUtil.getColor(R.color.em_skin_color_19);
        } else {
            return ColorUtil.getColor(R.color.em_skin_color_12);
        }
    }
    
    /**
     * Screens with a portraitScreenWidth of 480 or less get the small arrows, and a zero change
     * returns 0, meaning no drawable. Example: width 480 and change 1.2 give arrow_red_up_small.
     */
    private int arrowForChange(double chg) {
        int res = 0;
        int drawableUp = R.drawable.arrow_red_up;
        int drawableDown = R.drawable.arrow_green_down;
        if (AppSession.portraitScreenWidth <= 480) {
            drawableUp = R.drawable.arrow_red_up_small;
            drawableDown = R.drawable.arrow_green_down_small;
        }
        if (chg > 0) {
            res = drawableUp;
        } else if (chg < 0) {
            res = drawableDown;
        } else {
            res = 0;
        }
        return res;
    }
    
    /**
     * Only the most recent listener is kept; passing null stops matched-code notifications.
     */
    public void setStockListener(StocksChangeListener stockListener2) {
        this.stockListener = stockListener2;
    }
    
    /**
     * With a null listener, a press only clears the view's pressed state.
     */
    public void setPressListener(IndexBlockPressListener pressListener) {
        this.pressListener = pressListener;
    }
}
