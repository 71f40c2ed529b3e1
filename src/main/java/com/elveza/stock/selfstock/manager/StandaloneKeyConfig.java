/*
 * Lazily builds one shared list of the 16 default display keys, with empty uid and group id under
 * work site 1, for quote tables outside any group.
 */
package com.elveza.stock.selfstock.manager;

import com.elveza.stock.selfstock.bean.SelfDisplayKeyConfigPo;

import java.util.List;

/**
 * 不属于自选分组的行情表（如最近浏览）使用的展示字段：默认 16 个字段，排序状态保存在内存中。
 */
public class StandaloneKeyConfig {
    private static List<SelfDisplayKeyConfigPo> keys;

    public static synchronized List<SelfDisplayKeyConfigPo> getDisplayKeyList() {
        // Synchronized, so concurrent first calls build the list once. Every caller gets the same
        // list object and sees changes the others make to it.
        if (keys == null) {
            keys = SelfStockTableHelper.createKeys("", "", 1);
        }
        return keys;
    }
}
