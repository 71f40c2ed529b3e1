/*
 * Turns JSON replies from a stock-group service into in-memory group and stock objects, and pushes
 * version and stock changes into the SelfStockManager singleton. Code strings are split with
 * StockCodeListUtils, and each code is looked up in the StockDataBaseHelper table to build a
 * SelfStockPo. Group-list methods build SelfStockGroupPo beans, compare server versions with the
 * groups already in memory, and pick the group ids that still need fetching. Other helpers move
 * held stocks to the front of a list, and merge local and server code lists under a 500-code cap.
 * Methods that read JSON catch and print exceptions, then fall back to a default result such as
 * null, 0, -1, false or an error message.
 */
package com.elveza.stock.selfstock.parser;

import android.support.annotation.NonNull;

import com.elveza.account.AccountManager;
import com.elveza.android.util.DeviceInfo;
import com.elveza.android.util.StringUtils;
import com.elveza.stock.selfstock.bean.SelfStockGroupPo;
import com.elveza.stock.selfstock.bean.SelfStockPo;
import com.elveza.stock.selfstock.manager.SelfStockManager;
import com.elveza.stock.selfstock.manager.SelfStockSwitch;
import com.elveza.stock.stockquery.StockDataBaseHelper;
import com.elveza.stock.util.StockCodeListUtils;
import com.elveza.stock.util.StockCodeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields, so calls share state only through the SelfStockManager singleton and the stock
 * table.
 */
