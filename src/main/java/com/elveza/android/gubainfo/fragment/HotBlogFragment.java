package com.elveza.android.gubainfo.fragment;

import com.elveza.service.guba.manager.GubaRequestManager;

/**
 * The news tab's "blog" column (看盘), loaded by name, and the forum's 看盘 page: the most read
 * blog posts (type 10, as the post screen's blog tab posts them), paged; shown to guests too.
 */
public class HotBlogFragment extends PostBaseListFragment {

    @Override
    public String getOnRefreshUrl(int countPerPage, int pageId) {
        return GubaRequestManager.baseUrl() + "/article/hot?type=10&ps=" + countPerPage + "&p=" + pageId;
    }

    /** The next page is paged through the refresh address. */
    @Override
    public String getOnGetDownUrl(int countPerPage, int pageId, String lastId) {
        return "";
    }

    /** A list that needs no login, with each row's bar and author. */
    @Override
    public int getListType() {
        return 6;
    }
}
