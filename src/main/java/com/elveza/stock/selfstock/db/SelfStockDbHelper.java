/*
 * Stores self-stock data in the SQLite file self_stock.db through one shared helper: groups, the
 * stocks in each group, one info row per stock code, and the index pair and displayed columns per
 * tab. Each query method maps cursor rows into the bean classes, logs any exception, and returns
 * whatever rows it had read. The write methods go through private write helpers that use replace,
 * so a row with the same key is overwritten. Public queries and writes are synchronized on the
 * instance, so they run one at a time, and group writes run inside a transaction.
 */
package com.elveza.stock.selfstock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elveza.android.util.AppContext;
import com.elveza.android.util.log.Logger;
import com.elveza.stock.selfstock.bean.SelfDisplayKeyConfigPo;
import com.elveza.stock.selfstock.bean.SelfStockGroupPo;
import com.elveza.stock.selfstock.bean.SelfStockIndexPo;
import com.elveza.stock.selfstock.bean.SelfStockPo;
import com.elveza.stock.selfstock.bean.StockInfoPo;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选股数据库 self_stock.db：分组(SelfStockGroupTable)、分组中的股票(SelfStockTable)、股票信息(StockInfoTable)、
 * 指数设置(SelfStockIndexTable)、展示字段(SelfDisplayKeyTable)。所有方法同步执行，由调用方决定线程。
 */
