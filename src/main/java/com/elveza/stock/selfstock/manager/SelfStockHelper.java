/*
 * Builds the index settings of self-stock groups and attaches stored ones. For each group,
 * bindIndexPos scans the stored list for matching group ids. When a group has no match,
 * createIndexPo supplies the two default indexes under work site 1.
 */
package com.elveza.stock.selfstock.manager;

import com.elveza.stock.selfstock.bean.SelfStockGroupPo;
import com.elveza.stock.selfstock.bean.SelfStockIndexPo;
import com.elveza.stock.selfstock.db.SelfStockDbHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自选分组的指数设置：新建默认设置（上证指数、深证成指），并把数据库中的设置绑定到分组上。
 */
public class SelfStockHelper {
    public static final String DEFAULT_INDEX_CODE_1 = "SH000001";
    public static final String DEFAULT_INDEX_NAME_1 = "上证指数";
    public static final String DEFAULT_INDEX_CODE_2 = "SZ399001";
    public static final String DEFAULT_INDEX_NAME_2 = "深证成指";

    /**
     * groupPo must be non-null; its uid and group id key the new setting.
     */
    public static SelfStockIndexPo createIndexPo(SelfStockGroupPo groupPo, int workSiteSubNo) {
        return new SelfStockIndexPo(groupPo.getUid(), groupPo.getGroupId(), workSiteSubNo,
                DEFAULT_INDEX_CODE_1, DEFAULT_INDEX_NAME_1, DEFAULT_INDEX_CODE_2, DEFAULT_INDEX_NAME_2);
    }

    /**
     * Gives each group its stored index settings: the default group a map by workSiteSubNo, the
     * others their single one. A group without stored settings gets the default ones, which are
     * written to the database when saveCreated is set.
     */
    public static void bindIndexPos(List<SelfStockIndexPo> indexPos, List<SelfStockGroupPo> groups, boolean saveCreated) {
        if (groups == null) {
            return;
        }
        for (SelfStockGroupPo group : groups) {
            if (group == null) continue;
            // found keeps the first match in list order, while the map keeps the last one per
            // workSiteSubNo. For example, stored [g/1 A, g/2 B, g/1 C] gives found A and map {1:
            // C, 2: B}.
            SelfStockIndexPo found = null;
            Map<Integer, SelfStockIndexPo> map = new HashMap<Integer, SelfStockIndexPo>();
            if (indexPos != null) {
                for (SelfStockIndexPo po : indexPos) {
                    // equals is called on the group's id, so every group passed in needs a
                    // non-null group id.
                    if (po != null && group.getGroupId().equals(po.getGroupId())) {
                        map.put(po.getWorkSiteSubNo(), po);
                        if (found == null) {
                            found = po;
                        }
                    }
                }
            }
            if (found == null) {
                found = createIndexPo(group, 1);
                map.put(1, found);
                // Without saveCreated the defaults live only on the group object and are created
                // again on the next bind.
                if (saveCreated) {
                    SelfStockDbHelper.getInstance().updateIndexPo(found);
                }
            }
            if (group.isDefaultGroup()) {
                group.setSelfStockIndexMap(map);
            } else {
                group.setSelfStockIndexPo(found);
            }
        }
    }
}
