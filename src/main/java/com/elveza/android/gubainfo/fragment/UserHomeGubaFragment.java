package com.elveza.android.gubainfo.fragment;

import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elveza.account.AccountManager;
import com.elveza.android.gubainfo.network.bean.PostList;
import com.elveza.common.refresh.RefreshListener;
import com.elveza.common.refresh.RefreshParent;
import com.elveza.service.guba.manager.GubaRequestManager;

/**
 * The forum tab of a user's home page: the user's posts (argument "uid", the signed-in user when
 * none), newest first, paged; each refresh of the first page is reported to the home page.
 */
public class UserHomeGubaFragment extends PostBaseListFragment implements RefreshListener {

    private RefreshParent refreshParent;

    private String uid() {
        String uid = getArguments() == null ? null : getArguments().getString("uid");
        return TextUtils.isEmpty(uid) ? AccountManager.AccountInfo.getUID() : uid;
    }

    @Override
    public String getOnRefreshUrl(int countPerPage, int pageId) {
        return GubaRequestManager.baseUrl() + "/user/posts?userid=" + Uri.encode(uid()) + "&ps=" + countPerPage + "&p=" + pageId;
    }

    /** The next page is paged through the refresh address. */
    @Override
    public String getOnGetDownUrl(int countPerPage, int pageId, String lastId) {
        return "";
    }

    /** Posts of several bars: each row shows its bar. */
    @Override
    public int getListType() {
        return 2;
    }

    @Override
    protected void insertData(WrapData wrapData, PostList postList) {
        if (mPageId == 1 && refreshParent != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (refreshParent != null) {
                        refreshParent.onRefreshCompleted(UserHomeGubaFragment.this, true);
                    }
                }
            });
        }
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public void onRefresh() {
        doRefresh();
    }

    @Override
    public void onSetRefreshParent(RefreshParent parent) {
        refreshParent = parent;
    }
}
