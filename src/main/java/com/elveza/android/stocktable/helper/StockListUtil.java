/*
 * Helpers for a stock list screen that parse quote and push data bundles into StockInfo entries,
 * fold fresh entries into an existing list by market-qualified code, and build one displayed list
 * from up to three sources. Matching is always by getCodeWithMarket, and findStockByCode,
 * replaceWithExisting and updateStockList lock the list object they read or update, so callers
 * sharing those lists should lock the same object. parseQuoteList and parseRealtimeList take the
 * current list so each new entry can record the previous last sale, and updateStockList,
 * replaceWithExisting and replaceZeroPriceStocks then write such entries back into a list. The
 * only instance state is the merge cache: three flags say which of the linux, window and
 * current-page lists getMergedStocks must wait for, and lists that arrive early are held in
 * listCache and cachedStocks until the set is complete. The remaining statics compute visible row
 * counts, page type codes, sort orders, a prompt text and a polling lifetime.
 */
package com.elveza.android.stocktable.helper;

import android.text.TextUtils;

import com.elveza.android.data.ContextKey;
import com.elveza.android.data.DataBundle;
import com.elveza.android.lib.job.jobs.LoopJob;
import com.elveza.android.sdk.net.socket.option.JobOptions;
import com.elveza.android.sdk.net.socket.protocol.p5059.SelfStockQuoteRequest;
import com.elveza.android.sdk.net.socket.protocol.p5501.ShQuoteFields;
import com.elveza.android.stock.R;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DensityUtil;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.android.util.StringUtils;
import com.elveza.config.PushConfig;
import com.elveza.home.config.RemoteConfigManager;
import com.elveza.stock.bean.StockInfo;
import com.elveza.stock.selfstock.manager.SelfStockNameHelper;
import com.elveza.stock.stockquery.StockDataBaseHelper;
import com.elveza.stock.util.StockCodeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * Static members are stateless helpers, while an instance carries the merge cache used by
 * getMergedStocks, resetState and saveToCache, so each screen that merges lists needs its own
 * instance.
 */
public class StockListUtil {

    /**
     * When true, getMergedStocks only merges a page once a linux list for it has arrived, either
     * in the call or from listCache.
     */
    public boolean pagingEnabled = false;

    /**
     * When true, getMergedStocks also waits for a current-page list and remembers the last one in
     * cachedStocks so later calls can reuse it.
     */
    public boolean pageCached = false;

    /**
     * When true, getMergedStocks also waits for a window list, taking it from listCache when a
     * call does not pass one.
     */
    public boolean windowCached = false;

    // 按页码对 linux/window 两种列表的缓存
    public Map<String, List<StockInfo>> listCache = new HashMap();

    /**
     * Filled in getMergedStocks only while page mode and pageCached are both on; any other call
     * drops it, and resetState clears it together with pageCached.
     */
    private List<StockInfo> cachedStocks; //缓存上次传入的当前页列表数据

    /**
     * 合并三个列表, 合并后没有重复元素
     * @param list1 输入列表1
     * @param list2 输入列表2
     * @param list3 输入列表3
     * @return 合并后的列表
     */
    private static List<StockInfo> mergeLists(List<StockInfo> list1, List<StockInfo> list2, List<StockInfo> list3) {
        // The argument order sets priority: when two lists hold the same code, the entry from the
        // earlier list is kept and the later one is dropped.
        ArrayList<StockInfo> callbackList = new ArrayList<StockInfo>();
        StockListUtil.addValidStocks(list1, callbackList);
        StockListUtil.addValidStocks(list2, callbackList);
        StockListUtil.addValidStocks(list3, callbackList);
        return callbackList;
    }

    /**
     * 合并股票列表
     *
     * @param stocks 待添加的股票列表
     * @param callbackList 添加股票的列表实例
     */
    private static void addValidStocks(final List<StockInfo> stocks,
                                       final List<StockInfo> callbackList) {

        // A null source list adds nothing, so mergeLists can be passed lists that never arrived.
        if (stocks == null || callbackList == null) {
            return;
        }
        for (StockInfo stock : stocks) {
            if (stock == null) {
                continue;
            }
            // Entries with no market-qualified code or no display price are skipped, so the merged
            // list can be shorter than the sum of its inputs.
            final String stockMarketCode = stock.getCodeWithMarket();
            if (StringUtils.isEmpty(stockMarketCode)) {
                continue;
            }
            //没有显示价格的数据不添加
            if (stock.getDisplayLastSale() == null) {
                continue;
            }
            // The name is filled in before the duplicate check, so even a stock that is later
            // dropped as a duplicate may have its name set from the local database.
            fillStockName(stock);
            // Each candidate is looked up in the growing result, which makes the merge quadratic
            // in the number of stocks.
            final StockInfo findStock = findStockByCode(callbackList, stockMarketCode);
            if (findStock != null) {
                //数据已存在
                continue;
            }
            callbackList.add(stock);
        }
    }


