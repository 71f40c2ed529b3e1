package com.elveza.android.stocktable.helper;

import com.elveza.android.stocktable.bean.IndexCategory;

/**
 * The indexes of the Shanghai and Shenzhen markets, whose rising and falling counts stand for
 * their markets, and the indexes the user can choose to follow.
 */
public class IndexCodes {
    public static final IndexCategory shIndex = new IndexCategory("SH000001", "上证指数");
    public static final IndexCategory szIndex = new IndexCategory("SZ399001", "深证成指");
    public static final IndexCategory cybIndex = new IndexCategory("SZ399006", "创业板指");
    public static final IndexCategory zxbIndex = new IndexCategory("SZ399005", "中小板指");
    public static final IndexCategory sbIndex = new IndexCategory("SZ899001", "三板成指");
    public static final IndexCategory sbzsIndex = new IndexCategory("SZ899002", "三板做市");

    public static final IndexCategory[] ALL = {shIndex, szIndex, cybIndex, zxbIndex, sbIndex, sbzsIndex};
}
