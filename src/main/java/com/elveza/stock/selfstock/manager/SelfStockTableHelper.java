/*
 * Builds the quote-table column settings of self-stock groups and attaches stored ones. createKeys
 * makes one setting per KEY_NAMES entry. For each group, bindDisplayKeys gathers the stored
 * settings by workSiteSubNo, or falls back to the full default list under work site 1.
 */
package com.elveza.stock.selfstock.manager;

import com.elveza.stock.selfstock.bean.SelfDisplayKeyConfigPo;
import com.elveza.stock.selfstock.bean.SelfStockGroupPo;
import com.elveza.stock.selfstock.db.SelfStockDbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自选行情表的展示字段：16 个字段（keyId 1..16）的默认设置，并把数据库中的设置绑定到分组上。
 */
public class SelfStockTableHelper {
    public static final String PS_ID = "self_stock_table_ps_id";
    /**
     * Array position fixes each column's keyId: position i becomes keyId i + 1, so "最新" is 1 and
     * "流通市值" is 16. Reordering or inserting names changes which keyId each name gets.
     */
    static final String[] KEY_NAMES = {"最新", "涨幅", "涨跌", "涨速", "总手", "现手", "金额", "量比",
            "最高", "最低", "振幅", "换手%", "市盈率", "均价", "总市值", "流通市值"};

    public static List<SelfDisplayKeyConfigPo> createDisplayKeys(SelfStockGroupPo groupPo, int workSiteSubNo) {
        // A null groupPo gives an empty uid and group id instead of a NullPointerException.
        return createKeys(groupPo == null ? "" : groupPo.getUid(), groupPo == null ? "" : groupPo.getGroupId(), workSiteSubNo);
    }

    static List<SelfDisplayKeyConfigPo> createKeys(String uid, String groupId, int workSiteSubNo) {
        List<SelfDisplayKeyConfigPo> keys = new ArrayList<SelfDisplayKeyConfigPo>(KEY_NAMES.length);
        for (int i = 0; i < KEY_NAMES.length; i++) {
            // Each setting gets keyId i + 1, its name, true, CLICK_NONE, and its position i as the
            // last argument.
            keys.add(new SelfDisplayKeyConfigPo(PS_ID, uid, groupId, workSiteSubNo, i + 1, KEY_NAMES[i], true,
                    SelfDisplayKeyConfigPo.CLICK_NONE, i));
        }
        return keys;
    }

    public static SelfDisplayKeyConfigPo createDefaultDisplayKey(SelfStockGroupPo groupPo, int workSiteSubNo) {
        // A single setting matching the first entry of createKeys: keyId 1, "最新", last argument 0.
        return new SelfDisplayKeyConfigPo(PS_ID, groupPo == null ? "" : groupPo.getUid(),
                groupPo == null ? "" : groupPo.getGroupId(), workSiteSubNo, 1, KEY_NAMES[0], true,
                SelfDisplayKeyConfigPo.CLICK_NONE, 0);
    }

    /**
     * Gives each group its stored display keys, in sortIndex order: the default group a map by
     * workSiteSubNo, the others one list. A group without stored keys gets the default 16, which
     * are written to the database when saveCreated is set.
     */
    public static void bindDisplayKeys(List<SelfDisplayKeyConfigPo> configs, List<SelfStockGroupPo> groups, boolean saveCreated) {
        if (groups == null) {
            return;
        }
        for (SelfStockGroupPo group : groups) {
            if (group == null) continue;
            Map<Integer, List<SelfDisplayKeyConfigPo>> map = new HashMap<Integer, List<SelfDisplayKeyConfigPo>>();
            if (configs != null) {
                for (SelfDisplayKeyConfigPo po : configs) {
                    if (po != null && group.getGroupId().equals(po.getGroupId())) {
                        List<SelfDisplayKeyConfigPo> list = map.get(po.getWorkSiteSubNo());
                        if (list == null) {
                            list = new ArrayList<SelfDisplayKeyConfigPo>();
                            map.put(po.getWorkSiteSubNo(), list);
                        }
                        // Each list keeps the order its settings have in configs, so configs must
                        // already arrive in the wanted order.
                        list.add(po);
                    }
                }
            }
            // Only a group with no stored setting at all gets defaults; a group with any stored
            // setting keeps just what is stored.
            if (map.isEmpty()) {
                List<SelfDisplayKeyConfigPo> created = createDisplayKeys(group, 1);
                map.put(1, created);
                if (saveCreated) {
                    SelfStockDbHelper.getInstance().updateDisplayKeyConfigs(created);
                }
            }
            if (group.isDefaultGroup()) {
                group.setSelfDisplayKeyMap(map);
            } else {
                // The map is never empty here. With one work site stored, that work site's list is
                // used; with several, whichever list HashMap iteration yields first is used.
                group.setSelfDisplayKeys(map.values().iterator().next());
            }
        }
    }
}
