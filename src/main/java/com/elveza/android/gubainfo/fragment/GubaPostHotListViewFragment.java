package com.elveza.android.gubainfo.fragment;

import android.net.Uri;

import com.elveza.service.guba.manager.GubaRequestManager;

/** The most read posts of a stock's bar, paged. */
public class GubaPostHotListViewFragment extends GubaPostListViewFragment {

    @Override
    protected String listUrl() {
        return GubaRequestManager.baseUrl() + "/article/hot?code=" + Uri.encode(code()) + "&sorttype=" + sortType();
    }
}