public class SelfStockGroupParser {
    /**
     * Reads "order" as a comma-separated list of group ids and returns one id. If the list has no
     * comma, the whole value comes back without its entry being checked. Otherwise it returns the
     * first id whose own entry, read as text, equals the fixed literal below. It returns null on
     * null input, on a parse failure, when "order" is missing (getString throws), or when no id
     * matches.
     */
    public static String extractSelfStockOrder(String selfStcokGrpRet) {
        if (selfStcokGrpRet == null) {
            return null;
        }
        String groupId = null;
        try {
            JSONObject root = new JSONObject(selfStcokGrpRet);
            String ids = root.getString("order");
            if (ids != null && !ids.contains(",")) {
                // A single group id is returned as is
                groupId = ids;
            } else if (ids != null) {
                String[] idArr = ids.split(",");
                for (String id : idArr) {
                    if (id == null) {
                        continue;
                    }
                    try {
                        // A missing entry for an id throws here, and the inner catch skips that
                        // id, so one bad id does not stop the scan of the rest.
                        String tmp = root.getString(id);
                        // The entry text must match the literal exactly, so an entry with extra
                        // elements or different spacing does not match.
                        if (tmp != null && tmp.equals("[\"\u81ea\u9009\u80a1\"]")) {
                            groupId = id;
                            break;
                        }
                    } catch (Exception e) {
                        continue;
                    }
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            groupId = null;
        }
        return groupId;
    }

    /**
     * Returns -1 for null input, for unparsable JSON, and for a missing or non-integer
     * "defstkcount". The catch leaves the initial -1 in place.
     */
    public static int getDefStockCount(String selfStcokGrpRet) {
        int defstkcount = -1;
        if (selfStcokGrpRet == null) {
            return -1;
        }
        try {
            defstkcount = new JSONObject(selfStcokGrpRet).getInt("defstkcount");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defstkcount;
    }

    /**
     * Builds stock objects for groupId from the reply's "order" code string. When syncToMemery is
     * true, the same list also replaces that group's stocks in SelfStockManager. On a failure it
     * returns whatever was collected before the exception, which may be empty, and memory is not
     * updated.
     */
    public static ArrayList<SelfStockPo> parseSelfStockList(String groupId, String order, boolean syncToMemery) {
        ArrayList<SelfStockPo> selfStockPos = new ArrayList<>();
        try {
            JSONObject root = new JSONObject(order);
            String code = "";
            if (root.has("order")) {
                code = root.getString("order");
            }
            // syncToMemery is also passed on as the isAdded flag of every stock built here.
            addStocksToList(groupId, selfStockPos, StockCodeListUtils.parseCodes(code), syncToMemery);
            if (syncToMemery) {
                SelfStockManager.getInstance().setStocksOnGroup(groupId, selfStockPos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selfStockPos;
    }

    /**
     * Returns a two-element array {order, horder}, and either element may be null. If "horder" was
     * read but "order" is missing, getString throws and the catch returns {null, horder}.
     */
    public static String[] parseOrderPair(String selfStcokGrpInfo) {
        String result = null;
        String hOrder = null;
        if (selfStcokGrpInfo != null) {
            try {
                JSONObject root = new JSONObject(selfStcokGrpInfo);
                if (root.has("horder")) {
                    hOrder = root.getString("horder");
                }
                result = root.getString("order");
            } catch (Exception e) {
                e.printStackTrace();
                return new String[]{result, hOrder};
            }
        }
        return new String[]{result, hOrder};
    }

    /**
     * Reads the "groupstocks" array into a two-element result: a map from group id to stock list,
     * and the raw code vector of the hold group. Entries with an empty gid, or a "ret" other than
     * 1, are skipped. One malformed entry throws, and the whole call then returns null, as it does
     * for null input.
     */
    public static Object[] parseGroupStocks(String selfStcokGrpInfo, String holdGrpId) {
        try {
            if (selfStcokGrpInfo != null) {
                JSONObject root = new JSONObject(selfStcokGrpInfo);
                JSONArray arr = root.getJSONArray("groupstocks");
                int length = arr.length();
                Vector<String> hgs = null;
                Map<String, ArrayList<SelfStockPo>> stocks = new HashMap<>(length);
                for (int i = 0; i < length; i++) {
                    JSONObject o = arr.getJSONObject(i);
                    String gid = o.getString("gid");
                    if (!StringUtils.isEmpty(gid) && o.getInt("ret") == 1) {
                        String order = o.getString("order");
                        if (order == null) {
                            order = "";
                        }
                        Vector<String> codes = StockCodeListUtils.parseCodes(order);
                        // The hold group's codes are kept as plain strings, not stock objects. If
                        // several entries carry holdGrpId, the last one wins.
                        if (holdGrpId == null || !holdGrpId.equals(gid)) {
                            ArrayList<SelfStockPo> selfStockPos = new ArrayList<>();
                            // A null code vector still produces an empty list in the map, so that
                            // group id is present with no stocks.
                            if (codes != null) {
                                addStocksToList(gid, selfStockPos, codes, true);
                            }
                            stocks.put(gid, selfStockPos);
                        } else {
                            hgs = codes;
                        }
                    }
                }
                // The second element is null when no entry matched holdGrpId or when holdGrpId is
                // null.
                return new Object[]{stocks, hgs};
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the ids of groups that still need their stocks queried. It skips null groups, empty
     * ids or uids, groups already synced, default groups and hold groups. The result is empty when
     * nothing qualifies, and it is null only for null input.
     */
    public static List<String> collectUnsyncedGroupIds(List<SelfStockGroupPo> groups) {
        if (groups == null) {
            return null;
        }
        int size = groups.size();
        List<String> queryGroups = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            SelfStockGroupPo selfStockGroupPo = groups.get(i);
            if (selfStockGroupPo != null) {
                String groupId = selfStockGroupPo.getGroupId();
                String uid = selfStockGroupPo.getUid();
                if (!(StringUtils.isEmpty(groupId) || StringUtils.isEmpty(uid) || selfStockGroupPo.isHavedSynServerData() || selfStockGroupPo.isDefaultGroup() || selfStockGroupPo.isHold())) {
                    queryGroups.add(groupId);
                }
            }
        }
        return queryGroups;
    }

    /**
     * Joins at most the first max codes with commas, so [A,B,C] with max 2 gives "A,B". A null or
     * empty list gives null. A max of zero or below gives a string with no codes.
     */
    public static String joinCodes(List<String> codes, int max) {
        if (codes == null) {
            return null;
        }
        int size = codes.size();
        if (size == 0) {
            return null;
        }
        StringBuilder codesTmp = new StringBuilder();
        if (size > max) {
            size = max;
        }
        for (int n = 0; n < size; n++) {
            codesTmp.append(codes.get(n));
            if (n != size - 1) {
                codesTmp.append(",");
            }
        }
        return codesTmp.toString();
    }

    /**
     * Matches each server group to the in-memory group with the same uid and gid, and returns the
     * ids that must be fetched. A matched group whose isWantUpdate says no reuses the memory
     * stocks and is marked synced. Every match copies the using flag across. The server group
     * objects are changed in place. A null server list returns null.
     */
    public static List<String> mergeGroups(List<SelfStockGroupPo> groupsFromKk, List<SelfStockGroupPo> groupsInMem) {
        if (groupsFromKk == null) {
            return null;
        }
        int size = groupsFromKk.size();
        List<String> idList = new ArrayList<>(size);
        int memSize = groupsInMem != null ? groupsInMem.size() : 0;
        SelfStockGroupPo selfStockGroupPo = null;
        boolean hasUsingGrp = false;
        for (int m = 0; m < size; m++) {
            SelfStockGroupPo po = groupsFromKk.get(m);
            if (po != null) {
                String gid = po.getGroupId();
                String uid = po.getUid();
                if (!StringUtils.isEmpty(gid) && !StringUtils.isEmpty(uid)) {
                    // Starts true, so a server group with no match in memory is always fetched.
                    boolean want = true;
                    if (groupsInMem != null) {
                        int k = 0;
                        while (true) {
                            if (k >= memSize) {
                                break;
                            }
                            SelfStockGroupPo selfStockGroupPoInMem = groupsInMem.get(k);
                            if (selfStockGroupPoInMem != null) {
                                String gidInMem = selfStockGroupPoInMem.getGroupId();
                                String uidInMem = selfStockGroupPoInMem.getUid();
                                // Anonymous memory groups never match, so their stocks and using
                                // flag are not carried over.
                                if (!(StringUtils.isEmpty(gidInMem) || StringUtils.isEmpty(uidInMem) || selfStockGroupPoInMem.isAnonymousGroup() || !uid.equals(uidInMem) || !gid.equals(gidInMem))) {
                                    want = selfStockGroupPoInMem.isWantUpdate(po.getGroupVersion());
                                    if (!want) {
                                        po.setSelfStockPos(selfStockGroupPoInMem.getSelfStockPos());
                                        po.setIsHavedSynServerData(true);
                                    }
                                    // The using flag is copied whether or not an update is wanted,
                                    // so the selected group stays selected after a refresh.
                                    po.setUsing(selfStockGroupPoInMem.isUsing());
                                    break;
                                }
                            }
                            k++;
                        }
                    }
                    // When several default groups are present, the last one seen is kept.
                    if (po.isDefaultGroup()) {
                        selfStockGroupPo = po;
                    }
                    if (po.isUsing()) {
                        hasUsingGrp = true;
                    }
                    if (want) {
                        idList.add(gid);
                    }
                }
            }
        }
        // Ensures one group is marked using: the default group if there is one, otherwise the
        // first list entry, whether or not that entry passed the id checks above.
        if (!hasUsingGrp) {
            if (selfStockGroupPo != null) {
                selfStockGroupPo.setUsing(true);
            } else {
                groupsFromKk.get(0).setUsing(true);
            }
        }
        return idList;
    }

    /**
     * Returns at most max codes joined by commas, with preDrawSc first and preSelcSc next. For
     * example, [A,B,C,D] with preDraw C, preSel A and max 10 gives "C,A,B,D". With only preSel B,
     * [A,B,C] gives "B,A,C". The caller's codes list loses the moved codes.
     */
    public static String arrangeOrder(List<String> codes, String preDrawSc, String preSelcSc, int max) {
        if (codes == null) {
            return null;
        }
        int size = codes.size();
        if (size == 0) {
            return null;
        }
        StringBuilder codesTmp = new StringBuilder();
        boolean containPreDraw = false;
        boolean containPreSel = false;
        // This pass only records which of the two codes are present; nothing is removed until
        // after the cap is applied.
        for (int j = 0; j < size; j++) {
            String code = codes.get(j);
            if (!StringUtils.isEmpty(code)) {
                if (StringUtils.isNotEmpty(preDrawSc) && code.equals(preDrawSc)) {
                    containPreDraw = true;
                }
                if (StringUtils.isNotEmpty(preSelcSc) && code.equals(preSelcSc)) {
                    containPreSel = true;
                }
            }
        }
        // The cap is applied before the front codes are subtracted, so those codes count toward
        // max.
        if (size > max) {
            size = max;
        }
        if (containPreDraw) {
            size -= 2;
            if (containPreSel) {
                // List.remove(Object) drops only the first occurrence, so a repeated copy later in
                // the list is still written in the loop below.
                codes.remove(preSelcSc);
            }
            codes.remove(preDrawSc);
            codesTmp.append(preDrawSc);
            codesTmp.append(",");
            codesTmp.append(preSelcSc);
            if (size > 0) {
                codesTmp.append(",");
            }
        } else if (containPreSel) {
            size--;
            codes.remove(preSelcSc);
            codesTmp.append(preSelcSc);
            if (size > 0) {
                codesTmp.append(",");
            }
        }
        for (int l = 0; l < size; l++) {
            codesTmp.append(codes.get(l));
            if (l != size - 1) {
                codesTmp.append(",");
            }
        }
        return codesTmp.toString();
    }

    /**
     * Attaches each map entry's stocks to the group with the same id, and marks that group synced.
     * Entries with no matching group are ignored. If hold codes are given, the default group's
     * stocks are then reordered with held codes first. Nothing happens, not even the hold step,
     * when groupList or stocks is null or groupList is empty.
     */
    public static void bindStocksToGroups(Map<String, ArrayList<SelfStockPo>> stocks, List<String> hgs, ArrayList<SelfStockGroupPo> groupList) {
        if (groupList != null && stocks != null) {
            int groupSize = groupList.size();
            if (groupSize != 0) {
                for (Map.Entry<String, ArrayList<SelfStockPo>> entry : stocks.entrySet()) {
                    if (entry != null) {
                        String gid = entry.getKey();
                        if (!StringUtils.isEmpty(gid)) {
                            SelfStockGroupPo group = null;
                            int i = 0;
                            while (true) {
                                if (i >= groupSize) {
                                    break;
                                }
                                group = groupList.get(i);
                                if (group != null) {
                                    String tmpGid = group.getGroupId();
                                    if (!(StringUtils.isEmpty(tmpGid) || !gid.equals(tmpGid))) {
                                        break;
                                    }
                                }
                                // The variable is cleared on every miss, so after the loop it is
                                // non-null only when a matching id was found.
                                group = null;
                                i++;
                            }
                            if (group != null) {
                                ArrayList<SelfStockPo> stocksInGrp = entry.getValue();
                                // A null value becomes an empty list, so a group marked synced
                                // here always gets a list object.
                                if (stocksInGrp == null) {
                                    stocksInGrp = new ArrayList<>();
                                }
                                group.setSelfStockPos(stocksInGrp);
                                group.setIsHavedSynServerData(true);
                            }
                        }
                    }
                }
                if (hgs != null) {
                    SelfStockGroupPo defaultGroup = findDefaultGroup(groupList);
                    if (defaultGroup != null) {
                        // The change flag returned by markHoldStocksFirst is not used here; the
                        // default group is marked synced either way.
                        markHoldStocksFirst(defaultGroup.getSelfStockPos(), hgs);
                        defaultGroup.setIsHavedSynServerData(true);
                    }
                }
            }
        }
    }

    /**
     * Collects a {gid, ver} pair for each "multigrpret" entry with ret 1, and hands them to
     * SelfStockManager in one batch after the loop. A malformed entry aborts before the batch, so
     * no group is updated. It returns true whenever the field exists, even if no entry succeeded,
     * and false if the field is missing or parsing fails.
     */
    public static boolean handleMultiGroupResult(String resultStr) {
        try {
            JSONObject obj = new JSONObject(resultStr);
            if (obj.has("multigrpret")) {
                JSONArray arr = obj.getJSONArray("multigrpret");
                int length = arr.length();
                List<String[]> updateList = new ArrayList<>(length);
                for (int i = 0; i < length; i++) {
                    JSONObject item = arr.getJSONObject(i);
                    String gid = item.getString("gid");
                    if (item.getInt("ret") == 1) {
                        updateList.add(new String[]{gid, item.getString("ver")});
                    }
                }
                if (updateList.size() > 0) {
                    SelfStockManager.getInstance().updateSelfGroupPos(updateList);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns {Boolean pushStock, group list}, or null for null input or any parse failure,
     * including a missing "groups" array. Each group is built with the current account UID and the
     * app version name. Its local version starts equal to the server version. It gets hold state 1
     * when its id equals "horder". Entries with an empty id or version are dropped.
     */
    public static Object[] parseGroupList(String resultStr) {
        ArrayList<SelfStockGroupPo> groupList;
        Object[] result = null;
        try {
            if (resultStr != null) {
                JSONObject obj = new JSONObject(resultStr);
                String hid = null;
                if (obj.has("horder")) {
                    hid = obj.getString("horder");
                }
                boolean pushStock = false;
                if (obj.has("pushstock")) {
                    pushStock = obj.getBoolean("pushstock");
                }
                JSONArray arr = obj.getJSONArray("groups");
                if (arr != null) {
                    int length = arr.length();
                    ArrayList<SelfStockGroupPo> groupList2 = new ArrayList<>(length);
                    for (int i = 0; i < length; i++) {
                        JSONObject item = arr.getJSONObject(i);
                        if (item != null) {
                            String id = item.getString("id");
                            String name = item.getString("name");
                            String version = item.getString("version");
                            String source = item.getString("source");
                            if (!(StringUtils.isEmpty(id) || StringUtils.isEmpty(version))) {
                                SelfStockGroupPo bean = new SelfStockGroupPo(AccountManager.accountInfo.getUID(), id, name, version, source, DeviceInfo.getVersionName());
                                bean.setLocalVersion(version);
                                if (StringUtils.isNotEmpty(hid) && id.equals(hid)) {
                                    bean.setHoldState(1);
                                }
                                // The sort index is the position in the server array, counting
                                // dropped entries, so kept entries 0 and 2 get indexes 0 and 2.
                                bean.setSortIndex(i);
                                groupList2.add(bean);
                            }
                        }
                    }
                    groupList = groupList2;
                } else {
                    groupList = null;
                }
                result = new Object[]{Boolean.valueOf(pushStock), groupList};
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the first non-null group flagged as default, or null.
     */
    public static SelfStockGroupPo findDefaultGroup(List<SelfStockGroupPo> groupList) {
        if (groupList == null) {
            return null;
        }
        int size = groupList.size();
        for (int j = 0; j < size; j++) {
            SelfStockGroupPo po = groupList.get(j);
            if (po != null && po.isDefaultGroup()) {
                return po;
            }
        }
        return null;
    }

    /**
     * Returns the first group whose id equals groupId. It returns null for a null list, an empty
     * id, or no match.
     */
    public static SelfStockGroupPo findGroupById(List<SelfStockGroupPo> groupList, String groupId) {
        if (groupList == null || StringUtils.isEmpty(groupId)) {
            return null;
        }
        int size = groupList.size();
        for (int i = 0; i < size; i++) {
            SelfStockGroupPo po = groupList.get(i);
            if (po != null && po.getGroupId().equals(groupId)) {
                return po;
            }
        }
        return null;
    }

    /**
     * Returns the id of the first group flagged as hold, or null.
     */
    public static String findHoldGroupId(List<SelfStockGroupPo> groupList) {
        if (groupList == null) {
            return null;
        }
        int size = groupList.size();
        for (int j = 0; j < size; j++) {
            SelfStockGroupPo po = groupList.get(j);
            if (po != null && po.isHold()) {
                return po.getGroupId();
            }
        }
        return null;
    }

    /**
     * Reads the array stored under the group's own id and applies positions 0, 1 and 2 as name,
     * version and source. A shorter array updates fewer fields, and later elements are ignored. An
     * exception partway through leaves the fields already set.
     */
    public static void applyGroupInfo(SelfStockGroupPo po, String result) {
        if (po != null) {
            String groupId = po.getGroupId();
            try {
                JSONObject root = new JSONObject(result);
                JSONArray arr = null;
                if (root.has(groupId)) {
                    arr = root.getJSONArray(groupId);
                }
                if (arr != null) {
                    int length = arr.length();
                    for (int i = 0; i < length; i++) {
                        String item = arr.getString(i);
                        if (i == 0) {
                            po.setGroupName(item);
                        }
                        if (i == 1) {
                            po.setGroupVersion(item);
                        }
                        if (i == 2) {
                            po.setGroupSource(item);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing for an empty id or when no group in the list has that id.
     */
    public static void applyGroupInfoById(ArrayList<SelfStockGroupPo> memGrpList, String groupId, String result) {
        if (!StringUtils.isEmpty(groupId)) {
            SelfStockGroupPo po = findGroupById(memGrpList, groupId);
            if (po != null) {
                applyGroupInfo(po, result);
            }
        }
    }

    /**
     * Applies one reply to two groups, proGroupId first. Either id may be empty and is then
     * skipped.
     */
    public static void applyGroupInfos(ArrayList<SelfStockGroupPo> memGrpList, String proGroupId, String groupId, String result) {
        applyGroupInfoById(memGrpList, proGroupId, result);
        applyGroupInfoById(memGrpList, groupId, result);
    }

    /**
     * Appends a stock for each non-empty code, in code order, to the caller's list. fromKk becomes
     * each stock's isAdded flag. A null code list adds nothing.
     */
    public static void addStocksToList(String groupId, List<SelfStockPo> selfStockPos, List<String> codes, boolean fromKk) {
        if (codes != null) {
            int size = codes.size();
            for (int i = 0; i < size; i++) {
                SelfStockPo po = buildStockPo(groupId, codes.get(i), fromKk);
                if (po != null) {
                    selfStockPos.add(po);
                }
            }
        }
    }

    /**
     * Looks up the code in the stock table and builds the stock object from that row. It returns
     * null for an empty code.
     */
    public static SelfStockPo buildStockPo(String groupId, String code, boolean isAdded) {
        if (!StringUtils.isEmpty(code)) {
            return SelfStockPo.buildSelfStockPo(StockDataBaseHelper.getInstance().queryStockByCode(code), code, isAdded, groupId);
        }
        return null;
    }

    /**
     * Sets hold state 1 on local stocks whose code is in hgs and hold state 0 on held stocks that
     * are not. The matched stocks then move to the front in their local order. For example, local
     * [A,B,C] with B held and hgs [C] becomes [C,A,B] and returns true. Only hold-flag changes
     * count toward the result; reordering alone returns false.
     */
    public static boolean markHoldStocksFirst(List<SelfStockPo> selfStockPosFrmLoc, List<String> hgs) {
        boolean isLocalDataChange = false;
        if (selfStockPosFrmLoc != null && hgs != null) {
            int scBeanListSize = selfStockPosFrmLoc.size();
            int hgsSize = hgs.size();
            if (scBeanListSize != 0 && hgsSize != 0) {
                List<SelfStockPo> prpScBeans = null;
                for (int i = 0; i < scBeanListSize; i++) {
                    SelfStockPo po = selfStockPosFrmLoc.get(i);
                    if (po != null) {
                        String locCode = po.getCodeWithMarket();
                        if (!StringUtils.isEmpty(locCode)) {
                            int j = 0;
                            while (true) {
                                if (j >= hgsSize) {
                                    break;
                                }
                                String svrCode = hgs.get(j);
                                if (!StringUtils.isEmpty(svrCode) && locCode.equals(svrCode)) {
                                    if (!po.isHold()) {
                                        po.setHoldState(1);
                                        isLocalDataChange = true;
                                    }
                                    if (prpScBeans == null) {
                                        prpScBeans = new ArrayList<>(hgsSize);
                                    }
                                    prpScBeans.add(po);
                                    break;
                                } else {
                                    j++;
                                }
                            }
                            // j reaches hgsSize only when no server code matched, because a match
                            // breaks out first.
                            if (j >= hgsSize && po.isHold()) {
                                po.setHoldState(0);
                                isLocalDataChange = true;
                            }
                        }
                    }
                }
                if (prpScBeans != null) {
                    // Removing the matched stocks, then inserting them at index 0, moves them to
                    // the front while keeping their relative order.
                    selfStockPosFrmLoc.removeAll(prpScBeans);
                    selfStockPosFrmLoc.addAll(0, prpScBeans);
                }
            }
        }
        return isLocalDataChange;
    }

    /**
     * For each held entry in hgs, copies its hold state onto the first default-group stock with
     * the same code. Those stocks then move to the front in hgs order, so default [A,B,C] with
     * held hgs [C,A] becomes [C,A,B]. Entries in hgs that are not held are ignored, and other
     * default stocks keep their flags.
     */
    public static void syncHoldState(List<SelfStockPo> defaultGrp, List<SelfStockPo> hgs) {
        if (defaultGrp != null && hgs != null) {
            int size = defaultGrp.size();
            int hgsSize = hgs.size();
            if (size != 0 && hgsSize != 0) {
                List<SelfStockPo> selfStockPos = null;
                for (int i = 0; i < hgsSize; i++) {
                    SelfStockPo hgBean = hgs.get(i);
                    if (hgBean != null && hgBean.isHold()) {
                        String hCode = hgBean.getCodeWithMarket();
                        if (!StringUtils.isEmpty(hCode)) {
                            int j = 0;
                            while (true) {
                                if (j >= size) {
                                    break;
                                }
                                SelfStockPo scBean = defaultGrp.get(j);
                                if (scBean != null) {
                                    String sCode = scBean.getCodeWithMarket();
                                    if (!(StringUtils.isEmpty(sCode) || !hCode.equals(sCode))) {
                                        scBean.setHoldState(hgBean.getHoldState());
                                        if (selfStockPos == null) {
                                            selfStockPos = new ArrayList<>();
                                        }
                                        selfStockPos.add(scBean);
                                        break;
                                    }
                                }
                                j++;
                            }
                        }
                    }
                }
                if (selfStockPos != null) {
                    defaultGrp.removeAll(selfStockPos);
                    defaultGrp.addAll(0, selfStockPos);
                }
            }
        }
    }

    /**
     * Returns {preGroupIdRet, preGroupVer, stocks, groupIdRet, groupVer, holdCodes} when "result"
     * is true. It returns null otherwise, on failure, or when a given version string is not an
     * integer. For each block, ids and contents are filled only when the returned id matches and
     * the version is newer. The version slot keeps the server value either way.
     */
    public static Object[] parseGroupInfoResult(String result, @NonNull String preGroupId, String preGroupVer, @NonNull String groupId, String groupVer) {
        try {
            if (result != null) {
                JSONObject root = new JSONObject(result);
                if (root.getBoolean("result")) {
                    String codeStr;
                    String preGroupIdRet = null;
                    int preGroupVerRet = 0;
                    ArrayList<SelfStockPo> stockPoList = null;
                    if (root.has("groupInfo")) {
                        JSONObject preGroupInfo = root.getJSONObject("groupInfo");
                        preGroupIdRet = preGroupInfo.getString("groupId");
                        preGroupVerRet = preGroupInfo.getInt("version");
                        int preVer = 0;
                        if (StringUtils.isNotEmpty(preGroupVer)) {
                            preVer = Integer.valueOf(preGroupVer).intValue();
                        }
                        // Needs a strictly larger version: with preGroupVer "3", a server version
                        // 5 builds the stocks, while 3 leaves the id and stocks null but still
                        // returns version 3.
                        if (StringUtils.isNotEmpty(preGroupIdRet) && preGroupIdRet.equals(preGroupId) && preGroupVerRet > preVer) {
                            codeStr = preGroupInfo.getString("stocks");
                            Vector<String> codes = StockCodeListUtils.parseCodes(codeStr);
                            stockPoList = new ArrayList<>();
                            if (codes != null) {
                                addStocksToList(preGroupIdRet, stockPoList, codes, true);
                            }
                        } else {
                            preGroupIdRet = null;
                        }
                    }
                    String groupIdRet = null;
                    int groupVerRet = 0;
                    Vector<String> holdCodes = null;
                    if (root.has("hgroupInfo")) {
                        JSONObject groupInfo = root.getJSONObject("hgroupInfo");
                        String groupIdRet2 = groupInfo.getString("groupId");
                        int groupVerRet2 = groupInfo.getInt("version");
                        int ver = 0;
                        if (StringUtils.isNotEmpty(groupVer)) {
                            ver = Integer.valueOf(groupVer).intValue();
                        }
                        // Hold codes come back as raw code strings, not stock objects, unlike the
                        // stocks of the first block.
                        if (StringUtils.isNotEmpty(groupIdRet2) && groupIdRet2.equals(groupId) && groupVerRet2 > ver) {
                            codeStr = groupInfo.getString("stocks");
                            groupIdRet = groupIdRet2;
                            groupVerRet = groupVerRet2;
                            holdCodes = StockCodeListUtils.parseCodes(codeStr);
                        } else {
                            groupVerRet = groupVerRet2;
                        }
                    }
                    // A block missing from the reply leaves its id and codes null and its version
                    // 0.
                    return new Object[]{preGroupIdRet, Integer.valueOf(preGroupVerRet), stockPoList, groupIdRet, Integer.valueOf(groupVerRet), holdCodes};
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the new group on success, after adding it to SelfStockManager, or an error message
     * String, so callers must check the result type. "ret" holds both the status and the new group
     * id. A negative value maps to its message, and a zero or positive value is taken as the id.
     */
    public static Object parseCreateGroupResult(String groupName, String result) {
        SelfStockGroupPo newGroup;
        try {
            JSONObject root = new JSONObject(result);
            String id = root.getString("ret");
            try {
                int ret = Integer.parseInt(id);
                if (ret < 0) {
                    return getCreateErrorMessage(ret);
                }
            } catch (Exception e) {
                // A "ret" that is not an integer is reported with the -1 message.
                return getCreateErrorMessage(-1);
            }
            // A missing "ver" throws into the outer catch, so the group is never built or added.
            String version = root.getString("ver");
            newGroup = new SelfStockGroupPo(AccountManager.accountInfo.getUID(), id, groupName, version, DeviceInfo.getVersionName());
            newGroup.setLocalVersion(version);
        } catch (Exception e2) {
            e2.printStackTrace();
            return getCreateErrorMessage(-1);
        }
        // This call sits outside the try, so an exception it throws reaches the caller.
        SelfStockManager.getInstance().addSelfGroupPo(newGroup);
        return newGroup;
    }

    /**
     * Returns Boolean true after storing the new name and version in SelfStockManager when ret is
     * 1. Otherwise it returns the message for ret. A missing "ver", or an exception from the
     * update, gives the -1 message.
     */
    public static Object parseRenameResult(String groupId, String groupName, String result) {
        try {
            JSONObject root = new JSONObject(result);
            try {
                int ret = root.getInt("ret");
                if (ret != 1) {
                    return getRenameErrorMessage(ret);
                }
            } catch (Exception e) {
                return getRenameErrorMessage(-1);
            }
            SelfStockManager.getInstance().updateSelfGroupPo(groupId, groupName, root.getString("ver"), null);
        } catch (Exception e2) {
            e2.printStackTrace();
            return getRenameErrorMessage(-1);
        }
        return Boolean.valueOf(true);
    }

    /**
     * True only when "ret" is exactly 1. Null, unparsable input or a missing "ret" gives false.
     */
    public static boolean isOperationSuccess(String result) {
        boolean success = true;
        try {
            if (new JSONObject(result).getInt("ret") != 1) {
                success = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Performs the same check as isOperationSuccess.
     */
    public static boolean isRetSuccess(String result) {
        boolean z = true;
        try {
            if (new JSONObject(result).getInt("ret") != 1) {
                z = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            z = false;
        }
        return z;
    }

    /**
     * Returns the server's "ret" as is, so a value like -3 passes through. The version is stored
     * only when ret is 1 and "ver" is present. Any exception resets the result to 0.
     */
    public static int updateGroupVersion(String groupId, String result) {
        int ret = 0;
        try {
            JSONObject root = new JSONObject(result);
            ret = root.getInt("ret");
            if (ret == 1 && root.has("ver")) {
                SelfStockManager.getInstance().updateSelfGroupPo(groupId, null, root.getString("ver"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = 0;
        }
        return ret;
    }

    /**
     * On ret 1, the new version of groupId is read from the key named by groupId itself. When
     * proGroupId is given and present, both groups are updated in one updateTwoSelfGroupPo call. A
     * missing groupId key throws and yields 0 even though ret was 1.
     */
    public static int handleGroupResponse(String groupId, String proGroupId, String resultStr) {
        int ret = 0;
        try {
            JSONObject result = new JSONObject(resultStr);
            ret = result.getInt("ret");
            if (ret == 1) {
                String preGroupVer = result.getString(groupId);
                if (StringUtils.isNotEmpty(proGroupId) && result.has(proGroupId)) {
                    SelfStockManager.getInstance().updateTwoSelfGroupPo(groupId, null, preGroupVer, null, proGroupId, null, result.getString(proGroupId), null);
                } else {
                    SelfStockManager.getInstance().updateSelfGroupPo(groupId, null, preGroupVer, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = 0;
        }
        return ret;
    }

    /**
     * Returns 1 when the reply has an array for groupId, whose positions 0 to 2 give name, version
     * and source. If preGroupId is non-empty, its array must also exist, or the call throws and
     * returns 0 with nothing updated.
     */
    public static int applyTwoGroupStocks(String groupId, String preGroupId, String result) {
        try {
            JSONObject root = new JSONObject(result);
            if (root.has(groupId)) {
                JSONArray groupArr = root.getJSONArray(groupId);
                String groupName = groupArr.getString(0);
                String groupVersion = groupArr.getString(1);
                String groupSource = groupArr.getString(2);
                if (StringUtils.isNotEmpty(preGroupId)) {
                    JSONArray preGroupArr = root.getJSONArray(preGroupId);
                    SelfStockManager.getInstance().updateTwoSelfGroupPo(groupId, groupName, groupVersion, groupSource, preGroupId, preGroupArr.getString(0), preGroupArr.getString(1), preGroupArr.getString(2));
                } else {
                    SelfStockManager.getInstance().updateSelfGroupPo(groupId, groupName, groupVersion, groupSource);
                }
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Stores "ver" for groupId when ret is 1. A missing "ver" throws, and the method then returns
     * 0 even though ret was 1.
     */
    public static int syncGroupVersion(String groupId, String resultStr) {
        int ret = 0;
        try {
            JSONObject result = new JSONObject(resultStr);
            ret = result.getInt("ret");
            if (ret == 1) {
                SelfStockManager.getInstance().updateSelfGroupPo(groupId, null, result.getString("ver"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = 0;
        }
        return ret;
    }

    /**
     * Matches syncGroupVersion step for step, with the same 0 on a missing "ver".
     */
    public static int applyGroupVersion(String groupId, String resultStr) {
        int ret = 0;
        try {
            JSONObject result = new JSONObject(resultStr);
            ret = result.getInt("ret");
            if (ret == 1) {
                SelfStockManager.getInstance().updateSelfGroupPo(groupId, null, result.getString("ver"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = 0;
        }
        return ret;
    }

    /**
     * Merges server codes into the default group's stocks in place, in the order mergeCodeLists
     * gives. Stocks already held keep their objects; new codes are built from the stock table.
     */
    public static void mergeStocks(ArrayList<SelfStockPo> localStocks, List<String> serverCodes) {
        if (localStocks == null || serverCodes == null) {
            return;
        }
        // Hold codes go into a throwaway list, because only the plain code list is needed for the
        // merge.
        Vector<String> localCodes = new Vector<>();
        collectCodesAndHold(localStocks, localCodes, new ArrayList<String>());
        // mergeCodeLists changes both of its arguments, so the server codes are copied into a new
        // Vector and the caller's list stays unchanged.
        Vector<String> merged = mergeCodeLists(localCodes, new Vector<>(serverCodes));
        if (merged == null) {
            return;
        }
        // Newly built stocks take their group id from getGroup(true); the id is null when that
        // returns no group.
        SelfStockGroupPo group = SelfStockManager.getInstance().getGroup(true);
        String groupId = group != null ? group.getGroupId() : null;
        ArrayList<SelfStockPo> result = new ArrayList<>(merged.size());
        for (String code : merged) {
            SelfStockPo found = null;
            // Reuses the first local object with the same code, so existing flags such as hold
            // state carry over; the scan is linear per code.
            for (SelfStockPo po : localStocks) {
                if (po != null && code.equals(po.getCodeWithMarket())) {
                    found = po;
                    break;
                }
            }
            if (found == null) {
                found = buildStockPo(groupId, code, true);
            }
            // Codes that build no stock object, such as empty codes, are dropped from the result.
            if (found != null) {
                result.add(found);
            }
        }
        // Clearing and refilling the caller's list, instead of returning a new one, lets every
        // holder of this list see the merged order.
        localStocks.clear();
        localStocks.addAll(result);
    }

    /**
     * Appends each non-empty code to locCodes, and held ones also to localHgs. Neither list is
     * cleared first, and nothing happens if any argument is null.
     */
    public static void collectCodesAndHold(List<SelfStockPo> scBeanListFrmLoc, List<String> locCodes, List<String> localHgs) {
        if (locCodes != null && localHgs != null && scBeanListFrmLoc != null) {
            int locSize = scBeanListFrmLoc.size();
            for (int i = 0; i < locSize; i++) {
                SelfStockPo po = scBeanListFrmLoc.get(i);
                if (po != null) {
                    String locCode = po.getCodeWithMarket();
                    if (!StringUtils.isEmpty(locCode)) {
                        locCodes.add(locCode);
                        if (po.isHold()) {
                            localHgs.add(locCode);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes from codes, in place, every code that also appears in groupCode; [A,B,C] minus [B]
     * gives [A,C]. A null or empty groupCode returns codes unchanged. A groupCode of 500 or more
     * codes, or empty codes, returns null. A null codes list also returns null.
     */
    public static Vector<String> excludeCodes(Vector<String> codes, Vector<String> groupCode) {
        if (groupCode != null) {
            int grpCodeSize = groupCode.size();
            if (grpCodeSize == 0) {
                return codes;
            }
            if (grpCodeSize >= 500) {
                return null;
            }
            if (codes == null) {
                return codes;
            }
            int codesSize = codes.size();
            if (codesSize == 0) {
                return null;
            }
            Vector<String> duplicateCodes = new Vector<>();
            for (int n = 0; n < codesSize; n++) {
                String code = codes.get(n);
                if (!StringUtils.isEmpty(code)) {
                    for (int j = 0; j < grpCodeSize; j++) {
                        String tmpCode = groupCode.get(j);
                        if (!StringUtils.isEmpty(tmpCode) && code.equals(tmpCode)) {
                            duplicateCodes.add(code);
                            break;
                        }
                    }
                }
            }
            // removeAll works by value, so every repeat of a matched code is removed, not just the
            // one found.
            codes.removeAll(duplicateCodes);
            return codes;
        }
        return codes;
    }

    /**
     * Merges two code lists and returns one of them, changing both. Null or empty input returns
     * the other list as is, and a server list of 500 or more returns unchanged. Otherwise
     * SelfStockSwitch.isReverseOrder decides whether server codes or local codes lead, and the
     * result is trimmed from the end to 500.
     */
    public static Vector<String> mergeCodeLists(Vector<String> souceList, Vector<String> mergeList) {
        Vector<String> locSurplusCodes = null;
        if (souceList == null) {
            return mergeList;
        }
        int localSize = souceList.size();
        if (localSize == 0) {
            return mergeList;
        }
        if (mergeList == null) {
            return souceList;
        }
        int serverSize = mergeList.size();
        if (serverSize == 0) {
            return souceList;
        }
        if (serverSize >= 500) {
            return mergeList;
        }
        boolean needReverseOrder = SelfStockSwitch.isReverseOrder();
        // Holds the server codes that also appear in the local list, in server order.
        Vector<String> locationRepeatCodes = new Vector<>();
        for (int j = 0; j < serverSize; j++) {
            String code = mergeList.get(j);
            if (!StringUtils.isEmpty(code)) {
                int n = 0;
                while (true) {
                    if (n >= localSize) {
                        break;
                    }
                    String tmpCode = souceList.get(n);
                    if (!StringUtils.isEmpty(tmpCode) && tmpCode.equals(code)) {
                        locationRepeatCodes.add(code);
                        break;
                    }
                    n++;
                }
            }
        }
        // Reverse order: local [A,B] and server [B,C] leave local as [A] and return server as
        // [B,C,A].
        if (needReverseOrder) {
            souceList.removeAll(locationRepeatCodes);
            mergeList.addAll(souceList);
            locSurplusCodes = mergeList;
            int totalCount = locSurplusCodes.size();
            // Trims codes from the end so that at most 500 remain
            if (totalCount > 500) {
                Vector<String> needRemoveCodes = new Vector<>();
                int count = 0;
                // With 503 codes, the loop collects the last three; count tracks how many have
                // been queued so the loop stops at 500.
                for (int m = totalCount - 1; m >= 0 && totalCount - count > 500; m--) {
                    count++;
                    needRemoveCodes.add(locSurplusCodes.get(m));
                }
                locSurplusCodes.removeAll(needRemoveCodes);
            }
        } else {
            // Normal order: local [A,B] and server [B,C] leave server as [C] and return local as
            // [A,B,C].
            mergeList.removeAll(locationRepeatCodes);
            souceList.addAll(mergeList);
            locSurplusCodes = souceList;
            int totalCount = souceList.size();
            // Trims codes from the end, keeping those present in the merged list, until at most 500 remain
            if (totalCount > 500) {
                // Restores the shared codes so mergeList again holds all serverSize server codes
                // for the keep check below.
                mergeList.addAll(locationRepeatCodes);
                Vector<String> needRemoveCodes = new Vector<>();
                int count = 0;
                int m = totalCount - 1;
                while (true) {
                    // count grows only for removed codes, so the walk passes over server codes and
                    // keeps going back until 500 remain or the list start is reached.
                    if (m < 0 || totalCount - count <= 500) {
                        break;
                    }
                    String sCode = souceList.get(m);
                    boolean needRemove = true;
                    int n = 0;
                    while (true) {
                        if (n >= serverSize) {
                            break;
                        } else if (sCode.equals(mergeList.get(n))) {
                            needRemove = false;
                            break;
                        } else {
                            n++;
                        }
                    }
                    if (needRemove) {
                        needRemoveCodes.add(sCode);
                        count++;
                    }
                    m--;
                }
                souceList.removeAll(needRemoveCodes);
            }
        }
        return locSurplusCodes;
    }

    /**
     * Maps create failure codes -20, -19, -4, -3, -2 and -1 to fixed messages, and any other code
     * to a default message. The -20, -19 and -3 texts are the same literals used for rename.
     */
    private static String getCreateErrorMessage(int error) {
        String message;
        switch (error) {
            case -20:
                message = "\u80a1\u7968\u5206\u7ec4\u540d\u4e0d\u80fd\u4f7f\u7528\u9ed8\u8ba4\u81ea\u9009\u80a1\u540d";
                break;
            case -19:
                message = "\u80a1\u7968\u5206\u7ec4\u540d\u957f\u5ea6\u8fc7\u957f";
                break;
            case -4:
                message = "\u60a8\u5df2\u5b58\u5728\u540c\u540d\u7684\u81ea\u9009\u80a1\u7ec4";
                break;
            case -3:
                message = "\u8bf7\u8f93\u5165\u6c49\u5b57\uff0c\u5b57\u6bcd\u548c\u6570\u5b57\u4f5c\u4e3a\u7ec4\u540d";
                break;
            case -2:
                message = "\u81ea\u9009\u80a1\u7ec4\u6570\u5df2\u8fbe\u6307\u5b9a\u8303\u56f4";
                break;
            case -1:
                message = "\u521b\u5efa\u5931\u8d25\uff1a\u670d\u52a1\u7aef\u5904\u7406\u5f02\u5e38";
                break;
            default:
                message = "\u521b\u5efa\u5931\u8d25\uff1a\u670d\u52a1\u7aef\u64cd\u4f5c\u5f02\u5e38";
                break;
        }
        return message;
    }

    /**
     * Maps rename failure codes -20, -19, -6, -5, -3, -1 and 0 to fixed messages. The default uses
     * the same literal as -1.
     */
    private static String getRenameErrorMessage(int error) {
        String message;
        switch (error) {
            case -20:
                message = "\u80a1\u7968\u5206\u7ec4\u540d\u4e0d\u80fd\u4f7f\u7528\u9ed8\u8ba4\u81ea\u9009\u80a1\u540d";
                break;
            case -19:
                message = "\u80a1\u7968\u5206\u7ec4\u540d\u957f\u5ea6\u8fc7\u957f";
                break;
            case -6:
                message = "\u60a8\u5df2\u5b58\u5728\u540c\u540d\u7684\u81ea\u9009\u80a1\u7ec4";
                break;
            case -5:
                message = "\u81ea\u9009\u80a1\u7ec4\u4e0d\u80fd\u88ab\u4fee\u6539";
                break;
            case -3:
                message = "\u8bf7\u8f93\u5165\u6c49\u5b57\uff0c\u5b57\u6bcd\u548c\u6570\u5b57\u4f5c\u4e3a\u7ec4\u540d";
                break;
            case -1:
                message = "\u91cd\u547d\u540d\u5931\u8d25\uff1a\u670d\u52a1\u7aef\u64cd\u4f5c\u5f02\u5e38";
                break;
            case 0:
                message = "\u81ea\u9009\u80a1\u7ec4\u4e0d\u5b58\u5728";
                break;
            default:
                message = "\u91cd\u547d\u540d\u5931\u8d25\uff1a\u670d\u52a1\u7aef\u64cd\u4f5c\u5f02\u5e38";
                break;
        }
        return message;
    }

    /**
     * Returns true as soon as num stocks pass either StockCodeUtil market check, without scanning
     * the rest. Needing 2 in [match, no, match] returns true at the third stock. A num of zero or
     * below returns true at the first non-null stock. A null or empty list, or any exception,
     * gives false.
     */
    public static boolean hasMinMarketStocks(List<SelfStockPo> sourceStocks, int num) {
        int n;
        if (sourceStocks == null) {
            return false;
        }
        try {
            int total = sourceStocks.size();
            if (total == 0) {
                return false;
            }
            int count = 0;
            int i = 0;
            while (i < total) {
                SelfStockPo po = sourceStocks.get(i);
                if (po != null) {
                    String codeStr = po.getCodeWithMarket();
                    // n is the running count including this stock, so the threshold test below
                    // sees the current stock.
                    if (StockCodeUtil.matchesFirstMarket(codeStr) || StockCodeUtil.matchesSecondMarket(codeStr)) {
                        n = count + 1;
                    } else {
                        n = count;
                    }
                    if (n >= num) {
                        return true;
                    }
                    count = n;
                }
                i++;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Counts stocks whose code passes either market check, skipping null entries. On an exception
     * it returns the count reached so far rather than 0.
     */
    public static int countMarketStocks(List<SelfStockPo> sourceStocks) {
        int count = 0;
        if (sourceStocks == null) {
            return 0;
        }
        try {
            int total = sourceStocks.size();
            if (total == 0) {
                return 0;
            }
            for (int i = 0; i < total; i++) {
                SelfStockPo po = sourceStocks.get(i);
                if (po != null) {
                    String codeStr = po.getCodeWithMarket();
                    if (StockCodeUtil.matchesFirstMarket(codeStr) || StockCodeUtil.matchesSecondMarket(codeStr)) {
                        count++;
                    }
                }
            }
            return count;
        } catch (Exception e) {
            return count;
        }
    }
}