public class SelfStockDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "SelfStockDbHelper";
    public static final String DATABASE_NAME = "self_stock.db";
    /**
     * Raising this number makes the framework call onUpgrade with the old and new numbers the next
     * time the database is opened.
     */
    private static final int DATABASE_VERSION = 8;

    /**
     * Declared volatile so that the double-checked creation in getInstance publishes a fully built
     * helper to other threads.
     */
    private static volatile SelfStockDbHelper instance;

    private SelfStockDbHelper() {
        super(AppContext.getContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static SelfStockDbHelper getInstance() {
        if (instance == null) {
            synchronized (SelfStockDbHelper.class) {
                if (instance == null) {
                    instance = new SelfStockDbHelper();
                }
            }
        }
        return instance;
    }

    /**
     * onUpgrade calls this again after its steps. The stock, info, index and display-key
     * statements use IF NOT EXISTS, so running them again leaves existing tables as they are and
     * only adds missing ones.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SelfStockGroupPo.createTableSql());
        db.execSQL(SelfStockPo.createTableSql());
        db.execSQL(StockInfoPo.createTableSql());
        db.execSQL(SelfStockIndexPo.createTableSql());
        db.execSQL(SelfDisplayKeyConfigPo.createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs one step per version crossed: going from 5 to 8 asks SelfStockGroupPo for the steps
        // of versions 5, 6 and 7, and a null answer means that version needs no step.
        for (int v = oldVersion; v < newVersion; v++) {
            String sql = SelfStockGroupPo.updateTableSql(v);
            if (sql != null) {
                db.execSQL(sql);
            }
        }
        // The create statements run afterwards, so tables added in a later version also appear in
        // an upgraded database.
        onCreate(db);
    }

    public synchronized ArrayList<SelfStockGroupPo> queryGroups(String uid) {
        ArrayList<SelfStockGroupPo> groups = new ArrayList<SelfStockGroupPo>();
        Cursor c = null;
        try {
            // Rows come back in sortIndex order. The constructor takes groupId, groupName,
            // groupVersion, groupSource and appVersionName (column 8), and the other four columns
            // are set afterwards.
            c = getReadableDatabase().rawQuery("SELECT groupId,groupName,groupVersion,groupSource,localVersion,getStockState,holdState,sortIndex,appVersionName"
                    + " FROM SelfStockGroupTable WHERE uid=? ORDER BY sortIndex", new String[]{uid});
            while (c.moveToNext()) {
                SelfStockGroupPo po = new SelfStockGroupPo(uid, c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(8));
                po.setLocalVersion(c.getString(4));
                po.setGetStockState(c.getInt(5));
                po.setHoldState(c.getInt(6));
                po.setSortIndex(c.getInt(7));
                groups.add(po);
            }
        } catch (Exception e) {
            // On any error the rows read so far are returned, so callers get a possibly empty list
            // rather than an exception.
            Logger.error(TAG, "queryGroups " + e);
        } finally {
            if (c != null) c.close();
        }
        return groups;
    }

    public synchronized ArrayList<SelfStockPo> queryStocks(String uid, String groupId) {
        ArrayList<SelfStockPo> stocks = new ArrayList<SelfStockPo>();
        Cursor c = null;
        try {
            // The LEFT JOIN keeps a stock whose code has no StockInfoTable row; its name,
            // tableCode and market then come back null.
            c = getReadableDatabase().rawQuery("SELECT s.codeWithMarket,i.name,i.tableCode,i.market,i.type,s.holdState,s.sortIndex"
                    + " FROM SelfStockTable s LEFT JOIN StockInfoTable i ON s.codeWithMarket=i.codeWithMarket"
                    + " WHERE s.uid=? AND s.groupId=? ORDER BY s.sortIndex", new String[]{uid, groupId});
            while (c.moveToNext()) {
                // Each row gets its own StockInfoPo even though the info table is shared, so
                // changing one object does not change another group's object.
                StockInfoPo info = new StockInfoPo(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getInt(4));
                SelfStockPo po = new SelfStockPo(uid, groupId, info);
                po.setHoldState(c.getInt(5));
                po.setSortIndex(c.getInt(6));
                stocks.add(po);
            }
        } catch (Exception e) {
            Logger.error(TAG, "queryStocks " + e);
        } finally {
            if (c != null) c.close();
        }
        return stocks;
    }

    public synchronized List<SelfStockIndexPo> queryIndexPos(String uid) {
        List<SelfStockIndexPo> list = new ArrayList<SelfStockIndexPo>();
        Cursor c = null;
        try {
            // Returns every group and tab of the user, in no set order.
            c = getReadableDatabase().rawQuery("SELECT groupId,workSiteSubNo,indexCode1,indexName1,indexCode2,indexName2"
                    + " FROM SelfStockIndexTable WHERE uid=?", new String[]{uid});
            while (c.moveToNext()) {
                list.add(new SelfStockIndexPo(uid, c.getString(0), c.getInt(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5)));
            }
        } catch (Exception e) {
            Logger.error(TAG, "queryIndexPos " + e);
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

    /**
     * A null groupId takes every group of the uid, and a workSiteSubNo of 0 every tab.
     */
    public synchronized List<SelfDisplayKeyConfigPo> queryDisplayKeyConfigs(String psId, String uid, String groupId, int workSiteSubNo) {
        List<SelfDisplayKeyConfigPo> list = new ArrayList<SelfDisplayKeyConfigPo>();
        // The WHERE clause grows with the filters given. With a null groupId and tab 2, it reads
        // psId=? AND uid=? AND workSiteSubNo=?, with the arguments psId, uid and "2". For the same
        // reason, tab 0 cannot be asked for on its own.
        StringBuilder sql = new StringBuilder("SELECT groupId,workSiteSubNo,keyId,keyName,isDisplay,clickState,sortIndex"
                + " FROM SelfDisplayKeyTable WHERE psId=? AND uid=?");
        List<String> args = new ArrayList<String>();
        args.add(psId);
        args.add(uid);
        if (groupId != null) {
            sql.append(" AND groupId=?");
            args.add(groupId);
        }
        if (workSiteSubNo != 0) {
            sql.append(" AND workSiteSubNo=?");
            args.add(String.valueOf(workSiteSubNo));
        }
        sql.append(" ORDER BY groupId,workSiteSubNo,sortIndex");
        Cursor c = null;
        try {
            c = getReadableDatabase().rawQuery(sql.toString(), args.toArray(new String[0]));
            while (c.moveToNext()) {
                // isDisplay reads as true only when the stored value is 1.
                list.add(new SelfDisplayKeyConfigPo(psId, uid, c.getString(0), c.getInt(1), c.getInt(2), c.getString(3),
                        c.getInt(4) == 1, c.getInt(5), c.getInt(6)));
            }
        } catch (Exception e) {
            Logger.error(TAG, "queryDisplayKeyConfigs " + e);
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

    /**
     * Replaces every group of the uid, with their stocks, in one transaction.
     */
    public synchronized boolean replaceGroups(String uid, List<SelfStockGroupPo> groups) {
        // The user's index and display-key rows are left in place, as are StockInfoTable rows.
        // Each group is written with its stocks under the group's own uid, not the uid argument.
        // An exception rolls the whole transaction back, which keeps the old groups, and the
        // method returns false.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete("SelfStockGroupTable", "uid=?", new String[]{uid});
            db.delete("SelfStockTable", "uid=?", new String[]{uid});
            for (SelfStockGroupPo group : groups) {
                writeGroup(db, group, true);
            }
            // Without this mark before endTransaction, every change made here is rolled back.
            db.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "replaceGroups " + e);
            return false;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Clears the user's rows from four tables one delete at a time, without a transaction.
     * StockInfoTable is shared by code across users, so it stays.
     */
    public synchronized void clearData(String uid) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = new String[]{uid};
        db.delete("SelfStockGroupTable", "uid=?", args);
        db.delete("SelfStockTable", "uid=?", args);
        db.delete("SelfStockIndexTable", "uid=?", args);
        db.delete("SelfDisplayKeyTable", "uid=?", args);
    }

    /**
     * A new group: its row, its index settings and its display keys.
     */
    public synchronized void insertGroup(SelfStockGroupPo group) {
        // Index and display-key rows are written only when the group carries them. Any exception
        // is logged and rolls back the whole insert, and the caller is not told.
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            writeGroup(db, group, true);
            if (group.getIndexPo() != null) {
                writeIndexPo(db, group.getIndexPo());
            }
            if (group.getDisplayKeyList() != null) {
                for (SelfDisplayKeyConfigPo po : group.getDisplayKeyList()) {
                    writeDisplayKey(db, po);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, "insertGroup " + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes the group row, and with withStocks its stocks in list order.
     */
    public synchronized void saveGroup(SelfStockGroupPo group, boolean withStocks) {
        if (group == null) {
            return;
        }
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // With withStocks false, only the group row is replaced and the stored stocks stay as
            // they were.
            writeGroup(db, group, withStocks);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.error(TAG, "saveGroup " + e);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each group gets its own transaction, so a failure in the second leaves the first saved; the
     * nested synchronized calls re-enter the same lock.
     */
    public synchronized void saveTwoGroups(SelfStockGroupPo group1, SelfStockGroupPo group2, boolean withStocks) {
        saveGroup(group1, withStocks);
        saveGroup(group2, withStocks);
    }

    public synchronized void saveGroupList(List<SelfStockGroupPo> groups, boolean withStocks) {
        for (SelfStockGroupPo group : groups) {
            saveGroup(group, withStocks);
        }
    }

    /**
     * Group rows only: names, versions and sort order.
     */
    public synchronized void updateGroups(List<SelfStockGroupPo> groups) {
        // Loops over a copy of the list and writes group rows only, leaving SelfStockTable
        // untouched.
        saveGroupList(new ArrayList<SelfStockGroupPo>(groups), false);
    }

    /**
     * Removes the group from all four per-user tables in separate deletes, without a transaction.
     */
    public synchronized void deleteGroup(String uid, String groupId) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = new String[]{uid, groupId};
        db.delete("SelfStockGroupTable", "uid=? AND groupId=?", args);
        db.delete("SelfStockTable", "uid=? AND groupId=?", args);
        db.delete("SelfStockIndexTable", "uid=? AND groupId=?", args);
        db.delete("SelfDisplayKeyTable", "uid=? AND groupId=?", args);
    }

    public synchronized void deleteStock(SelfStockGroupPo group, String codeWithMarket) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete("SelfStockTable", "uid=? AND groupId=? AND codeWithMarket=?",
                new String[]{group.getUid(), group.getGroupId(), codeWithMarket});
        // Rewrites the group row after the delete, so the group's current fields, such as its
        // version, are stored with the change. The stock's info row stays.
        writeGroupRow(db, group);
    }

    public synchronized void deleteStocks(SelfStockGroupPo group, List<SelfStockPo> stocks) {
        SQLiteDatabase db = getWritableDatabase();
        for (SelfStockPo po : stocks) {
            db.delete("SelfStockTable", "uid=? AND groupId=? AND codeWithMarket=?",
                    new String[]{group.getUid(), group.getGroupId(), po.getCodeWithMarket()});
        }
        // Works like deleteStock for a list: one delete per stock, then one rewrite of the group
        // row.
        writeGroupRow(db, group);
    }

    public synchronized void updateStockInfo(StockInfoPo info) {
        // Replaces the one shared info row for the code, which every group holding the stock
        // reads.
        writeStockInfo(getWritableDatabase(), info);
    }

    public synchronized void updateStockInfos(List<StockInfoPo> infos) {
        SQLiteDatabase db = getWritableDatabase();
        for (StockInfoPo info : infos) {
            writeStockInfo(db, info);
        }
    }

    public synchronized void updateIndexPo(SelfStockIndexPo po) {
        if (po != null) {
            writeIndexPo(getWritableDatabase(), po);
        }
    }

    public synchronized void updateDisplayKeyConfigs(List<SelfDisplayKeyConfigPo> configs) {
        SQLiteDatabase db = getWritableDatabase();
        for (SelfDisplayKeyConfigPo po : configs) {
            writeDisplayKey(db, po);
        }
    }

    /**
     * With stocks, the group's stock rows are deleted and rewritten so the stored order follows
     * the list. sortIndex is the list position, and null entries are skipped but still count, so
     * [A, null, B] stores A at 0 and B at 2. Each stock's info row is replaced too. A null stock
     * list leaves the stored stocks as they are, even when withStocks is true.
     */
    private void writeGroup(SQLiteDatabase db, SelfStockGroupPo group, boolean withStocks) {
        writeGroupRow(db, group);
        ArrayList<SelfStockPo> stocks = group.getSelfStockPos();
        if (withStocks && stocks != null) {
            db.delete("SelfStockTable", "uid=? AND groupId=?", new String[]{group.getUid(), group.getGroupId()});
            for (int i = 0; i < stocks.size(); i++) {
                SelfStockPo po = stocks.get(i);
                if (po == null || po.getStockInfoPo() == null) continue;
                ContentValues cv = new ContentValues();
                cv.put("uid", group.getUid());
                cv.put("groupId", group.getGroupId());
                cv.put("codeWithMarket", po.getCodeWithMarket());
                cv.put("holdState", po.getHoldState());
                cv.put("sortIndex", i);
                db.replace("SelfStockTable", null, cv);
                writeStockInfo(db, po.getStockInfoPo());
            }
        }
    }

    private void writeGroupRow(SQLiteDatabase db, SelfStockGroupPo group) {
        ContentValues cv = new ContentValues();
        cv.put("uid", group.getUid());
        cv.put("groupId", group.getGroupId());
        cv.put("groupName", group.getGroupName());
        // Null fields are stored as defaults: "0" for groupVersion, "-1" for localVersion and
        // "1.0" for appVersionName.
        cv.put("groupVersion", group.getGroupVersion() == null ? "0" : group.getGroupVersion());
        cv.put("groupSource", group.getGroupSource());
        cv.put("localVersion", group.getLocalVersion() == null ? "-1" : group.getLocalVersion());
        cv.put("getStockState", group.getGetStockState());
        cv.put("holdState", group.getHoldState());
        cv.put("sortIndex", group.getSortIndex());
        cv.put("appVersionName", group.getAppVersionName() == null ? "1.0" : group.getAppVersionName());
        // replace removes any row that clashes on a unique key and inserts this one, so a column
        // not set here falls back to its default.
        db.replace("SelfStockGroupTable", null, cv);
    }

    private void writeStockInfo(SQLiteDatabase db, StockInfoPo info) {
        // A null info is skipped. The row is keyed by code only, so the name written last wins for
        // every user.
        if (info == null) return;
        ContentValues cv = new ContentValues();
        cv.put("codeWithMarket", info.getCodeWithMarket());
        cv.put("name", info.getName());
        cv.put("tableCode", info.getTableCode());
        cv.put("market", info.getMarket());
        cv.put("type", info.getType());
        db.replace("StockInfoTable", null, cv);
    }

    private void writeIndexPo(SQLiteDatabase db, SelfStockIndexPo po) {
        ContentValues cv = new ContentValues();
        cv.put("uid", po.getUid());
        cv.put("groupId", po.getGroupId());
        cv.put("workSiteSubNo", po.getWorkSiteSubNo());
        cv.put("indexCode1", po.getIndexCode1());
        cv.put("indexName1", po.getIndexName1());
        cv.put("indexCode2", po.getIndexCode2());
        cv.put("indexName2", po.getIndexName2());
        // Replaces the index pair stored for this user, group and tab.
        db.replace("SelfStockIndexTable", null, cv);
    }

    private void writeDisplayKey(SQLiteDatabase db, SelfDisplayKeyConfigPo po) {
        ContentValues cv = new ContentValues();
        cv.put("psId", po.getPsId());
        cv.put("uid", po.getUid());
        cv.put("groupId", po.getGroupId());
        cv.put("workSiteSubNo", po.getWorkSiteSubNo());
        cv.put("keyId", po.getKeyId());
        cv.put("keyName", po.getKeyName());
        // Stored as 1 or 0, matching how queryDisplayKeyConfigs reads it back.
        cv.put("isDisplay", po.isDisplay() ? 1 : 0);
        cv.put("clickState", po.getClickState());
        cv.put("sortIndex", po.getSortIndex());
        db.replace("SelfDisplayKeyTable", null, cv);
    }
}
