/*
 * Keeps a local SQLite copy of the stock code table and answers lookups by code, market, name and
 * pinyin from it. The database is seeded by copying a bundled raw resource into the app files
 * directory. A single lazily built instance owns the connection, while a static read/write lock
 * makes queries take the read side and batch writers take the write side. Server deltas arrive
 * through updateStockData and updateUsedNameData, which apply them on background threads in
 * 2000-row transactions and record the last applied increment id per table. updateData picks the
 * next sync step by comparing stored increment ids with StockTableUpdater's targets, and the stock
 * insert task calls it again when done.
 */
package com.elveza.stock.stockquery;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.elveza.account.AccountManager;
import com.elveza.android.module.account.sdk.R;
import com.elveza.android.sdk.net.socket.protocol.p5506.dto.StockDataDto;
import com.elveza.android.sdk.net.socket.protocol.p5533.dto.StockUsedNameDto;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.LogHelper.LogUtil;
import com.elveza.android.util.LogHelper.LogUtils;
import com.elveza.android.util.LogHelper.Logger;
import com.elveza.android.util.StringUtils;
import com.elveza.stock.bean.Stock;
import com.elveza.stock.selfstock.bean.SelfStockGroupPo;
import com.elveza.stock.selfstock.bean.SelfStockPo;
import com.elveza.stock.selfstock.bean.StockInfoPo;
import com.elveza.stock.selfstock.manager.SelfStockManager;
import com.elveza.stock.util.StockCodeUtil;
import com.elveza.threadpool.EMThreadFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class StockDataBaseHelper {
    private static final String TAG = "StockDataBaseHelper";
    private static LogUtils.Logger log4j = LogUtils.getLogger("StockDataBaseHelper");
    /**
     * Static, so the helper and both insert tasks share one lock. Readers hold the read side for
     * the whole query and cursor walk; writers hold the write side for one batch at a time.
     */
    private static final ReadWriteLock rwl = new ReentrantReadWriteLock();
    public static final String DATABASE_FILENAME = "stock_info.db";
    /**
     * Format read by getBlackList: entries separated by '|', each written as
     * 'maxVersion;type,type,...'. An entry applies only while the app version code is at or below
     * maxVersion. Null or empty means no market type is blacklisted.
     */
    public static String BLACK_LIST_CODETABLE;

    /**
     * Volatile because these flags are read and written from the insert threads and callers. reset
     * clears isUpdating and getDataCompleted, updateSuccess holds the outcome of the last sync
     * step, and the used-name task clears isUsedNameUpdating when it ends.
     */
    public volatile boolean isUpdating;
    public volatile boolean getDataCompleted;
    public volatile boolean updateSuccess;
    public volatile boolean isUsedNameUpdating;

    private String filePath;
    /**
     * Opened lazily by getDatabase and set to null by closeDB; any call to getDatabase after a
     * close reopens the file.
     */
    private SQLiteDatabase DB;

    /**
     * Cached StockTable increment id and row count, refreshed by getDBInfo after seeding, after a
     * dump and after a successful insert run.
     */
    private volatile int currentIncrementId;
    private volatile int stockCount;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed helper.
     */
    private static volatile StockDataBaseHelper instance;

    /**
     * Market filters for queryStockList. Values outside 0..5 fall back to ALL_MARKET there, and
     * CUSTOM_MARKET is only used when explicit market ids are passed.
     */
    public static final int ALL_MARKET = 0;
    public static final int ONLY_A_STOCK = 1;
    public static final int ONLY_HK = 2;
    public static final int ONLY_USA = 3;
    public static final int ONLY_UNDERLYING_STOCK = 4;
    public static final int ONLY_SH_OR_SZ_STOCK = 5;
    public static final int CUSTOM_MARKET = -1;//指定范围
    /**
     * Default result cap when queryStockList is given a max length of 0.
     */
    public static final int SERACH_RESULTS_LENGTH = 50;
    /**
     * Result cap used by the two short queryStockList overloads.
     */
    private static final int MAX_RESULTS_LENGTH = 30;

    private StockTableUpdater stockTableUpdater;

    /**
     * Row projection built by processResult, which sets displayName equal to name and priority to
     * 9.
     */
    public static class StockRecord {
        public final String code;
        public final String market;
        public final int type;
        public final String name;
        public final String displayName;
        public final String pinyin;

        public final int priority;
        /** The market, as the trade pages' recent stocks name it. */
        public final String marketCode;

        public StockRecord(String code, String market, int type, String name, String displayName,
                           String pinyin, int priority) {
            this.code = code;
            this.market = market;
            // marketCode always mirrors market; the constructor takes no separate value for it.
            this.marketCode = market;
            this.type = type;
            this.name = name;
            this.displayName = displayName;
            this.pinyin = pinyin;

            this.priority = priority;
        }
    }

    /**
     * Runs once from getInstance. The database is seeded or validated before the updater is
     * created, so lookups right after construction see at least the bundled data.
     */
    private StockDataBaseHelper() {
        LogUtil.i(TAG, "stock table 初始化");
        filePath = AppContext.getContext().getFilesDir().getAbsolutePath() + "/";
        initDBData();
        stockTableUpdater = new StockTableUpdater();
    }

    private void initDBData() {
        File file = new File(filePath);
        // The directory must exist before createDatabase opens a FileOutputStream inside it.
        if (!file.exists()) {
            file.mkdirs();
        }
        String dbFile = filePath + DATABASE_FILENAME;
        File df = new File(dbFile);
        // First run: copy the bundled database so queries work before any server update.
        if (!df.exists()) {
            createDatabase();
        }
        if (getDatabase() != null) {
            getDBInfo();
            // A missing increment id or an empty stock table is treated as an unusable file, and
            // the bundled copy is restored.
            if (currentIncrementId < 1 || stockCount < 1) {
                dumpStockTable();
            }
        }
    }

    /**
     * Copies the raw resource byte for byte into the database path in 8 KB chunks, overwriting any
     * existing file. Errors are only printed, leaving whatever was written so far; close failures
     * are ignored.
     */
    private void createDatabase() {
        String dbFile = filePath + DATABASE_FILENAME;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = AppContext.getContext().getResources().openRawResource(R.raw.stock_info);
            fos = new FileOutputStream(dbFile);
            byte[] buffer = new byte[8192];
            int count = 0;
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (Exception e) {
            }
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Opens the file read-write on first use and enables write-ahead logging, so SQLite lets reads
     * proceed while a writer holds a transaction. An open failure leaves DB null and every later
     * call tries again, so callers treat null as "no database".
     */
    private SQLiteDatabase getDatabase() {
        if (DB == null) {
            try {
                DB = SQLiteDatabase.openDatabase(filePath + DATABASE_FILENAME, null, SQLiteDatabase.OPEN_READWRITE);
                if (DB != null) {
                    DB.enableWriteAheadLogging();
                }
            } catch (Exception e) {
                DB = null;
                log4j.info("StockDataBaseHelper stock table DB is null");
            }
        }
        return DB;
    }

    private void closeDB() {
        // Synchronized on the helper so closing cannot interleave with dumpStockTable's
        // delete-and-copy block.
        synchronized (StockDataBaseHelper.this) {
            if (DB != null) {
                DB.close();
                DB = null;
            }
        }
    }

    /**
     * Refreshes both cached counters. With no database both read 0, which initDBData takes as a
     * reason to restore the bundled file.
     */
    public void getDBInfo() {
        currentIncrementId = queryStockIncrementId();
        stockCount = queryStockCount();
        log4j.info("StockDataBaseHelperstock table DBInfo currentIncrementId:" + currentIncrementId + " stockCount:" + stockCount);
    }

    /**
     * Each single-value query here returns 0 when the database is missing or the query fails. The
     * loop keeps the last row's value, although COUNT(*) yields exactly one row.
     */
    private int queryStockCount() {
        int count = 0;
        if (getDatabase() == null) {
            return count;
        }
        rwl.readLock().lock();
        try {
            Cursor cursor = getDatabase().rawQuery("SELECT COUNT(*) FROM StockTable;", null);
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error("stock table queryStockCount:" + e + ">>>");
        } finally {
            rwl.readLock().unlock();
        }
        return count;
    }

    /**
     * Reads the StockTable entry of StockIncrementTable, which updateStockIncrementId sets to the
     * last applied server increment id. The result is 0 when the entry or the database is missing.
     */
    public int queryStockIncrementId() {
        int stockIncrementId = 0;
        if (getDatabase() == null) {
            return stockIncrementId;
        }
        rwl.readLock().lock();
        try {
            Cursor cursor = getDatabase().rawQuery("SELECT incrementId FROM StockIncrementTable WHERE updateTableName='StockTable';", null);
            while (cursor.moveToNext()) {
                stockIncrementId = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error("stock table getStockIncrementId:" + e + ">>>");
        } finally {
            rwl.readLock().unlock();
        }
        return stockIncrementId;
    }

    /**
     * Returns the value cached by the last getDBInfo without querying. updateData compares it with
     * the target id.
     */
    public int getStockIncrementId() {
        return currentIncrementId;
    }

    public int getCurrentStockCount() {
        return stockCount;
    }

    /**
     * Closes first so the file is not replaced under an open connection. The getDatabase call
     * inside getDBInfo then reopens the fresh copy.
     */
    public void dumpStockTable() {
        closeDB();
        synchronized (StockDataBaseHelper.this) {
            deleteDatabase();
            createDatabase();
            getDBInfo();
        }
    }

    private void deleteDatabase() {
        String dbFile = filePath + DATABASE_FILENAME;
        File file = new File(dbFile);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Same pattern as queryStockIncrementId, but for the StockUsedNameTable entry. updateData
     * compares it with StockTableUpdater.targetUsedNameIncrementId.
     */
    public int queryUsedNameIncrementId() {
        int usedNameIncrementId = 0;
        if (getDatabase() == null) {
            return usedNameIncrementId;
        }
        rwl.readLock().lock();
        try {
            Cursor cursor = getDatabase().rawQuery("SELECT incrementId FROM StockIncrementTable WHERE updateTableName='StockUsedNameTable';", null);
            while (cursor.moveToNext()) {
                usedNameIncrementId = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error("stock table getUsedNameIncrementId:" + e + ">>>");
        } finally {
            rwl.readLock().unlock();
        }
        return usedNameIncrementId;
    }

    public int queryUsedNameCount() {
        int usedNameCount = 0;
        if (getDatabase() == null) {
            return usedNameCount;
        }
        rwl.readLock().lock();
        try {
            Cursor cursor = getDatabase().rawQuery("SELECT COUNT(*) FROM StockUsedNameTable;", null);
            while (cursor.moveToNext()) {
                usedNameCount = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            Logger.error("stock table getUsedNameCount:" + e + ">>>");
        } finally {
            rwl.readLock().unlock();
        }
        return usedNameCount;
    }

    /**
     * Deletes all used-name rows under the write lock. The result is true only when delete reports
     * exactly one changed row. A null database throws inside the try, is logged, and gives false.
     */
    public boolean clearUsedNameData() {
        boolean result = false;
        rwl.writeLock().lock();
        try {
            int change = getDatabase().delete("StockUsedNameTable", null, null);
            if (change == 1) {
                result = true;
            }
        } catch (Exception e) {
            Logger.error("stock table clearUsedNameData:" + e + ">>>");
        } finally {
            rwl.writeLock().unlock();
        }
        return result;
    }

    /**
     * A market passes only if its id is in the current white list; null or empty markets never
     * pass. The list is rebuilt on every call, so a change to BLACK_LIST_CODETABLE takes effect on
     * the next row.
     */
    private static boolean isInWhiteList(String market) {
        boolean isInWhiteList = false;
        if (!TextUtils.isEmpty(market)) {
            List<String> whiteList = getLocalWhiteList();
            for (String mk : whiteList) {
                if (!TextUtils.isEmpty(market)) {
                    if (mk.equals(market)) {
                        isInWhiteList = true;
                        break;
                    }
                }
            }
        }
        return isInWhiteList;
    }

    /**
     * Returns the fixed set of market ids minus any blacklisted for this app version, in the
     * array's order. queryStock and queryStockInfosByCode copy this order into their IN clauses.
     */
    public static List<String> getLocalWhiteList() {
        String[] allTypes = new String[]{"0", "1", "8", "10", "11", "12", "90", "100", "101", "102", "103", "104", "105", "106", "107", "108", "109",
                "110", "111", "112", "113", "114", "115", "116", "118", "119", "120", "121", "122", "123", "124", "125", "133", "139", "140", "141", "142",
                "130", "131", "132", "134", "201", "202"};
        List<String> blackList = getBlackList();
        List<String> list = new ArrayList<String>(allTypes.length);
        for (String type : allTypes) {
            if (blackList == null || !blackList.contains(type)) {
                list.add(type);
            }
        }
        return list;
    }

    /**
     * Example: BLACK_LIST_CODETABLE is "500;105,106|300;116" and the version code is 400. The
     * first entry applies (400 <= 500) and adds 105 and 106; the second does not (400 > 300). The
     * result is [105, 106]. Blank codes and duplicates are skipped, and an entry without ';' is
     * ignored.
     */
    private static List<String> getBlackList() {
        List<String> list = new ArrayList<String>();
        int versionCode = DeviceInfo.getVersionCode();
        if (!TextUtils.isEmpty(BLACK_LIST_CODETABLE)) {
            String[] codeTables = BLACK_LIST_CODETABLE.split("\\|");
            if (codeTables != null && codeTables.length > 0) {
                for (String codeTable : codeTables) {
                    String[] codeVersion = codeTable.split(";");
                    if (codeVersion != null && codeVersion.length > 1) {
                        if (versionCode <= Integer.parseInt(codeVersion[0])) {
                            String[] codes = codeVersion[1].split(",");
                            if (codes != null && codes.length != 0) {
                                for (String stockType : codes) {
                                    if (stockType != null && !stockType.trim().equals("")) {
                                        if (!list.contains(stockType))
                                            list.add(stockType);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Lazy singleton with double-checked locking. The first caller pays for the file copy and
     * validation done in the constructor.
     */
    public static StockDataBaseHelper getInstance() {
        if (null == instance) {
            synchronized (StockDataBaseHelper.class) {
                if (null == instance) {
                    instance = new StockDataBaseHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Exact lookup by formatted code and a single market. It returns null without a database,
     * which is why processResult accepts a null cursor.
     */
    private Cursor getStockCursorByCodeAndMarket(String stockCode, String market) {
        String query = "SELECT code, name, market, type, pinyin FROM StockTable WHERE code = ? AND market = ? LIMIT 1;";
        LogUtil.d(TAG, query);
        return getDatabase() == null ? null : getDatabase().rawQuery(query, new String[]{stockCode, market});
    }

    /**
     * Adds one placeholder per non-empty market so every value is bound. For example, markets
     * {"0", "", "1"} give "?,?" and args [code, "0", "1"]. LIMIT 1 keeps only the first row SQLite
     * returns among those markets.
     */
    private Cursor getStockCursorByCodeAndMarket(String stockCode, String[] markets) {
        if (markets == null) {
            return null;
        }
        List<String> args = new ArrayList<String>();
        args.add(stockCode);
        StringBuilder buf = new StringBuilder("");
        int count = markets.length;
        for (int i = 0; i < count; i++) {
            String market = markets[i];
            if (market != null && !market.equals("")) {
                if (buf.length() > 0) buf.append(",");
                buf.append("?");
                args.add(market);
            }
        }

        String paramForIn = buf.toString();
        String query = String.format(
                "SELECT code, name, market, type, pinyin FROM StockTable WHERE code = ? AND market IN (%1$s) LIMIT 1;",
                paramForIn
        );
        LogUtil.d(TAG, query);
        return getDatabase() == null ? null : getDatabase().rawQuery(query, args.toArray(new String[0]));
    }

    /**
     * Turns a comma-separated list into bound placeholders, trimming each item and removing one
     * pair of surrounding single quotes. For example, "'600000', 000001" adds "600000" and
     * "000001" to args and returns "?,?". A null list adds nothing and returns "".
     */
    private static String appendListArgs(String list, List<String> args) {
        StringBuilder placeholders = new StringBuilder();
        if (list == null) {
            return placeholders.toString();
        }
        for (String item : list.split(",")) {
            String value = item.trim();
            if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
                value = value.substring(1, value.length() - 1);
            }
            if (placeholders.length() > 0) placeholders.append(",");
            placeholders.append("?");
            args.add(value);
        }
        return placeholders.toString();
    }

    /**
     * Shared row mapper for the queries here; columns must come in the order code, name, market,
     * type, pinyin. Rows with an empty code or name, or with a market outside the white list, are
     * dropped. '|' is removed from pinyin, and the cursor is closed after the walk.
     */
    private static void processResult(List<StockRecord> dest, Cursor cursor) {
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String stockCode = null;
                String stockName = null;
                String market;
                int type;
                stockCode = cursor.getString(0);
                if (!TextUtils.isEmpty(stockCode)) {
                    stockName = cursor.getString(1);
                    if (!TextUtils.isEmpty(stockName)) {
                        market = cursor.getString(2);
                        if (isInWhiteList(market)) {
                            type = cursor.getInt(3);
                            final String pinyin = cursor.getString(4).replaceAll("\\|","");
                            // Every record built here gets the same priority, 9, and uses the
                            // stored name as its display name.
                            int priority = 9;

                            dest.add(new StockRecord(stockCode, market, type, stockName, stockName, pinyin, priority));
                        }
                    }
                }
            }
            cursor.close();
        }
    }

    /**
     * Formats the plain code for its market with StockCodeUtil.formatStockCode, then queries and
     * matches on that formatted code. Returns null on empty input, on no match, or when the query
     * throws.
     */
    private StockRecord queryStockByCodeAndMarket(String stockCode, String market) {
        StockRecord result = null;
        if (StringUtils.isEmpty(stockCode) || StringUtils.isEmpty(market))
            return result;

        // The formatted code is used both as the query argument and in the equality check below,
        // so both see the same form.
        String stockCodeWithMarket = StockCodeUtil.formatStockCode(market, stockCode);
        List<StockRecord> list = new LinkedList<StockRecord>();
        rwl.readLock().lock();
        try {
            Cursor cursor = getStockCursorByCodeAndMarket(stockCodeWithMarket, market);
            processResult(list, cursor);
        } catch (Exception e) {
            Logger.error("stock table queryStockByCodeAndMarket stockCode:" + stockCodeWithMarket + ">>>market:" + market + ">>>ex:" + e);
        } finally {
            rwl.readLock().unlock();
        }
        if (list != null) {
            for (StockRecord info : list) {
                if (info == null) continue;
                if (info.code != null && info.code.equals(stockCodeWithMarket)) {
                    result = info;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Unlike the single-market overload, the code is used as given without formatting. A record is
     * returned only if its code equals the input exactly.
     */
    public StockRecord queryStockByCodeAndMarket(String stockCode, String[] markets) {
        StockRecord result = null;
        if (markets == null || stockCode == null || stockCode.equals("")) return result;
        List<StockRecord> list = new LinkedList<StockRecord>();
        rwl.readLock().lock();
        try {
            Cursor cursor = getStockCursorByCodeAndMarket(stockCode, markets);
            processResult(list, cursor);
        } catch (Exception e) {
            Logger.error("stock table queryStockByCodeAndMarket stockCode:" + stockCode + ">>>ex:" + e);
        } finally {
            rwl.readLock().unlock();
        }
        if (list != null) {
            for (StockRecord info : list) {
                if (info == null) continue;
                if (info.code != null && info.code.equals(stockCode)) {
                    result = info;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * The returned Stock keeps the caller's code string, not the stored one, and parses the market
     * column as an int.
     */
    public Stock queryStockUseCode(String stockCode) {
        if (stockCode == null || stockCode.equals("")) {
            return null;
        }
        StockRecord info = queryStockByCode(stockCode);
        return info == null ? null : new Stock(stockCode, info.name, Integer.parseInt(info.market), info.type, info.priority);
    }

    /**
     * Splits a market-qualified code into a market id and a plain code through StockCodeUtil, then
     * does the exact single-market lookup.
     */
    public StockRecord queryStockByCode(String stockCodeWithMarket) {

        StockRecord result = null;
        if (stockCodeWithMarket != null && !stockCodeWithMarket.equals("")) {
            String market = String.valueOf(StockCodeUtil.getMarketId(stockCodeWithMarket));
            String stockCode = StockCodeUtil.getPlainCode(stockCodeWithMarket);
            result = queryStockByCodeAndMarket(stockCode, market);
        }
        return result;
    }

    /**
     * Falls back to the input code when nothing is found or the stored name is empty.
     * queryStockNameByCode below returns "" in that case instead.
     */
    public String queryNameByCode(String stockCode) {
        String name = "";
        StockRecord info = queryStockByCode(stockCode);
        if (info != null) {
            name = info.name;
        }
        if (name == null || name.equals("")) {
            return stockCode;
        }
        return name.trim();
    }

    public String queryStockNameByCode(String stockCode) {
        String name = "";
        StockRecord info = queryStockByCode(stockCode);
        if (info != null) {
            name = info.name;
        }
        if (name == null || name.equals("")) {
            return "";
        }
        return name.trim();
    }

    /**
     * Lists every record with this exact code across markets. isOnlyHZ limits the search to
     * markets 0 and 1; otherwise the white-list ids are written into the IN clause as literals. A
     * missing database throws inside the try and yields an empty list.
     */
    public List<StockRecord> queryStockInfosByCode(String stockCode, boolean isOnlyHZ) {
        List<StockRecord> list = new LinkedList<StockRecord>();
        rwl.readLock().lock();
        try {
            String where = "";
            if (isOnlyHZ) {
                where = "AND market IN (0,1)";
            } else {
                List<String> whiteList = getLocalWhiteList();
                if (whiteList != null) {
                    int count = whiteList.size();
                    if (count > 0) {
                        StringBuilder buff = new StringBuilder("AND market IN (");
                        for (int i = 0; i < count; i++) {
                            String white = whiteList.get(i);
                            if (white != null) {
                                buff.append(white);
                                if (i == count - 1) {
                                    buff.append(")");
                                } else {
                                    buff.append(",");
                                }
                            }
                        }
                        where = buff.toString();
                    }
                }
            }
            String query = String.format(
                    "SELECT code, name, market, type, pinyin FROM StockTable WHERE code = ? %1$s;",
                    where
            );
            // Only the code is bound; the market filter is already part of the query text.
            Cursor cursor = getDatabase().rawQuery(query, new String[]{stockCode});
            processResult(list, cursor);
        } catch (Exception e) {
            Logger.error("stock table queryNameByCode stockCode:" + stockCode + ">>>isOnlyHZ:" + isOnlyHZ + ">>>ex:" + e);
        } finally {
            rwl.readLock().unlock();
        }
        return list;
    }

    public String queryNameByCodeAndMarket(String stockCode, String market) {
        String name = "";
        StockRecord info = queryStockByCodeAndMarket(stockCode, market);
        if (info != null) {
            name = info.name;
        }
        if (name == null || name.equals("")) {
            return stockCode;
        }
        return name.trim();
    }

    public String queryNameByCodeAndMarket(String stockCode, String[] markets) {
        String name = "";
        StockRecord info = queryStockByCodeAndMarket(stockCode, markets);
        if (info != null) {
            name = info.name;
        }
        if (name == null || name.equals("")) {
            return stockCode;
        }
        return name.trim();
    }

    /**
     * Substring match on code within a comma-separated market list (see appendListArgs), capped at
     * 20 rows.
     */
    public List<StockRecord> fuzzyQueryStockByCodeAndMarket(String stockCode, String market) {
        int count = 20;
        List<StockRecord> list = new LinkedList<StockRecord>();
        rwl.readLock().lock();
        try {
            Cursor cursor = fuzzyQueryStockAndMarket(stockCode, market, count);
            processResult(list, cursor);
        } catch (Exception e) {
            Logger.error("stock table fuzzyQueryStockByCode stockCode:" + stockCode + ">>>fuzzyCount:" + count + ">>>ex:" + e);
        } finally {
            rwl.readLock().unlock();
        }
        return list;
    }

    /**
     * Matches whole codes, not substrings. stockCode is a comma-separated list turned into an IN
     * clause; rows of type 1 are excluded, and at most 100 are returned.
     */
    public List<StockRecord> fuzzyQueryStockList(String stockCode) {
        int count = 100;
        List<StockRecord> list = new LinkedList<StockRecord>();
        rwl.readLock().lock();
        try {
            Logger.error("stock table fuzzyQueryStockList stockCode:" + stockCode + ">>>fuzzyCount:" + count);
            Cursor cursor = fuzzyQueryStockList(stockCode, count);
            processResult(list, cursor);
        } catch (Exception e) {
            Logger.error("stock table fuzzyQueryStockList stockCode:" + stockCode + ">>>fuzzyCount:" + count + ">>>ex:" + e);
        } finally {
            rwl.readLock().unlock();
        }

        return list;
    }

    /**
     * Builds a LIKE search on code, on the space-stripped name, or on both joined with AND. For
     * example, code "AB" and name "CD" give code LIKE '%AB%' AND REPLACE(name,' ','') LIKE '%CD%'.
     * markets is a literal id list written into the IN clause. Rows are ordered by code and
     * limited to count.
     */
    private Cursor fuzzyQueryStockAndMarket(String stockCode, String name, String markets, int count) {
        StringBuilder sb = new StringBuilder("SELECT code, name, market, type, pinyin FROM StockTable WHERE ");
        List<String> args = new ArrayList<String>();
        if (StringUtils.isNotEmpty(stockCode)) {
            sb.append("code LIKE ?");
            args.add("%" + stockCode + "%");
        }
        if (StringUtils.isNotEmpty(name)) {
            if (StringUtils.isNotEmpty(stockCode)) {
                sb.append(" AND ");
            }
            sb.append("REPLACE(name,' ','') LIKE ? ");
            args.add("%" + name + "%");
        }
        if (StringUtils.isNotEmpty(markets)) {
            sb.append(" AND market IN (" + markets + ")");
        }

        sb.append(" ORDER BY code LIMIT " + count + ";");

        LogUtil.d(TAG, sb.toString());
        return getDatabase().rawQuery(sb.toString(), args.toArray(new String[0]));
    }

    private Cursor fuzzyQueryStockAndMarket(String stockCode, String market, int count) {
        List<String> args = new ArrayList<String>();
        args.add("%" + stockCode + "%");
        // The code pattern is added to args first so its placeholder binds before the market
        // placeholders appendListArgs appends.
        String marketParams = appendListArgs(market, args);
        String query = String.format(
                "SELECT code, name, market, type, pinyin FROM StockTable WHERE code LIKE ? AND market IN ( %1$s ) LIMIT %2$d;",
                marketParams, count
        );
        LogUtil.d(TAG, query);
        return getDatabase().rawQuery(query, args.toArray(new String[0]));
    }

    /**
     * Substring code search over all markets, ordered by code. A null database gives a null
     * cursor, which processResult ignores.
     */
    private Cursor fuzzyQueryStock(String stockCode, int count) {
        String query = String.format(
                "SELECT code, name, market, type, pinyin FROM StockTable WHERE code LIKE ? ORDER BY code LIMIT %1$d;",
                count
        );
        LogUtil.d(TAG, query);
        return getDatabase() == null ? null : getDatabase().rawQuery(query, new String[]{"%" + stockCode + "%"});
    }

    private Cursor fuzzyQueryStockList(String stockCode, int count) {
        List<String> args = new ArrayList<String>();
        String codeParams = appendListArgs(stockCode, args);
        String query = String.format(
                "SELECT code, name, market, type, pinyin FROM StockTable WHERE code  IN ( %1$s ) AND type != 1 LIMIT %2$d;",
                codeParams, count
        );
        LogUtil.d(TAG, query);
        return getDatabase().rawQuery(query, args.toArray(new String[0]));
    }


    public List<StockRecord> fuzzyQueryStockByCode(String stockCode) {
        int count = 20;
        List<StockRecord> list = new LinkedList<StockRecord>();
        rwl.readLock().lock();
        try {
            Cursor cursor = fuzzyQueryStock(stockCode, count);
            processResult(list, cursor);
        } catch (Exception e) {
            Logger.error("stock table fuzzyQueryStockByCode stockCode:" + stockCode + ">>>fuzzyCount:" + count + ">>>ex:" + e);
        } finally {
            rwl.readLock().unlock();
        }
        return list;
    }

    /**
     * Searches code and name together in markets 105, 106 and 107, the same set queryStock uses
     * for ONLY_USA, returning up to 500 rows.
     */
    public List<StockRecord> fuzzyQueryUSAStockByCode(String stockCode, String stockName) {
        List<StockRecord> list = new LinkedList<StockRecord>();
        rwl.readLock().lock();
        try {
            Cursor cursor = fuzzyQueryStockAndMarket(stockCode, stockName, "105,106,107", 500);
            processResult(list, cursor);
        } catch (Exception e) {
            Logger.error("stock table fuzzyQueryStockByCode stockCode:" + stockCode + ">>>fuzzyCount:" + 500 + ">>>ex:" + e);
        } finally {
            rwl.readLock().unlock();
        }
        return list;
    }

    /**
     * Finds the neighbour of a code within one market by code order. next takes the smallest
     * greater code and previous the largest smaller one. When there is none, the search wraps to
     * the first or last code of the market. For example, with codes A, B and C, next after C finds
     * nothing and falls back to A.
     */
    private Cursor queryNearStock(String market, String fullCode, boolean next) {
        String code = StockCodeUtil.formatStockCode(market, fullCode);
        String query = String.format(
                "SELECT code, name, market, type, pinyin FROM StockTable WHERE code %1$s ? AND market = ? ORDER BY code %2$s LIMIT 1;",
                next ? ">" : "<", next ? "asc" : "desc"
        );
        LogUtil.d(TAG, query);

        if (getDatabase() == null) return null;
        Cursor cursor = getDatabase().rawQuery(query, new String[]{code, market});
        // The empty cursor is closed before the fallback query replaces it.
        if (cursor.getCount() < 1) {
            cursor.close();
            query = String.format(
                    "SELECT code, name, market, type, pinyin FROM StockTable WHERE market=? ORDER BY code %1$s LIMIT 1;",
                    next ? "asc" : "desc"
            );
            LogUtil.d(TAG, query);
            cursor = getDatabase().rawQuery(query, new String[]{market});
        }
        return cursor;
    }

    private Cursor queryPreviousStock(String market, String code) {
        return queryNearStock(market, code, false);
    }

    private Cursor queryNextStock(String market, String code) {
        return queryNearStock(market, code, true);
    }

    /**
     * Maps the first whitelisted row of the cursor to a Stock; processResult closes the cursor.
     * Returns null for a null cursor, when no row passes, or when the record's market has no flag.
     */
    private static Stock parseStock(Context context, Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        {
            List<StockRecord> list = new LinkedList<StockRecord>();
            processResult(list, cursor);
            if (list.size() < 1) {
                return null;
            }
            StockRecord info = list.get(0);
            if (info == null) return null;
            else return getStockUseQueryResult(context, info);
        }
    }

    /**
     * Market id and code come from StockCodeUtil. The read lock covers both the query and the row
     * mapping, and any error is logged and gives null.
     */
    public Stock queryNextStock(Context context, String stockCodeWithMarket) {
        Stock result = null;
        if (stockCodeWithMarket == null || stockCodeWithMarket.equals(""))
            return result;
        String market = String.valueOf(StockCodeUtil.getMarketId(stockCodeWithMarket));
        String stockCode = StockCodeUtil.getStockCode(stockCodeWithMarket);
        rwl.readLock().lock();
        try {
            return parseStock(context, queryNextStock(market, stockCode));
        } catch (Exception e) {
            Logger.error("stock table queryNextStock codeWithMarket:" + stockCodeWithMarket + " ex:" + e + ">>>");
        } finally {
            rwl.readLock().unlock();
        }
        return result;
    }

    public Stock queryPreviousStock(Context context, String stockCodeWithMarket) {
        Stock result = null;
        if (stockCodeWithMarket == null || stockCodeWithMarket.equals(""))
            return result;
        String market = String.valueOf(StockCodeUtil.getMarketId(stockCodeWithMarket));
        String stockCode = StockCodeUtil.getStockCode(stockCodeWithMarket);
        rwl.readLock().lock();
        try {
            return parseStock(context, queryPreviousStock(market, stockCode));
        } catch (Exception e) {
            Logger.error("stock table queryNextStock codeWithMarket:" + stockCodeWithMarket + ">>>");
        } finally {
            rwl.readLock().unlock();
        }
        return result;
    }

    /**
     * Ignores an empty list or a non-positive target id; otherwise applies the list on a new
     * thread. maxIncrementId is only logged, because the task stores the id of the last dto it
     * writes.
     */
    public void updateUsedNameData(List<StockUsedNameDto> list, long maxIncrementId) {
        if (maxIncrementId < 1 || list == null || list.size() == 0) {
            return;
        }
        log4j.info("StockDataBaseHelper stock table updateUsedNameData start want to incrementId" + maxIncrementId);
        UsedNameInsertTask insertTask = new UsedNameInsertTask(list);
        EMThreadFactory.newThread().start(insertTask);
    }

    /**
     * REPLACE keeps a single entry per table name in StockIncrementTable, and ids of 0 or less are
     * not written.
     */
    public static void updateUsedNameMaxIncrementId(SQLiteDatabase db, long incrementId) {
        if (incrementId > 0) {
            db.execSQL("REPLACE INTO StockIncrementTable(updateTableName,incrementId) VALUES(?,?);", new Object[]{"StockUsedNameTable", incrementId});
        }
    }

    /**
     * An action value of 0 inserts or replaces the used-name row; any other value deletes by
     * primaryId, code and market. A null dto or action is skipped.
     */
    public static void updateUsedNameData(SQLiteDatabase db, StockUsedNameDto dto) {
        if (dto == null || dto.actionType == null) {
            return;
        }
        if (dto.actionType.toValue() == 0) {
            db.execSQL("REPLACE INTO StockUsedNameTable(primaryId,code,market,pinyin,name,nameType) VALUES (?,?,?,?,?,?);",
                    new Object[]{dto.primaryId, dto.code, dto.market, dto.pinyin, dto.name, dto.nameType});
        } else {
            db.execSQL("DELETE FROM StockUsedNameTable WHERE primaryId=? AND code=? AND market=?;",
                    new Object[]{dto.primaryId, dto.code, dto.market});
        }
    }

    /**
     * Applies used-name changes in batches of 2000, each in its own transaction under the write
     * lock. The batch's last increment id is written in the same transaction, so the stored id
     * matches what was committed. For example, 4500 entries become batches of 2000, 2000 and 500.
     */
    private class UsedNameInsertTask implements Runnable {
        private List<StockUsedNameDto> list;
        private int total;
        private int offset;
        private final int NODE_ITEM_COUNT = 2000;
        private boolean running = true;
        private long lastIncrementId;

        public UsedNameInsertTask(List<StockUsedNameDto> list) {
            this.list = list;
            this.total = list.size();
            this.running = true;
        }

        @Override
        public void run() {
            log4j.info("StockDataBaseHelper stock table start insert UsedNameData size:" + total);
            while (running && offset < total) {
                if (getDatabase() == null) {
                    running = false;
                    break;
                }
                rwl.writeLock().lock();
                try {
                    // The non-exclusive transaction still lets write-ahead logging serve reads
                    // from other connections during the batch.
                    getDatabase().beginTransactionNonExclusive();
                    int node = offset + NODE_ITEM_COUNT;
                    if (node > total) {
                        node = total;
                    }
                    for (; offset < node; offset++) {
                        StockUsedNameDto dto = list.get(offset);
                        if (dto != null) {
                            lastIncrementId = dto.incrementId;
                            updateUsedNameData(getDatabase(), dto);
                        }
                    }
                    updateUsedNameMaxIncrementId(getDatabase(), lastIncrementId);
                    getDatabase().setTransactionSuccessful();
                    getDatabase().endTransaction();
                    LogUtil.d(TAG, "stock table updateUsedNameData success incrementId:" + lastIncrementId);
                } catch (Exception e) {
                    log4j.error("StockDataBaseHelper stock table updateUsedNameData:" + e + ">>>");
                    running = false;
                } finally {
                    // Reached with an open transaction only when an exception skipped the
                    // endTransaction above. Ending it there rolls the batch back unless
                    // setTransactionSuccessful already ran.
                    if (getDatabase() != null && getDatabase().inTransaction()) {
                        getDatabase().endTransaction();
                    }
                    rwl.writeLock().unlock();
                }
                //first insert,after then wait 300ms insert
                if (running) {
                    try {
                        Thread.sleep(300);
                    } catch (Exception e) {
                    }
                }
            }
            log4j.info("StockDataBaseHelper stock table insert UsedNameData success :" + running);
            // Cleared through getInstance whatever the outcome, so a later updateData call can
            // start another used-name round.
            getInstance().isUsedNameUpdating = false;
        }
    }

    /**
     * Recreates the updater if it is missing and passes the activity to it.
     */
    public void updateStockTableData(Activity activity) {
        if (stockTableUpdater == null) {
            stockTableUpdater = new StockTableUpdater();
        }
        stockTableUpdater.updateTable(activity);
    }

    /**
     * Chooses the next sync step. A full stock-table update starts when none is running and the
     * cached id is below StockTableUpdater.targetStockIncrementId. Otherwise a used-name update
     * starts when its stored id differs from the target and none is running. Otherwise the round
     * is marked successful. Starting either updater returns early, so each call launches at most
     * one step.
     */
    public static void updateData() {
        //StockTableUpdater
        StockDataBaseHelper stockDataBaseHelper = getInstance();
        if (stockDataBaseHelper.getDatabase() == null) {
            return;
        }
        if (!stockDataBaseHelper.isUpdating) {
            boolean needUpdate = false;
            if (!stockDataBaseHelper.isUpdating) {
                needUpdate = true;
            }
            if (needUpdate && (stockDataBaseHelper.getStockIncrementId() < StockTableUpdater.targetStockIncrementId)) {
                needUpdate = true;
            } else {
                needUpdate = false;
            }
            if (needUpdate) {
                // updateSuccess is cleared before the updater starts, and the counters are
                // refreshed from the current file.
                stockDataBaseHelper.updateSuccess = false;
                stockDataBaseHelper.getDBInfo();
                new StockTableFullUpdater().start();
                return;
            }
        }

        //StockUsedNameUpdater
        int usedNameIncrementId = stockDataBaseHelper.queryUsedNameIncrementId();
        log4j.info("StockDataBaseHelper stock table updateUsedNameData currentIncrementId:" + usedNameIncrementId + " stockDataBaseHelper.isUsedNameUpdating:" + stockDataBaseHelper.isUsedNameUpdating);
        // Compared with != rather than <, so a stored id above the target also triggers a
        // used-name update.
        if (usedNameIncrementId != StockTableUpdater.targetUsedNameIncrementId && !stockDataBaseHelper.isUsedNameUpdating) {
            new UsedNameUpdater().start();
            return;
        }
        getInstance().updateSuccess = true;
    }

    /**
     * Clears isUpdating only after data fetching has completed, so an update still waiting for
     * data keeps its flag. The used-name flag is always cleared and the connection is closed; the
     * next query reopens it.
     */
    public void reset() {
        if (isUpdating) {
            if (getDataCompleted) {
                getDataCompleted = false;
                isUpdating = false;
            }
        }
        isUsedNameUpdating = false;
        closeDB();
    }

    /**
     * An empty list with a valid id counts as a finished stock update and goes straight to
     * updateData's next step. A non-empty list is applied by StockTableInsertTask, which calls
     * updateData when it ends.
     */
    public void updateStockData(List<StockDataDto> list, long maxIncrementId) {
        if (maxIncrementId < 1) {
            return;
        }
        if (list == null || list.size() == 0) {
            getInstance().updateSuccess = true;
            getInstance().isUpdating = false;
            getInstance();
            updateData();
            return;
        }
        StockTableInsertTask insertTask = new StockTableInsertTask(list);

        EMThreadFactory.newThread().start(insertTask);
    }

    public static void updateStockIncrementId(SQLiteDatabase db, long incrementId) {
        if (incrementId > 0) {
            db.execSQL("REPLACE INTO StockIncrementTable(updateTableName,incrementId) VALUES (?,?);", new Object[]{"StockTable", incrementId});
        }
    }

    /**
     * For an action value of 0, inserts or replaces the row with two priorities from
     * StockSearchQuery.classifyStockType: false gives normal_priority and true gives
     * special_priority. Any other action deletes by code and market.
     */
    public static void updateDataBase(SQLiteDatabase db, StockDataDto dto) {
        if (dto == null || dto.actionType == null) {
            return;
        }
        if (dto.actionType.toValue() == 0) {
            int priority = StockSearchQuery.classifyStockType(dto.market, dto.type, false);
            int marketPriority = StockSearchQuery.classifyStockType(dto.market, dto.type, true);
            db.execSQL("REPLACE INTO StockTable(code, pinyin, name, market, type, normal_priority, special_priority) VALUES (?,?,?,?,?,?,?);",
                    new Object[]{dto.code, dto.pinyin, dto.name, dto.market, dto.type, priority, marketPriority});
        } else {
            db.execSQL("DELETE FROM StockTable WHERE code=? AND market=?;", new Object[]{dto.code, dto.market});
        }

    }

    public List<StockRecord> queryStockList(String stockCodeApartOfMarket) {
        return queryStockList(stockCodeApartOfMarket, MAX_RESULTS_LENGTH, ALL_MARKET, false);
    }

    public List<StockRecord> queryStockList(String stockCodeApartOfMarket, int marketType) {
        return queryStockList(stockCodeApartOfMarket, MAX_RESULTS_LENGTH, marketType, false);
    }

    /**
     * Out-of-range market types become ALL_MARKET, so CUSTOM_MARKET (-1) cannot be passed through
     * this overload.
     */
    public List<StockRecord> queryStockList(String stockCodeApartOfMarket, int maxResultsLength, int marketType, boolean onlyFundStock) {
        if ((marketType > 5) || (marketType < 0)) {
            marketType = ALL_MARKET;
        }
        return queryStock(stockCodeApartOfMarket, maxResultsLength, marketType, null, onlyFundStock);
    }

    /**
     * A maxLength of 0 means SERACH_RESULTS_LENGTH. The given market ids take precedence over any
     * market type.
     */
    public List<StockRecord> queryStockList(String stockCodeApartOfMarket, String[] markets, int maxLength) {
        if (0 == maxLength) {
            maxLength = SERACH_RESULTS_LENGTH;
        }
        return queryStock(stockCodeApartOfMarket, maxLength, CUSTOM_MARKET, markets, false);
    }

    /**
     * Turns the market selection into a SQL fragment for StockSearchQuery.searchStocks and chooses
     * the search column from the keyword. An empty keyword or a missing database returns null, and
     * a search error is logged and also leaves null.
     */
    private List<StockRecord> queryStock(String keyword, int maxCount, int marketType, String[] markets, boolean onlyFundStock) {
        List<StockRecord> list = null;
        if (StringUtils.isEmpty(keyword)) return list;
        if (getDatabase() == null) return null;
        // market type handed to the search; falls back to 0 when the white list is used
        int searchMarketType = 0;

        String marketsStr = "";
        // Joins non-null ids with OR, so {"a", null, "b"} gives "(a OR b)". A trailing null leaves
        // "(a OR ", which is trimmed to "(a)". If every id is null, only "(" remains and the
        // fragment is dropped, so the white list below is used.
        if (markets != null && markets.length > 0) {
            int count = markets.length;
            StringBuilder buf = new StringBuilder("(");
            for (int i = 0; i < count; i++) {
                String market = markets[i];
                if (market != null) {
                    buf.append(market);
                    if (i == count - 1) buf.append(")");
                    else buf.append(" OR ");
                }
            }

            marketsStr = buf.toString();
            if (marketsStr.endsWith(" OR ")) {
                marketsStr = marketsStr.substring(0, marketsStr.lastIndexOf(" OR "));
                marketsStr = new StringBuilder(marketsStr).append(")").toString();
            }

            if (!marketsStr.endsWith(")")) marketsStr = "";
        } else if (ONLY_A_STOCK == marketType) {
            // ONLY_A_STOCK filters by market and by literal code prefixes inside the fragment; the
            // other types are fixed market filters.
            marketsStr = "((market=1 AND (code LIKE '6%' OR code LIKE '780%')) OR (market=0 AND (code LIKE '000%' OR code LIKE '001%'OR code LIKE '002%' OR code LIKE '300%')))";
        } else if (ONLY_SH_OR_SZ_STOCK == marketType) {
            marketsStr = "(market IN (0,1))";
        } else if (ONLY_HK == marketType) {
            marketsStr = "(market=116)";
        } else if (ONLY_USA == marketType) {
            marketsStr = "(market IN(105,106,107))";
        } else if (ONLY_UNDERLYING_STOCK == marketType) {
            marketsStr = "((market=116 AND type NOT IN(5,6)) OR (market=100 AND code IN('HSCEI','HSI','KOSPI200','N225')) OR (code IN('AUDUSD','EURUSD','USDJPY')))";
        }

        // ALL_MARKET or an empty fragment switches to the white list, for example " market IN
        // (0,1,...)", and leaves searchMarketType at 0. Any other type keeps its fragment and
        // passes its own value, so a CUSTOM_MARKET search passes -1.
        if (marketType == ALL_MARKET || StringUtils.isEmpty(marketsStr)) {
            List<String> types = getLocalWhiteList();
            if (null != types) {

                int size = types.size();
                if (size > 0)
                    marketsStr = " market IN (";
                for (int i = 0; i < size; i++) {
                    String type = types.get(i);
                    if (type == null) continue;
                    marketsStr = new StringBuilder(marketsStr).append(type).toString();
                    if (i == size - 1) marketsStr = new StringBuilder(marketsStr).append(")").toString();
                    else marketsStr = new StringBuilder(marketsStr).append(",").toString();
                }
            }
        } else {
            searchMarketType = marketType;
        }

        rwl.readLock().lock();
        try {
            // A digits-only keyword searches the code column, a keyword with any Chinese character
            // searches names, and anything else is treated as pinyin. An empty keyword returned
            // earlier and never reaches this point.
            if (keyword.matches("^[0-9]*$")) {
                list = StockSearchQuery.searchStocks(getDatabase(), keyword, "code", maxCount, searchMarketType, marketsStr, onlyFundStock);
            } else if (StockSearchQuery.hasChinese(keyword)) {
                list = StockSearchQuery.searchStocks(getDatabase(), keyword, "name", maxCount, searchMarketType, marketsStr, onlyFundStock);
            } else {
                list = StockSearchQuery.searchStocks(getDatabase(), keyword, "pinyin", maxCount, searchMarketType, marketsStr, onlyFundStock);
            }
        } catch (Exception e) {
            Logger.error("stock table queryStock key:" + keyword + " limit:" + maxCount + ">>>");
        } finally {
            rwl.readLock().unlock();
        }
        return list;
    }

    /**
     * Resolves a name and a code to one market-qualified code from up to 20 substring matches on
     * the code. A blank name takes the first hit. Otherwise it returns an exact space-insensitive
     * name match, or else the record sharing the longest substring with the given name. Returns ""
     * when nothing matches the code.
     */
    public static String queryStock(Context context, String stockName, String stockCode) {
        List<StockRecord> list = getInstance().fuzzyQueryStockByCode(stockCode);
        int size = list.size();
        if (size == 0)
            return "";
        stockName = stockName.replace(" ", "");
        if (StringUtils.isEmpty(stockName)) {
            return getStockCodeWithMarketUseResult(context, list.get(0));
        }
        int max = 0;
        int index = 0;
        for (int i = 0; i < size; i++) {
            StockRecord info = list.get(i);
            if (info != null) {
                String name = info.name.replace(" ", "");
                if (name.equals(stockName)) {
                    index = i;
                    break;
                }
                // Finds the longest substring of the record name that appears in the given name.
                // For example, given "ABCD" and record "XBCY", the best is "BC" with length 2.
                // Ties keep the earlier record, and with no overlap at all index stays 0, the
                // first record.
                int len = name.length();
                int count = 0;
                for (int j = 0; j < len; j++) {
                    for (int k = j + 1; k <= len; k++) {
                        int l = k - j;
                        if (l > count && stockName.contains(name.substring(j, k))) {
                            count = l;
                        }
                    }
                }
                if (count > max) {
                    max = count;
                    index = i;
                }
            }
        }
        return getStockCodeWithMarketUseResult(context, list.get(index));
    }

    /**
     * Market-restricted variant. A single hit is returned directly; then an exact
     * space-insensitive name match wins. Failing that, it takes the record with the most
     * characters equal to the given name at the same positions, so "ABC" against "ABD" scores 2.
     */
    public static String queryStock(Context context, String stockName, String stockCode, String market) {
        List<StockRecord> list = getInstance().fuzzyQueryStockByCodeAndMarket(stockCode, market);
        if (list.size() == 0) {
            return "";
        }
        if (list.size() == 1) {
            return getStockCodeWithMarketUseResult(context, list.get(0));//取唯一的结果
        }
        for (StockRecord info : list) {
            if (info.name.replace(" ", "").equals(stockName)) {
                return getStockCodeWithMarketUseResult(context, info);//找到相同的结果
            }
        }
        int max = 0;
        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            StockRecord info = list.get(i);
            int count = 0;
            for (int j = 0; j < info.name.length(); j++) {
                if (j < stockName.length()) {
                    if ((info.name.subSequence(j, j + 1)).equals(stockName.subSequence(j, j + 1))) {
                        count++;
                    }
                }
            }
            if (count > max) {
                max = count;
                index = i;
            }
        }
        return getStockCodeWithMarketUseResult(context, list.get(index));
    }

    /**
     * Counts segments of a '$'-separated text whose "name(code.market)" form matches the name the
     * database holds for that code and market. For example, "Name(123.XX)" looks up code 123 in
     * the market StockCodeUtil.parseMarketId returns for XX. A malformed segment throws, ends the
     * loop, and the count so far is returned.
     */
    public static int calValidStock(String content) {
        int num = 0;
        try {
            String[] stocks = content.split("\\$");
            for (int i = 0; i < stocks.length; i++) {

                String stock = stocks[i];
                if (stock != null && !stock.equals("")) {
                    String name = stock.substring(0, stock.indexOf("("));
                    String code = stock.substring(stock.indexOf("(") + 1,
                            stock.indexOf(")"));
                    String stockCode = code.split("\\.")[0];
                    String market = code.split("\\.")[1];
                    String stockName = StockDataBaseHelper.getInstance().queryNameByCodeAndMarket(
                            stockCode,
                            String.valueOf(StockCodeUtil.parseMarketId(market)));
                    if (name.equals(stockName)) {
                        num += 1;
                    }
                }
            }
        } catch (Exception e) {

        }
        return num;
    }

    /**
     * Returns false only when every non-empty segment parses and its name matches the database. A
     * mismatch returns true at once, and a parse error also leaves true.
     */
    public static boolean isValidGubaContent(String content) {
        boolean result = true;
        try {
            String[] stocks = content.split("\\$");
            int num = 0;
            for (int i = 0; i < stocks.length; i++) {

                String stock = stocks[i];
                if (stock != null && !stock.equals("")) {
                    String name = stock.substring(0, stock.indexOf("("));
                    String code = stock.substring(stock.indexOf("(") + 1,
                            stock.indexOf(")"));
                    String stockCode = code.split("\\.")[0];
                    String market = code.split("\\.")[1];
                    String stockName = StockDataBaseHelper.getInstance().queryNameByCodeAndMarket(
                            stockCode,
                            String.valueOf(StockCodeUtil.parseMarketId(market)));
                    if (!name.equals(stockName)) {
                        Logger.warn("stock table isValidGubaContent:" + stock + ">>>" + num + ">>>");
                        return true;
                    } else {
                        num++;
                    }
                }
            }
            result = false;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Builds a Stock keyed by the market-qualified code and copies the record's display name into
     * it. Returns null when the record is null or its market has no flag.
     */
    public static Stock getStockUseQueryResult(Context context, StockRecord info) {
        if (info == null) {
            return null;
        }
        String marketId = info.market;
        String stockCodeWithMarket = getStockCodeWithMarketUseResult(context, info);
        if (StringUtils.isEmpty(stockCodeWithMarket)) {
            return null;
        }
        Stock stock = new Stock(stockCodeWithMarket, info.name, Integer.parseInt(marketId), info.type, info.priority);
        stock.setSearchDisplayName(info.displayName);
        return stock;
    }

    public static String getStockCodeWithMarketUseResult(Context context, StockRecord info) {
        if (info == null) {
            return null;
        }
        String stockCode = info.code;
        String market = getStockMarketFlagUseResult(context, info);
        if (StringUtils.isEmpty(market)) {
            return null;
        }
        return StockCodeUtil.getCodeWithMarket(market, stockCode);
    }

    /**
     * Asks StockCodeUtil for the flag of the record's market id; an empty flag makes both callers
     * above return null.
     */
    public static String getStockMarketFlagUseResult(Context context, StockRecord info) {
        if (info == null) {
            return null;
        }
        String marketId = info.market;
        return StockCodeUtil.getMarketFlag(marketId, true);

    }

    /**
     * Returns the fixed label "其他" for a null record; otherwise the market string must parse as an
     * int.
     */
    public static String getMarketTypeName(StockRecord info) {
        return (info != null) ? StockCodeUtil.getTypeName(Integer.parseInt(info.market), info.type, info.priority) : "其他";
    }

    /**
     * Same batching as UsedNameInsertTask but for StockTable rows. It pauses 150 ms between
     * 2000-row batches and records each batch's last increment id under the StockTable entry.
     * After a successful run it also renames matching self-selected stocks.
     */
    private class StockTableInsertTask implements Runnable {
        private List<StockDataDto> list;
        private int total;
        private int offset;
        private final int NODE_ITEM_COUNT = 2000;
        private boolean running = true;
        private long lastIncrementId;

        public StockTableInsertTask(List<StockDataDto> list) {
            this.list = list;
            this.total = list.size();
            this.running = true;
        }

        @Override
        public void run() {
            log4j.info("StockDataBaseHelper stock table start insert StockData size:" + total);
            while (running && offset < total) {
                if (getDatabase() == null) {
                    running = false;
                    break;
                }
                rwl.writeLock().lock();
                try {
                    getDatabase().beginTransactionNonExclusive();
                    int node = offset + NODE_ITEM_COUNT;
                    if (node > total) {
                        node = total;
                    }
                    for (; offset < node; offset++) {
                        StockDataDto dto = list.get(offset);
                        if (dto != null) {
                            lastIncrementId = dto.incrementId;
                            updateDataBase(getDatabase(), dto);
                        }
                    }
                    updateStockIncrementId(getDatabase(), lastIncrementId);
                    getDatabase().setTransactionSuccessful();
                    getDatabase().endTransaction();
                    LogUtil.d(TAG, "stock table updateStockData success incrementId:" + lastIncrementId);
                } catch (Exception e) {
                    log4j.error("StockDataBaseHelper stock table updateStockData:" + e + ">>>");
                    running = false;
                } finally {
                    if (getDatabase() != null && getDatabase().inTransaction()) {
                        getDatabase().endTransaction();
                    }
                    rwl.writeLock().unlock();
                }
                //first insert,after then wait 150ms insert
                if (running) {
                    try {
                        Thread.sleep(150);
                    } catch (Exception e) {
                    }
                }
            }
            // The flags are set before the self-stock pass, so updateSuccess reflects only the
            // database writes.
            getInstance().isUpdating = false;
            getInstance().updateSuccess = running;
            log4j.info("StockDataBaseHelper stock table insert StockData success :" + running);
            if (running) {
                // Refreshes the cached id and count so the next updateData call compares against
                // what was just committed.
                getInstance().getDBInfo();
                List<StockInfoPo> changedList = null;
                {
                    List<SelfStockGroupPo> groupPos = SelfStockManager.getInstance().getGroupList(false);
                    if (groupPos != null && groupPos.size() > 0) {
                        int gpColSize = groupPos.size();
                        for (int gk = 0; gk < gpColSize; gk++) {
                            SelfStockGroupPo groupPo = groupPos.get(gk);
                            if (groupPo == null) continue;

                            // For a logged-in user, groups that have not yet loaded server data
                            // are skipped.
                            if (AccountManager.isLoggedIn() && !groupPo.isHavedSynServerData()) continue;

                            ArrayList<SelfStockPo> selfStockPos = groupPo.getSelfStockPos();
                            if (selfStockPos == null) continue;
                            int ssColSize = selfStockPos.size();
                            if (ssColSize == 0) continue;

                            for (int sk = 0; sk < ssColSize; sk++) {
                                SelfStockPo selfStockPo = selfStockPos.get(sk);
                                if (selfStockPo == null) continue;

                                StockInfoPo infoPo = selfStockPo.getStockInfoPo();
                                if (infoPo == null) continue;

                                String codeWithMarket = infoPo.getCodeWithMarket();
                                int market = StockCodeUtil.getMarketId(codeWithMarket);
                                String code = StockCodeUtil.getStockCode(codeWithMarket);
                                if (StringUtils.isEmpty(code)) continue;

                                // Every dto with the same market and code is applied in list
                                // order. An upsert renames the stock when the new name is
                                // non-empty and different; a delete sets its name to the local
                                // code with market. The same stock can therefore be added to
                                // changedList several times.
                                for (int i = 0; i < total; i++) {
                                    StockDataDto dto = list.get(i);
                                    if (dto == null) continue;
                                    if (dto.actionType == null) continue;

                                    int codeMarket = dto.market;
                                    String matchedCode = dto.code;
                                    if (StringUtils.isEmpty(matchedCode) || market != codeMarket || !code.equals(matchedCode))
                                        continue;

                                    if (dto.actionType.toValue() == 0) {
                                        String newName = dto.name;
                                        String oldName = infoPo.getName();
                                        if (StringUtils.isNotEmpty(newName) && (oldName == null || !newName.equals(oldName))) {//新名字不能为空且与原名字不同
                                            infoPo.setName(newName);
                                            if (changedList == null) {
                                                changedList = new ArrayList<StockInfoPo>();
                                            }
                                            changedList.add(infoPo);
                                        }
                                    } else {
                                        //下架的股票，名字设置为本地的code+market
                                        infoPo.setName(codeWithMarket);
                                        if (changedList == null) {
                                            changedList = new ArrayList<StockInfoPo>();
                                        }
                                        changedList.add(infoPo);
                                    }
                                }
                            }
                        }

                        if (changedList != null) {
                            int csize = changedList.size();
                            List<StockInfoPo> fixedList = new ArrayList<StockInfoPo>(csize);
                            // Walks changedList from the end and keeps one entry per code with
                            // market, so the last recorded change for a stock wins. The result
                            // goes to SelfStockManager in a single call.
                            for (int z = csize - 1; z >= 0; z--) {
                                StockInfoPo infoPo = changedList.get(z);
                                boolean hasTheCode = false;
                                int fSize = fixedList.size();
                                for (int t = 0; t < fSize; t++) {
                                    StockInfoPo fixInfoPo = fixedList.get(t);
                                    if (fixInfoPo.getCodeWithMarket().equals(infoPo.getCodeWithMarket())) {
                                        hasTheCode = true;
                                        break;
                                    }
                                }
                                if (!hasTheCode) fixedList.add(infoPo);
                            }
                            SelfStockManager.getInstance().updateStockBaseInfo(fixedList);
                        }
                    }
                }
            }
            // Runs the next step even after a failure. isUpdating is cleared and the cached id was
            // not refreshed, so updateData may start another full update.
            getInstance();
            updateData();
        }
    }
}
