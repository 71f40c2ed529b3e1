/*
 * Saves and loads stock data in a database cache under one shared namespace, through DbCache's
 * chained key and version calls. The nested classes fix the keys for the SelfStock list, the
 * SelfStock index list and the HS index bytes, and all three go through the same save and load
 * helpers.
 */
package com.elveza.android.stocktable.cache;

import com.elveza.android.util.DeviceInfo;
import com.elveza.library.cache.db.DbCache;
import com.elveza.stock.bean.StockInfo;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/*
 * ClassName: com.elveza.android.stocktable.cache.StockListCache
 */
public class StockListCache {

    /**
     * Every entry is written and read with the app version code, captured once when the class
     * loads.
     */
    private static final int cacheVersion = DeviceInfo.getVersionCode();

    private static void save(String key, Object data) {
        DbCache.with("KEY_STOCK_LIST_CACHE").key(key).version(cacheVersion).put(data);
    }

    /**
     * The TypeToken carries the full generic type, so stored data can come back as List<StockInfo>
     * rather than a raw list.
     */
    private static <T> T load(String key, TypeToken<T> typeToken) {
        return DbCache.with("KEY_STOCK_LIST_CACHE").key(key).version(cacheVersion).get(typeToken);
    }

    public static class SelfStockCache {

        public static List<StockInfo> getSelfStockList() {
            return load("KEY_SELF_STOCK_LIST", new TypeToken<List<StockInfo>>() {
            });
        }

        public static void setSelfStockList(List<StockInfo> stockInfos) {
            save("KEY_SELF_STOCK_LIST", stockInfos);
        }

        public static List<StockInfo> getSelfStockIndex() {
            return load("KEY_SELF_STOCK_INDEX", new TypeToken<List<StockInfo>>() {
            });
        }

        public static void setSelfStockIndex(List<StockInfo> stockInfos) {
            save("KEY_SELF_STOCK_INDEX", stockInfos);
        }

    }

    public static class HsStockIndexCache {

        public static void save(byte[] b) {
            // The call is qualified because this class's own save(byte[]) hides the outer save
            // inside it.
            StockListCache.save("KEY_HQ_HS_STOCK_INDEX", b);
        }

    }

}