    /**
     * 列表中查找指定的股票
     *
     * @param stocks          列表
     * @param stockMarketCode 股票编码,包含市场编码
     * @return 返回股票实例
     */
    public static StockInfo findStockByCode(final List<StockInfo> stocks,
                                            final String stockMarketCode) {

        if (stocks == null) {
            return null;
        }
        if (StringUtils.isEmpty(stockMarketCode)) {
            return null;
        }
        // Locking the list object lets this scan run while updateStockList or replaceWithExisting
        // hold the same list; the match is an exact string comparison and the first match wins.
        synchronized (stocks) {
            for (int i = 0, len = stocks.size(); i < len; i++) {
                StockInfo stock = stocks.get(i);
                if (stock != null) {
                    String tmpUniqueId = stock.getCodeWithMarket();
                    if (tmpUniqueId != null && stockMarketCode.equals(tmpUniqueId)) {
                        return stock;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 查找相同的股票，替换列表中的元素
     *
     * @param replacedStocks 待替换数据的列表
     * @param newStocks      提供新数据的列表
     */
    public static void replaceWithExisting(List<StockInfo> replacedStocks,
                                           ArrayList<StockInfo> newStocks) {
        StockInfo replacedStock, newStock;
        int stocksSize;
        String mStockUniqueId;
        if (newStocks == null || replacedStocks == null) {
            return;
        }
        // Positions and length of replacedStocks are kept: each entry whose code also appears in
        // newStocks is swapped for that new object, and entries without a match stay as they were.
        synchronized (replacedStocks) {
            stocksSize = replacedStocks.size();
            for (int i = 0; i < stocksSize; i++) {
                replacedStock = replacedStocks.get(i);
                if (replacedStock == null) {
                    continue;
                }
                mStockUniqueId = replacedStock.getCodeWithMarket();
                if (mStockUniqueId == null) {
                    continue;
                }
                newStock = findStockByCode(newStocks, mStockUniqueId);
                if (newStock != null) {
                    replacedStocks.set(i, newStock);
                }
            }
        }
    }

    /**
     * 把新更新的列表合并到原来的列表里面,采用了大的循环里面嵌套小的循环
     * 的简单for循环,所以大量数据效率可能不高
     *
     * @param newStocks     新一批股票数据
     * @param oldStocks     已存在的股票列表
     * @param needSort      是否需要排序
     * @param flag          排序标记
     * @param sortDirection 排序方向, 为 1 时降序
     * @param indexPartLen  用于推送个数限制判断的分区个数
     * @param stockCount    用于推送个数限制判断的股票个数
     */
    public static void updateStockList(final List<StockInfo> newStocks, final ArrayList<StockInfo> oldStocks,
                                       final boolean needSort, final int flag, final int sortDirection,
                                       final int indexPartLen, final int stockCount) {
        if (oldStocks == null) {
            return;
        }
        if (newStocks == null) {
            return;
        }
        // The whole rebuild runs under the list's lock, so findStockByCode on oldStocks from
        // another thread sees either the old or the rebuilt list.
        synchronized (oldStocks) {
            List<StockInfo> tempExists = null, tempNotExists = null;
            boolean isPushDataComplete;
            final int oldStocksSize = oldStocks.size();
            StockInfo oldStock, existStock;
            String mStockUniqueId;
            // Decided once, before the loop, because it selects between two strategies: an
            // in-place update, or splitting the list into fresh and stale parts.
            isPushDataComplete = isWithinPushLimit(stockCount, needSort, indexPartLen);


            for (int i = 0; i < oldStocksSize; i++) {
                oldStock = oldStocks.get(i);
                if (oldStock == null) {
                    continue;
                }
                mStockUniqueId = oldStock.getCodeWithMarket();
                if (mStockUniqueId == null) {
                    continue;
                }
                existStock = findStockByCode(newStocks, mStockUniqueId);
                // Within the limit, matched entries are replaced in place and unmatched ones stay
                // where they are.
                if (isPushDataComplete) {
                    if (existStock != null) {
                        oldStocks.set(i, existStock);
                    }
                } else {
                    // Over the limit, the loop only sorts entries into two groups; for example old
                    // [A, B, C] with new [C', A'] gives tempExists [A', C'] and tempNotExists [B].
                    if (existStock != null) {
                        if (tempExists == null) {
                            tempExists = new ArrayList<StockInfo>();
                        }
                        tempExists.add(existStock);
                    } else {
                        if (tempNotExists == null) {
                            tempNotExists = new ArrayList<StockInfo>();
                        }
                        tempNotExists.add(oldStock);
                    }
                }
            }

            // Only the within-limit path sorts the whole list; sortDirection 1 means descending
            // and any other value ascending.
            if (isPushDataComplete) {
                if (needSort) {
                    StockListUtil.sortStocks(oldStocks, flag, sortDirection == 1);
                }
            } else {
                // Over the limit, the list is rebuilt as the refreshed stocks (sorted when
                // requested) followed by the stale ones in their old order, so [A', C'] then [B]
                // in the example above.
                oldStocks.clear();
                if (tempExists != null) {
                    if (needSort) {
                        StockListUtil.sortStocks(tempExists, flag, sortDirection == 1);
                    }
                    oldStocks.addAll(tempExists);
                }
                if (tempNotExists != null) {
                    oldStocks.addAll(tempNotExists);
                }
            }
        }
    }

    /**
     * 对 ArrayList 进行分段复制或截取
     *
     * @param isCloneSub  是否复制
     * @param high        列表原数据
     * @param startIndex  开始索引
     * @param defaultSize 步数
     * @return 复制或截取过后的新列表
     */
    public static List<String> subListOrCopy(boolean isCloneSub, ArrayList<String> high,
                                             int startIndex, int defaultSize) {
        List<String> ll;
        if (high != null) {
            if (isCloneSub) {
                // ArrayList.clone gives a shallow copy of the whole list, and startIndex and
                // defaultSize are ignored on this path.
                ll = (ArrayList<String>) high.clone();
            } else {
                final int highSize = high.size();

                // A negative start is clamped to 0 rather than rejected.
                if (startIndex < 0) {
                    startIndex = 0;
                }

                // The end is clamped to the list size; for 10 items, start 8 and step 5 the end
                // becomes 10, so items 8 and 9 are returned, and a start at or past the size
                // returns an empty list.
                int endIndex = startIndex + defaultSize;
                if (endIndex >= highSize) {
                    endIndex = highSize;
                }

                // defaultSize is only a capacity hint here, but it must not be negative because
                // Vector rejects a negative initial capacity.
                Vector<String> ls = new Vector<String>(defaultSize);

                for (int i = startIndex; i < endIndex; i++) {
                    String item = high.get(i);
                    ls.add(item);
                }
                ll = ls;
            }
        } else {
            ll = null;
        }
        return ll;
    }

    /**
     * 名称为空时，从本地股票数据库查询名称
     */
    public static void fillStockName(final StockInfo stock) {
        if (stock == null) {
            return;
        }
        // Only an empty name triggers the database lookup, so names already set are never
        // overwritten.
        if (TextUtils.isEmpty(stock.getName())) {
            final String stockMarketCode = stock.getCodeWithMarket();
            if (stockMarketCode == null) {
                return;
            }
            // Any exception from the database lookup is swallowed and the stock keeps its empty
            // name.
            try {
                final StockDataBaseHelper sdbh = StockDataBaseHelper.getInstance();
                final String name = sdbh.queryNameByCode(stockMarketCode);
                stock.setName(name);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 判断是否在推送个数限制内
     *
     * @param stockCount   股票个数, 仅在需要排序时检查
     * @param needSort     是否需要排序
     * @param indexPartLen 分区个数
     * @return true 在限制内 false 超出限制
     */
    public static boolean isWithinPushLimit(int stockCount,
                                            final boolean needSort, int indexPartLen) {
        final int pushDatum = PushConfig.PORTFOLIO_PUSH_COUNT;
        // Both conditions must hold: stockCount only counts against
        // PushConfig.PORTFOLIO_PUSH_COUNT when sorting is needed, while indexPartLen is always
        // checked, so an unsorted list with too many partitions still fails.
        return (stockCount <= pushDatum || !needSort) && (indexPartLen <= pushDatum);
    }

    //内容显示个数

    /**
     * 根据视图顶部距离、item高度计算列表可容纳数量(可见区域)
     *
     * @param marginTopDp 距离顶部dp值
     * @param itemHeightDp 列表项高度dp值
     * @return 可容纳数量
     */
    public static int calcVisibleCount(final int marginTopDp, final int itemHeightDp) {
        // Both margin and row height are converted from dp to pixels before use, so the count
        // depends on the device's screen height and density.
        int screenHeight = DensityUtil.getScreenHeight() -
                DensityUtil.dp2px((float) marginTopDp);
        double visibleCount = ((screenHeight * 1.0) /
                + DensityUtil.dp2px((float) itemHeightDp));
        // Rounding down counts only rows that fit completely; for example 1900 px of space and 150
        // px rows gives 12.67, which becomes 12.
        return (int) Math.floor(visibleCount);
    }

    /**
     * 用 handicapList 中代码相同的股票替换 stockList 中没有最新价的股票
     *
     * @param handicapList 提供替换数据的集合
     * @param stockList    已存在的集合
     * @return 是否有替换
     */
    public static boolean replaceZeroPriceStocks(final List<StockInfo> handicapList, final List<StockInfo> stockList) {
        boolean hasReplaced = false;
        if (stockList == null || handicapList == null) {
            return hasReplaced;
        }

        final int stockListSize = stockList.size();
        final int handicapListSize = handicapList.size();
        StockInfo stock, replacedStock;

        for (int i = 0; i < stockListSize; i++) {
            stock = stockList.get(i);
            if (stock == null) {
                continue;
            }
            // Only entries whose last sale is zero or negative are candidates; priced entries are
            // kept even if handicapList has newer data for them.
            if (stock.getLastSale() > 0) {
                continue;
            }
            final String stockMarketCode = stock.getCodeWithMarket();
            if (StringUtils.isEmpty(stockMarketCode)) {
                continue;
            }
            for (int j = 0; j < handicapListSize; j++) {
                replacedStock = handicapList.get(j);
                if (replacedStock == null) {
                    continue;
                }
                final String tmpUniqueId = replacedStock.getCodeWithMarket();
                if (StringUtils.isEmpty(tmpUniqueId)) {
                    continue;
                }
                // The first match in handicapList replaces the entry in place, and the inner loop
                // stops so later duplicates are ignored.
                if (stockMarketCode.equals(tmpUniqueId)) {
                    stockList.set(i, replacedStock);
                    hasReplaced = true;
                    break;
                }
            }
        }

        return hasReplaced;
    }

    /**
     * @return 仅保留有效代码的列表
     */
    public static ArrayList<String> filterValidCodes(List<String> codes) {
        // Null entries are dropped, and a null input yields an empty list, never null.
        ArrayList<String> validCodes = new ArrayList<>();
        if (codes != null) {
            for (int i = 0, c = codes.size(); i < c; i++) {
                String code = codes.get(i);
                if (code != null && StockCodeUtil.isValidCode(code)) {
                    validCodes.add(code);
                }
            }
        }
        return validCodes;
    }

    /**
     * @return 过滤掉有效代码后的列表
     */
    public static List<String> filterInvalidCodes(List<String> codes) {
        // Complement of filterValidCodes: it keeps the non-null codes that
        // StockCodeUtil.isValidCode rejects, and a null input also yields an empty list.
        List<String> validCodes = new ArrayList<>();
        if (codes != null) {
            for (int i = 0, c = codes.size(); i < c; i++) {
                String code = codes.get(i);
                if (code != null && !StockCodeUtil.isValidCode(code)) {
                    validCodes.add(code);
                }
            }
        }
        return validCodes;
    }

    /**
     * 获取股票字段值
     *
     * @param table 数据集
     * @param key   key唯一的字段对象实例
     * @param <V>   字段值类型
     * @return 字段值
     */
    private static <V> V getFieldValue(DataBundle table, ContextKey<V> key) {
        Object ret = null;
        try {
            // An exception from the bundle is logged and turned into null, so callers treat a
            // failed read the same as a missing field.
            ret = table.get(key);
        } catch (Exception e) {
            Logger.e("SelfStockHelp", " getFieldValue key:" + key + " e:" + e);
        }
        // The cast is unchecked; a value of the wrong type only fails where the caller assigns or
        // unboxes it.
        return (V) ret;
    }

    /**
     * 解析推送数据集合
     */
    public static List<StockInfo> parseRealtimeList(final List<DataBundle> tableList, final List<StockInfo> mStockList) {
        if (tableList == null) {
            return null;
        }
        // The result is a new list in bundle order, skipping null bundles and bundles with an
        // empty code.
        final int N = tableList.size();
        final List<StockInfo> list = new ArrayList<StockInfo>(N);

        for (int i = 0; i < N; i++) {
            final DataBundle table = tableList.get(i);
            if (table == null) {
                continue;
            }

            String code = getFieldValue(table, ShQuoteFields.CODE);
            if (StringUtils.isEmpty(code)) {
                continue;
            }

            String exchangeCode = getFieldValue(table, ShQuoteFields.EXCHANGE_CODE);

            String name = getFieldValue(table, ShQuoteFields.NAME);

            name = SelfStockNameHelper.formatName(code, name);

            // Decimal, yesterday close, last sale, change percent and change are read into
            // primitives, so each bundle must carry them; a missing one fails on unboxing, while
            // the fields further down are read as boxed values and applied only when present.
            short decimal = getFieldValue(table, ShQuoteFields.DECIMAL);

            short yesterdayClose = getFieldValue(table, ShQuoteFields.YESTERDAY_CLOSE);

            long lastSale = getFieldValue(table, ShQuoteFields.LAST_SALE);

            int changePercent = getFieldValue(table, ShQuoteFields.CHANGE_PERCENT);

            int change = getFieldValue(table, ShQuoteFields.CHANGE);

            StockInfo mStockInfo = new StockInfo(code, exchangeCode, name,
                    decimal, decimal, lastSale, changePercent, change);

            Long values;

            // 成交量
            values = getFieldValue(table, ShQuoteFields.TRADE_VOLUME);
            if (values != null) {
                mStockInfo.setTradeVolume(values);
            }
            // 成交额
            values = getFieldValue(table, ShQuoteFields.TRADE_AMOUNT);
            if (values != null) {
                mStockInfo.setTradeAmount(values);
            }
            // 最高
            values = getFieldValue(table, ShQuoteFields.HIGH_PRICE);
            if (values != null) {
                mStockInfo.setHighPrice(values, StockCodeUtil.needsExtraDecimal(code));
            }

            // 最低
            values = getFieldValue(table, ShQuoteFields.LOW_PRICE);
            if (values != null) {
                mStockInfo.setLowPrice(values, StockCodeUtil.needsExtraDecimal(code));
            }

            Integer pev = getFieldValue(table, ShQuoteFields.PE);
            if (pev != null) {
                mStockInfo.setPE(pev.intValue());
            }

            Integer dv;

            dv = getFieldValue(table, ShQuoteFields.TURNOVER_RATIO);
            if (dv != null) {
                // Turnover and 3-minute growth get 4 here and liang bi gets 2, the reverse of
                // parseQuoteList, so keep each feed's arguments when editing either parser.
                mStockInfo.setTurnoverRatio(dv, 4);
            }

            values = getFieldValue(table, ShQuoteFields.TOTAL_MARKET_VALUE);
            if (values != null) {
                mStockInfo.setTotalMarketValue(values);
            }

            values = getFieldValue(table, ShQuoteFields.NET_MARKET_VALUE);
            if (values != null) {
                mStockInfo.setNetMarketValue(values);
            }


            values = getFieldValue(table, ShQuoteFields.NOW_HAND);
            if (values != null) {
                mStockInfo.setNowHand(values);
            }

            Short dicts = getFieldValue(table, ShQuoteFields.BS_FLAG);
            if (dicts != null) {
                mStockInfo.setBSFlag(dicts);
            }

            dv = getFieldValue(table, ShQuoteFields.NET_VAL);
            if (dv != null) {
                mStockInfo.setNetVal(dv);
            }

            dv = getFieldValue(table, ShQuoteFields.LIANG_BI);
            if (dv != null) {
                mStockInfo.setLiangBi(dv, 2);
            }

            dv = getFieldValue(table, ShQuoteFields.DELTA);
            if (dv != null) {
                mStockInfo.setDelta(dv.intValue());
            }

            dv = getFieldValue(table, ShQuoteFields.GROWTH_3MIN);
            if (dv != null) {
                mStockInfo.setGrowth3min(dv, 4);
            }

            // The previous price comes from the caller's current list: an existing stock passes
            // its last sale, and a new code passes 0.
            StockInfo oldStock = findStockByCode(mStockList, code);

            mStockInfo.setChangeLastSaleFlag(oldStock != null ? oldStock.getLastSale() : 0);
            list.add(mStockInfo);
        }
        return list;
    }

    /**
     * 解析行情数据集合
     */
    public static List<StockInfo> parseQuoteList(final List<DataBundle> tableList, final boolean acceptNoPrice, final List<StockInfo> mStockList) {
        if (tableList == null) {
            return null;
        }

        final int len = tableList.size();
        List<StockInfo> list = new ArrayList<>(len);

        for (int i = 0; i < len; i++) {
            final DataBundle table = tableList.get(i);
            if (table == null) {
                continue;
            }
            // Fields come from SelfStockQuoteRequest keys, not the push keys used by
            // parseRealtimeList, so the two parsers only accept bundles from their own request.
            final String code = getFieldValue(table, SelfStockQuoteRequest.CODE);
            if (StringUtils.isEmpty(code)) {
                continue;
            }
            final StockInfo mStockInfo;
            //最新价
            Long lastSale = getFieldValue(table, SelfStockQuoteRequest.LAST_SALE);
            // With acceptNoPrice false, a bundle without a last sale is skipped entirely; with it
            // true the entry is kept and its price is left as cloned or unset.
            if (!acceptNoPrice) {
                //需要有最新价
                if (lastSale == null) {
                    continue;
                }
            }

            final String unProcessedName = getFieldValue(table, SelfStockQuoteRequest.NAME);

            // 查询自选股集合中是否存在与当前股票编码相同的股票
            StockInfo stkKey = findStockByCode(mStockList, code);
            // A known stock is cloned so fields missing from this bundle keep their earlier
            // values; the name is overwritten only when the bundle carries a non-empty one.
            if (stkKey != null) {
                //若存在，则克隆一份
                mStockInfo = (StockInfo) stkKey.clone();
                if (StringUtils.isNotEmpty(unProcessedName)) {
                    mStockInfo.setName(unProcessedName);
                }
            } else {
                //若不存在，则新建一个StockInfo
                mStockInfo = new StockInfo(code, unProcessedName);
            }

            // 设置小数位数
            Short sv = getFieldValue(table, SelfStockQuoteRequest.DECIMAL);
            if (sv != null) {
                mStockInfo.setDecimalNum(sv);
            }

            // 昨收

            Long values = getFieldValue(table, SelfStockQuoteRequest.YESTERDAY_CLOSE);
            if (values != null) {
                mStockInfo.setYesterdayClosePrice(values);
            }

            //最新价
            if (lastSale != null) {
                mStockInfo.setLastSale(lastSale, false, true);
            }

            //最高
            values = getFieldValue(table, SelfStockQuoteRequest.HIGH_PRICE);
            if (values != null) {
                mStockInfo.setHighPrice(values, false);
            }
            //最低
            values = getFieldValue(table, SelfStockQuoteRequest.LOW_PRICE);
            if (values != null) {
                mStockInfo.setLowPrice(values, false);
            }
            //总成交量
            values = getFieldValue(table, SelfStockQuoteRequest.TRADE_VOLUME);
            if (values != null) {
                mStockInfo.setTradeVolume(values);
            }
            //总成交额
            values = getFieldValue(table, SelfStockQuoteRequest.TRADE_AMOUNT);
            if (values != null) {
                mStockInfo.setTradeAmount(values);
            }
            //换手率
            Integer dv;
            dv = getFieldValue(table, SelfStockQuoteRequest.TURNOVER_RATIO);
            if (dv != null) {
                mStockInfo.setTurnoverRatio(dv, 2);
            }
            dv = getFieldValue(table, SelfStockQuoteRequest.LIANG_BI);
            if (dv != null) {
                mStockInfo.setLiangBi(dv, 4);
            } //量比

            Short stockStatus = getFieldValue(table, SelfStockQuoteRequest.STOCK_STATUS);
            if (stockStatus != null) {
                mStockInfo.setStockStatus(stockStatus);
            }
            Short rongZiRongQuan = getFieldValue(table, SelfStockQuoteRequest.RZRQ_FLAG);
            if (rongZiRongQuan != null) {
                // Only the value 1 turns the flag on; any other value present turns it off.
                mStockInfo.setRongZiRongQuanFlag(rongZiRongQuan == 1);
            }

            Long mv;
            mv = getFieldValue(table, SelfStockQuoteRequest.TOTAL_MARKET_VALUE_BY_SHARE);
            if (mv != null) {
                mStockInfo.setTotalMarketValueByShare(mv);
            }
            mv = getFieldValue(table, SelfStockQuoteRequest.NET_MARKET_VALUE_BY_SHARE);
            if (mv != null) {
                mStockInfo.setNetMarketValueByShare(mv);
            }

            Long pe = getFieldValue(table, SelfStockQuoteRequest.PE);
            Long peBase = getFieldValue(table, SelfStockQuoteRequest.PE_BASE);
            Short peBasicsType = getFieldValue(table, SelfStockQuoteRequest.PE_BASICS_TYPE);
            // The three-argument form needs both base and type, with a missing PE passed as -1;
            // with only a base the one-argument form is used, and a PE without a base is ignored.
            if (peBasicsType != null && peBase != null) {
                long mb = pe != null ? pe : -1;
                mStockInfo.setPE(peBase, peBasicsType, mb);
            } else if (peBase != null) {
                mStockInfo.setPE(peBase);
            }


            // 3分钟涨
            dv = getFieldValue(table, SelfStockQuoteRequest.GROWTH_3MIN);
            if (dv != null) {
                mStockInfo.setGrowth3min(dv, 2);
            }
            //现量
            values = getFieldValue(table, SelfStockQuoteRequest.NOW_HAND);
            if (values != null) {
                mStockInfo.setNowHand(values);
            }
            //内外盘标识

            Short dicts = getFieldValue(table, SelfStockQuoteRequest.BS_FLAG);
            if (dicts != null) {
                mStockInfo.setBSFlag(dicts);
            }

            Integer NetValByDrIEPA = getFieldValue(table, SelfStockQuoteRequest.NET_VAL_BY_DR_IEPA);

            if (NetValByDrIEPA != null) {
                mStockInfo.setNetValByDrIEPA(NetValByDrIEPA.intValue());
            }

            mStockInfo.setChangeLastSaleFlag(stkKey != null ? stkKey.getLastSale() : 0);
            list.add(mStockInfo);
        }
        return list;
    }

    /**
     * Clears only the current-page cache; listCache and the three flags are left unchanged.
     */
    public void resetState() {
        pageCached = false;
        cachedStocks = null;
    }

    /**
     * 合并 linux、window 与当前页三个列表, 未传入的列表从缓存中取,
     * 数据未到齐时把已有的列表缓存起来
     *
     * @param linuxList      Linux列表
     * @param windowList     Window列表
     * @param currentList    当前页面数据
     * @param currentPage    当前页码
     * @param isPageModeType 是否排版类型
     * @return 合并后的列表, 数据未到齐时返回 null
     */
    public List<StockInfo> getMergedStocks(List<StockInfo> linuxList, List<StockInfo> windowList,
                                           List<StockInfo> currentList, int currentPage, boolean isPageModeType) {

        // A call with no list at all changes nothing and returns null before any cache is touched.
        if (windowList == null && currentList == null && linuxList == null) {
            return null;
        }

        List<StockInfo> cachedWindowList;
        List<StockInfo> cachedLinuxList;
        // In page mode with pageCached on, a missing current list is filled from the last one
        // passed, and a new one replaces it; otherwise that cache is dropped.
        if (isPageModeType && pageCached) {
            if (currentList == null) {
                currentList = cachedStocks;
            } else {
                cachedStocks = currentList;
            }
        } else {
            cachedStocks = null;
        }
        // Each branch below waits for exactly the sources its flags name: pagingEnabled means
        // linux, pageCached means current page and windowCached means window. Whatever has arrived
        // is stored in listCache and null is returned until the set for this page is complete.
        if (isPageModeType && pagingEnabled && pageCached && windowCached) {
            if (windowList == null) {
                if (linuxList != null) {
                    cachedWindowList = listCache.get("window" + currentPage);
                    if (cachedWindowList == null || currentList == null) {
                        saveToCache(cachedWindowList, linuxList, currentPage);
                        return null;
                    }
                    windowList = cachedWindowList;
                } else if (currentList != null) {
                    cachedWindowList = listCache.get("window" + currentPage);
                    cachedLinuxList = listCache.get("linux" + currentPage);
                    if (cachedWindowList == null || cachedLinuxList == null) {
                        saveToCache(cachedWindowList, cachedLinuxList, currentPage);
                        return null;
                    }
                    linuxList = cachedLinuxList;
                    windowList = cachedWindowList;
                }
            } else {
                cachedLinuxList = listCache.get("linux" + currentPage);
                if (currentList == null || cachedLinuxList == null) {
                    saveToCache(windowList, cachedLinuxList, currentPage);
                    return null;
                }
                linuxList = cachedLinuxList;
            }
        } else if (isPageModeType && pagingEnabled && pageCached) {
            // Without windowCached the window list is not awaited; a linux list still needs a
            // current list, and a current list alone takes linux from the cache.
            if (linuxList != null) {
                if (currentList == null) {
                    saveToCache(windowList, linuxList, currentPage);
                    return null;
                }
            } else if (currentList != null) {
                cachedLinuxList = listCache.get("linux" + currentPage);
                if (cachedLinuxList == null) {
                    saveToCache(windowList, cachedLinuxList, currentPage);
                    return null;
                }
                linuxList = cachedLinuxList;
            }
        } else if (isPageModeType && pagingEnabled && windowCached) {
            // Without pageCached the current list is not awaited; linux and window lists wait for
            // each other through the cache.
            if (windowList == null) {
                if (linuxList != null) {
                    cachedWindowList = listCache.get("window" + currentPage);
                    if (cachedWindowList == null) {
                        saveToCache(cachedWindowList, linuxList, currentPage);
                        return null;
                    }
                    windowList = cachedWindowList;
                }
            } else {
                cachedLinuxList = listCache.get("linux" + currentPage);
                if (cachedLinuxList == null) {
                    saveToCache(windowList, cachedLinuxList, currentPage);
                    return null;
                }
                linuxList = cachedLinuxList;
            }
        } else if (isPageModeType && pageCached && windowCached) {
            // Without pagingEnabled the linux list is not awaited, and whatever linux list is
            // passed is merged as is once window and current lists are both available.
            if (windowList != null) {
                if (currentList == null) {
                    saveToCache(windowList, linuxList, currentPage);
                    return null;
                }
            } else if (currentList != null) {
                cachedWindowList = listCache.get("window" + currentPage);
                if (cachedWindowList == null) {
                    saveToCache(cachedWindowList, linuxList, currentPage);
                    return null;
                }
                windowList = cachedWindowList;
            }
        }
        // Reached when the set is complete or when fewer than two flags are on in page mode, or
        // page mode is off; in those cases the given lists are merged as they are.
        listCache.clear();

        // Window entries win over current-page entries, which win over linux entries, when the
        // same code appears more than once.
        return mergeLists(windowList, currentList, linuxList);
    }

    private void saveToCache(List<StockInfo> windowList, List<StockInfo> linuxList, int currentPage) {
        // Clearing first means the cache only ever holds lists for one page, so data left from an
        // earlier page cannot be merged into a later one.
        listCache.clear();
        if (windowList != null) {
            listCache.put("window" + currentPage, windowList);
        }
        if (linuxList != null) {
            listCache.put("linux" + currentPage, linuxList);
        }
    }

    /**
     * 208 换算为 2000, 其余按偏移换算
     */
    public static int convertPageType(int pageType) {
        // For example 208 gives 2000, and 240 gives 240 - 232 + 1000 = 1008.
        return pageType == 208 ? 2000 : pageType - 232 + 1000;
    }

    /**
     * 按指定字段排序
     *
     * @param stocks     待排序列表
     * @param flag       排序字段
     * @param descending 是否降序
     */
    public static void sortStocks(List<StockInfo> stocks, final int flag, final boolean descending) {
        // Collections.sort is stable, so stocks that compare equal keep their previous relative
        // order.
        Collections.sort(stocks, new Comparator<StockInfo>() {
            @Override
            public int compare(StockInfo stock1, StockInfo stock2) {
                int result = 0;
                int reverse = -1;
                double diff;
                // For this flag values are compared by their reciprocals, so in ascending order
                // larger raw values come first: 10 and 20 give 0.1 and 0.05, so 20 sorts before
                // 10.
                if (flag == 13) {
                    // 按倒数比较, 值为 0 的排在最后
                    double value1;
                    if (stock1.getValue(flag) != 0.0) {
                        value1 = 1.0 / stock1.getValue(flag);
                    } else {
                        value1 = 0.0;
                    }
                    double value2;
                    if (stock2.getValue(flag) != 0.0) {
                        value2 = 1.0 / stock2.getValue(flag);
                    } else {
                        value2 = 0.0;
                    }
                    // Zero values return before the direction is applied, so stocks with a zero
                    // value always end up last, in both ascending and descending order.
                    if (value1 == 0.0 && value2 == 0.0) {
                        return result;
                    }
                    if (value1 == 0.0) {
                        return 1;
                    }
                    if (value2 == 0.0) {
                        return -1;
                    }
                    diff = value1 - value2;
                } else {
                    diff = stock1.getValue(flag) - stock2.getValue(flag);
                }
                // A positive difference gives 1 and a negative one gives -1, and descending flips
                // the sign; equal values give 0.
                result = diff == 0.0 ? 0 : (diff > 0.0 ? 1 : -1) * (!descending ? 1 : reverse);
                return result;
            }
        });
    }

    /**
     * 随机取一条配置的同步提示文字, 没有时使用默认文字
     */
    public static String getSynchronizeText() {
        // The text stays null unless the config list has at least one entry, so an empty list
        // falls through to the string resource.
        String text = null;
        List<String> texts = RemoteConfigManager.getInstance().getTitles();
        if (texts != null) {
            int size = texts.size();
            if (size > 0) {
                // A new Random is created on each call, so repeated calls can return different
                // configured titles.
                text = texts.get(new Random().nextInt(size));
            }
        }
        // An empty configured title is treated as missing and also falls back to the string
        // resource.
        return StringUtils.isEmpty(text)
                ? AppContext.getContext().getResources().getString(R.string.synchronize_text) : text;
    }

    /**
     * 根据代码所属市场决定轮询任务的生命周期
     */
    public static LoopJob.Life getLoopJobLife(List<String> codes) {
        // The code list must not be null; empty codes are skipped, and codes matching no listed
        // market do not affect the result.
        LoopJob.Life defaultLife = JobOptions.ALL_DAY;
        int size = codes.size();
        boolean hasAShare = false;
        boolean hasHK = false;
        boolean hasUS = false;
        for (int i = 0; i < size; i++) {
            String code = codes.get(i);
            if (StringUtils.isEmpty(code)) {
                continue;
            }
            // Any futures or forex code ends the scan at once with an all-day lifetime, whatever
            // other codes appear.
            if (StockCodeUtil.isFutures(code) || StockCodeUtil.isForex(code)) {
                return JobOptions.ALL_DAY;
            }
            if (StockCodeUtil.isUSStock(code) || StockCodeUtil.isUSIndex(code)) {
                hasUS = true;
            } else if (StockCodeUtil.isHKStock(code) || StockCodeUtil.isHKIndex(code)) {
                hasHK = true;
            } else if (StockCodeUtil.isSHMarket(code) || StockCodeUtil.isSZMarket(code)
                    || StockCodeUtil.isBJMarket(code) || StockCodeUtil.isAShareBlock(code)) {
                hasAShare = true;
            }
        }
        // Combinations are checked before single markets: all three and HK with US give HK_US,
        // A-share with HK gives HK, and A-share with US gives A_SHARE_US; for example one Shanghai
        // code plus one HK code returns HK.
        if (hasAShare && hasUS && hasHK) {
            return JobOptions.HK_US;
        }
        if (hasAShare && hasHK) {
            return JobOptions.HK;
        }
        if (hasAShare && hasUS) {
            return JobOptions.A_SHARE_US;
        }
        if (hasHK && hasUS) {
            return JobOptions.HK_US;
        }
        if (hasAShare) {
            return JobOptions.A_SHARE;
        }
        if (hasUS) {
            return JobOptions.US;
        }
        if (hasHK) {
            return JobOptions.HK;
        }
        return defaultLife;
    }
}
