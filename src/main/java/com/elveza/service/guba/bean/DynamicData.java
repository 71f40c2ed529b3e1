/*
 * Holds the parts of a user's dynamic page, one field per section, named after the server's
 * snake_case keys so the parser fills them by name. Each getter returns its field as parsed, with
 * no copy and no default, so a section absent from the answer comes back null.
 */
package com.elveza.service.guba.bean;

import com.elveza.android.gubainfo.network.bean.PostArticle;
import com.elveza.service.guba.bean.qa.HotList;

import java.util.List;

/** What a user's dynamic page shows: latest portfolio change, self stocks, Q&A, articles, hot posts. */
public class DynamicData {

    private DynamicRecentPosition recent_position;
    private List<DynamicSelfStock> self_stock_list;
    private List<HotList> qa_list;
    private List<DynamicCFH> cfh_list;
    private List<PostArticle> hot_post_list;

    public DynamicRecentPosition getRecentPosition() {
        return recent_position;
    }

    public List<DynamicSelfStock> getSelfStockList() {
        return self_stock_list;
    }

    public List<HotList> getQaList() {
        return qa_list;
    }

    public List<DynamicCFH> getCfhList() {
        return cfh_list;
    }

    public List<PostArticle> getHotPostList() {
        return hot_post_list;
    }
}
