/*
 * Keeps the watch-list groups of the signed-in user, or of an anonymous user, in one in-memory
 * list. Each change to a group or stock is mirrored into SelfStockDbHelper and reported to
 * RefreshScheduler. One static read-write lock guards that list and the group and stock objects in
 * it: readers take the read lock, mutators take the write lock, and database saves started on
 * worker threads take the read lock, so they wait until the calling mutator has let go of its
 * write lock. initSelfStock has to run first: it loads groups on a worker thread, posts them to a
 * main-thread Handler, and resetSelfStockData installs them and broadcasts INIT_SUCCESS. Until
 * then the list is empty, so lookups return null or empty results.
 */
package com.elveza.stock.selfstock.manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elveza.account.AccountManager;
import com.elveza.android.util.AppContext;
import com.elveza.android.util.ContentUtil;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.LocalBroadcastUtil;
import com.elveza.android.util.StringUtils;
import com.elveza.android.util.log.Logger;
import com.elveza.stock.selfstock.SelfStockConfig;
import com.elveza.stock.selfstock.bean.SelectableSelfStockGroupPo;
import com.elveza.stock.selfstock.bean.SelfDisplayKeyConfigPo;
import com.elveza.stock.selfstock.bean.SelfStockGroupPo;
import com.elveza.stock.selfstock.bean.SelfStockIndexPo;
import com.elveza.stock.selfstock.bean.SelfStockPo;
import com.elveza.stock.selfstock.bean.StockInfoPo;
import com.elveza.stock.selfstock.db.SelfStockDbHelper;
import com.elveza.stock.selfstock.parser.SelfStockGroupParser;
import com.elveza.stock.stockquery.StockDataBaseHelper;
import com.elveza.stock.util.StockCodeListUtils;
import com.elveza.stock.util.StockCodeUtil;
import com.elveza.threadpool.EMThreadFactory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SelfStockManager {

    /**
     * Built eagerly when the class loads, so getInstance never returns null. The main-thread
     * handler field further down is created at that same moment, because it is an instance field
     * of this object.
     */
    private static final SelfStockManager instance = new SelfStockManager();

    /**
     * Static and reentrant. A thread holding the write lock may also take the read lock, so
     * mutators can call read-locking helpers such as getGroup, getGroupPo or getHoldGroupId. A
     * thread that holds only the read lock cannot take the write lock, so read-locked paths must
     * not call the mutating methods.
     */
    private static final ReadWriteLock stateLock = new ReentrantReadWriteLock();

    /**
     * The group order here is the display order; updateGroupsPosition rewrites each group's
     * sortIndex from it. The public getters hand out copies of this list, but the group objects
     * inside are shared, so fields of a group must only be changed while the write lock is held.
     */
    private ArrayList<SelfStockGroupPo> groups = new ArrayList<SelfStockGroupPo>();

    private SelfStockManager() {

    }

    public static SelfStockManager getInstance() {
        return instance;
    }

    /**
     * True as soon as at least one group is held. The list is filled by resetSelfStockData after
     * initSelfStock, by setSelfGroupList or by addSelfGroupPo, and emptied by clearDatas.
     */
    public boolean isInitSuccess() {
        boolean result = false;
        stateLock.readLock().lock();
        try {
            if (groups != null && groups.size() > 0) {
                result = true;
            }
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock isInitSuccesse>>>ex:" + ex);
        } finally {
            stateLock.readLock().unlock();
        }
        return result;
    }

    /**
     * Replaces every group with a list supplied from outside, typically after login, and persists
     * it for the current uid. A null list leaves everything unchanged and still returns true.
     */
    public boolean setSelfGroupList(List<SelfStockGroupPo> groups) {
        boolean result = true;
        if (groups != null) {
            stateLock.writeLock().lock();
            try {
                String uid = AccountManager.AccountInfo.getUID();
                // The stored index and display-key settings of the current uid are bound onto the
                // incoming groups before they are saved, so the replacement keeps each group's
                // per-screen configuration instead of starting blank.
                SelfStockHelper.bindIndexPos(SelfStockDbHelper.getInstance().queryIndexPos(uid), groups, false);
                SelfStockTableHelper.bindDisplayKeys(SelfStockDbHelper.getInstance()
                        .queryDisplayKeyConfigs("self_stock_table_ps_id", uid, null,
                                0), groups, false);
                // The database replacement runs first. If it reports failure, the early return
                // leaves the in-memory list unchanged, so memory and storage never diverge on this
                // path. The finally block still releases the lock on that return.
                result = SelfStockDbHelper.getInstance().replaceGroups(uid, groups);
                if (!result) {
                    return result;
                }
                this.groups.clear();
                if (groups != null) {
                    this.groups.addAll(groups);
                }
                return true;
            } catch (Exception e) {
                result = false;
                Logger.error("SelfStockManagerself stock setSelfGroupList after login >>>ex:" + e);
            } finally {
                stateLock.writeLock().unlock();
            }
        }
        return result;
    }

    /**
     * Drops every group from memory and asks the database to delete the data of the given uid. An
     * empty uid is ignored, so a missing uid never empties memory.
     */
    public void clearDatas(String uid) {
        if (StringUtils.isEmpty(uid)) {
            return;
        }
        stateLock.writeLock().lock();
        try {
            groups.clear();
            SelfStockDbHelper.getInstance().clearData(uid);
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock clearDatas uid:" + uid + " >>>ex:" + ex);
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    /**
     * Adds a new, empty group at the end of the list, for logged-in users only. The index settings
     * and display keys are created for the new group before it is appended, and the database
     * insert runs synchronously while the write lock is held, so readers never see a half-built
     * group.
     */
    public void addSelfGroupPo(SelfStockGroupPo groupPo) {
        if (groupPo == null) {
            return;
        }
        if (!AccountManager.isLogin()) {
            return;
        }
        stateLock.writeLock().lock();
        try {
            groupPo.setSelfStockPos(new ArrayList<SelfStockPo>());
            SelfStockIndexPo indexPo = SelfStockHelper
                    .createIndexPo(groupPo, 1);
            groupPo.setSelfStockIndexPo(indexPo);
            List<SelfDisplayKeyConfigPo> configPos =
                    SelfStockTableHelper.createDisplayKeys(groupPo, 1);
            groupPo.setSelfDisplayKeys(configPos);
            groups.add(groupPo);
            SelfStockDbHelper.getInstance().insertGroup(groupPo);
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock addSelfGroupPo >>>ex:" + ex);
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    /**
     * Replaces the stock list of an existing group, marks it as holding server data and saves it
     * synchronously. An empty id, a null list or an unknown group returns without changes. The
     * group is looked up under the read lock before the write lock is taken.
     */
    public void setStocksOnGroup(String groupId,
                                 ArrayList<SelfStockPo> stocks) {
        if (StringUtils.isEmpty(groupId)) {
            return;
        }
        if (stocks == null) {
            return;
        }
        SelfStockGroupPo groupPo = getGroupPo(groupId);
        if (groupPo == null) {
            return;
        }
        stateLock.writeLock().lock();
        try {
            groupPo.setSelfStockPos(stocks);
            groupPo.setIsHavedSynServerData(true);
            SelfStockDbHelper.getInstance().saveGroup(groupPo, true);
        } catch (Exception e) {
            Logger.error("SelfStockManagerself stock getStocksOnGroupId >>>ex:" + e);
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    /**
     * Builds a new list, so callers may reorder it freely, though the group objects are shared.
     * With both flags true it is a shallow clone of the whole list. Otherwise hold groups are
     * dropped when isGetHold is false and default groups when isGetDefault is false. For example,
     * [Default, Hold, A] with (false, true) gives [Default, A]. Returns an empty list rather than
     * null if an exception is logged.
     */
    public List<SelfStockGroupPo> getGroupList(boolean isGetHold,
                                               boolean isGetDefault) {
        List<SelfStockGroupPo> result = null;
        stateLock.readLock().lock();
        try {
            do {
                if (isGetHold && isGetDefault) {
                    result = (List<SelfStockGroupPo>) groups.clone();
                    break;
                }
                int size = groups.size();
                result = new ArrayList<SelfStockGroupPo>(size);
                for (int i = 0; i < size; i++) {
                    SelfStockGroupPo groupPo = groups.get(i);
                    if (isGetHold == false && groupPo.isHold()) {
                        continue;
                    }
                    if (isGetDefault == false && groupPo.isDefaultGroup()) {
                        continue;
                    }
                    result.add(groupPo);
                }
            } while (false);
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock getGroupList isGetHold:" +
                    isGetHold + " isGetDefault:" + isGetDefault + ">>>ex:" + ex);
        } finally {
            stateLock.readLock().unlock();
        }
        if (result == null) {
            result = new ArrayList<SelfStockGroupPo>();
        }
        return result;
    }

    /**
     * Always includes the default group; only the hold group is optional.
     */
    public List<SelfStockGroupPo> getGroupList(boolean isGetHold) {
        return getGroupList(isGetHold, true);
    }

    /**
     * Returns the selectable non-hold groups and the first stock info found for stockCode.
     */
    public Object[] getGroupListHaveStock(String stockCode, boolean isGetMaxCount) {
        StockInfoPo stockPo = null;
        // The read lock is taken before getGroupList takes it again. The reentrant lock allows the
        // nested acquisition, so the group snapshot and the stock scan below see the same state.
        stateLock.readLock().lock();
        List<SelfStockGroupPo> notHoldList = getGroupList(false);
        int notHoldSize = notHoldList.size();
        List<SelectableSelfStockGroupPo> listPos = null;
        try {
            listPos = new ArrayList<SelectableSelfStockGroupPo>(notHoldSize);
            SelectableSelfStockGroupPo defaultGroup = null;
            do {
                for (int i = 0; i < notHoldSize; i++) {
                    SelectableSelfStockGroupPo selectableGroupPo =
                            new SelectableSelfStockGroupPo();
                    SelfStockGroupPo groupPo = notHoldList.get(i);
                    List<SelfStockPo> stocks = groupPo.getSelfStockPos();
                    // A group whose stock list was never loaded is left out of the result
                    // entirely, not shown as empty. initSelfStock loads stocks only for the
                    // default group and groups flagged to get stocks.
                    if (stocks == null) {
                        continue;
                    }
                    int stocksSize = stocks.size();
                    // 500 is the per-group limit, the same one isFull uses. A group at or above it
                    // is flagged so the caller can refuse to add to it.
                    selectableGroupPo.setArriveMax(stocksSize >= 500);
                    // The stock scan runs only when a Hong Kong count is wanted or a code is being
                    // looked for. Otherwise each entry carries only its group and the arrive-max
                    // flag.
                    if (isGetMaxCount || StringUtils.isNotEmpty(stockCode)) {
                        int haveSpecialCount = 0;
                        for (int j = 0; j < stocksSize; j++) {
                            SelfStockPo selfStockPo = stocks.get(j);
                            String code = selfStockPo.getCodeWithMarket();
                            if (isGetMaxCount) {
                                if (StockCodeUtil.isHkStock(code)
                                        || StockCodeUtil.isHkIndex(code)
                                        ) {
                                    haveSpecialCount++;
                                }
                            }
                            // A group containing the code is pre-selected both now and as its
                            // state before the action, so the caller can later tell which groups
                            // changed. The stock info is taken from the first group that holds the
                            // code, in list order.
                            if (StringUtils.isNotEmpty(stockCode) && code.equals(stockCode)) {
                                if (stockPo == null) {
                                    stockPo = selfStockPo.getStockInfoPo();
                                }
                                selectableGroupPo.setGroupSelected(true);
                                selectableGroupPo.setGroupSelectedAtBeforeAction(true);
                                // keep counting when the count is wanted
                                if (!isGetMaxCount) {
                                    break;
                                }
                            }
                        }
                        selectableGroupPo.sethKStockCount(haveSpecialCount);
                    }
                    selectableGroupPo.setSelfStockGroupPo(groupPo);
                    // The group currently in use, unless it is a default group, is held back and
                    // inserted at position 1, right after the first listed group. For example,
                    // [Default, A, B(using)] becomes [Default, B, A]. When the using group is the
                    // default group, it keeps its place.
                    if (groupPo.isUsing() && groupPo.isDefaultGroup() == false) {
                        defaultGroup = selectableGroupPo;
                    } else {
                        listPos.add(selectableGroupPo);
                    }
                }
                if (defaultGroup != null) {
                    listPos.add(1, defaultGroup);
                }
            } while (false);
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock getGroupListHaveStock stockCode:" + stockCode
                    + ">>>ex:" + ex);
        } finally {
            stateLock.readLock().unlock();
        }
        // Element 0 is the List of SelectableSelfStockGroupPo, and element 1 is the StockInfoPo or
        // null when no group holds the code. Callers cast each element to its type.
        return new Object[]{listPos, stockPo};
    }

    /**
     * Reorders the groups and persists the new order. Only logged-in users are handled, and a null
     * list is ignored.
     */
    public void updateGroupsPosition(ArrayList<SelfStockGroupPo> groups) {
        if (groups == null) {
            return;
        }
        if (AccountManager.isLogin() == false) {
            return;
        }
        stateLock.writeLock().lock();
        try {
            // removeAll followed by addAll moves the passed groups to the end in the order given,
            // while groups not passed keep their relative order at the front. Passing every group
            // therefore yields exactly the caller's order.
            this.groups.removeAll(groups);
            this.groups.addAll(groups);
            int size = this.groups.size();
            StringBuilder removeIds = new StringBuilder();
            for (int i = 0; i < size; i++) {
                SelfStockGroupPo groupPo = this.groups.get(i);
                // sortIndex is rewritten for every group, hold groups included, so it always
                // matches the list position after this call.
                groupPo.setSortIndex(i);
                if (groupPo.isHold()) {
                    continue;
                }
                // Only non-hold group ids are sent to RefreshScheduler. A comma follows every id
                // except the one at the last index.
                removeIds.append(groupPo.getGroupId());
                if (i != size - 1) {
                    removeIds.append(",");
                }
            }
            String id = removeIds.toString();
            // A trailing comma remains when the last group is a hold group, because the comma
            // after the previous id was written before that group was skipped. For example, [A, B,
            // Hold] yields "A,B," and is trimmed to "A,B".
            if (id.endsWith(",")) {
                int index = id.lastIndexOf(",");
                id = id.substring(0, index);
            }
            RefreshScheduler.getInstance().sortGroups(id.toString());
            // The database write runs on its own thread and takes the read lock there once the
            // lock here has been released.
            EMThreadFactory.newThread().start(new Runnable() {

                @Override
                public void run() {
                    stateLock.readLock().lock();
                    try {
                        SelfStockDbHelper.getInstance().updateGroups(SelfStockManager.this.groups);
                    } finally {
                        stateLock.readLock().unlock();
                    }
                }

            });
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock updateGroupsPosition >>>ex:" + ex);
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    /**
     * With isGetDefault true, returns the first default group, or null. Otherwise returns the
     * first group flagged as in use.
     */
    public SelfStockGroupPo getGroup(boolean isGetDefault) {
        SelfStockGroupPo result = null;
        stateLock.readLock().lock();
        try {
            do {
                int size = groups.size();
                for (int i = 0; i < size; i++) {
                    SelfStockGroupPo groupPo = groups.get(i);
                    if (isGetDefault) {
                        if (groupPo.isDefaultGroup()) {
                            result = groupPo;
                            break;
                        }
                    } else {
                        if (groupPo.isUsing()) {
                            result = groupPo;
                            break;
                        }
                    }
                }
                // When no group is flagged as in use, the first group is marked as in use and
                // returned, so callers asking for the current group get a group whenever any
                // exists. On an empty list, null is returned.
                if (result == null && isGetDefault == false) {
                    if (size > 0) {
                        result = groups.get(0);
                        result.setUsing(true);
                        break;
                    }
                }
            } while (false);
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock getGroup isDefault:" + isGetDefault + ">>>ex:" + ex);
        } finally {
            stateLock.readLock().unlock();
        }
        return result;
    }

    /**
     * Returns null for anonymous users without looking at the list, and otherwise the first hold
     * group.
     */
    public SelfStockGroupPo getHoldGroup() {
        SelfStockGroupPo result = null;
        if (!AccountManager.isLogin()) {
            return result;
        }
        stateLock.readLock().lock();
        try {
            do {
                int size = groups.size();
                for (int i = 0; i < size; i++) {
                    SelfStockGroupPo mgroupPo = groups.get(i);
                    if (mgroupPo.isHold()) {
                        result = mgroupPo;
                        break;
                    }
                }
            } while (false);
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock getHoldGroup >>>ex:" + ex);
        } finally {
            stateLock.readLock().unlock();
        }
        return result;
    }

    public String getHoldGroupId() {
        SelfStockGroupPo result = getHoldGroup();
        if (result == null) {
            // An empty string stands for no hold group, so RefreshScheduler calls that take this
            // id receive "" rather than null.
            return "";
        }
        return result.getGroupId();
    }

    /**
     * Matches ids exactly and returns the first group with that id. An empty id returns null
     * without taking the lock.
     */
    public SelfStockGroupPo getGroupPo(String groupId) {
        SelfStockGroupPo result = null;
        if (StringUtils.isEmpty(groupId)) {
            return result;
        }
        stateLock.readLock().lock();
        try {
            do {
                int size = groups.size();
                for (int i = 0; i < size; i++) {
                    SelfStockGroupPo groupPo = groups.get(i);
                    if (groupId.equals(groupPo
                            .getGroupId())) {
                        result = groupPo;
                        break;
                    }
                }
            } while (false);
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock getGroupPo groupId:" +
                    groupId + ">>>ex:" + ex);
        } finally {
            stateLock.readLock().unlock();
        }
        return result;
    }

    /**
     * Moves the in-use flag from the current group to the group with the given id. Returns false
     * when the id is unknown or already names the current group, and true only when the flags were
     * switched.
     */
    public boolean changeUsingSelfStockGroup(String id) {
        boolean result = false;
        SelfStockGroupPo groupNew = getGroupPo(id);
        if (groupNew != null) {
            // When the new group exists the list is not empty, so getGroup(false) finds or marks
            // some group and the equals call below has an object to work on.
            SelfStockGroupPo groupOld = getGroup(false);
            do {
                if (groupOld.equals(groupNew)) {
                    break;
                } else {
                    stateLock.writeLock().lock();
                    try {
                        groupOld.setUsing(false);
                        groupNew.setUsing(true);
                        result = true;
                        break;
                    } catch (Exception ex) {
                        Logger.error("SelfStockManagerself stock changeUsingSelfStockGroup >>>ex:" + ex);
                        break;
                    } finally {
                        stateLock.writeLock().unlock();
                    }
                }
            } while (false);
        }
        return result;
    }

    /**
     * Default groups cannot be deleted: the call returns quietly for them and for unknown ids.
     */
    public void delStockGroup(String stockGroupId) {
        if (StringUtils.isEmpty(stockGroupId)) {
            return;
        }
        SelfStockGroupPo groupPo = getGroupPo(stockGroupId);
        if (groupPo == null || groupPo.isDefaultGroup()) {
            return;
        }
        stateLock.writeLock().lock();
        try {
            String uid = groupPo.getUid();
            // When the group being deleted is the one in use, the default group becomes the group
            // in use, so getGroup(false) keeps pointing at a group that still exists.
            if (groupPo.isUsing()) {
                getGroup(true).setUsing(true);
            }
            // The group leaves memory and the refresh schedule at once, while the database row is
            // deleted later on a worker thread. The uid is read before removal and copied into a
            // final local for that thread.
            groups.remove(groupPo);
            RefreshScheduler.getInstance().deleteGroup(stockGroupId);
            final String uid2 = uid;
            EMThreadFactory.newThread().start(new Runnable() {

                @Override
                public void run() {
                    SelfStockDbHelper.getInstance().deleteGroup(uid2, stockGroupId);
                }

            });
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock delStockGroup stockGroupId:" +
                    stockGroupId + ">>>ex:" + ex);
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    /**
     * Applies server-side name, version and source changes to one group and saves it only when
     * something changed.
     */
    public void updateSelfGroupPo(String stockGroupId, String groupName,
                                  String groupVersion, String groupSource) {
        // The early return needs both the id and the version to be empty. When only the id is
        // empty, getGroupPo still returns null, so nothing is changed.
        if (StringUtils.isEmpty(stockGroupId)) {
            if (StringUtils.isEmpty(groupVersion)) {
                return;
            }
        }
        SelfStockGroupPo groupPo = getGroupPo(stockGroupId);
        if (groupPo == null) {
            return;
        }
        stateLock.writeLock().lock();
        try {
            boolean isUpdate = false;
            if (StringUtils.isNotEmpty(groupVersion)) {
                String version = groupPo.getGroupVersion();
                int ver = 0;
                if (StringUtils.isNotEmpty(version)) {
                    // The new version is accepted only if it is exactly one above the stored
                    // version, with an empty stored version counting as 0. For example, stored "4"
                    // accepts "5" but not "6" or "4". A non-numeric version throws
                    // NumberFormatException, which is logged, and nothing is saved.
                    ver = Integer.valueOf(version);
                }
                int newVer = Integer.valueOf(groupVersion);
                ver++;
                if (ver == newVer) {
                    groupPo.setGroupVersion(groupVersion);
                    isUpdate = true;
                }
            }
            // Name and source are applied whenever they are non-empty, independently of whether
            // the version was accepted.
            if (StringUtils.isNotEmpty(groupName)) {
                groupPo.setGroupName(groupName);
                isUpdate = true;
            }
            if (StringUtils.isNotEmpty(groupSource)) {
                groupPo.setGroupSource(groupSource);
                isUpdate = true;
            }
            if (isUpdate) {
                SelfStockDbHelper.getInstance().saveGroup(groupPo, false);
            }
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock updateSelfGroupPo >>>ex:" + ex);
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    /**
     * Unlike updateSelfGroupPo, this accepts any version higher than the stored one and writes it
     * to both the group version and the local version. An empty id or a version of 0 or less
     * changes nothing.
     */
    public void setSelfGroupPoInfo(String stockGroupId,
                                   String groupName,
                                   int groupVersion,
                                   String groupSource) {
        SelfStockGroupPo groupPo = null;
        do {
            if (StringUtils.isNotEmpty(stockGroupId) == false) {
                break;
            }
            if (groupVersion <= 0) {
                break;
            }
            groupPo = getGroupPo(stockGroupId);
        } while (false);
        if (groupPo == null) {
            return;
        }
        stateLock.writeLock().lock();
        try {
            boolean isUpdate = false;
            String version = groupPo.getGroupVersion();
            int ver = 0;
            if (StringUtils.isNotEmpty(version)) {
                ver = Integer.valueOf(version);
            }
            // For example, stored "3" with groupVersion 7 stores "7" in both fields. A
            // groupVersion of 3 or lower leaves both versions as they are, but a non-empty name or
            // source still triggers the save.
            if (ver < groupVersion) {
                String newVersion = String.valueOf(groupVersion);
                groupPo.setGroupVersion(newVersion);
                groupPo.setLocalVersion(newVersion);
                isUpdate = true;
            }
            if (StringUtils.isNotEmpty(groupName)) {
                groupPo.setGroupName(groupName);
                isUpdate = true;
            }
            if (StringUtils.isNotEmpty(groupSource)) {
                groupPo.setGroupSource(groupSource);
                isUpdate = true;
            }
            if (isUpdate) {
                SelfStockDbHelper.getInstance().saveGroup(groupPo, false);
            }
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock setSelfGroupPoInfo >>>ex:" + ex);
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    /**
     * The two-group form of updateSelfGroupPo, with the same exactly-one-above version rule,
     * ending in a single combined save.
     */
    public void updateTwoSelfGroupPo(String stockGroupId1, String groupName1,
                                     String groupVersion1, String groupSource1,
                                     String stockGroupId2, String groupName2,
                                     String groupVersion2, String groupSource2) {
        SelfStockGroupPo groupPo1 = null;
        SelfStockGroupPo groupPo2 = null;
        // Each group is looked up only when both its id and its version are non-empty. A group
        // with a missing version is therefore never renamed here, even if a name is supplied.
        if (StringUtils.isNotEmpty(stockGroupId1) && StringUtils.isNotEmpty(groupVersion1)) {
            groupPo1 = getGroupPo(stockGroupId1);
        }
        if (StringUtils.isNotEmpty(stockGroupId2) && StringUtils.isNotEmpty(groupVersion2)) {
            groupPo2 = getGroupPo(stockGroupId2);
        }
        if (groupPo1 == null && groupPo2 == null) {
            return;
        }
        stateLock.writeLock().lock();
        try {
            boolean isUpdate = false;
            if (groupPo1 != null) {
                if (StringUtils.isNotEmpty(groupVersion1)) {
                    String version = groupPo1.getGroupVersion();
                    int ver = 0;
                    if (StringUtils.isNotEmpty(version)) {
                        ver = Integer.valueOf(version);
                    }
                    int newVer = Integer.valueOf(groupVersion1);
                    ver++;
                    if (ver == newVer) {
                        groupPo1.setGroupVersion(groupVersion1);
                        isUpdate = true;
                    }
                }
                if (StringUtils.isNotEmpty(groupName1)) {
                    groupPo1.setGroupName(groupName1);
                    isUpdate = true;
                }
                if (StringUtils.isNotEmpty(groupSource1)) {
                    groupPo1.setGroupSource(groupSource1);
                    isUpdate = true;
                }
            }
            if (groupPo2 != null) {
                if (StringUtils.isNotEmpty(groupVersion2)) {
                    String version = groupPo2.getGroupVersion();
                    int ver = 0;
                    if (StringUtils.isNotEmpty(version)) {
                        ver = Integer.valueOf(version);
                    }
                    int newVer = Integer.valueOf(groupVersion2);
                    ver++;
                    if (ver == newVer) {
                        groupPo2.setGroupVersion(groupVersion2);
                        isUpdate = true;
                    }
                }
                if (StringUtils.isNotEmpty(groupName2)) {
                    groupPo2.setGroupName(groupName2);
                    isUpdate = true;
                }
                if (StringUtils.isNotEmpty(groupSource2)) {
                    groupPo2.setGroupSource(groupSource2);
                    isUpdate = true;
                }
            }
            if (isUpdate) {
                // One of the two groups may be null here when only the other one was found.
                SelfStockDbHelper.getInstance().saveTwoGroups(groupPo1, groupPo2, false);
            }
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock updateTwoSelfGroupPo >>>ex:" + ex);
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    /**
     * Each element is an {groupId, version} pair. The version is set without any ordering check,
     * and all touched groups are written in one synchronous database update while the write lock
     * is held.
     */
    public void updateSelfGroupPos(List<String[]> groupInfos) {
        if (groupInfos == null) {
            return;
        }
        if (AccountManager.isLogin() == false) {
            return;
        }
        stateLock.writeLock().lock();
        try {
            int size = groupInfos.size();
            List<SelfStockGroupPo> groupPos = new ArrayList<SelfStockGroupPo>(size);
            for (int i = 0; i < size; i++) {
                String[] item = groupInfos.get(i);
                String groupId = item[0];
                String groupVersion = item[1];
                // An id that is not in memory makes getGroupPo return null. The resulting
                // exception is logged, and the database update for the whole batch is then
                // skipped, although versions set earlier in the loop stay in memory.
                SelfStockGroupPo groupPo = getGroupPo(groupId);
                groupPos.add(groupPo);
                groupPo.setGroupVersion(groupVersion);
            }
            SelfStockDbHelper.getInstance().updateGroups(groupPos);
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock updateSelfGroupPos >>>ex:" + ex);
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    /**
     * Replaces the stock list of a group object the caller already holds. The object is not
     * checked against the managed list, and the save runs later on a worker thread through
     * syncGroup.
     */
    public void updateStocksOnGroup(SelfStockGroupPo saveGroup,
                                    ArrayList<SelfStockPo> stocks) {
        if (saveGroup == null) {
            return;
        }
        if (stocks == null) {
            return;
        }
        stateLock.writeLock().lock();
        try {
            saveGroup.setSelfStockPos(stocks);
            syncGroup(saveGroup);
        } catch (Exception e) {
            Logger.error("SelfStockManagerself stock updateStocksOnGroupId >>>ex:" + e);
        } finally {
            stateLock.writeLock().unlock();
        }
    }

    /**
     * Adds a stock to the default group or to the group in use. Returns true when the stock was
     * added or was already present, and false on an empty code or on any exception, which is not
     * logged here.
     */
    public boolean addSelfStock(String codeWithMarket, String name,
                                boolean isDefaultGroup) {
        boolean result = false;
        if (StringUtils.isEmpty(codeWithMarket)) {
            return result;
        }
        stateLock.writeLock().lock();
        try {
            do {
                // getGroup returns the current group, and with false it marks the first group as
                // in use if none is. With an empty list there is no group, and the call ends in
                // the false result.
                SelfStockGroupPo group = getGroup(isDefaultGroup);
                ArrayList<SelfStockPo> selfStocks = group.getSelfStockPos();
                if (selfStocks == null) {
                    selfStocks = new ArrayList<SelfStockPo>();
                    group.setSelfStockPos(selfStocks);
                }
                int haveSelfStockHoldNum = 0;
                String groupId = group.getGroupId();
                int size = selfStocks.size();
                boolean isSelfStockTask = SelfStockSwitch.isEnabled();
                Vector<String> stockCodes = null;
                if (isSelfStockTask) {
                    stockCodes = new Vector<String>(size + 1);
                }
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        SelfStockPo selfStockPo = selfStocks.get(i);
                        if (selfStockPo == null) continue;
                        String code = selfStockPo.getCodeWithMarket();
                        // A stock already in the group returns true at once, without a version
                        // bump, a scheduler call or a save. The finally block still releases the
                        // lock.
                        if (codeWithMarket.equals(code)) {
                            // already in the group
                            return true;
                        }
                        // Hold stocks are kept at the front of the list by setHold, so counting
                        // them gives the index just past the hold block.
                        if (selfStockPo.isHold()) {
                            haveSelfStockHoldNum++;
                        }
                        if (stockCodes != null) {
                            stockCodes.add(code);
                        }
                    }
                }
                String uid = AccountManager.isLogin() ? AccountManager
                        .AccountInfo.getUID() : "eastmoneyAnonymousUid";
                SelfStockPo stockPo = new SelfStockPo(uid, group.getGroupId(),
                        new StockInfoPo(codeWithMarket, name)
                );
                // With the switch on, the stock is appended at the end. Otherwise it is inserted
                // right after the hold stocks. For example, [H1, H2, A, B] gets the new stock at
                // index 2, ahead of A. The matching RefreshScheduler call mirrors that position.
                if (isSelfStockTask) {
                    selfStocks.add(stockPo);
                    stockCodes.add(codeWithMarket);
                    RefreshScheduler.getInstance()
                            .addStockToEnd(groupId, StockCodeListUtils.fromCode(codeWithMarket));
                } else {
                    selfStocks.add(haveSelfStockHoldNum, stockPo);
                    RefreshScheduler.getInstance()
                            .addStock(groupId, StockCodeListUtils.fromCode(codeWithMarket));
                }
                // The local version is bumped before the save is queued, so the stored group
                // carries the new version.
                group.increaseLocalVersion();
                syncGroup(group);
                result = true;
            } while (false);
        } catch (Exception ex) {
            result = false;
        } finally {
            stateLock.writeLock().unlock();
        }
        return result;
    }

    /**
     * A stock that needs none of the limit checks before it is added: the group is not full and
     * the stock is no Hong Kong stock or index.
     */
    public boolean canAddDirectly(String codeWithMarket, boolean isDefaultGroup) {
        return !isFull(isDefaultGroup) && !StockCodeUtil.isHkStock(codeWithMarket)
                && !StockCodeUtil.isHkIndex(codeWithMarket);
    }

    /**
     * Adds the stock under its name in the stock table.
     */
    public boolean addDirectly(String codeWithMarket, boolean isDefaultGroup) {
        return addSelfStock(codeWithMarket, StockDataBaseHelper.getInstance().queryNameByCode(codeWithMarket),
                isDefaultGroup);
    }

    /**
     * Sets or clears the hold flag of a stock in the default group and moves it so that hold
     * stocks stay at the front. Returns the matched stock, or null when the code is empty or not
     * in the default group. All early exits use break, so the finally block always releases the
     * write lock.
     */
    public SelfStockPo setHold(String codeWithMarket, boolean isSetHold) {
        SelfStockPo result = null;
        do {
            if (StringUtils.isEmpty(codeWithMarket)) {
                break;
            }
            stateLock.writeLock().lock();
            try {
                SelfStockGroupPo groupPo = getGroup(true);
                ArrayList<SelfStockPo> selfStocks = groupPo.getSelfStockPos();
                if (selfStocks == null) {
                    break;
                }
                int size = selfStocks.size();
                if (size == 0) {
                    break;
                }
                SelfStockPo selfStockPo = null;
                int haveSelfStockHoldNum = 0;
                // The loop runs to the end, so the count includes the target itself when it is
                // already a hold stock. The clear branch below relies on that.
                for (int i = 0; i < size; i++) {
                    SelfStockPo item = selfStocks.get(i);
                    if (item == null) continue;
                    String code = item.getCodeWithMarket();
                    if (code == null) continue;
                    if (codeWithMarket.equals(code)) {
                        selfStockPo = item;
                    }
                    if (item.isHold()) {
                        haveSelfStockHoldNum++;
                    }
                }
                if (selfStockPo == null) {
                    break;
                }
                result = selfStockPo;
                if (selfStockPo.isHold() != isSetHold) {
                    if (isSetHold) {
                        // A stock set to hold moves to index 0, ahead of the existing hold stocks.
                        selfStockPo.setSortIndex(0);
                        selfStockPo.setHoldState(1);
                        moveSelfStock(0, selfStockPo, selfStocks);
                    } else {
                        // A stock being cleared is itself one of the counted holds, so holdCount -
                        // 1 is the last slot of the hold block. After removal and reinsertion it
                        // sits first among the non-hold stocks. For example, clearing H1 in [H1,
                        // H2, H3, A] gives [H2, H3, H1, A].
                        int index = haveSelfStockHoldNum - 1;
                        selfStockPo.setSortIndex(index);
                        selfStockPo.setHoldState(0);
                        moveSelfStock(index, selfStockPo, selfStocks);
                    }
                    syncGroup(groupPo);
                }
                // The hold-group bookkeeping runs even when the flag was already in the requested
                // state, so the hold group's version is bumped and RefreshScheduler is told again.
                // syncGroup ignores a null hold group.
                if (AccountManager.isLogin()) {
                    SelfStockGroupPo holdGroupPo = getHoldGroup();
                    if (holdGroupPo != null) {
                        holdGroupPo.increaseLocalVersion();
                        String holdGroupId = holdGroupPo.getGroupId();
                        if (isSetHold) {
                            RefreshScheduler.getInstance()
                                    .setHold(holdGroupId, StockCodeListUtils
                                            .fromCode(codeWithMarket));
                        } else {
                            RefreshScheduler.getInstance()
                                    .cancelHold(holdGroupId, StockCodeListUtils
                                            .fromCode(codeWithMarket));
                        }
                    }
                    syncGroup(holdGroupPo);
                }
            } catch (Exception ex) {
                Logger.error("SelfStockManagerself stock setHold codeWithMarket:" +
                        codeWithMarket + ">>>ex:" + ex);
            } finally {
                stateLock.writeLock().unlock();
            }
        } while (false);
        return result;
    }

    /**
     * Looks only at the default group. A code missing from it counts as not held.
     */
    public boolean isHold(String codeWithMarket) {
        boolean result = false;
        SelfStockPo selfStockPo = getSelfStock(codeWithMarket, true);
        if (selfStockPo == null) {
            return result;
        }
        return selfStockPo.isHold();
    }

    /**
     * Collects the codes of hold stocks from a list the caller passes in, not from the managed
     * groups. Anonymous users always get an empty Vector.
     */
    public Vector<String> getSelfStockHoldCodes(ArrayList<SelfStockPo> stocks) {
        Vector<String> result = new Vector<String>();
        if (!AccountManager.isLogin()) {
            return result;
        }
        stateLock.readLock().lock();
        try {
            if (stocks != null) {
                do {
                    int size = stocks.size();
                    for (int i = 0; i < size; i++) {
                        SelfStockPo item = stocks.get(i);
                        if (item == null) continue;
                        String code = item.getCodeWithMarket();
                        if (item.isHold()) {
                            result.add(code);
                        }
                    }
                } while (false);
            }
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock getSelfStockHoldCodes >>>ex:" + ex);
        } finally {
            stateLock.readLock().unlock();
        }
        return result;
    }

    /**
     * Renames every copy of each given stock across all groups, persists the new infos on a worker
     * thread, and then broadcasts RECEIVE_REFRESH. The work is one pass per incoming stock over
     * every stock of every group.
     */
    public void updateStockBaseInfo(final List<StockInfoPo> stockValues) {
        if (stockValues == null) {
            return;
        }
        stateLock.writeLock().lock();
        try {
            int groupSize = groups.size();
            int size = stockValues.size();
            for (int i = 0; i < size; i++) {
                StockInfoPo stockValuePo = stockValues.get(i);
                if (stockValuePo == null) continue;
                String codeWithMarket = stockValuePo
                        .getCodeWithMarket();
                if (StringUtils.isEmpty(codeWithMarket)) {
                    continue;
                }
                for (int j = 0; j < groupSize; j++) {
                    SelfStockGroupPo group = groups.get(j);
                    if (group == null) continue;
                    ArrayList<SelfStockPo> stocks = group
                            .getSelfStockPos();
                    if (stocks == null) {
                        continue;
                    }
                    int mSize = stocks.size();
                    if (mSize == 0) {
                        continue;
                    }
                    for (int k = 0; k < mSize; k++) {
                        SelfStockPo selfStockPo = stocks.get(k);
                        if (selfStockPo == null) continue;
                        if (selfStockPo.getStockInfoPo() == null) continue;
                        String code = selfStockPo.getCodeWithMarket();
                        if (StringUtils.isEmpty(code)) {
                            continue;
                        }
                        // A stock is matched by its code-with-market string. Only the name is
                        // copied; other fields of the incoming info are written only by the
                        // background database update.
                        if (code.equals(codeWithMarket)) {
                            selfStockPo.getStockInfoPo()
                                    .setName(stockValuePo.getName());
                        }
                    }
                }
            }

            EMThreadFactory.newThread().start(new Runnable() {

                @Override
                public void run() {
                    SelfStockDbHelper.getInstance().updateStockInfos(stockValues);
                }

            });
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock updateStockBaseInfo >>>ex:" + ex);
        } finally {
            stateLock.writeLock().unlock();
        }
        // The broadcast is sent after the lock is released and even when the update threw, so
        // listeners refresh in every case.
        Intent intent = new Intent();
        intent.setAction("RECEIVE_REFRESH");
        LocalBroadcastUtil.sendBroadcastWithoutContext(intent);
    }

    /**
     * Refreshes the stored info of one stock in the group in use from the local stock table and
     * returns that stock. Returns null when the code is empty or the group in use does not hold
     * it.
     */
    public SelfStockPo updateSelfStockValue(String codeWithMarket) {
        SelfStockPo selfStockPo = null;
        do {
            if (StringUtils.isEmpty(codeWithMarket)) {
                break;
            }
            stateLock.writeLock().lock();
            try {
                boolean isUpdateDb = false;
                selfStockPo = getSelfStock(codeWithMarket, false);
                if (selfStockPo == null) {
                    break;
                }
                final StockInfoPo stockValuePo = selfStockPo
                        .getStockInfoPo();
                StockDataBaseHelper.StockRecord stockRecord = StockDataBaseHelper
                        .getInstance()
                        .queryStockByCode(codeWithMarket);
                if (stockRecord != null) {
                    String newName = stockRecord.name;
                    // The name is replaced only when both the old and the new name are non-empty
                    // and differ, so an empty name in either place never overwrites the other.
                    if (StringUtils.isNotEmpty(stockValuePo.getName())
                            && StringUtils.isNotEmpty(newName)) {
                        if (!newName.equals(stockValuePo.getName())) {
                            stockValuePo.setName(newName);
                            isUpdateDb = true;
                        }
                    }
                    // Table code and market are replaced when the new value is non-empty and the
                    // stored one is null or different. The type is replaced whenever it differs,
                    // including when the record's type is 0.
                    String newTableCode = stockRecord.code;
                    if (StringUtils.isNotEmpty(newTableCode)) {
                        if (stockValuePo.getTableCode() == null ||
                                stockValuePo.getTableCode() != null && !newTableCode.equals
                                        (stockValuePo.getTableCode())) {
                            stockValuePo.setTableCode(newTableCode);
                            isUpdateDb = true;
                        }
                    }
                    String newMarket = stockRecord.market;
                    if (StringUtils.isNotEmpty(newMarket)) {
                        if (stockValuePo.getMarket() == null ||
                                stockValuePo.getMarket() != null && !newMarket.equals
                                        (stockValuePo.getMarket())) {
                            stockValuePo.setMarket(newMarket);
                            isUpdateDb = true;
                        }
                    }
                    int type = stockRecord.type;
                    if (type != stockValuePo.getType()) {
                        stockValuePo.setType(type);
                        isUpdateDb = true;
                    }
                }
                if (isUpdateDb) {
                    // The change is persisted only when the resulting name is valid and is not
                    // just the code itself. The in-memory changes stay either way.
                    if (isInvalidName(stockValuePo.getName()) == false && stockValuePo.getName()
                            .equals(codeWithMarket) == false) {
                        EMThreadFactory.newThread().start(new Runnable() {

                            @Override
                            public void run() {
                                SelfStockDbHelper.getInstance().updateStockInfo(stockValuePo);
                            }

                        });
                    }
                }
            } catch (Exception ex) {
                Logger.error("SelfStockManagerself stock updateSelfStockValue codeWithMarket:" + codeWithMarket
                        + ">>>ex:" + ex);
            } finally {
                stateLock.writeLock().unlock();
            }
        } while (false);
        return selfStockPo;
    }

    /**
     * With false this removes from the group in use, with true from the default group.
     */
    public boolean removeSelfStock(String codeWithMarket, boolean isDefaultGroup) {
        SelfStockGroupPo group = getGroup(isDefaultGroup);
        return removeSelfStock(group, codeWithMarket);
    }

    /**
     * Removes the first stock matching the code from the group. Returns true when the group is
     * null or the code is absent, and false only when an exception was logged. The database delete
     * runs on a worker thread, while the list change and the scheduler call happen at once.
     */
    public boolean removeSelfStock(final SelfStockGroupPo group, final String codeWithMarket) {
        boolean result = true;
        do {
            if (group == null) {
                break;
            }
            final String groupId = group.getGroupId();
            stateLock.writeLock().lock();
            try {
                List<SelfStockPo> selfStocks = group.getSelfStockPos();
                if (selfStocks == null) {
                    break;
                }
                int size = selfStocks.size();
                SelfStockPo mSelfStockPo = null;
                for (int i = 0; i < size; i++) {
                    SelfStockPo item = selfStocks.get(i);
                    if (item == null) continue;
                    String itemCodeWithMarket = item.getCodeWithMarket();
                    if (itemCodeWithMarket == null) continue;
                    if (codeWithMarket.equals(itemCodeWithMarket)) {
                        mSelfStockPo = item;
                        break;
                    }
                }
                if (mSelfStockPo != null) {
                    group.increaseLocalVersion();
                    selfStocks.remove(mSelfStockPo);
                    EMThreadFactory.newThread().start(new Runnable() {

                        @Override
                        public void run() {
                            SelfStockDbHelper.getInstance().deleteStock(group, codeWithMarket);
                        }

                    });
                    // The hold group id is passed along so RefreshScheduler can update the hold
                    // group as well. It is "" when there is no hold group or the user is
                    // anonymous.
                    String holdGroupId = getHoldGroupId();
                    RefreshScheduler.getInstance()
                            .removeStock(groupId, StockCodeListUtils
                                    .fromCode(codeWithMarket), holdGroupId);
                }
            } catch (Exception ex) {
                result = false;
                Logger.error("SelfStockManagerself stock removeSelfStock codeWithMarket" +
                        codeWithMarket + " groupId:" + groupId + ">>>ex:" + ex);
            } finally {
                stateLock.writeLock().unlock();
            }
        } while (false);
        return result;
    }

    /**
     * Removes several codes from one group, matching each code to the first stock with that code.
     * Codes not found are skipped. The version is bumped and the delete and scheduler calls run
     * even when nothing matched.
     */
    public void removeSelfStocks(Vector<String> stockCodes,
                                 boolean isDefaultGroup) {
        do {
            if (stockCodes == null) {
                return;
            }
            final int codeSize = stockCodes.size();
            if (codeSize == 0) {
                return;
            }
            SelfStockGroupPo group = getGroup(isDefaultGroup);
            stateLock.writeLock().lock();
            try {
                final ArrayList<SelfStockPo> removeSelfStock = new ArrayList<SelfStockPo>(codeSize);
                String holdGroupId = null;
                // The hold group id is sent only for a logged-in user removing from the default
                // group; otherwise null is passed.
                if (AccountManager.isLogin() && group.isDefaultGroup()) {
                    holdGroupId = getHoldGroupId();
                }
                ArrayList<SelfStockPo> localSelfStocks = group.getSelfStockPos();
                int sSize = localSelfStocks.size();
                for (int i = 0; i < codeSize; i++) {
                    final String code = stockCodes.get(i);
                    for (int j = 0; j < sSize; j++) {
                        SelfStockPo stock = localSelfStocks.get(j);
                        if (stock == null) continue;
                        if (stock.getCodeWithMarket()
                                .equals(code)) {
                            removeSelfStock.add(stock);
                            break;
                        }
                    }
                }
                group.increaseLocalVersion();
                // removeAll removes every element equal to a collected stock, so the in-memory
                // list and the stocks handed to the database delete are chosen by the same match.
                localSelfStocks.removeAll(removeSelfStock);
                EMThreadFactory.newThread().start(new Runnable() {

                    @Override
                    public void run() {
                        SelfStockDbHelper.getInstance().deleteStocks(group, removeSelfStock);
                    }

                });
                RefreshScheduler
                        .getInstance()
                        .removeStocks(group
                                        .getGroupId(),
                                StockCodeListUtils.fromCodes(stockCodes), holdGroupId);
            } catch (Exception ex) {
                Logger.error("SelfStockManagerself stock removeSelfStocks on groupId:" +
                        group.getGroupId() + " >>>ex:" + ex);
            } finally {
                stateLock.writeLock().unlock();
            }
        } while (false);
    }

    /**
     * Empty names, "null" and "--" count as invalid.
     */
    public static boolean isInvalidName(String name) {
        boolean result = true;
        if (!TextUtils.isEmpty(name)) {
            String trimmed = name.trim();
            // The check is case-insensitive and ignores surrounding spaces, so "  NULL " and " --
            // " both count as invalid.
            if (!trimmed.toLowerCase().equals("null") && !trimmed.equals("--")) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Looks the stock up in the default group or the group in use. When the stock is absent or its
     * name is invalid, returns the code itself or "", depending on isReturnCodeWhenInvalid.
     */
    public String getStockName(String codeWithMarket,
                               boolean isDefaultGroup, boolean isReturnCodeWhenInvalid) {
        String name = null;
        SelfStockPo selfStockPo = getSelfStock(codeWithMarket,
                isDefaultGroup);
        if (selfStockPo != null) {
            name = selfStockPo.getStockInfoPo().getName();
            if (name != null) {
                name = name.trim();
            }
        }
        if (isInvalidName(name)) {
            if (isReturnCodeWhenInvalid) {
                return codeWithMarket;
            } else {
                return "";
            }
        }
        return name;
    }

    /**
     * Returns the group's live list without taking the lock. Every caller here holds the read or
     * write lock before calling it and before touching the list.
     */
    private ArrayList<SelfStockPo> getSelfStockList(boolean isDefaultGroup) {
        SelfStockGroupPo group = getGroup(isDefaultGroup);
        if (group == null) {
            return null;
        }
        return group.getSelfStockPos();
    }

    /**
     * The clone copies the list only, so callers may add or remove entries freely but share the
     * SelfStockPo objects with the manager. Never returns null.
     */
    public ArrayList<SelfStockPo> getCopySelfStockList(boolean isDefaultGroup) {
        ArrayList<SelfStockPo> result = null;
        stateLock.readLock().lock();
        try {
            ArrayList<SelfStockPo> selfStockPos = getSelfStockList(isDefaultGroup);
            if (selfStockPos != null) {
                result = (ArrayList<SelfStockPo>) selfStockPos.clone();
            }
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock getCopySelfStockList isDefault:" + isDefaultGroup
                    + ">>>ex:" + ex);
        } finally {
            stateLock.readLock().unlock();
        }
        if (result == null) {
            result = new ArrayList<SelfStockPo>();
        }
        return result;
    }

    /**
     * The stock is removed by equality and then reinserted, so newPosition counts positions after
     * the removal.
     */
    private void moveSelfStock(int newPosition, SelfStockPo selfStockPo,
                               ArrayList<SelfStockPo> selfStocks) {
        if (selfStockPo == null || selfStocks == null) {
            return;
        }
        selfStocks.remove(selfStockPo);
        selfStocks.add(newPosition, selfStockPo);
    }

    /**
     * Returns the first stock in the chosen group whose code matches exactly, or null. A null
     * codeWithMarket makes the equals call throw, and that exception is logged with a null result.
     */
    public SelfStockPo getSelfStock(String codeWithMarket, boolean isDefaultGroup) {
        SelfStockPo result = null;
        stateLock.readLock().lock();
        try {
            ArrayList<SelfStockPo> selfStocks = getSelfStockList(isDefaultGroup);
            do {
                if (selfStocks == null) {
                    break;
                }
                int size = selfStocks.size();
                for (int i = 0; i < size; i++) {
                    SelfStockPo mSelfStockPo = selfStocks.get(i);
                    if (mSelfStockPo == null) continue;
                    String itemCodeWithMarket = mSelfStockPo.getCodeWithMarket();
                    if (itemCodeWithMarket == null) continue;
                    if (codeWithMarket.equals(itemCodeWithMarket)) {
                        result = mSelfStockPo;
                        break;
                    }
                }
            } while (false);
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock getSelfStock codeWithMarket:" + codeWithMarket + ">>>ex:" + ex);
        } finally {
            stateLock.readLock().unlock();
        }
        return result;
    }

    /**
     * Codes come out in list order, hold stocks first. Null entries are skipped, but a stock with
     * a null code adds null to the Vector.
     */
    public Vector<String> getSelfStockCodes(boolean isDefaultGroup) {
        Vector<String> result = new Vector<String>();
        stateLock.readLock().lock();
        try {
            do {
                ArrayList<SelfStockPo> selfStocks = getSelfStockList(isDefaultGroup);
                if (selfStocks == null) {
                    break;
                }
                int size = selfStocks.size();
                if (size == 0) {
                    break;
                }
                for (int i = 0; i < size; i++) {
                    SelfStockPo mSelfStockPo = selfStocks.get(i);
                    if (mSelfStockPo == null) continue;
                    result.add(mSelfStockPo
                            .getCodeWithMarket());
                }
            } while (false);
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock getSelfStockCodes isDefault:" +
                    isDefaultGroup + ">>>ex:" + ex);
        } finally {
            stateLock.readLock().unlock();
        }
        return result;
    }

    public int getSelfStocksSize(boolean isDefaultGroup) {
        int result = 0;
        stateLock.readLock().lock();
        try {
            ArrayList<SelfStockPo> selfStocks = getSelfStockList(isDefaultGroup);
            if (selfStocks != null) {
                result = selfStocks.size();
            }
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock getSelfStocksSize >>>ex:" + ex);
        } finally {
            stateLock.readLock().unlock();
        }
        return result;
    }

    public int getStockCount(boolean isDefaultGroup) {
        return getSelfStocksSize(isDefaultGroup);
    }

    /**
     * 500 stocks is the per-group limit, shared with getGroupListHaveStock and addStockOnGroups.
     */
    public boolean isFull(boolean isDefaultGroup) {
        return getSelfStocksSize(isDefaultGroup) >= 500;
    }

    public boolean isEmpty(boolean isDefaultGroup) {
        return getSelfStocksSize(isDefaultGroup) <= 0;
    }

    public boolean isHaveSelfStock(String codeWithMarket, boolean isDefaultGroup) {
        boolean result = false;
        result = getSelfStock(codeWithMarket, isDefaultGroup) == null ? false : true;
        return result;
    }

    /**
     * Searches every group, the hold group included, and returns true on the first match. The
     * finally block releases the lock even on that early return.
     */
    public boolean isHaveSelfStockByCode(String codeWithMarket) {
        stateLock.readLock().lock();
        try {
            do {
                int size = groups.size();
                for (int i = 0; i < size; i++) {
                    SelfStockGroupPo group = groups.get(i);
                    if (group == null) continue;
                    ArrayList<SelfStockPo> selfStocks = group.getSelfStockPos();
                    if (selfStocks == null) continue;
                    int sSize = selfStocks.size();
                    for (int j = 0; j < sSize; j++) {
                        SelfStockPo mSelfStockPo = selfStocks.get(j);
                        if (mSelfStockPo == null) continue;
                        String itemCodeWithMarket = mSelfStockPo.getCodeWithMarket();
                        if (itemCodeWithMarket == null) continue;
                        if (codeWithMarket.equals(itemCodeWithMarket)) {
                            return true;
                        }
                    }
                }
            } while (false);
        } catch (Exception ex) {
            Logger.error("SelfStockManagerisHaveSelfStockByCode codeWithMarket:" + codeWithMarket + ">>>ex:" + ex);
        } finally {
            stateLock.readLock().unlock();
        }
        return false;
    }

    public boolean isGetStockOnGroup(SelfStockGroupPo groupPo) {
        boolean result = false;
        stateLock.readLock().lock();
        try {
            result = groupPo.isGetStock();
        } catch (Exception e) {
            Logger.error("SelfStockManagerself stock isGetStockOnGroup >>>ex:" + e);
        } finally {
            stateLock.readLock().unlock();
        }
        return result;
    }

    /**
     * The file holds entries separated by ";", and each entry's first comma-separated field is the
     * stock code. Entries whose code does not convert to a code with market are skipped. For
     * example, "600000,x;abc" yields one stock when only the first code converts. A missing file
     * gives an empty list.
     */
    private ArrayList<SelfStockPo> parseSelfStocks(String groupId, String fileName) {
        ArrayList<SelfStockPo> results = new ArrayList<SelfStockPo>();
        String fileContent = ContentUtil.readFile(fileName);
        if (fileContent != null) {
            String[] selfStocks = fileContent
                    .split(";");
            for (String selfStock : selfStocks) {
                String[] stock = selfStock.split(",");
                String codeWithMarket = StockCodeUtil.toCodeWithMarket(stock[0]);
                if (StringUtils.isEmpty(codeWithMarket)) {
                    continue;
                }
                SelfStockPo selfStockPo = SelfStockGroupParser
                        .buildStockPo(groupId,
                                codeWithMarket, true);
                if (selfStockPo != null) {
                    results.add(selfStockPo);
                }
            }
        }
        return results;
    }

    /**
     * Runs the load on a worker thread and hands the result to the main-thread handler. The user
     * identity is read at start, so a login change during the load is detected later in
     * resetSelfStockData.
     */
    public void initSelfStock() {
        EMThreadFactory.newThread().start(new Runnable() {

            @Override
            public void run() {
                boolean isLogin = AccountManager.isLogin();
                final String uid = isLogin ? AccountManager
                        .AccountInfo.getUID() : "eastmoneyAnonymousUid";
                ArrayList<SelfStockGroupPo> mGroups = SelfStockDbHelper.getInstance()
                        .queryGroups(uid);
                String defalutGroupId = null;
                if (isLogin) {
                    defalutGroupId = AccountManager.AccountInfo
                            .getStockGroupId();
                } else {
                    defalutGroupId = "eastmoneyAnonymousGroupId";
                }
                int defaultSize = 0;
                int mGroupSize = mGroups.size();
                do {
                    // A lone stored group is renamed to the fixed default name and marked as in
                    // use, so a single-group account always has a current group.
                    if (mGroupSize == 1) {
                        mGroups.get(0).setGroupName("自选股");
                        mGroups.get(0).setUsing(true);
                    }
                    if (mGroupSize != 0) {
                        for (int i = 0; i < mGroupSize; i++) {
                            SelfStockGroupPo group = mGroups.get(i);
                            if (group == null) continue;
                            if (group.isHold()) {
                                continue;
                            }
                            boolean getStock = group.isGetStock();
                            // Stocks are read only for the default group and for groups flagged to
                            // get stocks; hold groups are skipped. Other groups keep a null stock
                            // list until something fills it, which makes getGroupListHaveStock
                            // leave them out.
                            if (group.isDefaultGroup() || getStock) {
                                String groupId = group.getGroupId();
                                ArrayList<SelfStockPo> stocks = SelfStockDbHelper.getInstance()
                                        .queryStocks(uid, groupId);
                                group.setSelfStockPos(stocks);
                                if (group.isDefaultGroup()) {
                                    group.setUsing(true);
                                    defaultSize = stocks != null ? stocks.size()
                                            : 0;
                                    defalutGroupId = groupId;
                                }
                            }
                        }
                        break;
                    } else {
                        // With no stored groups, a default group is created. A leftover stock file
                        // is imported into it if present (syncstock.txt when logged in, blog.txt
                        // otherwise) and then deleted, so the import happens only once.
                        File fp = AppContext.getContext().getFilesDir();
                        // When the account has no stock group id, one is derived from the uid with
                        // a "GroupId" suffix.
                        if (StringUtils.isEmpty(defalutGroupId)) {
                            defalutGroupId = AccountManager
                                    .AccountInfo.getUID()
                                    + "GroupId";
                        }
                        ArrayList<SelfStockPo> selfStocks = null;
                        if (fp.exists()) {
                            String saveName = isLogin ? "syncstock.txt"
                                    : "blog.txt";
                            File file = new File(fp, saveName);
                            if (file.exists()) {
                                selfStocks = parseSelfStocks(defalutGroupId, saveName);
                                file.delete();
                            }
                        }
                        if (selfStocks == null) {
                            selfStocks = new ArrayList<SelfStockPo>();
                        }
                        SelfStockGroupPo newGroup = new SelfStockGroupPo(uid,
                                defalutGroupId, "自选股", "0", "mobile",
                                DeviceInfo.getVersionName()
                        );
                        newGroup.setUsing(true);
                        newGroup.setSelfStockPos(selfStocks);
                        defaultSize = selfStocks.size();
                        // The new group is saved synchronously on this worker thread before it is
                        // posted, so the database already holds it when the handler installs the
                        // list.
                        SelfStockDbHelper.getInstance().saveGroup(newGroup, true);
                        mGroups.add(newGroup);
                        break;

                    }
                } while (false);
                // The index and display-key settings are bound to the loaded groups here, off the
                // main thread, so the groups arrive fully configured.
                SelfStockHelper.bindIndexPos(SelfStockDbHelper.getInstance().queryIndexPos(uid), mGroups, true);
                SelfStockTableHelper
                        .bindDisplayKeys(SelfStockDbHelper.getInstance()
                                .queryDisplayKeyConfigs("self_stock_table_ps_id", uid, null,
                                        0), mGroups, true);
                Logger.info("SelfStockManager", "init self stock from local uid:" +
                        uid + " groupPo size:" + mGroups.size() + " default " +
                        "group id:" + defalutGroupId + " size:" + defaultSize);
                Message message = handler
                        .obtainMessage(11111);
                Bundle bundle = new Bundle();
                bundle.putSerializable("GET_SELF_STOCK_GROUP_LIST",
                        mGroups);
                // The uid used for the load travels with the groups, so resetSelfStockData can
                // tell whether the account changed meanwhile.
                bundle.putString("LOGIN_STATE", uid);
                message.setData(bundle);
                message.sendToTarget();
            }

        });
    }

    /**
     * Bound to the main looper, so resetSelfStockData, and with it the INIT_SUCCESS broadcast,
     * always runs on the main thread. Message codes other than the one posted by initSelfStock are
     * ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            do {
                if (msg == null) {
                    break;
                }
                Bundle bundle = msg.getData();
                if (bundle == null) {
                    break;
                }
                Logger.info("SelfStockManager", "init self stock " +
                        "handleMessage msg.what:" + msg.what);
                switch (msg.what) {
                    case 11111:
                        Serializable ser = bundle
                                .getSerializable("GET_SELF_STOCK_GROUP_LIST");
                        ArrayList<SelfStockGroupPo> groups = null;
                        if (ser != null) {
                            groups = (ArrayList<SelfStockGroupPo>) ser;
                        }
                        String loginState = bundle
                                .getString("LOGIN_STATE", "");
                        getInstance().resetSelfStockData(groups, loginState);
                        break;
                }
            } while (false);
        }

    };

    /**
     * Installs groups loaded by initSelfStock, but only if they still belong to the current user.
     * The match is tried first against the uid recorded at load time and then against the uid of
     * the first group.
     */
    public void resetSelfStockData(ArrayList<SelfStockGroupPo> groups,
                                   String loginState) {
        boolean isSend = false;
        stateLock.writeLock().lock();
        try {
            String uid = AccountManager.isLogin() ? AccountManager
                    .AccountInfo.getUID() : "eastmoneyAnonymousUid";
            // For example, a load started anonymously that finishes after login carries the
            // anonymous uid, fails both checks, and is dropped without a broadcast, so stale
            // groups never replace the logged-in user's data.
            if (StringUtils.isNotEmpty(loginState) && loginState.equals(uid)) {
                this.groups.clear();
                if (groups != null) {
                    this.groups.addAll(groups);
                }
                isSend = true;
            } else {
                String oldGroupUid = null;
                if (groups != null) {
                    oldGroupUid = groups.get(0).getUid();
                }
                if (StringUtils.isNotEmpty(uid) && StringUtils.isNotEmpty(oldGroupUid)
                        && uid.equals(oldGroupUid)) {
                    this.groups.clear();
                    if (groups != null) {
                        this.groups.addAll(groups);
                    }
                    isSend = true;
                }
            }
        } catch (Exception ex) {
            // An exception, such as an empty group list failing the first-group lookup, still
            // sends INIT_SUCCESS, so listeners waiting for initialization are not left waiting.
            isSend = true;
            Logger.error("SelfStockManagerself stock resetSelfStockData >>>ex:" + ex);
        } finally {
            stateLock.writeLock().unlock();
        }
        if (isSend) {
            Intent intent = new Intent();
            intent.setAction("INIT_SUCCESS");
            LocalBroadcastUtil.sendBroadcastWithoutContext(intent);
        }
    }

    /**
     * Applies data synced from the server: the map replaces whole stock lists by group id, and the
     * list of codes is merged into the default group. Groups absent from memory are skipped. Every
     * changed group is marked as synced and saved in one background batch.
     */
    public void synDataOnGroup(Map<String, ArrayList<SelfStockPo>> groups, final List<String> list) {
        do {
            if (groups == null && list == null) {
                break;
            }
            stateLock.writeLock().lock();
            try {
                List<SelfStockGroupPo> saveGroups = new ArrayList<SelfStockGroupPo>();
                do {
                    if (groups == null) {
                        break;
                    }
                    for (Map.Entry<String, ArrayList<SelfStockPo>> entry : groups
                            .entrySet()) {
                        if (entry == null) {
                            continue;
                        }
                        String groupId = entry.getKey();
                        SelfStockGroupPo group = getGroupPo(groupId);
                        if (group == null) {
                            continue;
                        }
                        ArrayList<SelfStockPo> stocks = entry.getValue();
                        if (stocks == null) {
                            stocks = new ArrayList<SelfStockPo>();
                        }
                        group.setSelfStockPos(stocks);
                        group.setIsHavedSynServerData(true);
                        saveGroups.add(group);
                    }
                } while (false);
                do {
                    if (list == null) {
                        break;
                    }
                    SelfStockGroupPo group = getGroup(true);
                    ArrayList<SelfStockPo> oldStocks = group
                            .getSelfStockPos();
                    SelfStockGroupParser.mergeStocks(oldStocks, list);
                    group.setIsHavedSynServerData(true);
                    // A default group already saved through the map is not added twice.
                    if (saveGroups.contains(group) == false) {
                        saveGroups.add(group);
                    }
                } while (false);
                syncGroups(saveGroups);
            } catch (Exception e) {
                Logger.error("SelfStockManagerself stock synDataOnGroup >>>ex:" + e);
            } finally {
                stateLock.writeLock().unlock();
            }
        } while (false);
    }

    /**
     * Adds one stock to each listed group that lacks it and returns the groups changed, or null
     * for null or empty input. Hold groups and groups already at 500 stocks are skipped. The
     * caller must hold the write lock.
     */
    private List<SelfStockGroupPo> addStockOnGroups(StockInfoPo stockValuePo,
                                                    List<SelfStockGroupPo> groups) {
        List<SelfStockGroupPo> isModify = null;
        do {
            if (stockValuePo == null) {
                break;
            }
            if (groups == null) {
                break;
            }
            int size = groups.size();
            if (size == 0) {
                break;
            }
            isModify = new ArrayList<SelfStockGroupPo>(size);
            String codeWithMarket = stockValuePo
                    .getCodeWithMarket();
            boolean isSelfStockTask = SelfStockSwitch
                    .isEnabled();
            for (int i = 0; i < size; i++) {
                boolean isExitStock = false;
                SelfStockGroupPo group = groups.get(i);
                if (group.isHold()) {
                    continue;
                }
                ArrayList<SelfStockPo> selfStocks = group.getSelfStockPos();
                int mSize = 0;
                if (selfStocks == null) {
                    selfStocks = new ArrayList<SelfStockPo>();
                    group.setSelfStockPos(selfStocks);
                } else {
                    mSize = selfStocks.size();
                    // 500 or more counts as full, the same limit isFull uses.
                    if (mSize >= 500) {
                        continue;
                    }
                }
                int haveSelfStockHoldNum = 0;
                for (int j = 0; j < mSize; j++) {
                    SelfStockPo selfStockPo = selfStocks.get(j);
                    String code = selfStockPo.getCodeWithMarket();
                    // With the switch off, only the default group counts hold stocks. A
                    // non-default group keeps a count of 0, so it gets the new stock at index 0,
                    // while the default group gets it right after its hold block. With the switch
                    // on, every group gets it at the end.
                    if (isSelfStockTask == false && group.isDefaultGroup()) {
                        if (selfStockPo.isHold()) {
                            haveSelfStockHoldNum++;
                        }
                        if (code.equals(codeWithMarket)) {
                            isExitStock = true;
                            break;
                        }
                    } else {
                        if (code.equals(codeWithMarket)) {
                            isExitStock = true;
                            break;
                        }
                    }
                }
                if (isExitStock == false) {
                    if (isSelfStockTask) {
                        selfStocks.add(new SelfStockPo(AccountManager
                                .AccountInfo.getUID(),
                                group.getGroupId(), stockValuePo));
                    } else {
                        selfStocks.add(haveSelfStockHoldNum, new SelfStockPo(AccountManager
                                .AccountInfo.getUID(),
                                group.getGroupId(), stockValuePo));
                    }
                    isModify.add(group);
                }
            }
            // Changed groups get a version bump and are reported together as one comma-joined id
            // string. For example, groups A and C give "A,C".
            int isSize = isModify.size();
            if (isSize > 0) {
                StringBuilder groupIds = new StringBuilder();
                for (int i = 0; i < isSize; i++) {
                    SelfStockGroupPo mGroup = isModify.get(i);
                    mGroup.increaseLocalVersion();
                    groupIds.append(mGroup.getGroupId());
                    if (i < isSize - 1) {
                        groupIds.append(",");
                    }
                }
                if (isSelfStockTask) {
                    RefreshScheduler
                            .getInstance()
                            .addStockOnGroupsToEnd(groupIds.toString(), StockCodeListUtils
                                    .fromCode(codeWithMarket));
                } else {
                    RefreshScheduler
                            .getInstance()
                            .addStockOnGroups(groupIds.toString(), StockCodeListUtils
                                    .fromCode(codeWithMarket));
                }
            }
        } while (false);
        return isModify;
    }

    /**
     * Removes the first matching stock from each listed non-hold group and returns the groups
     * changed, or null for null or empty input. The caller must hold the write lock.
     */
    private List<SelfStockGroupPo> removeStockOnGroups(StockInfoPo stockValuePo,
                                                       List<SelfStockGroupPo> groups) {
        List<SelfStockGroupPo> isModify = null;
        do {
            if (stockValuePo == null) {
                break;
            }
            if (groups == null) {
                break;
            }
            int size = groups.size();
            if (size == 0) {
                break;
            }
            isModify = new ArrayList<SelfStockGroupPo>(size);
            String codeWithMarket = stockValuePo
                    .getCodeWithMarket();
            for (int i = 0; i < size; i++) {
                SelfStockGroupPo group = groups.get(i);
                if (group.isHold()) {
                    continue;
                }
                List<SelfStockPo> selfStocks = group
                        .getSelfStockPos();
                if (selfStocks == null) {
                    continue;
                }
                SelfStockPo selfStockPoMatch = null;
                int mSize = selfStocks.size();
                for (int j = 0; j < mSize; j++) {
                    SelfStockPo selfStockPo = selfStocks.get(j);
                    if (selfStockPo == null) continue;
                    String code = selfStockPo.getCodeWithMarket();
                    if (code == null) continue;
                    if (codeWithMarket.equals(code)) {
                        selfStockPoMatch = selfStockPo;
                        break;
                    }
                }
                if (selfStockPoMatch != null) {
                    selfStocks.remove(selfStockPoMatch);
                    isModify.add(group);
                }
            }
            int isSize = isModify.size();
            if (isSize > 0) {
                StringBuilder groupIds = new StringBuilder();
                for (int i = 0; i < isSize; i++) {
                    SelfStockGroupPo mGroup = isModify.get(i);
                    mGroup.increaseLocalVersion();
                    groupIds.append(mGroup.getGroupId());
                    if (i < isSize - 1) {
                        groupIds.append(",");
                    }
                }
                RefreshScheduler
                        .getInstance()
                        .removeStockOnGroups(groupIds.toString(), StockCodeListUtils
                                .fromCode(codeWithMarket));
            }
        } while (false);
        return isModify;
    }

    /**
     * Adds the stock to one set of groups and removes it from another under a single write lock,
     * so readers never see the half-applied move. Returns true when at least one group changed;
     * those groups are saved together in the background.
     */
    public boolean actionStockOnGroups(StockInfoPo stockValuePo,
                                       List<SelfStockGroupPo> addGroups, List<SelfStockGroupPo> removeGroups) {
        boolean result = false;
        do {
            if (stockValuePo == null) {
                break;
            }
            if (addGroups == null && removeGroups == null) {
                break;
            }
            stateLock.writeLock().lock();
            try {
                List<SelfStockGroupPo> isModify = new ArrayList<SelfStockGroupPo>();
                List<SelfStockGroupPo> addGroupPos = addStockOnGroups(stockValuePo, addGroups);
                if (addGroupPos != null) {
                    isModify.addAll(addGroupPos);
                }
                List<SelfStockGroupPo> removeGroupPos = removeStockOnGroups(stockValuePo,
                        removeGroups);
                if (removeGroupPos != null) {
                    isModify.addAll(removeGroupPos);
                }
                if (isModify.size() > 0) {
                    result = true;
                    syncGroups(isModify);
                }
            } catch (Exception e) {
                Logger.error("SelfStockManagerself stock actionStockOnGroups >>>ex:" + e);
            } finally {
                stateLock.writeLock().unlock();
            }
        } while (false);
        return result;
    }

    /**
     * Returns the index settings of the group in use for the current
     * SelfStockConfig.workSiteSubNo. It does not lock by itself and returns null when there is no
     * group or an exception is logged.
     */
    public SelfStockIndexPo getCurrentSelfStockIndex() {
        SelfStockIndexPo indexPo = null;
        try {
            SelfStockGroupPo groupPo = getGroup(false);
            if (groupPo != null) {
                indexPo = groupPo.getSelfStockIndexPo(SelfStockConfig
                        .workSiteSubNo);
            }
        } catch (Exception ex) {
            Logger.error("SelfStockManagerself stock getCurrentSelfStockIndex >>>ex:" +
                    ex);
        }
        return indexPo;
    }

    /**
     * Only non-empty arguments overwrite fields of the current index settings. A null settings
     * object throws, and the exception is logged with false returned. The database write happens
     * later on a worker thread.
     */
    public boolean updateIndexInfo(String indexCode1, String indexName1,
                                   String indexCode2, String indexName2) {
        boolean result = false;
        do {
            if (StringUtils.isEmpty(indexCode1) && StringUtils.isEmpty(indexCode2)) {
                break;
            }
            stateLock.writeLock().lock();
            try {
                final SelfStockIndexPo indexPo = getCurrentSelfStockIndex();
                if (StringUtils.isNotEmpty(indexCode1)) {
                    indexPo.setIndexCode1(indexCode1);
                }
                if (StringUtils.isNotEmpty(indexName1)) {
                    indexPo.setIndexName1(indexName1);
                }
                if (StringUtils.isNotEmpty(indexCode2)) {
                    indexPo.setIndexCode2(indexCode2);
                }
                if (StringUtils.isNotEmpty(indexName2)) {
                    indexPo.setIndexName2(indexName2);
                }
                EMThreadFactory.newThread().start(new Runnable() {

                    @Override
                    public void run() {
                        SelfStockDbHelper.getInstance().updateIndexPo(indexPo);
                    }

                });
                result = true;
            } catch (Exception ex) {
                Logger.error("SelfStockManagerself stock updateIndexInfo >>>ex:" + ex);
            } finally {
                stateLock.writeLock().unlock();
            }

        } while (false);
        return result;
    }

    public List<SelfDisplayKeyConfigPo> getCurrentSelfDisplayKeyConfigPos(boolean isDeepCloneObj) {
        List<SelfDisplayKeyConfigPo> configPos = null;
        try {
            configPos = getGroup(false)
                    .getSelfDisplayKeys(SelfStockConfig.workSiteSubNo);
            // The clone copies the list only; the SelfDisplayKeyConfigPo objects remain shared
            // with the group.
            if (isDeepCloneObj) {
                configPos = (List<SelfDisplayKeyConfigPo>) ((ArrayList<SelfDisplayKeyConfigPo>) configPos)
                        .clone();
            }
        } catch (Exception ex) {
            configPos = null;
            Logger.error("SelfStockManagerself stock getCurrentSelfDisplayKeyConfigPos >>>ex:" +
                    ex);
        }
        return configPos;
    }

    public List<SelfDisplayKeyConfigPo> getDisplayKeyList() {
        List<SelfDisplayKeyConfigPo> result = new ArrayList<SelfDisplayKeyConfigPo>(16);
        stateLock.readLock().lock();
        try {
            do {
                List<SelfDisplayKeyConfigPo> configPos = getCurrentSelfDisplayKeyConfigPos(false);
                int size = configPos.size();
                for (int i = 0; i < size; i++) {
                    SelfDisplayKeyConfigPo keyConfig = configPos.get(i);
                    if (keyConfig == null) continue;
                    if (keyConfig.isDisplay()) {
                        result.add(keyConfig);
                    }
                }
                // When no key is set to display, a single default key is created, so callers
                // always get at least one column unless an exception was logged.
                if (result.size() == 0) {
                    result.add(SelfStockTableHelper
                            .createDefaultDisplayKey(getGroup(false), SelfStockConfig.workSiteSubNo));
                }
            } while (false);
        } catch (Exception e) {
            Logger.error("SelfStockManagerself stock getDisplayKeyList >>>ex:" + e);
        } finally {
            stateLock.readLock().unlock();
        }
        return result;
    }

    /**
     * Accepts only a full set of 16 configs whose first entry belongs to the current
     * workSiteSubNo; later entries are not checked. On success the group in use takes the list
     * itself, and the database copy is written on a worker thread.
     */
    public boolean updateCurrentDisplayKeyConfig(final List<SelfDisplayKeyConfigPo>
                                                         configs) {
        boolean result = false;
        do {
            if (configs == null) {
                break;
            }
            if (configs.size() != 16) {
                break;
            }
            SelfDisplayKeyConfigPo configPo = configs.get(0);
            if (configPo.getWorkSiteSubNo() != SelfStockConfig.workSiteSubNo) {
                break;
            }
            stateLock.writeLock().lock();
            try {
                SelfStockGroupPo groupPo = getGroup(false);
                groupPo.setSelfDisplayKeys(configs, SelfStockConfig.workSiteSubNo);
                EMThreadFactory.newThread().start(new Runnable() {

                    @Override
                    public void run() {
                        SelfStockDbHelper.getInstance().updateDisplayKeyConfigs(configs);
                    }

                });
                result = true;
            } catch (Exception ex) {
                Logger.error("SelfStockManagerself stock updateCurrentDisplayKeyConfig >>>ex:" + ex);
            } finally {
                stateLock.writeLock().unlock();
            }

        } while (false);
        return result;
    }

    /**
     * Saves a group on a new thread. Taking the read lock there makes the save wait until any
     * caller holding the write lock has finished its changes, and keeps writers out while the
     * group is being written. A null group is ignored.
     */
    public void syncGroup(final SelfStockGroupPo group) {
        if (group == null) {
            return;
        }
        EMThreadFactory.newThread().start(new Runnable() {

            @Override
            public void run() {
                stateLock.readLock().lock();
                try {
                    SelfStockDbHelper.getInstance().saveGroup(group, true);
                } finally {
                    stateLock.readLock().unlock();
                }
            }

        });
    }

    /**
     * The batch form of syncGroup, with the same lock handling. A null or empty list starts no
     * thread.
     */
    public void syncGroups(final List<SelfStockGroupPo> groups) {
        if (groups == null || groups.size() == 0) {
            return;
        }
        EMThreadFactory.newThread().start(new Runnable() {

            @Override
            public void run() {
                stateLock.readLock().lock();
                try {
                    SelfStockDbHelper.getInstance().saveGroupList(groups, true);
                } finally {
                    stateLock.readLock().unlock();
                }
            }

        });
    }

}
